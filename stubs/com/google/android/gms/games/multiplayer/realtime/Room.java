/*
 * Stand-in for Google Play Games services' real-time Room (GoogleApiClient era), written for this
 * project from its callers; not Google's code. Rooms of the stand-in hold the local player only.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room implements Parcelable {

    private final String roomId;
    private final String creatorId;
    private final ArrayList<Participant> participants;

    public Room(String roomId, String creatorId, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.creatorId = creatorId;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    /** A fresh list each call, as the real room gives: callers sort it. */
    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(participants);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(creatorId);
    }
}

/*
 * Stand-in for Google Play Games services' RoomConfig (GoogleApiClient era), written for this project
 * from its callers; not Google's code. The stand-in never finds or invites other players and no
 * remote player sends messages or leaves, so only the room listener is called back; the criteria,
 * invitees and other listeners are kept, and an invitation to accept is never known.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds a room configuration through Builder, which copies the invitee list at build time, so
 * later addPlayersToInvite calls leave a built config unchanged. In this stub only the room update
 * listener can be read back. Play Games services' RoomConfig also has getters for the criteria,
 * invitees, invitation id and other listeners; here those show only in toString.
 */
public final class RoomConfig {

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static final class Builder {
        private final RoomUpdateListener roomUpdateListener;
        private RoomStatusUpdateListener roomStatusUpdateListener;
        private RealTimeMessageReceivedListener messageReceivedListener;
        private Bundle autoMatchCriteria;
        private final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
        private String invitationId;

        private Builder(RoomUpdateListener roomUpdateListener) {
            this.roomUpdateListener = roomUpdateListener;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            this.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            this.messageReceivedListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }

    private final RoomUpdateListener roomUpdateListener;
    private final RoomStatusUpdateListener roomStatusUpdateListener;
    private final RealTimeMessageReceivedListener messageReceivedListener;
    private final Bundle autoMatchCriteria;
    private final ArrayList<String> invitedPlayerIds;
    private final String invitationId;

    private RoomConfig(Builder builder) {
        this.roomUpdateListener = builder.roomUpdateListener;
        this.roomStatusUpdateListener = builder.roomStatusUpdateListener;
        this.messageReceivedListener = builder.messageReceivedListener;
        this.autoMatchCriteria = builder.autoMatchCriteria;
        this.invitedPlayerIds = new ArrayList<String>(builder.invitedPlayerIds);
        this.invitationId = builder.invitationId;
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    @Override
    public String toString() {
        return "RoomConfig{autoMatchCriteria=" + autoMatchCriteria + ", invited=" + invitedPlayerIds
                + ", invitationId=" + invitationId + "}";
    }
}

/*
 * Stand-in for Google Play Games services' GameRequest (gift or wish; GoogleApiClient era), written
 * for this project from its callers; not Google's code. Incoming ones exist only when a test gives
 * them (PlayGamesStandIn.giveGift).
 */
package com.google.android.gms.games.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;

public class GameRequest implements Parcelable {

    public static final int TYPE_GIFT = 1;

    private final String requestId;
    private final int type;
    private final Player sender;
    private final byte[] data;
    private final long expirationTimestamp;

    public GameRequest(String requestId, int type, Player sender, byte[] data, long expirationTimestamp) {
        this.requestId = requestId;
        this.type = type;
        this.sender = sender;
        this.data = data;
        this.expirationTimestamp = expirationTimestamp;
    }

    /** A copy that stays valid after its buffer is released. */
    public GameRequest freeze() {
        return new GameRequest(requestId, type, sender, data, expirationTimestamp);
    }

    public String getRequestId() {
        return requestId;
    }

    public int getType() {
        return type;
    }

    public Player getSender() {
        return sender;
    }

    public byte[] getData() {
        return data;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No CREATOR here, unlike Play Games, so a parcelled request cannot be read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeInt(type);
        dest.writeString(sender.getPlayerId());
        dest.writeString(sender.getDisplayName());
        dest.writeByteArray(data);
        dest.writeLong(expirationTimestamp);
    }
}

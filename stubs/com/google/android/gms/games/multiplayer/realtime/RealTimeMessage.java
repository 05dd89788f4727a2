/*
 * Stand-in for Google Play Games services' RealTimeMessage (GoogleApiClient era), written for this
 * project from its callers; not Google's code. No remote player exists on the stand-in, so it never
 * delivers one itself; a test can build one to hand to a message listener.
 */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Not Parcelable here, unlike Play Games' RealTimeMessage.
 */
public final class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}

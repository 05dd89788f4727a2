package engine.base.services;

/** Told when a reliable message of the online room has been delivered (or has failed). */
public interface RoomMessageCallback {
    void onMessageSent(int statusCode, int tokenId, String recipientParticipantId);
}

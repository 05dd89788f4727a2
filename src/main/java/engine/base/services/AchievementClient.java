package engine.base.services;

/**
 * The game's road to Google Play Games services: sign-in, achievements, leaderboards, the online
 * tournament room, gifts and a few device services. Implemented on Android by PlayServicesHandler;
 * the desktop launcher hands in a stand-in that is never available nor signed in.
 */
public interface AchievementClient {

    /** Play Games can be used on this device. */
    boolean isAvailable();

    /**
     * Kept apart from isAvailable: the service can be available while no player is signed in.
     */
    boolean isSignedIn();

    /** Starts the sign-in (the implementation moves to the UI thread itself). */
    void signIn();

    /** Pushes a changed state to the cloud save: 0 the prize inventory, 1 the asked questions. */
    void requestSync(int what);

    void submitScore(String leaderboardId, long score, int mode);

    void showLeaderboards();

    void showAchievements();

    void unlockAchievement(String achievementId);

    void incrementAchievement(String achievementId, int steps);

    /** Opens the game's page in the store (the "Обновить" button of the update notice). */
    void openUpdatePage();

    void openUrl(String url);

    boolean isNetworkConnected();

    void showToast(String text);

    void startQuickMatch();

    void inviteOpponents();

    void showInvitations();

    void leaveRoom();

    /**
     * The recipient is a room participant id, the same kind of id AchievementTracker compares with
     * PlayerData.participantId.
     */
    void sendReliableMessage(byte[] message, String recipientParticipantId, RoomMessageCallback callback);

    boolean isPackageInstalled(String packageName);

    boolean isMillionInstalled();

    /** Sends the prize {@code itemId} as a Play Games gift; {@code callback} runs once it is sent. */
    void sendGift(int itemId, RequestPayload callback);

    void acceptGifts();

    /** Told of the result of a sign-in. */
    interface SignInListener {
        void onSignedIn();

        void onSignInFailed();
    }

    /** Told of an invitation to an online room. */
    interface InvitationListener {
        void onInvitationReceived(String invitationId, String inviterName);
    }
}

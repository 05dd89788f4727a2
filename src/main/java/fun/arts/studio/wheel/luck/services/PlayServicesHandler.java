/*
 * Connects the game's online-service interface to Google Play Games on Android. The constructor
 * builds a GameHelper with the games, plus and snapshot clients. On sign-in it hands the helper to
 * the multiplayer and snapshot singletons, copies the profile name into local state, syncs saves
 * and accepts any invitation that came with the sign-in. Score submission and achievement updates
 * are skipped unless signed in. Real-time rooms start from a quick match, the opponent picker or
 * an invitation. onActivityResult gets the picker, inbox and waiting-room results, orders the
 * participants, fills the shared online player list with real players and optional bots, and
 * starts the match on the libGDX thread; UI work is posted to the Android main thread.
 */
package fun.arts.studio.wheel.luck.services;

import engine.base.ErrorLogger;
import engine.base.services.RequestPayload;
import engine.base.services.RoomMessageCallback;
import engine.base.services.AchievementClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.luck.Main;
import fun.arts.studio.wheel.luck.services.saves.SnapshotManager;
import fun.arts.studio.wheel.luck.services.multiplayer.MultiplayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Plays three roles: the game's AchievementClient, the connection callback of the API client, and
 * the invitation listener. It holds one activity and one GameHelper for its whole lifetime.
 */
public class PlayServicesHandler implements AchievementClient, GoogleApiClient.ConnectionCallbacks,
        OnInvitationReceivedListener {

    /**
     * Host activity, used to start intents, run code on the UI thread, toggle window flags and
     * reach the package manager.
     */
    private Main activity;
    private GameHelper gameHelper;
    /**
     * Name of the last package isPackageInstalled found. It starts empty, is overwritten on every
     * hit and is left as it was on a miss.
     */
    private String foundPackage = "";

    /**
     * Gate on API level 14. The constructor skips setup below it, and signIn, isSignedIn,
     * fetchPlayerName and acceptInvitation return early or false.
     */
    public static boolean isApiSupported() {
        return Build.VERSION.SDK_INT >= 14;
    }

    @Override
    public boolean isAvailable() {
        return isApiSupported();
    }

    /**
     * The helper is built and RequestManager is initialised on every device, but the sign-in
     * listener and connection callbacks are registered only when the API is supported.
     */
    public PlayServicesHandler(Main activity) {

        this.activity = activity;
        this.gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS | GameHelper.CLIENT_SNAPSHOT);
        RequestManager.getInstance().init(activity, this.gameHelper);
        if (isApiSupported()) {
            this.gameHelper.setup(new GameHelper.GameHelperListener() {
                @Override
                public void onSignInSucceeded() {
                    Gdx.app.log("Gdx", "onSignInSucceeded");
                    MultiplayerManager.getInstance().setActivity(activity);
                    MultiplayerManager.getInstance().setGameHelper(gameHelper);
                    GameManager.getInstance().setSignInCancelled(false);
                    // fetchPlayerName also stores the avatar URL and googleId as side effects. The
                    // name replaces the local one only while the local one still equals the
                    // default literal, so a name already set is kept.
                    String name = fetchPlayerName();
                    if (!name.isEmpty()) {
                        if (GameState.getInstance().getMe().name.equals("Гость")) {
                            GameState.getInstance().getMe().name = name;
                            GameState.getInstance().save();
                        }
                    }
                    // The snapshot manager is given the API client here, before the sync call
                    // below uses it.
                    SnapshotManager.getInstance().init(activity, gameHelper.getApiClient());
                    // An invitation delivered with the sign-in sets the pending flag first. The
                    // second argument to sync is the negation of that flag, so the sync runs
                    // differently while an invitation waits.
                    if (gameHelper.getInvitation() != null) {
                        GameSpeed.getInstance().setInvitationPending(true);
                    }
                    SnapshotManager.getInstance().sync(true, !GameSpeed.getInstance().isInvitationPending());
                    if (GameManager.getInstance().getGame().getSignInListener() != null) {
                        GameManager.getInstance().getGame().getSignInListener().onSignedIn();
                    }
                    Gdx.app.log("Gdx|onSignInSucceeded", "registerInvitationListener");
                    // onConnected registers the listener again on each connection, so the listener
                    // is also back in place after a reconnect.
                    Games.Invitations.registerInvitationListener(gameHelper.getApiClient(), PlayServicesHandler.this);
                    // The invitation is accepted only after the multiplayer manager, snapshots and
                    // listener are set up above.
                    if (gameHelper.getInvitation() != null) {
                        acceptInvitation(gameHelper.getInvitation());
                    }
                }

                @Override
                public void onSignInFailed() {
                    // Marks the sign-in as cancelled so the game can tell it did not complete,
                    // then notifies the game's sign-in listener if one is set.
                    GameManager.getInstance().setSignInCancelled(true);
                    if (GameManager.getInstance().getGame().getSignInListener() != null) {
                        GameManager.getInstance().getGame().getSignInListener().onSignInFailed();
                    }
                }
            });
            this.gameHelper.getApiClient().registerConnectionCallbacks(this);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Gdx.app.log("Gdx|onConnected", "registerInvitationListener");
        Games.Invitations.registerInvitationListener(gameHelper.getApiClient(), this);
        if (connectionHint != null) {
            ArrayList requests = Games.Requests.getGameRequestsFromBundle(connectionHint);
            if (!requests.isEmpty()) {
                Gdx.app.log("Gdx", "onConnected: connection hint has " + requests.size() + " request(s)");
            }
            Gdx.app.log("Gdx", "===========\nRequests count " + requests.size());
            RequestManager.getInstance().showRequests(requests);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Gdx.app.log("Gdx|onConnectionSuspended", "paramInt=" + cause);
        gameHelper.reconnect();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        Gdx.app.log("Gdx", "onInvitationRemoved");
    }

    @Override
    public void onInvitationReceived(Invitation i) {
        Gdx.app.log("Gdx", "onInvitationReceived");
        String invitationId = i.getInvitationId();
        String inviterName = i.getInviter().getPlayer().getDisplayName();
        Gdx.app.log("Gdx", "invitationId=" + invitationId + " name=" + inviterName);

        GameManager.getInstance().getGame().getInvitationListener().onInvitationReceived(invitationId, inviterName);
    }

    public GameHelper getGameHelper() {
        return gameHelper;
    }

    /**
     * beginSignIn has to run on the Android main thread. A call from any other thread, such as the
     * libGDX render thread, is posted with runOnUiThread.
     */
    @Override
    public void signIn() {
        if (!isApiSupported()) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.gameHelper.beginSignIn();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameHelper.beginSignIn();
                }
            });
        }
    }

    @Override
    public void requestSync(int p) {
        if (isSignedIn()) {
            if (p == 0)
                SnapshotManager.getInstance().sync(true, false);
            else if (p == 1) {
                SnapshotManager.getInstance().sync(false, true);
            }
        }
    }

    @Override
    public void submitScore(String leaderboardId, long score, int mode) {
        Gdx.app.log("Gdx|mHelper.getGamesClient()", "submitScore score=" + score + " leaderboardId=" + leaderboardId);
        try {
            if (isSignedIn()) {
                Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(), leaderboardId, score).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        compareSubmit((Leaderboards.SubmitScoreResult) result);
                    }

                    public void compareSubmit(Leaderboards.SubmitScoreResult result) {
                        result.getStatus().isSuccess();
                    }
                });
                Gdx.app.log("Gdx|mHelper.getGamesClient()", "submitScore score=" + score + " FIN!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showLeaderboards() {
        if (!isNetworkConnected()) return;

        if (this.gameHelper.isSignedIn()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 9001);
                }
            });

        } else {
            signIn();
        }
    }

    @Override
    public boolean isSignedIn() {
        return !isApiSupported() ? false : this.gameHelper.isSignedIn();
    }

    @Override
    public void showAchievements() {
        if (this.gameHelper.isSignedIn()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 9001);
                }
            });
        } else {
            signIn();
        }
    }

    @Override
    public void unlockAchievement(String achievementId) {
        if (isSignedIn()) {
            try {
                Games.Achievements.unlock(this.gameHelper.getApiClient(), achievementId);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }

        }
    }

    @Override
    public void incrementAchievement(String achievementId, int weight) {
        if (isSignedIn()) {
            try {
                Games.Achievements.increment(this.gameHelper.getApiClient(), achievementId, weight);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Picks the first of display name, formatted name or nickname that the profile has. It returns
     * an empty string when unsupported, signed out, on a null profile or when the profile has none
     * of the three. On an exception it returns whatever was set before the failure.
     */
    public String fetchPlayerName() {
        String name = "";
        if (!isApiSupported()) {
            return name;
        }
        if (gameHelper.isSignedIn()) {
            try {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(this.gameHelper.getApiClient());


                // A null profile clears hasPlusProfile and leaves the name empty. Any non-null
                // profile sets the flag to true even if it yields no name.
                if (currentPerson == null) {
                    GameManager.getInstance().hasPlusProfile = false;
                } else {
                    if (currentPerson.hasDisplayName()) {
                        name = currentPerson.getDisplayName();
                    } else if (currentPerson.hasName()) {
                        name = currentPerson.getName().getFormatted();
                    } else if (currentPerson.hasNickname()) {
                        name = currentPerson.getNickname();
                    }

                    GameManager.getInstance().hasPlusProfile = true;
                    Gdx.app.log("Gdx", "NAME=" + name);

                    // The avatar URL is set only when the profile has an image, so an earlier URL
                    // survives otherwise. googleId is always refreshed, and onActivityResult and
                    // startMatch use it to find the local player.
                    if (currentPerson.hasImage()) {
                        GameState.getInstance().getMe().avatarUrl = currentPerson.getImage().getUrl();
                    }

                    GameState.getInstance().getMe().googleId = currentPerson.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }

        return name;
    }

    /**
     * Opens the app's store listing with a plain VIEW intent.
     */
    @Override
    public void openUpdatePage() {

        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=fun.arts.studio.luck.wheel"));
        this.activity.startActivity(intent);
    }

    @Override
    public void openUrl(String url) {

        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(url));
        this.activity.startActivity(intent);
    }

    @Override
    public boolean isNetworkConnected() {
        boolean hasConnection = true;
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            hasConnection = false;
        }
        if (!hasConnection) {
            return false;
        }
        hasConnection = true;
        return hasConnection;
    }

    @Override
    public void showToast(final String text) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void startQuickMatch() {

        int minPlayers = 2;
        int maxPlayers = 2;
        long exclusiveBitmask = 0;
        final Bundle roomCriteria = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, exclusiveBitmask);

        RoomConfig.Builder builder = MultiplayerManager.getInstance().createRoomConfigBuilder();

        builder.setAutoMatchCriteria(roomCriteria);
        final RoomConfig roomConfig = builder.build();

        GameManager.getInstance().getGame().getStage().addAction(Actions.sequence(
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        Gdx.app.log("Gdx", "Games.RealTimeMultiplayer.create");
                        Games.RealTimeMultiplayer.create(gameHelper.getApiClient(), roomConfig);
                        return true;
                    }
                }
        ));

        // The screen stays on while matching. Cancel and leave results in onActivityResult clear
        // the flag again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    public void inviteOpponents() {
        if (!isSignedIn()) {
            signIn();
            return;
        }

        int minPlayers = 1;
        int maxPlayers = 2;
        boolean allowAutomatch = false;
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(gameHelper.getApiClient(), minPlayers, maxPlayers, allowAutomatch);

        activity.startActivityForResult(intent, 10000);
    }

    @Override
    public void showInvitations() {
        Intent intent = Games.Invitations.getInvitationInboxIntent(gameHelper.getApiClient());
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * Posts showFinal to the libGDX thread, because callers run on the UI thread or in
     * message-sent callbacks.
     */
    private void startGame() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameManager.getInstance().getGame().showFinal();
            }
        });
    }

    /**
     * Returns true when a request code is handled here. RequestManager gets the first chance and
     * short-circuits the rest. Any code not matched below returns false.
     */
    public boolean onActivityResult(int request, int response, final Intent data) {
        boolean success = true;
        if (RequestManager.getInstance().onActivityResult(request, response, data)) {
            return true;
        }

        if (request == 10000) {
            if (response == Activity.RESULT_OK) {
                startRoomFromIntent(data);
            }
        } else if (request == 10001) {
            Gdx.app.log("Gdx|RC_INVITATION_INBOX", "response=" + response);
            if (response == Activity.RESULT_OK) {
                acceptInvitationFromIntent(data);
            }
        } else if (request == MultiplayerManager.RC_WAITING_ROOM) {
            // The waiting-room flag is set for every response, before the response is checked.
            GameManager.getInstance().setWaitingRoomOpened(true);

            // The room comes from the result extras under the key room, so data must be non-null
            // here.
            final Room room = data.getExtras().getParcelable("room");

            Gdx.app.log("Gdx|RC_WAITING_ROOM", "room=" + room.getRoomId() + " response=" + response);
            if (response == Activity.RESULT_OK) {
                // When useHashOrder is false, this block seats and starts the match with the
                // creator as host and returns. Otherwise startMatch orders the seats by
                // participant-id hash.
                if (!Analytics.getInstance().useHashOrder) {
                    Analytics.getInstance().setRoomId(room.getRoomId());
                    ArrayList<Participant> participants = room.getParticipants();

                    // The room creator goes first
                    Collections.sort(participants, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareParticipants((Participant) o1, (Participant) o2);
                        }

                        public int compareParticipants(Participant o1, Participant o2) {
                            if (o1.getParticipantId().equals(room.getCreatorId())) {
                                return -1;
                            } else if (o2.getParticipantId().equals(room.getCreatorId())) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    int participantCount = participants.size();

                    Analytics.getInstance().setHostId(room.getCreatorId());
                    Gdx.app.log("Gdx", "room.getCreatorId()=" + room.getCreatorId());
                    Gdx.app.log("Gdx", "GameState.get().getMe().googleId=" + GameState.getInstance().getMe().googleId);
                    Gdx.app.log("Gdx", "participants.size()=" + participants.size());
                    int k = 1;
                    for (Participant i : participants) {
                        Gdx.app.log("Gdx", "k=" + k);
                        Gdx.app.log("Gdx", "id=" + i.getParticipantId());
                        Gdx.app.log("Gdx", "name=" + i.getDisplayName());
                        Gdx.app.log("Gdx", "getIconImageUrl=" + i.getIconImageUrl());
                        k++;
                    }
                    // The shared player list is cleared before refilling, so players from a
                    // previous match do not stay in it.
                    Analytics.getInstance().getOnlinePlayersData().clear();

                    boolean startGame = true;

                    // Exactly three seats are filled. Example: two participants with bots enabled
                    // give real seats 0 and 1 and a bot for seat 2 via setupAsBot(2), and the
                    // start then waits for that bot's info message. With bots disabled nothing
                    // starts here. With three or more participants only the first three are seated
                    // and the game starts at once.
                    for (int i = 0; i < 3; i++) {
                        if (i < participantCount) {
                            final Participant p = participants.get(i);

                            PlayerData playerData = new PlayerData();

                            playerData.name = p.getDisplayName();
                            playerData.avatarUrl = p.getIconImageUrl();
                            playerData.bot = false;

                            try {
                                // The local player is the participant whose player id equals the
                                // stored googleId. A null player or googleId throws; the exception
                                // is logged and me stays at its default.
                                playerData.me = (GameState.getInstance().getMe().googleId.equals(p.getPlayer().getPlayerId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorLogger.log(e);
                            }

                            playerData.participantId = p.getParticipantId();
                            if (playerData.me)
                                GameState.getInstance().getMe().participantId = p.getParticipantId();

                            Analytics.getInstance().getOnlinePlayersData().add(playerData);
                        } else {
                            if (Analytics.getInstance().isBotsEnabled()) {
                                PlayerData playerData = new PlayerData();
                                playerData.setupAsBot(i);
                                Analytics.getInstance().getOnlinePlayersData().add(playerData);

                                // The bot's data goes to the room as player_info_ai. The game is
                                // started from the sent callback rather than directly, so the
                                // bot's info is sent first.
                                Analytics.getInstance().sendMessage("player_info_ai", playerData.toMessage(), new RoomMessageCallback() {
                                    @Override
                                    public void onMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                                        startGame();
                                    }
                                });
                                startGame = false;
                            } else {
                                startGame = false;
                            }
                        }
                    }

                    Gdx.app.log("Gdx", "startGame=" + startGame);
                    if (startGame)
                        startGame();
                    // Returning here keeps startMatch from seating the players a second time.
                    return success;
                }
                startMatch(room);
            } else if (response == Activity.RESULT_CANCELED) {
                // On cancel the room is left only when still signed in. The keep-screen-on flag
                // set when the room was created or joined is cleared either way.
                if (isSignedIn())
                    Games.RealTimeMultiplayer.leave(gameHelper.getApiClient(), MultiplayerManager.getInstance(), room.getRoomId());

                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                Games.RealTimeMultiplayer.leave(gameHelper.getApiClient(), MultiplayerManager.getInstance(), room.getRoomId());

                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Seats the players for the hash order. String.hashCode is defined by the language, so every
     * device sorts the same ids the same way and picks the same host without exchanging messages.
     */
    private void startMatch(Room room) {
        room.getCreatorId();

        Analytics.getInstance().setRoomId(room.getRoomId());
        ArrayList participants = room.getParticipants();

        // Descending participant id hash; the first participant becomes the host
        Collections.sort(participants, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareParticipants((Participant) o1, (Participant) o2);
            }

            public int compareParticipants(Participant o1, Participant o2) {

                int hash1 = o1.getParticipantId().hashCode();
                int hash2 = o2.getParticipantId().hashCode();
                if (hash1 > hash2) {
                    return -1;
                } else if (hash1 < hash2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Example: ids hashing to 5 and -3 sort as 5 then -3, and the participant hashing to 5
        // becomes host at index 0.
        int participantCount = participants.size();

        Analytics.getInstance().setHostId(((Participant) participants.get(0)).getParticipantId());
        Gdx.app.log("Gdx", "room.getCreatorId()=" + room.getCreatorId());
        Gdx.app.log("Gdx", "GameState.get().getMe().googleId=" + GameState.getInstance().getMe().googleId);
        Gdx.app.log("Gdx", "participants.size()=" + participants.size());
        int k = 1;
        for (Object i : participants) {
            Gdx.app.log("Gdx", "k=" + k);
            Gdx.app.log("Gdx", "participant_id=" + ((Participant) i).getParticipantId());
            Gdx.app.log("Gdx", "name=" + ((Participant) i).getDisplayName());
            Gdx.app.log("Gdx", "hashCode=" + ((Participant) i).getParticipantId().hashCode());
            Gdx.app.log("Gdx", "getIconImageUrl=" + ((Participant) i).getIconImageUrl());
            k++;
        }
        Analytics.getInstance().getOnlinePlayersData().clear();

        boolean startGame = true;
        boolean meFound = false;
        for (int i = 0; i < 3; i++) {
            if (i < participantCount) {
                final Participant p = (Participant) participants.get(i);

                PlayerData playerData = new PlayerData();

                // Names of other players go through GameManager.formatName. The local seat's name
                // is replaced with the stored local name below.
                playerData.name = GameManager.getInstance().formatName(p.getDisplayName());


                playerData.avatarUrl = p.getIconImageUrl();
                playerData.bot = false;

                try {
                    // Only the first participant matching googleId is marked me. A second match is
                    // logged as an error when reportErrors is on, and that seat stays not me.
                    if (p.getPlayer() != null && GameState.getInstance().getMe().googleId.equals(p.getPlayer().getPlayerId())) {
                        if (!meFound) {
                            playerData.me = true;
                        } else {
                            if (AppSettings.getInstance().reportErrors) {
                                ErrorLogger.log(new Throwable("Online Finded myself second time"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }


                playerData.participantId = p.getParticipantId();
                // The local seat takes the stored name, the points from OnlineGameState and the
                // participant id, which is also saved in GameState for later messaging.
                if (playerData.me) {
                    GameState.getInstance().getMe().participantId = p.getParticipantId();
                    playerData.name = GameState.getInstance().getMe().name;
                    playerData.setPoints(OnlineGameState.getInstance().getPoints());
                    meFound = true;
                }

                Analytics.getInstance().getOnlinePlayersData().add(playerData);
            } else {
                if (Analytics.getInstance().isBotsEnabled()) {
                    PlayerData playerData = new PlayerData();
                    playerData.setupAsBot(i);
                    Analytics.getInstance().getOnlinePlayersData().add(playerData);

                    Analytics.getInstance().sendMessage("player_info_ai", playerData.toMessage(), new RoomMessageCallback() {
                        @Override
                        public void onMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                            startGame();
                        }
                    });
                    startGame = false;
                } else {
                    startGame = false;
                }
            }
        }

        Gdx.app.log("Gdx", "startGame=" + startGame);
        if (startGame)
            startGame();
    }

    /**
     * The picker returns the chosen player ids under players, and they become the room's invitees.
     * If the client is not connected, this call only starts a connection and does not create the
     * room.
     */
    private void startRoomFromIntent(final Intent data) {
        if (this.gameHelper.getApiClient().isConnected()) {
            data.getExtras();
            ArrayList invitees = data.getStringArrayListExtra("players");

            RoomConfig.Builder builder = MultiplayerManager.getInstance().createRoomConfigBuilder();

            builder.addPlayersToInvite(invitees);
            RoomConfig roomConfig = builder.build();
            Games.RealTimeMultiplayer.create(gameHelper.getApiClient(), roomConfig);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            gameHelper.getApiClient().connect();
        }
    }

    /**
     * The inbox returns the chosen invitation under the key invitation.
     */
    private void acceptInvitationFromIntent(Intent data) {
        Invitation invitation = data.getExtras().getParcelable("invitation");
        acceptInvitation(invitation);
    }

    /**
     * Joins the room by invitation id, using a builder from MultiplayerManager, and keeps the
     * screen on like room creation does. Unsupported devices return before anything is read from
     * the invitation.
     */
    private void acceptInvitation(Invitation invitation) {
        if (!isApiSupported()) {
            return;
        }
        Gdx.app.log("Gdx|RC_INVITATION_INBOX|invitationAccept", "invitation=" + invitation.getInvitationId());
        RoomConfig.Builder builder = MultiplayerManager.getInstance().createRoomConfigBuilder();
        RoomConfig roomConfig = builder.setInvitationIdToAccept(invitation.getInvitationId()).build();

        Games.RealTimeMultiplayer.join(gameHelper.getApiClient(), roomConfig);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Gdx.app.log("Gdx", "START THE GAME!");
    }

    @Override
    public void leaveRoom() {
        if (isSignedIn()) {
            try {
                Games.RealTimeMultiplayer.leave(gameHelper.getApiClient(), MultiplayerManager.getInstance(), Analytics.getInstance().getRoomId());
            } catch (final Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void sendReliableMessage(final byte[] message, String recipientParticipantId, final RoomMessageCallback callback) {
        RealTimeMultiplayer.ReliableMessageSentCallback mSentCallBack = null;
        if (callback != null) {
            mSentCallBack = new RealTimeMultiplayer.ReliableMessageSentCallback() {
                @Override
                public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                    Gdx.app.log("Gdx", "statusCode=" + statusCode + " tokenId=" + tokenId + " recipientParticipantId=" + recipientParticipantId);
                    callback.onMessageSent(statusCode, tokenId, recipientParticipantId);
                }
            };
        }

        String roomId = Analytics.getInstance().getRoomId();
        Games.RealTimeMultiplayer.sendReliableMessage(
                gameHelper.getApiClient(), mSentCallBack, message, roomId, recipientParticipantId);
    }

    /**
     * Meaningful only after isPackageInstalled or hasCheatingApps has returned true; until then it
     * is empty.
     */
    public String getFoundPackage() {
        return foundPackage;
    }

    /**
     * Checks a fixed list of package names in order and returns true on the first one installed,
     * which isPackageInstalled also records in foundPackage. Any exception is logged and the
     * result is false.
     */
    public boolean hasCheatingApps() {
        boolean found = true;

        try {
            String gamespector = "com" + "." + "hexview" + "." + "android" + "." + "gamespectorpro";
            if (isPackageInstalled(gamespector)) return found;

            gamespector = "com" + "." + "hexview" + "." + "android" + "." + "gamespector";
            if (isPackageInstalled(gamespector)) return found;

            String cih = "net" + "." + "schwarzis" + "." + "game_cih";
            if (isPackageInstalled(cih)) return found;

            String cihely = "com" + "." + "cih" + "." + "game_cih";
            if (isPackageInstalled(cihely)) return found;

            String mamanager = "cn" + "." + "mc1" + "." + "sq";
            if (isPackageInstalled(mamanager)) return found;

            String lm = "cn" + "." + "lm" + "." + "sq";
            if (isPackageInstalled(lm)) return found;

            String cn = "cn" + "." + "mm" + "." + "gk";
            if (isPackageInstalled(cn)) return found;

            String sb = "org" + "." + "sbtools" + "." + "gamehack";
            if (isPackageInstalled(sb)) return found;

            String com = "com" + "." + "wood" + "." + "table";
            if (isPackageInstalled(com)) return found;


        } catch (Exception e) {
            ErrorLogger.log(e);
        }


        return false;
    }

    @Override
    public boolean isPackageInstalled(String packagename) {
        boolean isFound = false;
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0x00000001);
            isFound = true;
            foundPackage = packagename;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return isFound;
    }

    @Override
    public boolean isMillionInstalled() {
        return isPackageInstalled("fun.arts.studio.million");
    }

    @Override
    public void sendGift(int itemId, RequestPayload callback) {
        RequestManager.getInstance().sendGift(GameRequest.TYPE_GIFT, itemId, callback);
    }

    @Override
    public void acceptGifts() {

        RequestManager.getInstance().acceptRequests();
    }

}

/*
 * Receives the callbacks of a real-time Google Play Games room and turns them into what the game
 * sees. After the room is created or joined, the player sees a waiting-room screen. When a room
 * step fails, the manager shows a toast and clears the keep-screen-on flag. Incoming messages and
 * departed players are handed to the libGDX thread as posted runnables. setActivity and
 * setGameHelper must be called before any room callback, because those callbacks use the activity
 * and the helper with no null check. Only a non-zero status code counts as failure.
 */
package fun.arts.studio.wheel.luck.services.multiplayer;

import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;

import fun.arts.studio.app.core.game.controller.AchievementTracker;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.luck.Main;
import fun.arts.studio.wheel.luck.services.GameHelper;

/**
 * Комната онлайн-турнира на Android: слушает комнату Google Play Игр (создана, вход, подключена,
 * покинута), показывает экран ожидания, принятые сообщения передаёт сессии комнаты (Analytics),
 * а ушедших игроков отмечает на местах (SeatGroup.markPlayerLeft). Итог экрана ожидания
 * (запрос 10002) разбирает PlayServicesHandler.
 */
public class MultiplayerManager implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

    /** Экран ожидания игроков комнаты; его итог приходит в PlayServicesHandler.onActivityResult. */
    public static final int RC_WAITING_ROOM = 10002;

    private static final String TAG = "MultiplayerManager";

    /**
     * One shared manager: createRoomConfigBuilder passes this same object as every listener, so
     * every room built from it reports here.
     */
    private static MultiplayerManager instance = null;

    /**
     * Set by setActivity; used to start the waiting screen, show the toast and reach the window
     * flags.
     */
    private Main activity;
    /**
     * Set by setGameHelper; gives the API client for the waiting-room intent and for leaving, and
     * the signed-in check.
     */
    private GameHelper gameHelper;

    public static MultiplayerManager getInstance() {
        if (instance == null) {
            instance = new MultiplayerManager();
        }
        return instance;
    }

    private MultiplayerManager() {
    }

    public void setActivity(Main activity) {
        this.activity = activity;
    }

    public void setGameHelper(GameHelper gameHelper) {
        this.gameHelper = gameHelper;
    }

    /** Настройки новой комнаты: её события, сообщения и состояние игроков приходят сюда. */
    public RoomConfig.Builder createRoomConfigBuilder() {
        // The same object is registered three times: as the room update listener given to
        // builder(), for messages, and for room status. Every callback below therefore comes from
        // a room built from this builder.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    // ---------------------------------------------------------------- RoomUpdateListener

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        Log.d(TAG, "onRoomCreated statusCode=" + statusCode);
        // A non-zero status means creating the room failed, and the waiting screen is not shown.
        if (statusCode != 0) {
            roomFailed(statusCode);
            return;
        }
        showWaitingRoom(room);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        Log.d(TAG, "onJoinedRoom statusCode=" + statusCode);
        if (statusCode != 0) {
            roomFailed(statusCode);
            return;
        }
        showWaitingRoom(room);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d(TAG, "onLeftRoom statusCode=" + statusCode + " roomId=" + roomId);
        // Once the room is left the screen may turn off again; roomFailed clears the same flag.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        Log.d(TAG, "onRoomConnected statusCode=" + statusCode);
        // On success this callback does nothing; only failures are reported.
        if (statusCode != 0) {
            roomFailed(statusCode);
        }
    }

    // ---------------------------------------------------------------- RoomStatusUpdateListener
    // подключение, подбор, приглашения и вход игроков показывает экран ожидания

    @Override
    public void onRoomConnecting(Room room) {
    }

    @Override
    public void onRoomAutoMatching(Room room) {
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
    }

    @Override
    public void onConnectedToRoom(Room room) {
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    @Override
    public void onP2PDisconnected(String participantId) {
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        // A peer that left and a peer that disconnected are treated alike: both seats are marked
        // as left.
        markLeft(participantIds);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        markLeft(participantIds);
    }

    /** Это устройство отключилось от комнаты: выходим из неё. */
    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.d(TAG, "onDisconnectedFromRoom");
        // Leaving needs a connected client and a room id. Passing this as the listener makes
        // onLeftRoom run here once the leave completes.
        if (room != null && gameHelper.isSignedIn()) {
            Games.RealTimeMultiplayer.leave(gameHelper.getApiClient(), this, room.getRoomId());
        }
    }

    // ---------------------------------------------------------------- RealTimeMessageReceivedListener

    /** Сообщение другого участника передаётся сессии комнаты в потоке игры. */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // Data and sender are read now, on the callback's thread, so the runnable carries plain
        // values and receiveMessage runs on the libGDX thread.
        final byte[] data = message.getMessageData();
        final String senderId = message.getSenderParticipantId();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance().receiveMessage(data, senderId);
            }
        });
    }

    // ----------------------------------------------------------------

    private void showWaitingRoom(Room room) {
        // ждём всех приглашённых и подобранных игроков; пустые места займут боты
        Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(gameHelper.getApiClient(), room, Integer.MAX_VALUE);
        // The result comes back to the activity's onActivityResult under request code
        // RC_WAITING_ROOM.
        activity.startActivityForResult(intent, RC_WAITING_ROOM);
    }

    private void roomFailed(int statusCode) {
        Log.d(TAG, "room failed statusCode=" + statusCode);
        // A failed create, join or connect all end here: the screen flag is cleared and a long
        // toast is shown, but the room itself is not left here.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toast.makeText(activity, "Не удалось начать онлайн-игру. Попробуйте позже.", Toast.LENGTH_LONG).show();
    }

    /** Ушедшие игроки отмечаются на местах онлайн-игры (их ход переходит дальше). */
    private void markLeft(List<String> participantIds) {
        // Copied now because the runnable runs later on the libGDX thread; the copy keeps the ids
        // as they were at the callback.
        final ArrayList<String> ids = new ArrayList<String>(participantIds);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameScreen screen = AchievementTracker.getInstance().getScreen();
                // With no game screen the departure is dropped; nothing is kept for later.
                if (screen == null) {
                    return;
                }
                for (String id : ids) {
                    screen.getInfoBar().markPlayerLeft(id);
                }
            }
        });
    }
}

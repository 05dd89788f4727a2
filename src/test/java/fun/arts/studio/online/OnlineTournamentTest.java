/*
 * Plays online tournament rounds on FinalScreen against a RoomClient stub that records leaving,
 * sync requests, toasts and sent messages as strings. start builds the game, waits for the lobby,
 * switches to fast speed, saves the tournament round and points, and fills the Analytics room with
 * seats whose first entry is the host. Remote moves are injected by encoding a message and handing
 * it to Analytics.receiveMessage as if it came from "p_far". Time is advanced with step and until,
 * and untilResult can play the local turns through playMyTurn. tearDown resets speed, Analytics
 * and the online flag, since these singletons outlive each test.
 */
package fun.arts.studio.online;

import static fun.arts.studio.GdxTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;


import engine.base.services.RoomMessageCallback;
import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.app.game.core.ui.AnswerBoard;
import fun.arts.studio.client.game.core.ui.online.RoundResultScreen;
import fun.arts.studio.wheel.desktop.UnavailableAchievementClient;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.game.core.screens.FinalScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.wheel.game.core.services.Analytics;

/** The online tournament on FinalScreen: a round with two bots, remote moves, the turn timer, leaving, losing. */
public class OnlineTournamentTest {

    /** Play Games as the room session and the screens use it: signed in; what they ask of it is recorded. */
    static class RoomClient extends UnavailableAchievementClient {
        /**
         * Calls are kept in order, so a test can compare the whole sequence as one string.
         */
        final Array<String> calls = new Array<String>();
        public boolean isAvailable() { return true; }
        public boolean isSignedIn() { return true; }
        /**
         * The bytes are decoded with the platform charset and stored as "<message> > <recipient>".
         */
        public void sendReliableMessage(byte[] message, String to, RoomMessageCallback callback) {
            calls.add(new String(message) + " > " + to);
        }
        public void leaveRoom() { calls.add("leaveRoom"); }
        public void requestSync(int what) { calls.add("sync " + what); }
        public void showToast(String text) { calls.add(text); }
    }

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty call
     * list.
     */
    private final RoomClient client = new RoomClient();
    private MainGame game;

    @After
    public void tearDown() {
        GameSpeed.getInstance().setSpeedMode(0);
        Analytics.getInstance().close();
        GameManager.getInstance().setOnlineGame(false); // no longer online for the tests that follow
    }

    @Test
    public void hostPlaysARoundWithTwoBotsAndGoesToTheNextRound() throws Exception {
        // Seeding libGDX's shared random makes the random draws the same on every run.
        MathUtils.random.setSeed(3);
        // Round 0 with no points; the local player hosts, with two bots.
        start(0, 0, "me", "bot1", "bot2");
        final Array<String> sent = new Array<String>();
        final ApplicationLogger logger = Gdx.app.getApplicationLogger();
        Gdx.app.setApplicationLogger(new ApplicationLogger() { // the room session logs each message it sends
            public void log(String tag, String message) {
                // Keeps only "Gdx|Room" lines starting with "send ", taking the text from index 5
                // up to the first '=' as the type; "send rotation=…" gives "rotation". Every call
                // is still passed on to the earlier logger.
                if (tag.equals("Gdx|Room") && message.startsWith("send ")) sent.add(message.substring(5, message.indexOf('=')));
                logger.log(tag, message);
            }
            public void log(String tag, String message, Throwable e) { logger.log(tag, message, e); }
            public void error(String tag, String message) { logger.error(tag, message); }
            public void error(String tag, String message, Throwable e) { logger.error(tag, message, e); }
            public void debug(String tag, String message) { logger.debug(tag, message); }
            public void debug(String tag, String message, Throwable e) { logger.debug(tag, message, e); }
        });
        // shown[0] counts runs of the services callback.
        final int[] shown = new int[1];
        try {
            game.setServicesCallback(new Runnable() { // run by each GameScreen.show()
                public void run() { shown[0]++; }
            });
            onGdx(new Runnable() {
                public void run() { // as PlayServicesHandler does, from each bot's "player_info_ai" send callback
                    // Two calls in a row, while the check below expects the services callback to
                    // have run only once.
                    game.showFinal();
                    game.showFinal();
                }
            });
            // Plays the local turns as well, until the round result opens.
            final FinalScreen screen = untilResult(true);
            assertEquals(1, shown[0]);
            assertTrue(OnlineGameState.getInstance().isLastRoundWon());
            // The points shown for my player must be positive and equal to the stored tournament
            // points.
            int points = screen.getInfoBar().findMyPlayer().getPoints();
            assertTrue(points > 0);
            assertEquals(points, OnlineGameState.getInstance().getPoints());
            for (String type : new String[]{"turn_timer_sync", "rotation", "say_word"}) {
                assertTrue(type + " in " + sent, sent.contains(type, false));
            }
            // Either form of letter message is accepted.
            assertTrue(sent.contains("symbol", false) || sent.contains("symbol_sector_plus", false));
            // After a won round, OK moves the tournament to round 1, keeps the points and returns
            // to the lobby.
            clickOk(screen);
            assertEquals(1, OnlineGameState.getInstance().getRound());
            assertEquals(points, OnlineGameState.getInstance().getPoints());
            assertTrue(game.getScreen() instanceof GameScreen2);
            // Both other seats are bots, so no message is sent through the client; only the room
            // is left and sync 1 is requested.
            assertEquals("[leaveRoom, sync 1]", client.calls.toString()); // no human to send to
        } finally {
            // Puts the earlier logger back even when an assertion fails.
            Gdx.app.setApplicationLogger(logger);
        }
    }

    @Test
    public void remoteMovesAreAppliedAndALostRoundWithoutVideoEndsTheTournament() throws Exception {
        // Round 2 with 3000 points; "p_far" hosts and the local player sits second.
        start(2, 3000, "p_far", "me", "bot2");
        onGdx(new Runnable() { public void run() { game.showFinal(); } });
        step(1);
        final FinalScreen screen = game.getFinalScreen();
        final AnswerBoard board = screen.getOverlay();
        receive("rotation", "277.5;0;0"); // the far player's drum stops on "+"
        // until checks twice per simulated second, here for at most 20 seconds.
        until(20, new Check() {
            public boolean met() { return GameFlowController.getInstance().isSectorPhase(); }
        });
        // The answer's first letter is named, so at least one cell must open.
        final char letter = board.getQuestion().answer.charAt(0);
        receive("symbol_sector_plus", "" + letter);
        step(3);
        // Each cell is open exactly when it holds the named letter.
        for (int i = 0; i < board.getAnswerLength(); i++) {
            assertEquals(board.getQuestion().answer.charAt(i) == letter, board.isCellOpen(i));
        }
        receive("rotation", "322.5;0;0"); // "П": the boxes
        step(12);
        receive("two_box", "1;1");
        step(4);
        // Player 0 is "p_far", the sender of every received message.
        assertEquals(1000, screen.getInfoBar().getPlayers()[0].getPoints());
        receive("say_word", board.getQuestion().answer);
        // The local turns are not played, so the result comes from the remote word.
        untilResult(false);
        assertFalse(OnlineGameState.getInstance().isLastRoundWon());
        // On this lost round the rematch button stays hidden.
        assertFalse(((Actor) field(field(screen, "roundResultPanel"), "rematchButton")).isVisible());
        // After a loss, OK sets both round and points back to 0 and returns to the lobby.
        clickOk(screen);
        assertEquals(0, OnlineGameState.getInstance().getRound());
        assertEquals(0, OnlineGameState.getInstance().getPoints());
        assertTrue(game.getScreen() instanceof GameScreen2);
    }

    @Test
    public void timeOutAndALeavingPlayerPassTheTurn() throws Exception {
        // "p_a" hosts and the local player sits third.
        start(1, 0, "p_a", "p_b", "me");
        onGdx(new Runnable() { public void run() { game.showFinal(); } });
        step(8);
        final FinalScreen screen = game.getFinalScreen();
        // Index 0 is "p_a", whose turn it is after eight seconds.
        assertEquals(0, screen.getInfoBar().getCurrentIndex());
        step(25); // p_a does nothing for 30 seconds
        assertEquals(0, screen.getInfoBar().getCurrentIndex());
        until(15, new Check() {
            public boolean met() { return screen.getInfoBar().getCurrentIndex() == 1; }
        });
        // The host sent the timer sync to "p_a"; the recorded string is the decoded message
        // followed by its recipient.
        assertTrue(client.calls.contains("turn_timer_sync#30 > p_a", false));
        step(2);
        onGdx(new Runnable() {
            public void run() { // as MultiplayerManager does when a peer leaves the room
                // The leaving player is found by participant id.
                screen.getInfoBar().markPlayerLeft("p_b");
            }
        });
        step(3);
        // With "p_b" gone, the turn passes on to the local player.
        assertTrue(GameFlowController.getInstance().isPlayerTurn());
        assertTrue(screen.getInfoBar().getPlayers()[1].left);
        // The toast uses the name that start gives a human seat, "Игрок p_b".
        assertTrue(client.calls.contains(screen.getInfoBar().getPlayers()[1].name + " покинул игру.", false));
    }

    /** The game in the lobby, fast speed, the tournament at the round, and a room of these seats (the first hosts). */
    private void start(int round, int points, final String... seats) {
        game = GdxTestSupport.createGame(client);
        // Waits for the lobby, at most 200 rounds of ten 0.1 s frames.
        for (int i = 0; i < 200 && !(game.getScreen() instanceof GameScreen2); i++) GdxTestSupport.step(game, 10, 0.1f);
        GameSpeed.getInstance().setSpeedMode(1);
        // The round and points are saved before the room is built, so the screens read them from
        // the stored state.
        OnlineGameState.getInstance().reset().setRound(round).setPoints(points).save();
        Analytics room = Analytics.getInstance();
        // Room id and host both come from the first seat.
        room.setRoomId("room-" + seats[0]);
        room.setHostId(seats[0]);
        // Clears players left by an earlier test, since Analytics is a singleton.
        room.getOnlinePlayersData().clear();
        // This lets the "me" seat below be recognised as the local player.
        GameState.getInstance().getMe().participantId = "me";
        for (int i = 0; i < seats.length; i++) {
            PlayerData player = new PlayerData();
            if (seats[i].startsWith("bot")) {
                // Bots are set up from their seat index.
                player.setupAsBot(i);
            } else if (seats[i].equals("me")) {
                // The local player gets their own name and the tournament points.
                player.setup(GameState.getInstance().getMe().name, points);
            } else {
                player.name = "Игрок " + seats[i];
            }
            // Every seat, bots included, uses its seat string as participant id.
            player.participantId = seats[i];
            room.getOnlinePlayersData().add(player);
        }
    }

    private void receive(String type, String data) {
        // Encoded outside the runnable; every message is attributed to "p_far", whatever its seat.
        final byte[] message = Analytics.encodeMessage(type, data);
        onGdx(new Runnable() {
            public void run() { // as MultiplayerManager does
                Analytics.getInstance().receiveMessage(message, "p_far");
            }
        });
    }

    /** Plays the game (my turns too, if asked) until the round result opens. */
    private FinalScreen untilResult(final boolean playMine) {
        final FinalScreen[] screen = new FinalScreen[1];
        final RoundResultScreen[] result = new RoundResultScreen[1];
        // At most 600 one-second steps; the screen and result panel are read again on the libGDX
        // thread after each step.
        for (int i = 0; i < 600 && (result[0] == null || !result[0].isVisible()); i++) {
            step(1);
            onGdx(new Runnable() {
                public void run() {
                    screen[0] = game.getFinalScreen();
                    result[0] = (RoundResultScreen) field(screen[0], "roundResultPanel");
                    // One action per simulated second, taken only while the result is not yet
                    // visible.
                    if (playMine) playMyTurn(screen[0]);
                }
            });
        }
        // Fails if the result panel never became visible.
        assertTrue(result[0] != null && result[0].isVisible());
        // Three more seconds let the result panel settle before its buttons are read.
        step(3);
        return screen[0];
    }

    /** What the player does: spins, names a closed letter, opens a box, names the word when offered. */
    private static void playMyTurn(FinalScreen screen) {
        GameFlowController controller = GameFlowController.getInstance();
        AnswerBoard board = screen.getOverlay();
        // Nothing is done on another player's turn or before a question is set.
        if (!controller.isPlayerTurn() || board.getQuestion() == null) return;
        int closedAt = 0;
        // Walks backwards so closedAt ends at the lowest closed cell: with cells 0 and 1 open in a
        // five-letter answer it is 2; if every cell is open it stays 0.
        for (int i = board.getAnswerLength() - 1; i >= 0; i--) {
            if (!board.isCellOpen(i)) closedAt = i;
        }
        char closed = board.getQuestion().answer.charAt(closedAt);
        // The order of checks matters: the confirm dialog first, then the word keyboard, the
        // letter keyboard, picking a cell, the boxes and finally the spin.
        if (screen.getPromptDialog().isVisible()) {
            click(field(screen.getPromptDialog(), "confirmButton"));
        } else if (screen.getMenu().isVisible() && controller.isWordPhase()) {
            // typedCount is how many letters have already been typed; the loop counts only closed
            // cells and taps the next one's letter. With one typed and closed cells at 2 and 4,
            // the letter at 4 is tapped.
            int typed = (Integer) field(screen.getMenu(), "typedCount");
            for (int i = 0, closedSeen = 0; i < board.getAnswerLength(); i++) {
                if (!board.isCellOpen(i) && closedSeen++ == typed) click(key(screen, board.getQuestion().answer.charAt(i)));
            }
        } else if (screen.getMenu().isVisible()) {
            click(key(screen, closed));
        } else if (controller.isSectorPhase()) {
            // Cells are indexed from startCell, so the lowest closed answer cell is at startCell +
            // closedAt.
            Object cell = ((Object[]) field(board, "cells"))[(Integer) field(board, "startCell") + closedAt];
            click(field(cell, "background"));
        } else if (screen.getTicker().isBusy()) {
            // Opens the first box.
            screen.getTicker().openBox(0, true);
        } else if (controller.isSpinAllowed() && !screen.currentField().isSpinning()) {
            screen.currentField().spin();
        }
    }

    /** The keyboard's key of the letter. */
    private static Object key(FinalScreen screen, char letter) {
        // The key array is indexed by the letter's place in this alphabet; a letter not in the
        // string gives -1, and the array access throws.
        return ((Object[]) field(screen.getMenu(), "keys"))["АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".indexOf(letter)];
    }

    private void clickOk(FinalScreen screen) throws Exception {
        // Both the panel and its OK button are private and read by reflection.
        final Actor ok = (Actor) field(field(screen, "roundResultPanel"), "okButton");
        assertTrue(ok.isVisible());
        onGdx(new Runnable() { public void run() { click(ok); } });
        // Two seconds let the screen change take place.
        step(2);
    }

    interface Check {
        boolean met();
    }

    private void until(int seconds, Check check) {
        // Each round is five 0.1 s frames, half a second, so seconds * 2 rounds cover the given
        // time; the check runs once more after the loop.
        for (int i = 0; i < seconds * 2 && !check.met(); i++) GdxTestSupport.step(game, 5, 0.1f);
        assertTrue(check.met());
    }

    private void step(int seconds) {
        // Ten frames of 0.1 s make up one simulated second.
        GdxTestSupport.step(game, seconds * 10, 0.1f);
    }

    private static void onGdx(Runnable code) {
        GdxTestSupport.onGdx(code);
    }

    /** A tap in the middle of the actor, on the libGDX thread. */
    private static void click(Object target) {
        Actor actor = (Actor) target;
        // The centre of the actor is turned into stage coordinates for the event.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // touchDown and then touchUp are fired at the actor itself, with no hit test on the stage,
        // so scene2d delivers them to it and its ancestors.
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setStage(actor.getStage());
            event.setType(type);
            event.setStageX(p.x);
            event.setStageY(p.y);
            actor.fire(event);
        }
    }
}

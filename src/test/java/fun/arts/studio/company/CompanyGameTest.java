/*
 * Drives company mode through the real game in a headless libGDX app, pressing the buttons a
 * player would and reaching private fields by reflection. Each test starts with the keys
 * "mplayers" and "mplayer_state_xml" removed and the PlayerStorage, GameState and
 * OfflineGameController singletons dropped. troika opens the lobby's TroikaScreen and play starts
 * or resumes the word. humanStep, or plain frames, then move the game forward until
 * playUntilVictory sees the victory panel. The checks cover stored results, edits of the trio, and
 * seats, turn and open cells kept across a restart.
 */
package fun.arts.studio.company;

import static fun.arts.studio.GdxTestSupport.field;
import static fun.arts.studio.GdxTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.app.core.game.controller.OfflineGameController;
import fun.arts.studio.core.game.logic.data.players.GameState;
import fun.arts.studio.core.game.logic.data.players.PlayerData;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.game.client.core.ui.menus.ScorePanel;
import fun.arts.studio.game.client.core.ui.menus.TroikaScreen;
import fun.arts.studio.game.client.core.ui.menus.VictoryScreen;
import fun.arts.studio.game.core.app.ui.windows.BaseDialog;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.game.core.screens.AltGameScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;

/** Company mode: the stored trio plays a hot-seat word from the lobby's TroikaScreen to VictoryScreen. */
public class CompanyGameTest {

    /**
     * A letter's index in this string is also the index of its key in the menu's "keys" array. Any
     * answer character not in this string needs no guess, and humanStep skips it.
     */
    private static final String LETTERS = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

    /**
     * Sets speed mode 1 for the test, and normalSpeed puts back 0. createGame makes sure the app
     * and GameManager's game exist before the store is cleared.
     */
    @Before
    public void freshStore() throws Exception {
        GameSpeed.getInstance().setSpeedMode(1);
        GdxTestSupport.createGame();
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                Preferences preferences = GameManager.getInstance().getGame().getPreferences();
                preferences.remove("mplayers");
                preferences.remove("mplayer_state_xml");
                preferences.flush();
            }
        });
        // Dropped after the keys are removed, so the singletons next read the emptied store and
        // not values loaded earlier.
        restart();
    }

    @After
    public void normalSpeed() {
        // GameSpeed is one shared instance for all tests in the JVM, so the mode set in freshStore
        // must not outlive the test.
        GameSpeed.getInstance().setSpeedMode(0);
    }

    @Test
    public void wordPlayedToTheEndRecordsTheWinner() throws Exception {
        MainGame game = GdxTestSupport.createGame();
        AltGameScreen screen = play(game, troika(game));
        VictoryScreen victory = playUntilVictory(game, screen, true);
        // The winner is whoever holds the turn when the victory panel is shown.
        fun.arts.studio.wheel.game.core.data.PlayerData winner = screen.getInfoBar().getCurrentPlayer();
        assertEquals(winner.name, ((Label) field(victory, "playerNameLabel")).getText().toString());
        assertEquals("Очки: " + winner.getPoints(), ((Label) field(victory, "scoreLabel")).getText().toString());
        // Each seat has played one game. Only the winner gains a win, and a best score equal to
        // the points the panel showed; the other seats stay at 0.
        for (fun.arts.studio.wheel.game.core.data.PlayerData seat : screen.getInfoBar().getPlayers()) {
            PlayerData stored = PlayerStorage.getInstance().getPlayer(seat.storageId);
            assertEquals(1, stored.getGames());
            assertEquals(seat == winner ? 1 : 0, stored.getWins());
            assertEquals(seat == winner ? winner.getPoints() : 0, stored.getMaxPoints());
        }
        // The same -1 that the confirmation in slotChoiceAndNewPlayerPersist leaves: after the
        // word ends, no company game is left to continue.
        assertEquals(-1, GameState.getInstance().getState());
        click((Actor) field(victory, "nextButton"));
        // The next button leads straight back to the lobby.
        assertTrue(game.getScreen() instanceof GameScreen2);
    }

    @Test
    public void slotChoiceAndNewPlayerPersist() throws Exception {
        GameState.getInstance().setStateAndValue(1, null).save(); // a company game is saved
        MainGame game = GdxTestSupport.createGame();
        TroikaScreen troika = troika(game);
        GameScreen2 lobby = (GameScreen2) game.getScreen();
        // Slot 1 is the middle seat, and after the restart the stored ids are checked at that same
        // index.
        ScorePanel[] slots = (ScorePanel[]) field(troika, "slots");
        click(slots[1]);
        Table rows = (Table) field(field(troika, "playerList"), "rowTable");
        assertEquals(1, rows.getChildren().size); // only the "add" row: the three stored players are in the slots
        // peek is the last row, the "add" row; its button opens the edit dialog checked next.
        click((Actor) field(rows.getChildren().peek(), "addButton"));
        assertTrue(lobby.getPlayerEditDialog().isVisible());
        ((TextField) field(lobby.getPlayerEditDialog(), "nameField")).setText("Маша");
        click((Actor) field(lobby.getPlayerEditDialog(), "nextButton")); // the next avatar picture
        // declaredField is used because confirmButton is declared in BaseDialog; cancelButton
        // below is read the same way.
        click((Actor) declaredField(lobby.getPlayerEditDialog(), "confirmButton", BaseDialog.class));
        // The new player now has a row of its own beside the "add" row.
        assertEquals(2, rows.getChildren().size);
        click((Actor) field(rows.getChildren().first(), "statsLabel")); // over the row picture
        assertTrue(lobby.getDialogBox().isVisible()); // the saved game would be lost: confirmation
        // Confirming puts the new player in the seat and discards the saved game, so the state
        // falls to -1.
        click((Actor) declaredField(lobby.getDialogBox(), "confirmButton", BaseDialog.class));
        assertEquals(-1, GameState.getInstance().getState());

        click((Actor) field(slots[1], "actionButton")); // edit the new player, cancel, then rename
        click((Actor) declaredField(lobby.getPlayerEditDialog(), "cancelButton", BaseDialog.class));
        assertFalse(lobby.getPlayerEditDialog().isVisible());
        click((Actor) field(slots[1], "actionButton"));
        ((TextField) field(lobby.getPlayerEditDialog(), "nameField")).setText("Даша");
        click((Actor) declaredField(lobby.getPlayerEditDialog(), "confirmButton", BaseDialog.class));

        restart();
        // After the restart the ids come from the store, so index 1 shows whether the slot choice
        // was saved.
        int id = PlayerStorage.getInstance().getPlayerIds()[1];
        PlayerData stored = PlayerStorage.getInstance().getPlayer(id);
        // 4 is the id the test expects for the first player added to the cleared store.
        assertEquals(4, id);
        assertEquals("Даша", stored.getName());
        // The avatar chosen with nextButton must be stored without errors, and a player added here
        // is not a computer player.
        assertFalse(stored.isAi() || stored.getAvatar().hasErrors());
        // slots still belongs to the troika built before the restart, and its label shows the
        // rename.
        assertEquals("Даша", ((Label) field(slots[1], "nameLabel")).getText().toString());
    }

    @Test
    public void savedGameResumesWithSameSeatsAndTurn() throws Exception {
        MainGame game = GdxTestSupport.createGame();
        AltGameScreen screen = play(game, troika(game));
        // Up to 400 steps, until at least one cell is open and the phase is back to 1, where
        // humanStep spins. The saved game then holds a finished move.
        for (int i = 0; i < 400 && (GameState.getInstance().getOpenedSymbols() == null || phase() != 1); i++) {
            humanStep(game, screen);
        }
        String opened = GameState.getInstance().getOpenedSymbols();
        assertNotNull(opened);                                          // a cell was open before the restart
        // Turn index and the seat string are taken before the restart so they can be compared
        // after it.
        int turn = screen.getInfoBar().getCurrentIndex();
        String seats = names(screen);

        restart();
        game = GdxTestSupport.createGame();
        TroikaScreen troika = troika(game);
        assertTrue(((Actor) field(troika, "rightButton")).isVisible()); // "Новая игра" is offered
        screen = play(game, troika);
        assertEquals(seats, names(screen));
        assertEquals(turn, screen.getInfoBar().getCurrentIndex());
        assertEquals(opened, GameState.getInstance().getOpenedSymbols());
        // Open cells are stored as indices joined by ';'. For example, "0;3" means cells 0 and 3,
        // and each must be open on the resumed overlay.
        for (String cell : opened.split(";")) {
            assertTrue(screen.getOverlay().isCellOpen(Integer.parseInt(cell)));
        }
    }

    @Test
    public void computerPlayersTakeTheirTurnsAlone() throws Exception {
        // The bot is stored first so it has an id, and that id goes into the first seat of the
        // trio.
        int[] ids = PlayerStorage.getInstance().getPlayerIds();
        PlayerData bot = new PlayerData();
        bot.setName("КОМП3");
        bot.setAi(true);
        PlayerStorage.getInstance().addPlayer(bot);
        ids[0] = bot.getId(); // the trio: three computer players
        MainGame game = GdxTestSupport.createGame();
        AltGameScreen screen = play(game, troika(game));
        // false means no input at all, only frames, so every move must come from the computer
        // players.
        playUntilVictory(game, screen, false);
        int wins = 0;
        // Across the three seats, exactly one win must be recorded.
        for (int id : ids) wins += PlayerStorage.getInstance().getPlayer(id).getWins();
        assertEquals(1, wins);
    }

    // ------------------------------------------------------------------ the user's actions

    private static VictoryScreen playUntilVictory(MainGame game, AltGameScreen screen, boolean humans) throws Exception {
        VictoryScreen victory = null;
        // At most 3000 rounds. The loop ends only when the panel exists and its score label is
        // visible, not when the panel first appears.
        for (int i = 0; i < 3000 && (victory == null || !((Label) field(victory, "scoreLabel")).isVisible()); i++) {
            if (humans) humanStep(game, screen); else GdxTestSupport.step(game, 5, 0.1f);
            // victoryPanel is declared in GameScreen, the superclass, so it is read from there.
            victory = (VictoryScreen) declaredField(screen, "victoryPanel", GameScreen.class);
        }
        assertTrue(victory != null && victory.isVisible());
        return victory;
    }

    /** A few frames, then what a person on this device does when it is a human's turn. */
    private static void humanStep(MainGame game, final AltGameScreen screen) throws Exception {
        // Three frames first so animations and other seats' moves can go on; after that it acts
        // only on a human's turn.
        GdxTestSupport.step(game, 3, 0.1f);
        OfflineGameController controller = OfflineGameController.getInstance();
        if (!controller.isPlayerTurn()) return;
        int phase = phase();
        String answer = screen.getOverlay().getQuestion().answer;
        // closed becomes the index of the first answer cell still to guess, passing over open
        // cells and characters not in LETTERS. For a three-letter answer with only cell 0 open it
        // is 1; it equals the answer's length when nothing is left.
        int closed = 0;
        while (closed < answer.length() && (screen.getOverlay().isCellOpen(closed) || LETTERS.indexOf(answer.charAt(closed)) < 0)) closed++;
        if (screen.getPromptDialog().isVisible()) {
            // The prompt to name the word is declined before any phase is checked, so the turn
            // continues with a spin.
            click((Actor) declaredField(screen.getPromptDialog(), "cancelButton", BaseDialog.class)); // "Вращать"
        } else if (phase == 1) {
            GdxTestSupport.onGdx(new Runnable() {
                public void run() {
                    screen.currentField().spin(); // a tap on the drum
                }
            });
        } else if (phase == 3 && screen.getMenu().isVisible() && closed < answer.length()) {
            // Presses the key found at the letter's index in LETTERS. If the menu is hidden or
            // nothing is left to guess, this step does nothing.
            click(((Actor[]) field(screen.getMenu(), "keys"))[LETTERS.indexOf(answer.charAt(closed))]);
        } else if (phase == 4 && closed < answer.length()) {
            Actor[] cells = (Actor[]) field(screen.getOverlay(), "cells");
            // Cells are counted from startCell, so with startCell 5 and closed 2, cell 7 is
            // tapped.
            click(cells[(Integer) field(screen.getOverlay(), "startCell") + closed]);
        } else if (phase == 10 && screen.getTicker().isBusy()) {
            // In phase 10 the left box is tapped only while the ticker is busy.
            click((Actor) field(screen.getTicker(), "leftBox"));
        }
    }

    private static TroikaScreen troika(MainGame game) throws Exception {
        // Up to 2000 frames for the splash screen to reach the lobby, as in StartTest.
        for (int i = 0; i < 200 && !(game.getScreen() instanceof GameScreen2); i++) GdxTestSupport.step(game, 10, 0.1f);
        // The first TroikaScreen in the lobby's stage tree, searched depth first.
        final TroikaScreen troika = find(((GameScreen2) game.getScreen()).getStage().getRoot(), TroikaScreen.class);
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                troika.open();
            }
        });
        // Ten frames after open so the troika is laid out before its buttons are tapped.
        GdxTestSupport.step(game, 10, 0.1f);
        return troika;
    }

    /** "Играть": continues the saved company game or starts one. */
    private static AltGameScreen play(MainGame game, TroikaScreen troika) throws Exception {
        click((Actor) field(troika, "centerButton"));
        // Up to 250 frames for the screen to switch; if it never does, the cast below throws
        // ClassCastException.
        for (int i = 0; i < 50 && !(game.getScreen() instanceof AltGameScreen); i++) GdxTestSupport.step(game, 5, 0.1f);
        // Five more frames so the game screen settles before the first step.
        GdxTestSupport.step(game, 5, 0.1f);
        return (AltGameScreen) game.getScreen();
    }

    private static String names(AltGameScreen screen) {
        String names = "";
        for (fun.arts.studio.wheel.game.core.data.PlayerData player : screen.getInfoBar().getPlayers()) {
            // Name, storage id and bot flag for each seat in seat order, so a swapped or changed
            // seat makes the strings differ.
            names += player.name + "/" + player.storageId + "/" + player.bot + ";";
        }
        return names;
    }

    private static int phase() throws Exception {
        // phase is a private field of GameFlowController, read on the OfflineGameController
        // instance.
        return (Integer) declaredField(OfflineGameController.getInstance(), "phase", GameFlowController.class);
    }

    /** A new start of the program: the stored players, the saved company game and the controller are read anew. */
    private static void restart() throws Exception {
        // Each class must keep its single object in a static field named instance, or
        // getDeclaredField throws. Clearing that field makes the next getInstance create the
        // object again, as at program start. MainGame and GameManager are not reset.
        for (Class<?> type : new Class<?>[]{PlayerStorage.class, GameState.class, OfflineGameController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static Object declaredField(Object owner, String name, Class<?> type) throws Exception {
        // Looks only in the given class, so callers pass the class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A tap in the middle of the actor, delivered to what the stage finds there. */
    private static void click(final Actor actor) {
        // Runs on the libGDX thread and waits for it; a failure during the tap fails the test.
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                actor.getStage().draw(); // a frame: the layout is up to date
                GdxTestSupport.tap(actor);
            }
        });
    }
}

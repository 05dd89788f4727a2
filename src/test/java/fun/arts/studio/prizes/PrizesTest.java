/*
 * Plays the end of a single game through the real screens, starting from a saved game state.
 * savedFinal writes a stage final into GameState and shows the board screen. Taps then go through
 * the stage or the screen's input multiplexer, with GdxTestSupport stepping frames between them.
 * The tests check spending in the prize shop, the super game's outcomes, and what is saved and
 * submitted afterwards. They also check the paging of the prize collection. Widget fields are read
 * by reflection, and the static superBefore carries a count from playSuperGame to the assertions
 * that follow it.
 */
package fun.arts.studio.prizes;

import static fun.arts.studio.GdxTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.game.client.core.ui.prizes.ShopGrid;
import fun.arts.studio.wheel.desktop.UnavailableAchievementClient;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.data.ResourceManager;
import fun.arts.studio.wheel.game.core.input.InputListener;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;

/** After the final of a single game: the prize shop, the super game, the results and the prize collection. */
public class PrizesTest {

    /** No saved game is left for the tests that follow. */
    @After
    public void clearSavedGame() {
        // Runs on the game thread, where GameState is also used; the chain empties state, prizes
        // and opened symbols and writes that, so each test starts with no saved game.
        GdxTestSupport.onGdx(new Runnable() {
            public void run() { GameState.getInstance().resetState().clearPrizes().clearSymbols().save(); }
        });
    }

    @Test
    public void finalEndThroughPrizesAndWonSuperGameToResults() throws Exception {
        // A one-element array lets the anonymous client write the submitted points; -1 means
        // nothing was submitted.
        final long[] score = {-1};
        final StringBuilder unlocked = new StringBuilder();
        // The client reports being signed in, so score submission and achievement unlocks reach
        // the two captures above.
        MainGame game = GdxTestSupport.createGame(new UnavailableAchievementClient() {
            public boolean isSignedIn() { return true; }
            public void submitScore(String board, long points, int mode) { score[0] = points; }
            public void unlockAchievement(String id) { unlocked.append(id).append(' '); }
        });
        // State 6 with value "1" and my 6500 points; no prizes are chosen yet.
        GameScreen screen = savedFinal(game, 6, "1", null);      // the final is won: stage results shown
        click(labelled(screen.getStage().getRoot(), "Продолжить", "GameOverScreen"));
        click(labelled(screen.getStage().getRoot(), "Продолжить", "ChoicePanel"));
        GdxTestSupport.step(game, 20, 0.1f);
        List<?> rows = shopRows(screen);                            // by price: 1000, 2000, 3000, 5000
        // Rows 0 and 1 cost 1000 + 2000 = 3000 of the 6500 points.
        click((Actor) field(rows.get(0), "button"));
        click((Actor) field(rows.get(1), "button"));
        click(labelled(screen.getStage().getRoot(), "Купить", "ItemListPanel"));
        GdxTestSupport.step(game, 20, 0.1f);                        // 3000 still affordable: asked to confirm
        click(labelled(screen.getStage().getRoot(), "Да", "DialogBox"));
        // GameState.create() builds a new instance from storage, so 7 here shows the purchase was
        // written, not only held in memory.
        assertEquals(7, GameState.create().getState());
        // The chosen prizes are stored as item ids joined by ';', so the two bought rows give two
        // ids.
        String[] prizes = GameState.getInstance().getSelectedPrizes().split(";");
        assertEquals(2, prizes.length);
        int[] before = {count(prizes[0]), count(prizes[1])};

        String category = playSuperGame(game, screen, RIGHT);
        restartInventory();                                         // the prizes were saved
        // Each bought prize is counted once more in the reloaded inventory.
        assertEquals(before[0] + 1, count(prizes[0]));
        assertEquals(before[1] + 1, count(prizes[1]));
        // playSuperGame took superBefore after the drum chose the category, so exactly one item of
        // that category was added by the win.
        assertEquals(1, categoryCount(Integer.parseInt(category)) - superBefore);
        // The submitted score is the 6500 points set by savedFinal, not the 3500 left after
        // buying.
        assertEquals(6500, score[0]);
        assertTrue(unlocked.toString().contains("CgkI0rLDqvwEEAIQAw"));   // the super prize achievement
        GameState saved = GameState.create();
        // After the super game the stored game is cleared: state -1, no chosen prizes, super prize
        // -1.
        assertEquals(-1, saved.getState());
        assertNull(saved.getSelectedPrizes());
        assertEquals(-1, saved.getSuperPrize());
        click(labelled(screen.getStage().getRoot(), "ОК", "ResultScreen"));
        GdxTestSupport.step(game, 5, 0.1f);
        // The results screen leads back to the lobby.
        assertTrue(game.getScreen() instanceof GameScreen2);
    }

    @Test
    public void budgetCannotBeOverspent() throws Exception {
        MainGame game = GdxTestSupport.createGame();
        final GameScreen screen = savedFinal(game, 6, "1", null);
        // Shows the shop counter directly, without going through the stage results.
        GdxTestSupport.onGdx(new Runnable() { public void run() { screen.showCounter(); } });
        List<?> rows = shopRows(screen);
        // The counter's balance label shows the points left after the selected rows.
        Label balance = (Label) field(field(screen, "counter"), "balanceLabel");
        click((Actor) field(rows.get(3), "button"));               // 5000 of 6500
        click((Actor) field(rows.get(2), "button"));               // 3000: refused
        // 6500 − 5000 = 1500 is less than 3000, so the second selection is refused and the balance
        // stays the same.
        assertEquals("Очков: 1500", balance.getText().toString());
        // isSelected is called by reflection because the row is only known through a List<?>.
        assertFalse((Boolean) rows.get(2).getClass().getMethod("isSelected").invoke(rows.get(2)));
        click((Actor) field(rows.get(3), "button"));               // 5000 given back
        click((Actor) field(rows.get(2), "button"));
        // With the 5000 row released the balance is 6500 again, and 6500 − 3000 = 3500.
        assertEquals("Очков: 3500", balance.getText().toString());
    }

    @Test
    public void lostOrTimedOutSuperGameGivesNoSuperPrize() throws Exception {
        // Each way gets a fresh game, so the second pass starts from its own screens.
        for (int way : new int[]{WRONG, TIME_OUT}) {
            MainGame game = GdxTestSupport.createGame();
            // Read before the final is set up; the last check compares against it.
            int firstPrize = count("1");
            GameScreen screen = savedFinal(game, 7, null, "");        // prizes chosen: none bought
            String category = playSuperGame(game, screen, way);
            // A wrong word or a timeout adds no item of the drum's category.
            assertEquals(0, categoryCount(Integer.parseInt(category)) - superBefore);
            // The score panel's prize card shows its empty image instead of a super prize.
            assertTrue(((Actor) field(field(field(screen, "scorePanel"), "prizeCard"), "emptyImage")).isVisible());
            assertEquals(firstPrize + 1, count("1"));               // the prize "1" instead
        }
    }

    @Test
    public void collectionPagingStopsAtBothEnds() throws Exception {
        MainGame game = toLobby(GdxTestSupport.createGame());
        GameScreen2 lobby = (GameScreen2) game.getScreen();
        click(labelled(lobby.getStage().getRoot(), "КОЛЛЕКЦИЯ ПРИЗОВ", "LabelButton"));
        ShopGrid grid = (ShopGrid) field(lobby, "shopGrid");
        Actor prev = (Actor) field(grid, "prevButton");
        Actor next = (Actor) field(grid, "nextButton");
        // A gesture listener on the lobby, so flings reach it directly by velocity, without touch
        // coordinates.
        InputListener gestures = new InputListener(lobby);
        assertFalse(prev.isVisible());
        // A positive x velocity on the first page leaves pageIndex at 0.
        gestures.fling(800, 0, 0);                                  // back at the first page: stays
        assertEquals(0, field(grid, "pageIndex"));
        // pages counts the pages shown, starting with the first; the cap of 10 stops the loop if
        // next never hides.
        int pages = 1;
        for (; next.isVisible() && pages < 10; pages++) click(next);
        assertEquals(5, pages);                                     // 13 categories, three a page
        gestures.fling(-800, 0, 0);                                 // past the last page: stays
        assertEquals(4, field(grid, "pageIndex"));
        assertTrue(prev.isVisible() && !next.isVisible());
        click((Actor) field(grid, "modeToggle"));                  // the tournament prizes: 9 categories
        for (pages = 1; next.isVisible() && pages < 10; pages++) click(next);
        // 9 categories at three a page make 3 pages.
        assertEquals(3, pages);
    }

    // ------------------------------------------------------------------ the way a player goes

    private static final int RIGHT = 0, WRONG = 1, TIME_OUT = 2;
    /**
     * Item count of the drum's category, set by playSuperGame before the answer is given; tests
     * read it after that call to see what the super game added.
     */
    private static int superBefore;

    /** Super game from the offer: spin the prize drum, then the word (right or wrong) or let the time run out. */
    private static String playSuperGame(MainGame game, GameScreen screen, int way) throws Exception {
        // Frames for the offer panel to come up before its super game button is tapped.
        GdxTestSupport.step(game, 20, 0.1f);
        click(labelled(screen.getStage().getRoot(), "Суперигра", "ChoicePanel"));
        GdxTestSupport.step(game, 10, 0.1f);
        // The drum is tapped through the screen's input multiplexer, so the gesture detector
        // starts the spin as a finger would.
        tap(screen, screen.currentField());
        // Up to 200 frames of 0.1 s for the drum to stop and the timer bar to show, which marks
        // the start of the answer.
        for (int i = 0; i < 200 && !screen.getProgressBar().isVisible(); i++) GdxTestSupport.step(game, 1, 0.1f);
        String category = GameState.getInstance().getValue();      // state 9: the drum's category
        superBefore = categoryCount(Integer.parseInt(category));
        String answer = screen.getOverlay().getQuestion().answer;
        // TIME_OUT enters no letter: 620 frames of 0.1 s are 62 s of game time.
        if (way == TIME_OUT) GdxTestSupport.step(game, 620, 0.1f);
        for (int i = 0; way != TIME_OUT && i < answer.length(); i++) {
            // WRONG swaps only the first letter, for 'Я', or for 'Ю' when the answer starts with
            // 'Я', so the typed word always differs from the answer; RIGHT types it as it is.
            char letter = way == WRONG && i == 0 ? (answer.charAt(0) == 'Я' ? 'Ю' : 'Я') : answer.charAt(i);
            // Keys are found by their caption inside the CrossBoard in the screen's menu.
            click(labelled(screen.getMenu(), "" + letter, "CrossBoard"));
        }
        // Frames for the outcome to be shown; the score panel must be visible in every case.
        GdxTestSupport.step(game, 40, 0.1f);
        assertTrue(((Actor) field(screen, "scorePanel")).isVisible());
        return category;
    }

    private static GameScreen savedFinal(final MainGame game, final int state, final String value, final String prizes) {
        // Waits for the lobby first, so the game has finished starting before its state is
        // replaced.
        toLobby(game);
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                // Three seats: bots at 0 and 2, the guest at 1 with 6500 points, which are also
                // stored as my points.
                PlayerData[] players = new PlayerData[3];
                for (int i = 0; i < 3; i++) players[i] = new PlayerData();
                players[0].setupAsBot(0);
                players[1].setup(PlayerData.GUEST_NAME, 6500);
                players[2].setupAsBot(1);
                GameState gs = GameState.getInstance().resetState().clearPrizes().clearSymbols();
                gs.setRound(3).setQuestionId(ResourceManager.getInstance().nextQuestion().id);
                gs.setPlayersData(players).setActivePlayer(1).setMePoints(6500).setSelectedPrizes(prizes);
                // Written to storage before showBoard, so the board screen starts from this state.
                gs.setStateWithValue(state, value).save();
                game.showBoard();
            }
        });
        // 40 frames of 0.1 s for the board screen to build and show the saved state.
        GdxTestSupport.step(game, 40, 0.1f);
        return game.getBoardScreen();
    }

    /** A new start: the inventory is read again from the preferences. */
    private static void restartInventory() throws Exception {
        // Nulls the private static singleton by reflection, so counts read afterwards come from a
        // new Blocklist instance, not the one the game updated.
        Field instance = Blocklist.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static MainGame toLobby(MainGame game) {
        // At most 200 batches of 10 frames; the game is returned even if the lobby never came, and
        // the caller's next step then fails.
        for (int i = 0; i < 200 && !(game.getScreen() instanceof GameScreen2); i++) GdxTestSupport.step(game, 10, 0.1f);
        return game;
    }

    private static List<?> shopRows(GameScreen screen) throws Exception {
        // The rows are a private list on the screen's counter widget.
        return (List<?>) field(field(screen, "counter"), "rows");
    }

    private static int count(String itemId) {
        // Item ids arrive as strings, as in the saved prize list, so the id is parsed.
        return Blocklist.getInstance().getCount(Integer.parseInt(itemId));
    }

    private static int categoryCount(int category) {
        int sum = 0;
        // Sums the counts of every item the catalog puts in the category, so a super prize from
        // any item of it shows as +1.
        for (Item item : ItemCatalog.getInstance().getItemsInCategory(category)) sum += Blocklist.getInstance().getCount(item.id);
        return sum;
    }

    /** The shown button (the label's parent) with this caption inside a widget of the named class. */
    private static Actor labelled(Group group, String text, String inside) {
        // Fails the test, naming the caption and widget, when nothing matches.
        Actor found = find(group, text, inside);
        if (found == null) throw new AssertionError("no button " + text + " in " + inside);
        return found;
    }

    private static Actor find(Group group, String text, String inside) {
        // Depth-first in child order; the first match wins.
        for (Actor actor : group.getChildren()) {
            // An invisible actor is skipped together with its whole subtree, so hidden panels
            // never match.
            if (!actor.isVisible()) continue;
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                // The walk starts at the label itself and goes up to the root, so the named widget
                // may be any ancestor.
                for (Actor up = actor; up != null; up = up.getParent()) {
                    // The label's parent is returned: the button that holds the caption.
                    if (up.getClass().getSimpleName().equals(inside)) return actor.getParent();
                }
            }
            Actor found = actor instanceof Group ? find((Group) actor, text, inside) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A tap in the middle of the actor, delivered to what the stage finds there. */
    private static void click(final Actor actor) {
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                // The tap is made on the game thread, where the scene2d actors are handled.
                GdxTestSupport.tap(actor);
            }
        });
        // 15 frames of 0.1 s after each tap let the game react and animations run; the game comes
        // from GameManager because this helper takes none.
        GdxTestSupport.step(fun.arts.studio.wheel.game.core.manager.GameManager.getInstance().getGame(), 15, 0.1f);
    }

    /** A finger's tap on the screen over the actor, through the screen's gesture detector (InputListener). */
    private static void tap(final GameScreen screen, final Actor actor) throws Exception {
        final InputMultiplexer input = (InputMultiplexer) field(screen, "inputMux");
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                // Fixes the viewport at 800 x 480 so the stage-to-screen conversion has a known
                // size.
                screen.getStage().getViewport().update(800, 480, true);
                // Aims at 60% of the actor's height rather than its center.
                Vector2 p = screen.getStage().stageToScreenCoordinates(
                        actor.localToStageCoordinates(new Vector2(actor.getWidth() * 0.5f, actor.getHeight() * 0.6f)));
                // Pointer 0 and button 0, down then up at one point, which the gesture detector
                // reads as a tap; no frame is stepped here.
                input.touchDown((int) p.x, (int) p.y, 0, 0);
                input.touchUp((int) p.x, (int) p.y, 0, 0);
            }
        });
    }
}

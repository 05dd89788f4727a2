/*
 * Plays single-game stages against two bots on the real screens, with the random seed fixed and
 * fast, low-level bots set before each test and restored after. Most tests write a saved stage
 * with saved() and resume it from the lobby. spin() then forces the drum onto a named sector, and
 * letters are typed by tapping the keyboard labels. waitFor steps 0.1 s frames until a condition
 * holds. Points are checked both on the info bar's player and in GameState, turns by the info
 * bar's current seat and the saved active player. The helpers set the fields game and screen, and
 * the tests read them.
 */
package fun.arts.studio.single;

import static fun.arts.studio.GdxTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.app.game.core.ui.AnswerBoard;
import fun.arts.studio.app.game.core.ui.Wheel;
import fun.arts.studio.game.core.app.ui.windows.GameOverScreen;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.data.ResourceManager;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.game.core.model.Question;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.wheel.game.core.screens.ResultScreen;

/** A single game against two bots, played through the lobby, the game screen, its drum, keyboard and dialogs. */
public class SingleGameTest {

    /**
     * Set by toLobby; saved() creates a game only when there is none, so one game serves a whole
     * test.
     */
    private MainGame game;
    /**
     * The board screen, taken from the game each time a stage is started or resumed.
     */
    private GameScreen screen;

    @Before
    public void fastLowBots() {
        GdxTestSupport.start();
        // A fixed seed for MathUtils.random, so anything drawn from it repeats from run to run.
        MathUtils.random.setSeed(11);
        run(new Runnable() { public void run() {
            // Speed mode 1 and intellect mode 0; defaults() sets 0 and 1 back for later tests.
            GameSpeed.getInstance().setSpeedMode(1);
            GameSpeed.getInstance().setIntellectMode(0);
        }});
    }

    @After
    public void defaults() {
        run(new Runnable() { public void run() {
            GameSpeed.getInstance().setSpeedMode(0);
            GameSpeed.getInstance().setIntellectMode(1);
            // Also clears my stored points, which saved() and the stage tests leave behind.
            GameState.getInstance().resetState().clearPrizes().clearSymbols().setMePoints(0).save();
        }});
    }

    @Test
    public void stageFromTheLobbyLeadsToTheNextStageWithThePoints() {
        final GameScreen2 lobby = toLobby(GdxTestSupport.createGame());
        run(new Runnable() { public void run() {
            // Clears the saved stage, so startOver finds nothing to continue.
            GameState.getInstance().resetState().save();
            lobby.startOver(); // "new game": nothing saved, so it starts at once
            screen = game.getBoardScreen();
            // Makes the info bar's current seat the one marked as me, so the first turn is mine.
            for (int i = 0; i < 3; i++) if (screen.getInfoBar().getPlayers()[i].me) screen.getInfoBar().setCurrentIndex(i);
        }});
        assertSame(screen, game.getScreen());
        String answer = screen.getOverlay().getQuestion().answer;
        final int questionId = screen.getOverlay().getQuestion().id;
        spin("500");
        key(answer.charAt(0));
        // Each occurrence scores the sector: a letter found twice on 500 gives 1000.
        int points = 500 * count(answer, answer.charAt(0));
        assertEquals(points, me().getPoints());
        // Chooses to name the word; then only the closed cells are typed and the opened ones
        // skipped.
        click("Назвать", screen.getPromptDialog());
        for (int i = 0; i < answer.length(); i++) {
            if (!screen.getOverlay().isCellOpen(i)) key(answer.charAt(i));
        }
        final GameOverScreen result = find(screen.getStage().getRoot(), GameOverScreen.class);
        waitFor(new Until() { boolean done() { return visible(result); }});
        assertTrue(GameManager.getInstance().isWin());
        click("Продолжить", result);
        click("Продолжить", screen.getChoicePanel());
        // The next stage has begun when the overlay shows another question id.
        waitFor(new Until() { boolean done() { return screen.getOverlay().getQuestion().id != questionId; }});
        assertEquals(1, GameState.getInstance().getRound());
        // Round 1 keeps my stage points, both stored and on the info bar.
        assertEquals(points, GameState.getInstance().getMePoints());
        assertEquals(points, me().getPoints());
    }

    @Test
    public void lettersScoreTheSectorAndX2X3MultiplyThePoints() {
        // My turn at seat 0 with no points; every letter of distinct() occurs in the answer, so
        // each of the three keys scores.
        String letters = distinct(saved(0, 0).answer);
        spin("500");
        key(letters.charAt(0));
        int points = 500 * count(saved().answer, letters.charAt(0));
        assertEquals(points, me().getPoints());
        click("Вращать", screen.getPromptDialog());
        spin("x2");
        key(letters.charAt(1));
        // x2 doubles my total instead of scoring per letter: 500·n becomes 1000·n.
        assertEquals(points * 2, me().getPoints());
        click("Вращать", screen.getPromptDialog());
        spin("x3");
        key(letters.charAt(2));
        // x3 triples that again: 2 × 3 = 6 times the first score.
        assertEquals(points * 6, me().getPoints());
        assertEquals(points * 6, GameState.getInstance().getMePoints());
        // Right letters keep the turn at my seat 0.
        assertEquals(0, screen.getInfoBar().getCurrentIndex());
    }

    @Test
    public void wrongLetterZeroAndBankruptPassTheTurn() {
        saved(0, 1000);
        spin("300");
        // A letter absent from the answer: the turn passes and my 1000 points stay.
        key(missingLetter(saved().answer));
        assertTurnPassed(1000);

        saved(0, 1000);
        // Sector 0 passes the turn with no letter asked.
        spin("0");
        assertTurnPassed(1000);

        saved(0, 1000);
        spin("Б");
        // Bankrupt sets my points to 0 and marks the round.
        assertTurnPassed(0);
        assertTrue(GameState.getInstance().isWasBankrotOnRound());
    }

    @Test
    public void repeatedLetterAndWrongWordPassTheTurn() {
        char letter = saved(0, 0).answer.charAt(0);
        spin("300");
        key(letter);
        int points = 300 * count(saved().answer, letter);
        click("Вращать", screen.getPromptDialog());
        spin("300");
        // The same letter a second time is a wrong move: the turn passes with only the first
        // letter's points.
        key(letter);
        assertTurnPassed(points);

        String answer = saved(0, 0).answer;
        spin("300");
        key(distinct(answer).charAt(0));
        click("Назвать", screen.getPromptDialog());
        // State 5 while the word is being named.
        assertEquals(5, GameState.getInstance().getState());
        run(new Runnable() { public void run() { screen.onBackPressed(); }}); // Back: no word now, my turn goes on
        assertEquals(1, GameState.getInstance().getState());
        spin("300");
        key(distinct(answer).charAt(1));
        click("Назвать", screen.getPromptDialog());
        for (int i = 0; i < answer.length(); i++) {
            // Every closed cell gets 'Я', or 'Ю' where the answer has 'Я', so no typed letter
            // matches its cell.
            if (!screen.getOverlay().isCellOpen(i)) key(answer.charAt(i) == 'Я' ? 'Ю' : 'Я');
        }
        // Only the two letters scored at 300 remain in my points.
        assertTurnPassed(300 * (count(answer, distinct(answer).charAt(0)) + count(answer, distinct(answer).charAt(1))));
        // The wrong word opens no more cells.
        assertFalse(screen.getOverlay().allOpened());
    }

    @Test
    public void botsPlayAloneAndABotsWinEndsTheGame() {
        saved(1, 0);
        waitFor(new Until() { boolean done() { return GameState.getInstance().getState() == 2; }}); // the bot spins by itself
        waitFor(new Until() { boolean done() { // and its turn ends without any input
            return screen.getInfoBar().getCurrentIndex() != 1 || GameState.getInstance().getState() == 6; }});

        // With only the last letter's cells closed, the stage ends as soon as someone names that
        // letter or the word.
        saved(1, 0, true);
        GameOverScreen result = find(screen.getStage().getRoot(), GameOverScreen.class);
        for (int i = 0; i < 3000 && !visible(result); i++) {
            if ((GameFlowController.getInstance().isSpinAllowed() && GameFlowController.getInstance().isPlayerTurn()
                    && !screen.getPromptDialog().isVisible())) {
                spin("0"); // I always pass: a bot wins the word
            }
            GdxTestSupport.step(game, 1, 0.1f);
        }
        assertTrue(visible(result));
        assertFalse(GameManager.getInstance().isWin());
        click("Продолжить", result);
        click("Продолжить", screen.getChoicePanel());
        waitFor(new Until() { boolean done() { return game.getScreen() instanceof ResultScreen; }});
        // A lost game clears the stored state to -1.
        assertEquals(-1, GameState.getInstance().getState());
    }

    @Test
    public void aStageResumesInTheMiddleOfATurnAfterARestart() throws Exception {
        String letters = distinct(saved(0, 0).answer);
        int questionId = saved().id;
        spin("300");
        key(letters.charAt(0));
        int points = 300 * count(saved().answer, letters.charAt(0));
        click("Вращать", screen.getPromptDialog());
        spin("500"); // now I am to name a letter: state 3 is saved
        assertEquals(3, GameState.getInstance().getState());
        run(new Runnable() { public void run() { screen.onBackPressed(); }});
        // Back during the stage asks to confirm leaving, the progress being kept.
        assertTrue(label(screen.getStage().getRoot(),
                "Уверены, что хотите выйти из игры? Вы сможете продолжить текущий прогресс позже.") != null);
        click("Выйти", find(screen.getStage().getRoot(), fun.arts.studio.wheel.game.core.ui.dialogs.ConfirmDialog.class));
        assertTrue(game.getScreen() instanceof GameScreen2);

        // Nulls the static singletons of GameState and GameFlowController, so the new game builds
        // them again from storage.
        for (Class<?> type : new Class<?>[]{GameState.class, GameFlowController.class}) { // the program is closed
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        final GameScreen2 lobby = toLobby(GdxTestSupport.createGame());
        run(new Runnable() { public void run() {
            lobby.play(); // "play": the saved game goes on
            screen = game.getBoardScreen();
        }});
        waitFor(new Until() { boolean done() { return screen.getMenu().isVisible(); }});
        assertEquals(questionId, saved().id);
        assertEquals(0, screen.getInfoBar().getCurrentIndex());
        // My points, the opened cell and a closed one come back as they were.
        assertEquals(points, me().getPoints());
        assertTrue(screen.getOverlay().isCellOpen(saved().answer.indexOf(letters.charAt(0))));
        assertFalse(screen.getOverlay().isCellOpen(saved().answer.indexOf(letters.charAt(1))));
        key(letters.charAt(1));
        // The restored sector is 500, so the second letter scores 500 per occurrence.
        assertEquals(points + 500 * count(saved().answer, letters.charAt(1)), me().getPoints());
    }

    @Test
    public void drumStopsOnAResetReplaysAsOneSpinAndLandsOnTheSectorItShows() {
        char letter = saved(0, 0).answer.charAt(0);
        final Wheel wheel = screen.currentField();
        // Waits until a spin is allowed, so the spin below is accepted.
        waitForSpinTurn();
        run(new Runnable() { public void run() {
            wheel.spin();
            wheel.resetRotation(); // the screen is left mid-spin
            assertFalse(wheel.isSpinning());
            wheel.restoreState("5.0;370;0"); // a replayed spin of 370 degrees from 5 degrees
            assertTrue(wheel.isSpinning()); // so a tap on the drum starts no second spin
        }});
        // The drum ends at 355 degrees, which is 5 − 370 = −365 brought into 0..360.
        waitFor(new Until() { boolean done() { return !wheel.isSpinning(); }});
        assertEquals(355f, ((Actor) GdxTestSupport.field(wheel, "wheel")).getRotation(), 0.001f); // "x3", not "500"
        // The stopped sector takes a letter, and a normal spin works after it.
        key(letter);
        click("Вращать", screen.getPromptDialog());
        spin("300");
    }

    @Test
    public void backspaceOnTheFirstClosedCellKeepsTheCursorInTheWord() {
        String answer = saved(0, 0).answer;
        spin("300");
        key(answer.charAt(0));
        click("Назвать", screen.getPromptDialog());
        final AnswerBoard board = screen.getOverlay();
        // Offset of the first closed cell, counted from the left.
        int first = 0;
        while (board.isCellOpen(first)) first++;
        // Backspace with nothing typed must leave the cursor on the first closed cell.
        run(new Runnable() { public void run() { board.backspace(); }});
        // The cursor's offset from the word's start cell.
        assertEquals(first, (Integer) GdxTestSupport.field(board, "currentCell") - (Integer) GdxTestSupport.field(board, "startCell"));
        key(answer.charAt(first));
        click("\u2190", screen.getMenu()); // the erase key
        assertEquals(first, (Integer) GdxTestSupport.field(board, "currentCell") - (Integer) GdxTestSupport.field(board, "startCell"));
        for (int i = 0; i < answer.length(); i++) {
            if (!board.isCellOpen(i)) key(answer.charAt(i));
        }
        final GameOverScreen result = find(screen.getStage().getRoot(), GameOverScreen.class);
        waitFor(new Until() { boolean done() { return visible(result); }});
        assertTrue(GameManager.getInstance().isWin());
    }

    // ------------------------------------------------------------------ helpers

    /** A saved stage 1/8 of a long question, my seat 0 with my points, the turn at seat current; "play" resumes it. */
    private Question saved(int current, int myPoints) {
        return saved(current, myPoints, false);
    }

    /** nearlySolved: only the cells of the answer's last letter are closed. */
    private Question saved(final int current, final int myPoints, final boolean nearlySolved) {
        // Only the first call in a test creates a game; later calls reuse it.
        if (game == null) toLobby(GdxTestSupport.createGame());
        run(new Runnable() { public void run() {
            Question question = null;
            for (Question q : ResourceManager.getInstance().getQuestions()) {
                // The lowest id among questions with at least five distinct letters, so the same
                // question is chosen every run and letters of distinct() can be taken by index.
                if (distinct(q.answer).length() >= 5 && (question == null || q.id < question.id)) question = q;
            }
            GameState state = GameState.getInstance().resetState().clearSymbols().setMePoints(myPoints);
            PlayerData[] players = {new PlayerData(), new PlayerData(), new PlayerData()};
            // Seat 0 is me, under the name of the saved profile.
            players[0].setup(state.getMe().name, myPoints);
            players[1].setupAsBot(0);
            players[2].setupAsBot(1);
            // With nearlySolved, each cell whose letter differs from the last one is opened: in
            // ABCA cells 1 and 2 open, while 0 and 3 stay closed.
            for (int i = 0; nearlySolved && i < question.answer.length(); i++) {
                if (question.answer.charAt(i) != question.answer.charAt(question.answer.length() - 1)) state.addOpenedSymbols(IntArray.with(i));
            }
            // Round 0 in state 1 with no value, written before the lobby so play() resumes from
            // it.
            state.setRound(0).setQuestionId(question.id).setPlayersData(players).setActivePlayer(current)
                    .setStateWithValue(1, null).save();
            game.showLobby();
            // The lobby's play continues the saved stage.
            game.getLobbyScreen().play();
            screen = game.getBoardScreen();
        }});
        return saved();
    }

    private Question saved() {
        // The question the board overlay shows; it matches the one chosen in saved() when the
        // resume worked.
        return screen.getOverlay().getQuestion();
    }

    private GameScreen2 toLobby(MainGame created) {
        game = created;
        // At most 200 batches of 10 frames; the cast fails if the lobby never came.
        for (int i = 0; i < 200 && !(game.getScreen() instanceof GameScreen2); i++) GdxTestSupport.step(game, 10, 0.1f);
        return (GameScreen2) game.getScreen();
    }

    private PlayerData me() {
        return screen.getInfoBar().findMyPlayer();
    }

    /** My turn to spin: the drum is forced to the sector, and the test waits until it stops. */
    private void spin(final String sector) {
        waitForSpinTurn();
        run(new Runnable() { public void run() {
            // spinTo fixes the sector the drum stops on; the drum must already be spinning when it
            // returns.
            screen.currentField().spinTo(sector);
            assertTrue(screen.currentField().isSpinning());
        }});
        waitFor(new Until() { boolean done() { return !screen.currentField().isSpinning(); }});
    }

    private void waitForSpinTurn() {
        // A spin of mine needs spinning allowed, my turn, and neither the prompt nor the keyboard
        // open.
        waitFor(new Until() { boolean done() { return GameFlowController.getInstance().isSpinAllowed() && GameFlowController.getInstance().isPlayerTurn()
                && !screen.getPromptDialog().isVisible() && !screen.getMenu().isVisible(); }});
    }

    /** Presses the letter's key on the keyboard once it has slid in. */
    private void key(char letter) {
        // No running actions means the keyboard has finished sliding in, so its keys are where
        // they are drawn.
        waitFor(new Until() { boolean done() { return screen.getMenu().isVisible() && screen.getMenu().getActions().size == 0; }});
        click(String.valueOf(letter), screen.getMenu());
    }

    private void assertTurnPassed(int myPoints) {
        // Seat 1 has the turn, on screen and stored, and my points are unchanged in both places.
        assertEquals(1, screen.getInfoBar().getCurrentIndex());
        assertEquals(1, GameState.getInstance().getActivePlayer());
        assertEquals(myPoints, me().getPoints());
        assertEquals(myPoints, GameState.getInstance().getMePoints());
    }

    private static String distinct(String answer) {
        StringBuilder letters = new StringBuilder();
        // Keeps each letter's first appearance in order: ABBA gives AB.
        for (char c : answer.toCharArray()) if (letters.indexOf("" + c) < 0) letters.append(c);
        return letters.toString();
    }

    private static int count(String answer, char letter) {
        // Occurrences from the drop in length: removing B from ABBA leaves 2 letters, so 4 − 2 =
        // 2.
        return answer.length() - answer.replace("" + letter, "").length();
    }

    private static char missingLetter(String answer) {
        // Counts up from 'А' and returns the first character the answer does not contain.
        for (char c = 'А'; ; c++) if (answer.indexOf(c) < 0) return c;
    }

    /**
     * A condition that waitFor checks between frames.
     */
    private abstract static class Until {
        abstract boolean done();
    }

    /** Renders frames of 0.1 s (at most 5 minutes of game time) until the condition holds. */
    private void waitFor(Until until) {
        for (int i = 0; i < 3000; i++) {
            // Checked before each frame, so a condition that already holds costs no frame.
            if (until.done()) return;
            GdxTestSupport.step(game, 1, 0.1f);
        }
        fail("the game did not get there");
    }

    private static boolean visible(Actor actor) {
        // Visible only if the actor and every ancestor are; null gives false.
        for (Actor a = actor; a != null; a = a.getParent()) if (!a.isVisible()) return false;
        return actor != null;
    }

    private static void run(Runnable code) {
        GdxTestSupport.onGdx(code);
    }

    private static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            // A label counts only if its whole ancestor chain is visible; hidden groups are still
            // searched, but nothing inside them can match.
            if (actor instanceof Label && visible(actor) && ((Label) actor).getText().toString().equals(text)) return (Label) actor;
            Label inner = actor instanceof Group ? label((Group) actor, text) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Waits for the visible label (a button's text, a key) in the group, then taps where it is, as a user would. */
    private void click(final String text, final Group group) {
        waitFor(new Until() { boolean done() { return label(group, text) != null; }});
        GdxTestSupport.step(game, 15, 0.1f); // panels and keys finish sliding in
        run(new Runnable() { public void run() {
            // The label is searched again after the 15 frames, and the tap goes to where it is
            // now.
            GdxTestSupport.tap(label(group, text));
        }});
    }
}

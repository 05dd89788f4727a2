/*
 * Runs one player's game of guessing a hidden word on a GameScreen: four stages against two bots,
 * then prize selection and a timed super game. The field phase is a small state machine, and every
 * public entry point from the UI, wheel, board or boxes checks it first, so calls that arrive late
 * or out of order are ignored. Most steps are stored through saveState as a numbered state plus a
 * string value, and resumeGame rebuilds the screen and branches on that pair. Pauses and bot moves
 * are scheduled as scene2d delay actions that call perform. Each scheduled action carries the
 * generation it was made in, so a new game, stage or super game discards actions still pending.
 */
package fun.arts.studio.app.core.game.controller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.app.game.core.ui.AnswerBoard;
import fun.arts.studio.app.game.core.ui.SectorWheel;
import fun.arts.studio.app.game.core.ui.host.SeatGroup;
import fun.arts.studio.core.game.logic.data.items.Category;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.data.ResourceManager;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.game.core.model.Question;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.wheel.game.core.ui.dialogs.PromptDialog;

/**
 * Ведёт игру на GameScreen: этапы 1/8, 1/4, 1/2 и финал против двух ботов, затем призы и супер-игра.
 * Игра компании (OfflineGameController) и онлайн-турнир (AchievementTracker) — его подклассы.
 * Каждый шаг сохраняется в GameState с номером состояния (см. константы), и игра продолжается с него.
 */
public class GameFlowController {

    // Сохраняемые состояния
    protected static final int NONE = -1;           // нет игры; в памяти: переход между шагами
    protected static final int STAGE_START = 0;     // вопрос этапа выбран
    protected static final int TURN = 1;            // текущий игрок вращает барабан
    protected static final int SPIN = 2;            // барабан вращается (пишет Wheel)
    protected static final int LETTER = 3;          // игрок называет букву (значение: очки сектора, "x2", "x3")
    protected static final int PLUS = 4;            // сектор "+": игрок открывает любую букву
    protected static final int WORD = 5;            // игрок называет слово целиком
    protected static final int STAGE_DONE = 6;      // этап окончен (значение: "1" победа, "0" поражение)
    protected static final int PRIZES_CHOSEN = 7;   // призы выбраны (пишет ItemListPanel)
    protected static final int SUPER_SPIN = 8;      // барабан супер-игры вращается (пишет Wheel)
    protected static final int SUPER_QUESTION = 9;  // вопрос супер-игры (значение: id категории приза)
    // Только в памяти
    protected static final int BOXES = 10;          // шкатулки на экране

    /** Буквы клавиатуры; номер буквы в этой строке сохраняется в sayedSymbols (без Ё). */
    protected static final String LETTERS = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    /** Секунды на слово супер-игры. */
    protected static final int SUPER_GAME_SECONDS = 60;

    // Отложенные шаги
    protected static final int DO_TURN = 2, DO_BOT_TURN = 3, DO_BOT_LETTER = 4, DO_BOT_PLUS = 5,
            DO_BOT_BOX = 6, DO_OFFER_WORD = 7, DO_BOXES = 8, DO_RESULT = 9, DO_SCORE = 10, DO_TICK = 11,
            DO_SHOW_QUESTION = 12, DO_STAGE_END = 13, DO_BOT_WORD = 14, DO_BOT_SAID_LETTER = 15;

    /**
     * Singleton for single-player mode only; the subclasses keep their own instances.
     */
    private static GameFlowController instance;

    protected GameScreen screen;
    /**
     * Current step in memory; it can differ from the saved state, for example NONE while a delayed
     * step is pending.
     */
    protected int phase = NONE;
    /**
     * doubled and tripled are set by the wheel while phase is TURN and are read when the next
     * letter is scored.
     */
    protected boolean doubled;
    protected boolean tripled;
    /**
     * Points per opened cell for the current letter; 0 on x2 and x3 sectors.
     */
    protected int sectorValue;
    /** Букв подряд, открытых текущим игроком; три подряд — шкатулки. */
    protected int series;
    /** Буквы, названные на этом этапе (номера в LETTERS). */
    protected IntArray named = new IntArray();
    /**
     * True when the device owner opened the stage word; decides between the next stage and game
     * over.
     */
    protected boolean stageWon;
    /**
     * True while the super game offer waits for an answer; startSectorRound and declineSuperGame
     * act only then.
     */
    protected boolean waiting;
    protected boolean bonusPhase;
    /**
     * Category id of the prize the super game is played for, or -1 before the prize wheel stops.
     */
    protected int superCategory = -1;
    /**
     * Seconds left in the super game, lowered by one per DO_TICK.
     */
    protected int timeLeft;
    /**
     * Set only around the wheel spin started for a bot, so isSpinAllowed also lets the bot's spin
     * through.
     */
    private boolean botSpin;
    /**
     * Incremented by newGeneration; actions made under an older value do nothing when they fire.
     */
    private int generation;
    /** Что бот сказал (его реплика показана, ответ применяется после неё). */
    private String botWord;
    /**
     * botLetter and botPlus hold the bot's move while its bubble is shown, until
     * DO_BOT_SAID_LETTER applies it.
     */
    private char botLetter;
    private boolean botPlus;

    protected GameFlowController() {
    }

    /** Контроллер идущего режима: онлайн-турнир, игра компании или одиночная игра. */
    public static GameFlowController getInstance() {
        // The mode decides the controller: an online game uses AchievementTracker and multiplayer
        // mode uses OfflineGameController, both before the local singleton.
        if (GameManager.getInstance().isOnlineGame()) {
            return AchievementTracker.getInstance();
        }
        if (GameManager.getInstance().isMultiplayerMode()) {
            return OfflineGameController.getInstance();
        }
        if (instance == null) {
            instance = new GameFlowController();
        }
        return instance;
    }

    public void setGameScreen(GameScreen screen) {
        this.screen = screen;
    }

    public GameScreen getScreen() {
        return screen;
    }

    // ------------------------------------------------------------------ начало и продолжение

    /** Новая игра с этапа 1/8. */
    public void startGame() {
        // Clears the saved state, prizes and letters and sets the owner's points to 0 before the
        // first stage is saved.
        GameState.getInstance().resetState().clearPrizes().clearSymbols().setMePoints(0);
        GameManager.getInstance().haveUnfinishedGame = true;
        startStage(0);
    }

    /** Сохранённая игра: места, табло, ход — и дальше с сохранённого шага. */
    public void resumeGame() {
        // Drops any delayed steps left over from the previous game before the screen is rebuilt.
        newGeneration();
        phase = NONE;
        doubled = tripled = waiting = bonusPhase = false;
        screen.showPlayField();
        GameState gs = GameState.getInstance();
        gs.convertPendingSymbols();
        GameManager.getInstance().haveUnfinishedGame = true;
        int state = gs.getState();
        String value = gs.getValue();
        // prepareStage saves -1 as the series of a new stage, so the value is clamped up to 0
        // here.
        series = Math.max(0, gs.getSeries());
        named.clear();
        if (gs.getSayedSymbols() != null) {
            // Saved named letters are a ';'-separated list; each entry is read as a float and
            // rounded, and empty entries are skipped.
            for (String s : gs.getSayedSymbols().split(";")) {
                if (!s.isEmpty()) named.add(MathUtils.round(Float.parseFloat(s)));
            }
        }
        loadSeats(false);
        screen.getInfoBar().revealSeats();
        // The post-stage states need no question card, so they branch off before the stage
        // question is loaded.
        if (state == PRIZES_CHOSEN) {
            offerSuperGame();
            return;
        }
        if (state == SUPER_SPIN) {
            beginSuperGame();
            return;
        }
        if (state == SUPER_QUESTION) {
            // вышел из супер-игры: засчитано поражение (GameScreen.onBackPressed)
            superCategory = -1;
            // Clearing the super question id and the category means the lost super game is not
            // resumed a second time.
            setSuperQuestionId(-1);
            showScore();
            return;
        }
        Question question = ResourceManager.getInstance().getQuestion(gs.getQuestionId());
        // If the saved question id no longer resolves, a new game starts instead of resuming.
        if (question == null) {
            startGame();
            return;
        }
        screen.addCard(question);
        showStageLabel();
        switch (state) {
            case STAGE_START:
                phase = STAGE_START;
                showQuestion(true);
                break;
            case LETTER:
                showQuestion(false);
                phase = LETTER;
                // The saved value is "x2", "x3" or the sector's points; multipliers give
                // sectorValue 0, so only the flag counts when scoring.
                doubled = "x2".equals(value);
                tripled = "x3".equals(value);
                sectorValue = (doubled || tripled || value == null) ? 0 : Integer.parseInt(value);
                screen.showMessage(screen.getInfoBar().getCurrentPlayer().name + ", назовите букву.");
                askLetter();
                break;
            case PLUS:
                showQuestion(false);
                // phase is set to TURN first because showSectorSpin returns early unless the phase
                // is TURN.
                phase = TURN;
                showSectorSpin();
                break;
            case STAGE_DONE:
                showQuestion(false);
                screen.getOverlay().fadeOpenCells();
                phase = STAGE_DONE;
                stageWon = "1".equals(value);
                announceStageEnd();
                break;
            default:
                // 1, 2 (барабан повторит сохранённое вращение), 5: ход текущего игрока
                showQuestion(false);
                // For SPIN the saved state is left as it is, because saving TURN would overwrite
                // it.
                beginTurn(state != SPIN);
                break;
        }
    }

    /** Новый этап: вопрос, места, табло; вопрос появляется, когда игроки заняли места. */
    protected void startStage(int round) {
        // Makes any steps still pending from the previous stage stale.
        newGeneration();
        phase = STAGE_START;
        series = 0;
        named.clear();
        doubled = tripled = waiting = bonusPhase = false;
        superCategory = -1;
        Question question = nextQuestion();
        prepareStage(round, question);
        screen.resetLevel();
        screen.showPlayField();
        screen.getOverlay().resetHints();
        loadSeats(true);
        screen.addCard(question);
        showStageLabel();
        // Saved before the seats animate, so a resume during the animation shows the question
        // again.
        saveState(STAGE_START, null);
        // The action runs DO_SHOW_QUESTION once the seats are in place, unless a newer generation
        // has started by then.
        screen.getInfoBar().animateSeatsIn(action(DO_SHOW_QUESTION));
    }

    // ------------------------------------------------------------------ вопрос этапа

    public void showQuestion(boolean start) {
        screen.getOverlay().animateShow(start);
    }

    /** Текст вопроса показан: ход первого игрока. */
    public void askQuestion() {
        // Only the first question reveal of a stage starts a turn; later reveals, such as during
        // resume, are ignored here.
        if (phase != STAGE_START) return;
        beginTurn(true);
    }

    // ------------------------------------------------------------------ ход

    /** Текущий игрок может вращать барабан (бот — только по команде контроллера). */
    public boolean isSpinAllowed() {
        // Bot turns need botSpin, so the wheel can be spun for a bot only from botTurn.
        return phase == TURN && screen != null && (botSpin || isPlayerTurn());
    }

    /** Ход за человеком на этом устройстве. */
    public boolean isPlayerTurn() {
        return screen != null && screen.getInfoBar().isCurrentMine();
    }

    /** Ходом текущего игрока управляет этот контроллер как ботом. */
    protected boolean isLocalBot() {
        // With screen set, this is the exact opposite of isPlayerTurn in this class; subclasses
        // may override either check.
        return screen != null && !screen.getInfoBar().isCurrentMine();
    }

    protected void beginTurn(boolean save) {
        phase = TURN;
        doubled = tripled = false;
        // save is false only when resuming a saved SPIN, so that record survives.
        if (save) saveState(TURN, null);
        SeatGroup seats = screen.getInfoBar();
        seats.highlightCurrent();
        onTurnStarted();
        // onTurnStarted is a hook that subclasses may use to change the phase; if it did, the turn
        // is not continued here.
        if (phase != TURN) return;
        PlayerData player = seats.getCurrentPlayer();
        if (isLocalBot()) {
            screen.showMessage("Барабан вращает " + player.name + ".");
            // The bot spins after a 1.5 s pause, scaled by pace.
            later(1.5f, DO_BOT_TURN);
        } else if (isPlayerTurn()) {
            screen.showMessage(player.name + ", вращайте барабан!");
            screen.currentField().showHint();
        } else {
            screen.showMessage("Ход игрока " + player.name + ".");
        }
    }

    /** Ход переходит к следующему игроку. */
    protected void passTurn() {
        // NONE blocks wheel, letter and box input until DO_TURN starts the next player's turn.
        phase = NONE;
        screen.setMenuVisible(false);
        series = 0;
        doubled = tripled = false;
        // The turn advances before saveState, so the saved active player is the one whose turn is
        // next.
        screen.getInfoBar().advanceTurn();
        saveState(TURN, null);
        later(1.8f, DO_TURN);
    }

    /** Сектор "0": ход переходит. */
    public void onZeroSector() {
        if (phase != TURN) return;
        screen.showMessage("Ноль очков! Ход переходит к следующему игроку.");
        passTurn();
    }

    public void setDoubled(boolean doubled) {
        // Multiplier flags are accepted only during a turn; beginTurn and passTurn clear them.
        if (phase == TURN) this.doubled = doubled;
    }

    public void setTripled(boolean tripled) {
        if (phase == TURN) this.tripled = tripled;
    }

    /** Сектор с очками (или x2/x3, value = 0): игрок называет букву. */
    public void showCellOutcome(int value) {
        if (phase != TURN) return;
        phase = LETTER;
        sectorValue = value;
        // A value of 0 means a multiplier sector, and tripled picks between the two messages.
        String text = value > 0 ? value + " очков!" : (tripled ? "Очки утраиваются!" : "Очки удваиваются!");
        // Saves the points as text, or "x2"/"x3", matching how resumeGame reads LETTER back.
        saveState(LETTER, value > 0 ? "" + value : (tripled ? "x3" : "x2"));
        screen.showMessage(text + " Назовите букву.");
        askLetter();
    }

    protected void askLetter() {
        // A bot picks its letter after a scaled delay; a human gets the keyboard.
        if (isLocalBot()) {
            later(1.5f, DO_BOT_LETTER);
        } else if (isPlayerTurn()) {
            screen.setMenuVisible(true);
        }
    }

    /** Сектор "Б": очки игрока сгорают (zero), ход переходит (pass). */
    public void onBankruptSector(boolean zero, boolean pass) {
        if (phase != TURN) return;
        if (zero) {
            // Clears the current seat's points; onBankrupt then stores the change as each mode
            // requires.
            screen.getInfoBar().goBankrupt();
            onBankrupt(screen.getInfoBar().getCurrentPlayer());
            screen.showMessage("Банкрот! Все очки сгорают.");
        }
        if (pass) {
            passTurn();
        } else {
            // If the turn does not pass, the same player spins again and TURN is saved.
            beginTurn(true);
        }
    }

    /** Сектор "+": игрок открывает любую закрытую букву. */
    public void showSectorSpin() {
        if (phase != TURN) return;
        phase = PLUS;
        saveState(PLUS, null);
        screen.showMessage("Сектор «Плюс»! Откройте любую букву.");
        // The bot's choice comes later through DO_BOT_PLUS; a human clicks a cell.
        if (isLocalBot()) later(1.5f, DO_BOT_PLUS);
    }

    public boolean isSectorPhase() {
        return phase == PLUS;
    }

    /**
     * Названа буква: с клавиатуры (plus = false) или щелчком по клетке на секторе "+" (plus = true).
     * Пока игрок вводит слово, буквы клавиатуры идут в слово.
     */
    public void answerSymbol(char letter, boolean plus) {
        letter = Character.toUpperCase(letter);
        // During WORD and SUPER_QUESTION, keyboard letters fill the word, while board clicks for
        // "+" still go through the letter path.
        if (!plus && isWordPhase()) {
            typeLetter(letter);
            return;
        }
        // The phase must match the source, which stops a second input for the same move; NONE then
        // blocks more until the next step.
        if (phase != (plus ? PLUS : LETTER)) return;
        phase = NONE;
        screen.setMenuVisible(false);
        SeatGroup seats = screen.getInfoBar();
        // Letters outside LETTERS, such as Ё, get index -1 and are never stored as named, but they
        // are still looked up in the word.
        int index = LETTERS.indexOf(letter);
        boolean repeated = index >= 0 && named.contains(index);
        if (index >= 0 && !repeated) {
            named.add(index);
            saveSayed(index);
        }
        IntArray cells = closedCells(letter);
        // No closed cell with this letter, whether the letter is new or repeated, passes the turn.
        if (cells.size == 0) {
            screen.showMessage(repeated ? "Буква «" + letter + "» уже была!" : "Нет такой буквы!");
            passTurn();
            return;
        }
        screen.addTiles(cells);
        saveOpened(cells);
        int points = 0;
        if (!plus) {
            int current = seats.getCurrentPlayer().getPoints();
            // x2 adds the player's current points and x3 adds twice them: with 500 points, x2
            // gives +500 (1000 in all) and x3 gives +1000 (1500); a 300 sector with 2 matching
            // cells gives +600. A "+" pick scores nothing.
            points = doubled ? current : tripled ? current * 2 : sectorValue * cells.size;
        }
        doubled = tripled = false;
        if (points > 0) {
            seats.addCurrentScore(points);
            storeScore();
        }
        screen.showMessage(plus ? "Открываем букву «" + letter + "»!"
                : "Есть такая буква!" + (points > 0 ? " +" + points + " очков." : ""));
        // Opening the last cell wins the stage for the current player right away, skipping the
        // series and box logic.
        if (screen.getOverlay().allOpened()) {
            stageEnd();
            return;
        }
        series++;
        // The third correct letter in a row triggers boxes and resets the count: 2 becomes 3, then
        // 0.
        boolean boxes = series >= 3;
        if (boxes) series = 0;
        saveState(TURN, null);
        if (boxes) {
            later(1.5f, DO_BOXES);
        } else {
            // A human is offered to name the word; a bot just turns again, and the turn stays with
            // the same player.
            later(1.5f, isPlayerTurn() ? DO_OFFER_WORD : DO_TURN);
        }
    }

    /** Сектор "П" (bonus = false) или три буквы подряд (bonus = true): две шкатулки, в одной 1000 очков. */
    public void startSectorPrize(boolean bonus) {
        // The bonus path comes from DO_BOXES after answerSymbol set NONE; the "П" sector comes
        // from a spin, so it needs TURN.
        if (bonus ? phase != NONE : phase != TURN) return;
        phase = BOXES;
        screen.showMessage(bonus ? "Три буквы подряд! Выберите шкатулку." : "Сектор «Приз»! Выберите шкатулку.");
        screen.getTicker().reset();
    }

    /** Шкатулки выехали: выбирает человек или бот. */
    public void onBoxesShown() {
        if (phase != BOXES) return;
        if (isLocalBot()) {
            // The bot opens a box after a scaled 1.2 s pause.
            later(1.2f, DO_BOT_BOX);
        } else if (isPlayerTurn()) {
            screen.getTicker().setBusy(true);
        }
    }

    /** В шкатулке были деньги (BoxView уже добавил 1000 очков). */
    public void onMoneyBox() {
        afterBox("Деньги! 1000 очков ваши.");
    }

    /** Шкатулка пуста. */
    public void onEmptyBox() {
        afterBox("Шкатулка пуста.");
    }

    private void afterBox(String text) {
        if (phase != BOXES) return;
        phase = NONE;
        // BoxView may already have added points, so the current score is stored whether the box
        // was full or empty.
        storeScore();
        saveState(TURN, null);
        screen.showMessage(text);
        // Once the ticker slides away, DO_TURN gives the same player another turn.
        screen.getTicker().slideTo(action(DO_TURN));
    }

    // ------------------------------------------------------------------ слово целиком

    /** Человек решил назвать слово: клавиатура вписывает буквы в закрытые клетки. */
    protected void startWordEntry() {
        // Only a human on their own turn can start typing a word.
        if (phase != TURN || !isPlayerTurn()) return;
        phase = WORD;
        saveState(WORD, null);
        screen.currentField().hideHint();
        screen.setMenuVisible(true);
        screen.getOverlay().showCursor();
        screen.showMessage("Назовите слово целиком!");
    }

    /** Клавиатура вписывает слово (этапа или супер-игры), а не называет букву. */
    public boolean isWordPhase() {
        return phase == WORD || phase == SUPER_QUESTION;
    }

    /** Back при вводе слова: ввод отменяется, ход остаётся у игрока. */
    public void cancelWordEntry() {
        if (phase != WORD) return;
        screen.setMenuVisible(false);
        screen.getOverlay().hideCursor();
        screen.getOverlay().clearTypedLetters();
        // Hands the turn back to the same player and saves TURN over the WORD record.
        beginTurn(true);
    }

    private void typeLetter(char letter) {
        AnswerBoard board = screen.getOverlay();
        board.enterChar(letter);
        // When advanceCursor reports no next cell, the word is complete: it is checked and routed
        // to the stage or the super game.
        if (!board.advanceCursor()) {
            boolean right = board.checkCompletion();
            board.hideCursor();
            screen.setMenuVisible(false);
            if (phase == SUPER_QUESTION) {
                endSuperGame(right);
            } else {
                wordResult(right);
            }
        }
    }

    /** Итог названного слова. */
    protected void wordResult(boolean right) {
        phase = NONE;
        if (right) {
            stageEnd();
        } else {
            // Typed letters are cleared so the closed cells are blank for the next player.
            screen.getOverlay().clearTypedLetters();
            screen.showMessage("Неверно!");
            wrongWord();
        }
    }

    /** Слово названо неверно: ход переходит. */
    protected void wrongWord() {
        passTurn();
    }

    protected void offerWord() {
        // Starts the repeated turn first; the prompt only adds the option of naming the word to a
        // human turn.
        beginTurn(true);
        if (phase != TURN || !isPlayerTurn()) return;
        final PromptDialog prompt = screen.getPromptDialog();
        prompt.setMessage("Назовёте слово целиком? Или вращайте барабан.");
        prompt.setConfirmListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                prompt.close();
                startWordEntry();
            }
        });
        prompt.open();
    }

    // ------------------------------------------------------------------ конец этапа

    /** Слово открыто: этап выиграл текущий игрок. */
    protected void stageEnd() {
        phase = STAGE_DONE;
        screen.setMenuVisible(false);
        screen.getOverlay().fadeOpenCells();
        PlayerData winner = screen.getInfoBar().getCurrentPlayer();
        // The stage counts as won only if the device owner opened the word; a bot's win is a loss.
        stageWon = winner.me;
        GameManager.getInstance().setWin(stageWon);
        // "1" or "0" is what resumeGame reads back into stageWon.
        saveState(STAGE_DONE, stageWon ? "1" : "0");
        screen.showMessage(stageWon ? "Абсолютно верно! Вы отгадали слово!" : "Слово отгадал игрок " + winner.name + "!");
        // The results panel appears after a scaled 2 s pause through DO_RESULT.
        later(2f, DO_RESULT);
    }

    /** Итог этапа: окно итогов и кнопка "дальше". */
    protected void announceStageEnd() {
        GameManager.getInstance().setWin(stageWon);
        screen.showBonus();
        screen.getChoicePanel().reveal();
    }

    /** Этап окончен, внизу панель (или шкатулки): реплика ведущего поднята. */
    public boolean isSectorDone() {
        // True during box choice or the super game offer too, not only at stage end.
        return phase == STAGE_DONE || phase == BOXES || waiting;
    }

    /** Кнопка "дальше" после этапа: следующий этап, после финала — призы; после поражения игра окончена. */
    public void continueSector() {
        if (phase != STAGE_DONE) return;
        if (!stageWon) {
            newGeneration();
            phase = NONE;
            // A lost stage ends the game: the saved game is wiped before the result screen.
            GameState.getInstance().resetState().clearPrizes().clearSymbols().save();
            GameManager.getInstance().getGame().showResult(false, false);
            return;
        }
        int round = GameState.getInstance().getRound();
        // Rounds 0 to 3 are the four stages; after round 3 the counter screen is shown and phase
        // stays NONE.
        if (round < 3) {
            startStage(round + 1);
        } else {
            phase = NONE;
            screen.showCounter();
        }
    }

    // ------------------------------------------------------------------ призы и супер-игра

    /** Призы выбраны и сохранены: предложение супер-игры. */
    public void offerSuperGame() {
        phase = NONE;
        // Leaves the choice panel open until startSectorRound or declineSuperGame clears waiting.
        waiting = true;
        screen.showMessage("Сыграете в супер-игру? Можно выиграть суперприз!");
        screen.getChoicePanel().reveal();
    }

    public boolean isWaitingState() {
        return waiting;
    }

    /** Супер-игра принята. */
    public void startSectorRound() {
        if (!waiting) return;
        waiting = false;
        beginSuperGame();
    }

    /** Супер-игра отклонена: итоги. */
    public void declineSuperGame() {
        if (!waiting) return;
        waiting = false;
        showScore();
    }

    protected void beginSuperGame() {
        // Pending stage steps are dropped; the prize wheel is then handled in TURN with bonusPhase
        // set.
        newGeneration();
        bonusPhase = true;
        superCategory = -1;
        phase = TURN;
        SeatGroup seats = screen.getInfoBar();
        seats.setSeatsVisible(false);
        seats.showCurrentSeat();
        seats.highlightCurrent();
        screen.getOverlay().resetHints();
        screen.getOverlay().hideQuestion();
        ((SectorWheel) screen.currentField()).shuffleCategories();
        screen.showAlternateField();
        screen.showMessage("Супер-игра! Вращайте барабан призов.");
    }

    public boolean isBonusPhase() {
        return bonusPhase;
    }

    public boolean isMarkingPhase() {
        return bonusPhase && phase == SUPER_QUESTION;
    }

    /** Барабан призов остановился на категории: вопрос супер-игры. */
    public void loadQuestion(Category category) {
        // Only the first stop of the prize wheel in the super game loads a question; phase then
        // moves on to SUPER_QUESTION.
        if (!bonusPhase || phase != TURN) return;
        superCategory = category.id;
        Question question = nextQuestion();
        setSuperQuestionId(question.id);
        phase = SUPER_QUESTION;
        // The category id is saved with SUPER_QUESTION; resumeGame treats a saved SUPER_QUESTION
        // as a lost super game.
        saveState(SUPER_QUESTION, "" + category.id);
        screen.showMessage("Вы играете за приз «" + category.name + "»! Отгадайте слово за " + SUPER_GAME_SECONDS + " секунд.");
        screen.addCard(question);
        showQuestion(true);
    }

    /** Вопрос супер-игры показан: время пошло, игрок вписывает слово. */
    public void beginCountdown() {
        if (phase != SUPER_QUESTION) return;
        timeLeft = SUPER_GAME_SECONDS;
        screen.getProgressBar().setVisible(true);
        screen.getProgressBar().setValue(timeLeft);
        screen.setMenuVisible(true);
        screen.getOverlay().showCursor();
        // Uses after instead of later, so the countdown runs in real seconds whatever the game
        // speed.
        after(1f, DO_TICK);
    }

    protected void endSuperGame(boolean won) {
        phase = NONE;
        screen.setMenuVisible(false);
        screen.getProgressBar().setVisible(false);
        screen.getOverlay().hideCursor();
        screen.getOverlay().fadeOpenCells();
        // The prize is recorded before the state is saved, so a resume shows the score with it.
        if (won) setSuperPrize(superCategory);
        // Stays at SUPER_QUESTION so that a resume goes straight to the score screen.
        saveState(SUPER_QUESTION, "" + superCategory);
        screen.showMessage(won ? "Поздравляю! Суперприз ваш!"
                : "Увы! Правильный ответ: " + screen.getOverlay().getQuestion().answer + ".");
        later(2.5f, DO_SCORE);
    }

    /** Итоги игры (окно сбрасывает сохранённую игру). */
    protected void showScore() {
        phase = NONE;
        waiting = false;
        screen.showScore();
    }

    /** Итоги закрыты: в лобби. */
    public void dismissRound() {
        // Steps still pending from the finished game cannot fire in the lobby.
        newGeneration();
        phase = NONE;
        waiting = bonusPhase = false;
        screen.showPlayField();
        GameManager.getInstance().haveUnfinishedGame = false;
        GameManager.getInstance().getGame().showLobby();
    }

    // ------------------------------------------------------------------ боты

    /** Доля верных решений бота: от интеллекта соперников (1000 — 0.5, 3000 — 0.7). */
    protected float accuracy() {
        int[] values = GameManager.intellectValues;
        // The intellect mode is clamped to a valid index of intellectValues.
        int value = values[MathUtils.clamp(GameSpeed.getInstance().getIntellectMode(), 0, values.length - 1)];
        // value 1000 gives 0.4 + 0.1 = 0.5, and 3000 gives 0.7; the result stays between 0.4 and
        // 0.9, so 5000 or more gives 0.9.
        return MathUtils.clamp(0.4f + value / 10000f, 0.4f, 0.9f);
    }

    /** Множитель пауз: быстрая игра — вдвое короче. */
    protected float pace() {
        return GameSpeed.getInstance().getSpeedMode() == 1 ? 0.5f : 1f;
    }

    private void botTurn() {
        if (phase != TURN || !isLocalBot()) return;
        String answer = screen.getOverlay().getQuestion().answer;
        // The bot tries the word only when few cells are closed, at most max(1, length / 4): 2 for
        // a 10-letter answer. Even then it tries only with probability accuracy.
        if (closedCount() <= Math.max(1, answer.length() / 4) && MathUtils.random() < accuracy()) {
            phase = NONE;
            // A second accuracy draw decides between the real answer and a one-letter change of
            // it.
            botWord = MathUtils.random() < accuracy() ? answer : wrongWordFor(answer);
            // phase is NONE while the bubble shows; DO_BOT_WORD then checks the word through
            // wordResult.
            screen.getInfoBar().getCurrentSeat().showBubble(botWord, action(DO_BOT_WORD));
            return;
        }
        botSpin = true;
        // botSpin is true only for this call; it is cleared right after it returns.
        screen.currentField().spin();
        botSpin = false;
    }

    /** Бот назвал слово. */
    protected void botWord(String word) {
        wordResult(screen.getOverlay().matches(word));
    }

    private void botLetter(boolean plus) {
        if (phase != (plus ? PLUS : LETTER) || !isLocalBot()) return;
        // On "+" the bot always picks a letter that is still closed; otherwise accuracy decides
        // whether it aims at a letter in the word.
        botLetter = plus ? randomClosedLetter() : chooseLetter(MathUtils.random() < accuracy());
        botPlus = plus;
        screen.getInfoBar().getCurrentSeat().showBubble("" + botLetter, action(DO_BOT_SAID_LETTER));
    }

    /** Буква бота: верная (есть среди закрытых) или неверная, ещё не названная. */
    private char chooseLetter(boolean right) {
        IntArray good = new IntArray();
        IntArray bad = new IntArray();
        for (int i = 0; i < LETTERS.length(); i++) {
            if (named.contains(i)) continue;
            (closedCells(LETTERS.charAt(i)).size > 0 ? good : bad).add(i);
        }
        // If the wanted pool is empty, the other pool is used instead.
        IntArray pool = right ? (good.size > 0 ? good : bad) : (bad.size > 0 ? bad : good);
        // When every letter has been named, any letter of LETTERS is picked at random.
        return pool.size > 0 ? LETTERS.charAt(pool.random()) : LETTERS.charAt(MathUtils.random(LETTERS.length() - 1));
    }

    private char randomClosedLetter() {
        AnswerBoard board = screen.getOverlay();
        String answer = board.getQuestion().answer;
        IntArray closed = new IntArray();
        for (int i = 0; i < answer.length(); i++) {
            if (!board.isCellOpen(i)) closed.add(i);
        }
        // With no closed cell left, the first letter of the answer is used.
        return Character.toUpperCase(answer.charAt(closed.size > 0 ? closed.random() : 0));
    }

    private String wrongWordFor(String answer) {
        char[] chars = answer.toCharArray();
        AnswerBoard board = screen.getOverlay();
        for (int i = 0; i < chars.length; i++) {
            if (!board.isCellOpen(i)) {
                char other = LETTERS.charAt(MathUtils.random(LETTERS.length() - 1));
                // Only the first closed cell changes. If the random letter equals the real one,
                // the next letter in LETTERS is used instead, wrapping: for Я, (31 + 1) % 32 gives
                // А.
                chars[i] = other == chars[i] ? LETTERS.charAt((LETTERS.indexOf(other) + 1) % LETTERS.length()) : other;
                break;
            }
        }
        return new String(chars);
    }

    // ------------------------------------------------------------------ табло

    /** Номера закрытых клеток слова с этой буквой. */
    protected IntArray closedCells(char letter) {
        letter = Character.toUpperCase(letter);
        AnswerBoard board = screen.getOverlay();
        String answer = board.getQuestion().answer;
        IntArray cells = new IntArray();
        for (int i = 0; i < answer.length(); i++) {
            // Compared character by character with the upper-cased letter; open cells are skipped,
            // so an opened letter returns an empty list.
            if (answer.charAt(i) == letter && !board.isCellOpen(i)) cells.add(i);
        }
        return cells;
    }

    protected int closedCount() {
        AnswerBoard board = screen.getOverlay();
        int closed = 0;
        for (int i = 0; i < board.getAnswerLength(); i++) {
            if (!board.isCellOpen(i)) closed++;
        }
        return closed;
    }

    // ------------------------------------------------------------------ места, вопросы и сохранение (у режимов свои)

    /** Места игроков: новая тройка этапа (fresh) или сохранённая. */
    protected void loadSeats(boolean fresh) {
        // A fresh stage clears the saved players data before the seats are loaded.
        if (fresh) GameState.getInstance().setPlayersData(null);
        screen.getInfoBar().loadSessionPlayers();
    }

    protected Question nextQuestion() {
        return ResourceManager.getInstance().nextQuestion();
    }

    protected void prepareStage(int round, Question question) {
        GameState gs = GameState.getInstance();
        // Series -1 marks a new stage, and resumeGame clamps it to 0; the named letters of the
        // previous stage are cleared.
        gs.setRound(round).setQuestionId(question.id).setActivePlayer(0).setSeries(-1).clearSymbols();
        gs.setWasBankrotOnRound(false);
    }

    protected void showStageLabel() {
        screen.getOverlay().setStageLabel(GameState.getInstance().getRound());
    }

    protected void saveState(int state, String value) {
        // Each save also records the active seat and the current series, which resumeGame
        // restores.
        GameState.getInstance().setStateWithValue(state, value)
                .setActivePlayer(screen.getInfoBar().getCurrentIndex()).setSeries(series).save();
    }

    protected void saveOpened(IntArray cells) {
        GameState.getInstance().addOpenedSymbols(cells);
    }

    protected void saveSayed(int letterIndex) {
        GameState.getInstance().addSayedSymbol(letterIndex);
    }

    /** Очки текущего игрока изменились. */
    protected void storeScore() {
        PlayerData player = screen.getInfoBar().getCurrentPlayer();
        // Only the device owner's points are kept in GameState; bot scores are not stored here.
        if (player.me) GameState.getInstance().setMePoints(player.getPoints());
    }

    protected void onBankrupt(PlayerData player) {
        if (player.me) {
            GameState.getInstance().setMePoints(0);
            GameState.getInstance().setWasBankrotOnRound(true);
        }
    }

    /**
     * Empty in this class; beginTurn checks phase after it.
     */
    protected void onTurnStarted() {
    }

    protected void setSuperQuestionId(int questionId) {
        GameState.getInstance().setSuperPrizeQuestionId(questionId);
    }

    protected void setSuperPrize(int categoryId) {
        GameState.getInstance().setSuperPrize(categoryId);
    }

    // ------------------------------------------------------------------ отложенные шаги

    protected void perform(int step) {
        switch (step) {
            case DO_SHOW_QUESTION:
                screen.showMessage("Внимание, вопрос!");
                showQuestion(true);
                break;
            case DO_TURN: beginTurn(true); break;
            case DO_BOT_TURN: botTurn(); break;
            case DO_BOT_LETTER: botLetter(false); break;
            case DO_BOT_PLUS: botLetter(true); break;
            case DO_BOT_SAID_LETTER: answerSymbol(botLetter, botPlus); break;
            case DO_BOT_WORD: botWord(botWord); break;
            case DO_BOT_BOX:
                // A bot opens box 0 or 1 at random and passes a random flag to openBox.
                if (phase == BOXES && isLocalBot()) screen.getTicker().openBox(MathUtils.random(1), MathUtils.randomBoolean());
                break;
            case DO_OFFER_WORD: offerWord(); break;
            case DO_BOXES: startSectorPrize(true); break;
            case DO_STAGE_END: stageEnd(); break;
            case DO_RESULT: announceStageEnd(); break;
            case DO_SCORE: showScore(); break;
            case DO_TICK:
                // A tick that arrives after the word was solved or the game moved on stops the
                // countdown.
                if (phase != SUPER_QUESTION) break;
                timeLeft--;
                screen.getProgressBar().setValue(timeLeft);
                // Starting from 60, the 60th tick reaches 0 and ends the super game as lost.
                if (timeLeft <= 0) {
                    endSuperGame(false);
                } else {
                    after(1f, DO_TICK);
                }
                break;
        }
    }

    /** Шаг через seconds секунд с поправкой на скорость игры. */
    protected void later(float seconds, int step) {
        // Fast mode halves the pause: 1.5 s becomes 0.75 s.
        after(seconds * pace(), step);
    }

    protected void after(float seconds, int step) {
        // The step runs when the stage's actions advance by the given time, wrapped by action for
        // the generation check.
        screen.getStage().addAction(Actions.delay(seconds, action(step)));
    }

    /** Шаг как действие scene2d; устаревает с новой игрой или новым этапом. */
    protected Action action(final int step) {
        // The generation is captured now, so the step runs only if newGeneration has not been
        // called since.
        final int gen = generation;
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) perform(step);
            }
        });
    }

    protected void newGeneration() {
        generation++;
    }
}

package fun.arts.studio.app.core.game.controller;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.game.client.core.ui.menus.TurnTimer;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.data.ResourceManager;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.model.Question;
import fun.arts.studio.core.game.logic.data.QuestionStore;
import fun.arts.studio.wheel.game.core.services.Analytics;

/**
 * Онлайн-турнир на FinalScreen: раунд (1/8 … финал, OnlineGameState) в комнате, пустые места — боты, за которых
 * играет хозяин комнаты. Свои ходы уходят сообщениями комнаты, чужие применяются (onMessageReceived);
 * на ход 30 секунд (TurnTimer). В конце раунда — RoundResultScreen, после выигранного финала — призы и супер-игра.
 */
public class AchievementTracker extends GameFlowController implements Analytics.MessageListener {

    /**
     * Created once on first use. GameFlowController.getInstance() returns it while the game is
     * online.
     */
    private static AchievementTracker instance;

    /**
     * Kept outside the base class step numbers (2 to 15), so perform() can tell this step apart.
     */
    private static final int DO_PENDING = 100;

    /** Выигран финал: после окна итогов раунда — призы. */
    private boolean finalWon;
    /** Принятые сообщения, ждущие своего шага (чужая анимация закончилась раньше своей). */
    private final Array<String[]> pending = new Array<String[]>();
    private int pendingTries;
    private boolean pendingScheduled;

    protected AchievementTracker() {
    }

    public static AchievementTracker getInstance() {
        if (instance == null) {
            instance = new AchievementTracker();
        }
        return instance;
    }

    /** Раунд турнира: вопрос у всех участников один (по id комнаты). */
    @Override
    public void startGame() {
        OnlineGameState state = OnlineGameState.getInstance();
        // The points at the start of the round are kept as rematch points, and the game is marked
        // unfinished until the round ends.
        state.setPointsRematch(state.getPoints()).setHaveUnfinishedGame(true).setLastRoundWon(false).save();
        finalWon = false;
        // Queued messages and a scheduled retry from an earlier round must not reach this one.
        pending.clear();
        pendingScheduled = false;
        Analytics.getInstance().setFinished(false);
        Analytics.getInstance().setMessageListener(this);
        startStage(state.getRound());
    }

    /** Ходы онлайн не сохраняются: раунд начинается заново. */
    @Override
    public void resumeGame() {
        startGame();
    }

    /** Ходит бот, за которого играет это устройство (хозяин комнаты); его ходы тоже рассылаются. */
    public boolean isHostedBotTurn() {
        // A bot's move is made here only when this device is the room host. The other devices wait
        // for the host's messages.
        if (screen == null || !screen.getInfoBar().isCurrentBot()) return false;
        PlayerData host = botsHost();
        return host != null && host.me;
    }

    /** За ботов играет хозяин комнаты: первый по местам человек, который не вышел (вышел хозяин — следующий). */
    private PlayerData botsHost() {
        for (PlayerData player : screen.getInfoBar().getPlayers()) {
            // The host is chosen by seat order, so every device picks the same host as long as
            // their seat lists agree.
            if (!player.bot && !player.left) return player;
        }
        return null;
    }

    /** Ход прислал тот, кто играет за текущее место: сам игрок или, за бота, хозяин комнаты. */
    private boolean sentByCurrent(String sender) {
        PlayerData current = screen.getInfoBar().getCurrentPlayer();
        PlayerData player = current.bot ? botsHost() : current;
        // Own messages never count. A message from anyone but the expected sender stays queued.
        return player != null && !player.me && player.participantId.equals(sender);
    }

    @Override
    protected boolean isLocalBot() {
        return isHostedBotTurn();
    }

    /** Игрок, чей ход, вышел из комнаты или его время истекло: ход переходит. */
    public void skipTurn() {
        // A skip is ignored while the wheel spins, in the super game, and outside a round.
        if (screen == null || phase == NONE || phase == STAGE_DONE || bonusPhase
                || screen.currentField().isSpinning()) return;
        // Boxes on screen slide away without a follow-up step, because passTurn schedules the next
        // turn itself.
        if (phase == BOXES) screen.getTicker().slideTo(null);
        screen.getOverlay().hideCursor();
        screen.getOverlay().clearTypedLetters();
        passTurn();
    }

    @Override
    protected void onTurnStarted() {
        // With at least two seats left, the round ends for this player after one second. Setting
        // phase to NONE stops beginTurn right after this hook.
        if (screen.getInfoBar().countLeft() >= 2) {
            // все соперники-люди вышли: раунд за оставшимся
            phase = NONE;
            later(1f, DO_STAGE_END);
            return;
        }
        // passTurn leads back here through DO_TURN, so several departed players are skipped one
        // after another, 1.8 s apart at normal pace.
        if (screen.getInfoBar().getCurrentPlayer().left) {
            // вышел, пока ход переходил к нему
            passTurn();
            return;
        }
        TurnTimer timer = screen.getTurnTimer();
        if (timer != null) timer.restart();
    }

    /** Свою букву (и букву своего бота на секторе "+") узнают остальные участники. */
    @Override
    public void answerSymbol(char letter, boolean plus) {
        // The phase is checked before super.answerSymbol, which sets it to NONE.
        boolean local = isPlayerTurn() || isHostedBotTurn();
        if (local && !plus && phase == LETTER) {
            Analytics.getInstance().sendMessage("symbol", "" + letter);
        } else if (local && plus && phase == PLUS && !isPlayerTurn()) {
            Analytics.getInstance().sendMessage("symbol_sector_plus", "" + letter);
        }
        super.answerSymbol(letter, plus);
    }

    @Override
    protected void botWord(String word) {
        Analytics.getInstance().sendMessage("say_word", word);
        super.botWord(word);
    }

    /** Сообщение комнаты от другого участника; применяется, когда игра дошла до его шага. */
    @Override
    public void onMessageReceived(String type, String data, String senderParticipantId) {
        if (screen == null || data == null) return;
        // Every message is queued, even one that could apply at once, so that messages keep their
        // order.
        pending.add(new String[] {type, data, senderParticipantId});
        applyPending();
    }

    private void applyPending() {
        // First in, first out: a message that cannot apply yet also holds back every message
        // behind it.
        while (pending.size > 0 && apply(pending.first()[0], pending.first()[1], pending.first()[2])) {
            pending.removeIndex(0);
            pendingTries = 0;
        }
        // 60 tries at 0.25 s each is 15 s. Each call with a blocked head counts as a try,
        // including calls caused by new arrivals, so the head may be dropped sooner.
        if (pending.size > 0 && ++pendingTries > 60) {
            pending.removeIndex(0);   // не дождался своего шага за 15 секунд
            pendingTries = 0;
        }
        // Only one retry is scheduled at a time. after() is used rather than later(), so the retry
        // interval ignores the game speed.
        if (pending.size > 0 && !pendingScheduled) {
            pendingScheduled = true;
            after(0.25f, DO_PENDING);
        }
    }

    private boolean apply(String type, String data, String sender) {
        // Timer sync and bot info are applied whenever they arrive, whoever's turn it is.
        if ("turn_timer_sync".equals(type)) {
            TurnTimer timer = screen.getTurnTimer();
            // Data that is not a number throws NumberFormatException.
            if (timer != null) timer.setSeconds(Long.parseLong(data.trim()));
            return true;
        }
        if ("player_info_ai".equals(type)) {
            // бот хозяина комнаты (Analytics уже поставил его в список игроков): его место получает имя и очки
            PlayerData bot = PlayerData.fromMessage(data);
            if (bot != null) screen.getInfoBar().updateSeatPlayer(null, null, bot.participantId, bot.name, "" + bot.getPoints());
            return true;
        }
        // ход ждёт, пока его место не станет текущим
        if (!sentByCurrent(sender)) return false;
        if ("rotation".equals(type)) {
            // A rotation waits until the turn has started and the wheel has stopped.
            if (phase != TURN || screen.currentField().isSpinning()) return false;
            screen.currentField().restoreState(data);
        } else if ("symbol".equals(type) || "symbol_sector_plus".equals(type)) {
            boolean plus = "symbol_sector_plus".equals(type);
            if (phase != (plus ? PLUS : LETTER)) return false;
            // Empty data is consumed without any effect.
            if (data.length() > 0) answerSymbol(data.charAt(0), plus);
        } else if ("say_word".equals(type)) {
            if (phase != TURN) return false;
            wordResult(screen.getOverlay().matches(data));
        } else if ("two_box".equals(type)) {
            if (phase != BOXES) return false;
            String[] tokens = data.split(";");
            // The data has the form "box;flag", where a flag of "1" means true. For example, "1;1"
            // opens box 1 with true. A missing flag means false.
            screen.getTicker().openBox(Integer.parseInt(tokens[0]), tokens.length > 1 && "1".equals(tokens[1]));
        }
        return true;
    }

    @Override
    protected void perform(int step) {
        if (step == DO_PENDING) {
            // The flag is cleared first so that applyPending can schedule the next retry.
            pendingScheduled = false;
            applyPending();
        } else {
            super.perform(step);
        }
    }

    /** Раунд окончен: итог в OnlineGameState, окно итогов раунда. */
    @Override
    protected void announceStageEnd() {
        OnlineGameState state = OnlineGameState.getInstance();
        PlayerData me = screen.getInfoBar().findMyPlayer();
        // Points are stored only after a won round.
        if (stageWon && me != null) state.setPoints(me.getPoints());
        // Round 3 is the final, the same limit continueSector uses.
        finalWon = stageWon && state.getRound() == 3;
        state.setLastRoundWon(stageWon).save();
        Analytics.getInstance().setFinished(true);
        TurnTimer timer = screen.getTurnTimer();
        if (timer != null) {
            timer.stop();
            timer.setVisible(false);
        }
        screen.showRoundResult();
    }

    /** Окно итогов раунда или итоги турнира закрыты: комната покинута; после финала — призы, иначе лобби. */
    @Override
    public void dismissRound() {
        Analytics session = Analytics.getInstance();
        session.setMessageListener(null);
        // The room is left only when a room id is set.
        if (session.getRoomId() != null) {
            screen.getGame().getAchievementClient().leaveRoom();
            session.close();
        }
        if (finalWon) {
            finalWon = false;
            phase = NONE;
            screen.showCounter();
            return;
        }
        // RoundResultScreen просит синхронизацию только в онлайн-режиме, а он кончается здесь, с переходом в лобби
        screen.getGame().getAchievementClient().requestSync(1);
        GameManager.getInstance().setOnlineGame(false);
        super.dismissRound();
    }

    @Override
    protected void loadSeats(boolean fresh) {
        screen.getInfoBar().loadOnlinePlayers();
    }

    @Override
    protected Question nextQuestion() {
        if (bonusPhase) return super.nextQuestion();
        Array<Question> questions = ResourceManager.getInstance().getQuestions();
        String room = Analytics.getInstance().getRoomId();
        // The same room id gives every participant the same question, provided their question
        // lists match. The remainder lies in (-size, size), so abs() gives a valid index. For
        // example, hash -7 with 5 questions gives -2, so index 2. An empty list throws
        // ArithmeticException.
        Question question = questions.get(Math.abs((room == null ? 0 : room.hashCode()) % questions.size));
        QuestionStore.getInstance().addQuestion(question.id);
        return question;
    }

    /**
     * Empty: online state is not saved per step, and resumeGame restarts the round.
     */
    @Override
    protected void prepareStage(int round, Question question) {
    }

    @Override
    protected void showStageLabel() {
        screen.getOverlay().setStageLabel(OnlineGameState.getInstance().getRound());
    }

    @Override
    protected void saveState(int state, String value) {
    }

    @Override
    protected void saveOpened(IntArray cells) {
    }

    @Override
    protected void saveSayed(int letterIndex) {
    }

    /** Мои очки уже в OnlineGameState (SeatGroup.addCurrentScore). */
    @Override
    protected void storeScore() {
        // The points are already set in OnlineGameState, so only a save is needed here.
        if (screen.getInfoBar().getCurrentPlayer().me) OnlineGameState.getInstance().save();
    }

    @Override
    protected void onBankrupt(PlayerData player) {
        if (player.me) OnlineGameState.getInstance().setPoints(0).save();
    }

    @Override
    protected void setSuperQuestionId(int questionId) {
        OnlineGameState.getInstance().setSuperPrizeQuestionId(questionId).save();
    }

    @Override
    protected void setSuperPrize(int categoryId) {
        OnlineGameState.getInstance().setSuperPrize(categoryId).save();
    }
}

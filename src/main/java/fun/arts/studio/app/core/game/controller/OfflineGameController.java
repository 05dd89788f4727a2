package fun.arts.studio.app.core.game.controller;

import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.model.Question;

/**
 * Игра компании ("ТРОЙКА ИГРОКОВ") на AltGameScreen: одно слово на троих сохранённых игроков в их порядке,
 * игроки компьютера ходят сами, люди — по очереди на этом устройстве. Неверное слово выводит игрока из игры.
 * Сохраняется в своём хранилище ("mplayer_state_xml"), очки — в PlayerStorage; в конце — VictoryScreen.
 */
public class OfflineGameController extends GameFlowController {

    private static OfflineGameController instance;

    protected OfflineGameController() {
    }

    public static OfflineGameController getInstance() {
        if (instance == null) {
            instance = new OfflineGameController();
        }
        return instance;
    }

    private static fun.arts.studio.core.game.logic.data.players.GameState store() {
        return fun.arts.studio.core.game.logic.data.players.GameState.getInstance();
    }

    /** Новая игра: очки и выбывания сброшены, порядок игроков перемешан. */
    @Override
    public void startGame() {
        store().reset().save();
        PlayerStorage.getInstance().shuffleOrder();
        startStage(0);
    }

    @Override
    public boolean isPlayerTurn() {
        return screen != null && !screen.getInfoBar().isCurrentReady();
    }

    @Override
    protected boolean isLocalBot() {
        return screen != null && screen.getInfoBar().isCurrentReady();
    }

    @Override
    protected void loadSeats(boolean fresh) {
        screen.getInfoBar().loadSavedPlayers();
    }

    @Override
    protected void prepareStage(int round, Question question) {
        store().setQuestionId(question.id);
    }

    @Override
    protected void showStageLabel() {
        screen.getOverlay().hideStageLabel();
    }

    @Override
    protected void saveState(int state, String value) {
        store().setStateAndValue(state, value).setActivePlayer(screen.getInfoBar().getCurrentIndex())
                .setSeries(series).save();
    }

    @Override
    protected void saveOpened(IntArray cells) {
        store().addOpenedSymbols(cells);
    }

    @Override
    protected void saveSayed(int letterIndex) {
        store().addSayedSymbol(letterIndex);
    }

    /** Очки уже записаны в PlayerStorage местами (SeatGroup.addCurrentScore). */
    @Override
    protected void storeScore() {
    }

    @Override
    protected void onBankrupt(PlayerData player) {
        PlayerStorage.getInstance().getPlayer(player.storageId).setPoints(0);
        PlayerStorage.getInstance().save();
    }

    /** Неверное слово: игрок выбывает; когда остался один — он победил. */
    @Override
    protected void wrongWord() {
        PlayerData player = screen.getInfoBar().getCurrentPlayer();
        player.left = true;
        PlayerStorage.getInstance().getPlayer(player.storageId).setBanished(true);
        PlayerStorage.getInstance().save();
        screen.getInfoBar().clearCurrentSeat();
        screen.showMessage(player.name + " выбывает из игры!");
        if (screen.getInfoBar().countLeft() >= 2) {
            screen.getInfoBar().advanceTurn();
            saveState(TURN, null);
            later(1.8f, DO_STAGE_END);
        } else {
            passTurn();
        }
    }

    /** Победитель — текущий игрок: VictoryScreen записывает игру каждому и сбрасывает сохранение. */
    @Override
    protected void announceStageEnd() {
        screen.showPausePanel();
    }
}

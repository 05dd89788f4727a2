package fun.arts.studio.app.core.game.controller;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.app.game.core.ui.host.PlayerSeat;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.model.Question;

/**
 * Игра компании ("ТРОЙКА ИГРОКОВ") на AltGameScreen: одно слово по правилам одиночной игры на троих сохранённых
 * игроков в их порядке, игроки компьютера ходят сами, люди — по очереди на этом устройстве. Неверное слово
 * выводит игрока из игры (кроме последнего оставшегося); побеждает тот, кто открыл слово.
 * Сохраняется в своём хранилище ("mplayer_state_xml"), очки — в PlayerStorage; в конце — VictoryScreen.
 */
public class OfflineGameController extends GameFlowController {

    /**
     * One shared instance, created on the first getInstance call.
     */
    private static OfflineGameController instance;

    protected OfflineGameController() {
    }

    public static OfflineGameController getInstance() {
        if (instance == null) {
            instance = new OfflineGameController();
        }
        return instance;
    }

    /**
     * This is the players-package GameState that holds the saved game; the imported GameState is
     * only used to read the device owner's profile.
     */
    private static fun.arts.studio.core.game.logic.data.players.GameState store() {
        return fun.arts.studio.core.game.logic.data.players.GameState.getInstance();
    }

    /** Новая игра: очки и выбывания сброшены, порядок игроков перемешан. */
    @Override
    public void startGame() {
        // The reset state is saved before shuffling and starting stage 0, so the new game never
        // resumes the previous game's progress.
        store().reset().save();
        PlayerStorage.getInstance().shuffleOrder();
        startStage(0);
    }

    @Override
    public boolean isPlayerTurn() {
        // With no screen, this and isLocalBot both return false, so neither a person nor a bot
        // takes the turn.
        return screen != null && !screen.getInfoBar().isCurrentBot();
    }

    @Override
    protected boolean isLocalBot() {
        return screen != null && screen.getInfoBar().isCurrentBot();
    }

    /**
     * Места из PlayerStorage; владелец устройства (имя не хранится) — под именем своего профиля.
     * Счёт выбывшего стирается ещё раз после того, как animateScore с задержкой допишет его очки.
     */
    @Override
    protected void loadSeats(boolean fresh) {
        screen.getInfoBar().loadSavedPlayers();
        for (Actor actor : screen.getInfoBar().getChildren()) {
            // Every child of the info bar must be a PlayerSeat, or this cast throws.
            final PlayerSeat seat = (PlayerSeat) actor;
            PlayerData player = seat.getPlayerData();
            // The profile name is filled in only in memory and on the seat; the stored player
            // keeps an empty name.
            if (player.me && (player.name == null || player.name.isEmpty())) {
                player.name = GameState.getInstance().getMe().name;
                seat.setName(player.name);
            }
            if (player.left) {
                seat.addAction(Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        seat.clearScore();
                    }
                })));
            }
        }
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
        // The turn state, the current seat index and the series are written together in a single
        // save.
        store().setStateAndValue(state, value).setActivePlayer(screen.getInfoBar().getCurrentIndex())
                .setSeries(series).save();
    }

    @Override
    protected void saveOpened(IntArray cells) {
        // This calls no save itself; the opened cells are written with the next saveState.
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
        // Bankruptcy zeroes the player's stored points and saves at once.
        PlayerStorage.getInstance().getPlayer(player.storageId).setPoints(0);
        PlayerStorage.getInstance().save();
    }

    /**
     * Неверное слово: игрок выбывает, ход переходит к следующему из оставшихся. Последний оставшийся
     * не выбывает: он продолжает один (ход возвращается к нему), пока не откроет слово.
     */
    @Override
    protected void wrongWord() {
        PlayerData player = screen.getInfoBar().getCurrentPlayer();
        if (screen.getInfoBar().countLeft() < 2) {
            player.left = true;
            PlayerStorage.getInstance().getPlayer(player.storageId).setBanished(true);
            PlayerStorage.getInstance().save();
            screen.getInfoBar().clearCurrentSeat();
            screen.showMessage(player.name + " выбывает из игры!");
        }
        // The turn passes whether or not the branch above ran.
        passTurn();
    }

    /** Слово открыл текущий игрок — победитель: VictoryScreen записывает игру каждому и сбрасывает сохранение. */
    @Override
    protected void announceStageEnd() {
        screen.showVictory();
    }
}

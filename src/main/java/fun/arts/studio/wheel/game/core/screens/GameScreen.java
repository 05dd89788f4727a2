/*
 * Builds the main game screen. The constructor loads atlases, creates every panel and stacks them
 * on the stage in a fixed order. It routes input through a multiplexer that gives the gesture
 * detector first pick before the stage. show resets the widgets, registers with the flow
 * controller and then resumes a saved state or starts a game; the controller then drives the
 * screen through its message, board, field and panel methods. The victory, round-result and shop
 * panels are built lazily on first use, and Back presses are resolved against whichever panel or
 * dialog is open, in a fixed priority.
 */
package fun.arts.studio.wheel.game.core.screens;

import engine.base.GameContext;
import engine.base.ScreenGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.input.InputListener;
import fun.arts.studio.wheel.game.core.model.Question;
import fun.arts.studio.app.game.core.ui.AnswerBoard;
import fun.arts.studio.app.game.core.ui.ChoicePanel;
import fun.arts.studio.app.game.core.ui.CrossBoard;
import fun.arts.studio.app.game.core.ui.PlayerPanel;
import fun.arts.studio.app.game.core.ui.RewardPanel;
import fun.arts.studio.app.game.core.ui.SectorWheel;
import fun.arts.studio.app.game.core.ui.Wheel;
import fun.arts.studio.game.client.core.ui.boxes.BoxPicker;
import fun.arts.studio.wheel.game.core.ui.dialogs.ConfirmDialog;
import fun.arts.studio.game.core.app.ui.windows.DialogBox;
import fun.arts.studio.game.core.app.ui.windows.GameOverScreen;
import fun.arts.studio.wheel.game.core.ui.dialogs.PromptDialog;
import fun.arts.studio.game.core.app.ui.windows.ResultScreen;
import fun.arts.studio.game.client.core.ui.menus.TurnTimer;
import fun.arts.studio.game.client.core.ui.menus.VictoryScreen;
import fun.arts.studio.app.game.core.ui.host.Mascot;
import fun.arts.studio.app.game.core.ui.host.SeatGroup;
import fun.arts.studio.game.client.core.ui.prizes2.ItemListPanel;
import fun.arts.studio.client.game.core.ui.online.RoundResultScreen;
import fun.arts.studio.game.client.core.ui.prizes.ShopGrid;

public class GameScreen extends GameContext {

    /**
     * Null until showVictory first runs, which is why onBackPressed checks it for null.
     */
    protected VictoryScreen victoryPanel;
    protected RoundResultScreen roundResultPanel;
    protected TurnTimer turnTimer;
    private ShopGrid resultPanel;

    protected Image background;

    protected AnswerBoard overlay;

    /**
     * Wheel used outside the bonus phase; currentField chooses between it and alternateField.
     */
    protected Wheel playField;
    protected SectorWheel alternateField;
    protected SeatGroup infoBar;
    protected CrossBoard menu;

    protected Mascot mascot;
    protected BoxPicker ticker;
    protected ChoicePanel choicePanel;
    protected GameOverScreen bonusPanel;
    protected ItemListPanel counter;
    protected ResultScreen scorePanel;
    protected Image dimOverlay;
    protected ConfirmDialog exitDialog;
    protected PromptDialog promptDialog;
    private DialogBox prizeDialog;
    protected RewardPanel progressBar;
    /**
     * Installed as the input processor on each show, so gestures and stage events reach this
     * screen.
     */
    protected InputMultiplexer inputMux;
    private PlayerPanel playerPanel = new PlayerPanel();

    public GameScreen(ScreenGame gameScreen) {
        super(gameScreen, GameAssets.designWidth, GameAssets.designHeight);
        setClearColor(new Color(59 / 255f, 121 / 255f, 136 / 255f, 1f));  // clear color

        GameAssets.getInstance().loadGameAtlas();
        // The menu atlas is loaded only while its player panel region is still null, so it is not
        // reloaded when an earlier screen already loaded it.
        if (GameAssets.getInstance().playerPanel == null) {
            GameAssets.getInstance().loadMenuAtlas();
        }

        background = new Image(GameAssets.getInstance().gameBkg);
        // The background fills only the lower half of the world.
        background.setBounds(0, 0, getWorldWidth(), getWorldHeight() * 0.5f);

        overlay = new AnswerBoard(this);

        playField = new Wheel(this); // main field
        alternateField = new SectorWheel(this); alternateField.setVisible(false);  //  field used in the bonus phase
        infoBar = new SeatGroup(this);
        menu = new CrossBoard(this); menu.setVisible(false);

        mascot = new Mascot(true);
        // Placed at the right edge with a margin of a quarter of its width; the y value below zero
        // drops 15% of its height under the bottom edge.
        mascot.setPosition(getWorldWidth() - mascot.getWidth() * 1.25f, -mascot.getHeight() * 0.15f);

        ticker = new BoxPicker(this);
        choicePanel = new ChoicePanel(this);
        // Centred horizontally and placed half the world height below the bottom, so it starts
        // outside the visible area.
        choicePanel.setPosition(getWorldWidth()*0.5f - choicePanel.getWidth() * 0.5f, -getWorldHeight()*0.5f);
        bonusPanel = new GameOverScreen(this);
        counter = new ItemListPanel(this);
        scorePanel = new ResultScreen(this);

        dimOverlay = new Image();
        dimOverlay.setBounds(0, 0, getWorldWidth(), getWorldHeight());
        dimOverlay.setVisible(false);

        exitDialog = new ConfirmDialog(this);
        promptDialog =  new PromptDialog(this);
        prizeDialog = new DialogBox(this);

        progressBar = new RewardPanel(this);
        progressBar.setPosition(getWorldWidth() * 0.5f - progressBar.getWidth() * 0.5f, 0);

        inputMux = new InputMultiplexer();
        // InputMultiplexer offers each event to its processors in the order they were added, so
        // gestures reach InputListener before the stage actors.
        GestureDetector gestureDetector = new GestureDetector(new InputListener(this));
        inputMux.addProcessor(gestureDetector);
        inputMux.addProcessor(stage);

        addChildren();
    }

    /**
     * Actor order sets the drawing order, and stage hit-testing picks the topmost actor. The dim
     * overlay comes after the game widgets and panels but before the three dialogs, so it covers
     * the game while the dialogs stay above it.
     */
    private void addChildren() {
        addActor(background);
        addActor(overlay);
        addActor(playField);
        addActor(alternateField);
        addActor(infoBar);
        addActor(mascot);

        mascot.showOverlay(0, 0, getWorldWidth(), getWorldHeight() * 0.82f);
        addActor(menu); // above the host's tap-to-skip overlay, so a key press is never swallowed by it

        addActor(progressBar);
        addActor(ticker);
        addActor(choicePanel);
        addActor(bonusPanel);
        addActor(counter);
        addActor(scorePanel);
        addActor(dimOverlay);
        addActor(exitDialog);
        addActor(promptDialog);
        addActor(prizeDialog);
    }

    @Override
    public void hide() {
        // prepareHide runs first, before the host is hidden, the roll sound is stopped and the
        // base hide runs.
        prepareHide();
        mascot.hideImmediately();
        // Stops the wheel roll sound so it does not keep playing after the screen is left.
        GameAssets.getInstance().stopSound("wheel_roll.ogg");
        super.hide();
    }

    @Override
    public void show() {
        super.show();

        // The item atlas is requested on every show, not in the constructor.
        GameAssets.getInstance().loadItemsAtlas();

        playField.setSpinning(false);
        mascot.startBlinking();
        Gdx.input.setInputProcessor(inputMux);

        // Widgets are reset before the controller receives the screen, so resume or start begins
        // from the reset layout.
        resetLevel();
        GameFlowController.getInstance().setGameScreen(this);
        // The services callback runs only when the achievement client is available and a callback
        // is set.
        if (getGame().getAchievementClient().isAvailable()) {
            if (getGame().getServicesCallback() != null) {
                getGame().getServicesCallback().run();
            }
        }
        // A state above -1 marks a saved game; -1 means none.
        if (GameState.getInstance().getState() > -1) {
            // a saved state found
            GameFlowController.getInstance().resumeGame();
        } else {
            GameFlowController.getInstance().startGame();
        }

    }


    /**
     * Returns every widget to its start state. The wheel rotation is reset, the menu hides after a
     * 0.001 s delay, and the panels hide at once. The choice panel slides out with zero duration,
     * the ticker goes to null and the stage label is hidden.
     */
    public void resetLevel() {
        playField.resetRotation();
        menu.hideDelayed(0.001f);
        bonusPanel.hideNow();
        counter.hideNow();
        scorePanel.hideNow();
        choicePanel.slideOut(0);
        progressBar.setVisible(false);
        ticker.slideTo(null);

        overlay.hideStageLabel();
    }




    public void addCard(Question card) {
        overlay.setQuestion(card);
    }

    /**
     * Each id in the array is handed to the answer board to open the matching cell.
     */
    public void addTiles(IntArray answerIds) {
        overlay.openCells(answerIds);
    }

    public void showMessage(String message) {
        mascot.say(message);
    }

    /**
     * The action is passed to the host along with the message.
     */
    public void showMessageThen(String message, Action action) {
        mascot.say(message, action);
    }

    public void showMessageDelayed(String message, float delay, Action action) {
        mascot.say(message, delay, action);
    }

    public void setMenuVisible(boolean visible) {
        menu.show(visible);
    }

    /**
     * Returns the sector wheel during the bonus phase and the main wheel otherwise, so callers
     * need not track the phase.
     */
    public Wheel currentField() {
        return GameFlowController.getInstance().isBonusPhase() ? alternateField : playField;
    }

    public SeatGroup getInfoBar() {
        return infoBar;
    }

    public CrossBoard getMenu() {
        return menu;
    }

    public AnswerBoard getOverlay() {
        return overlay;
    }

    public BoxPicker getTicker() {
        return ticker;
    }

    public ChoicePanel getChoicePanel() {
        return choicePanel;
    }

    public RewardPanel getProgressBar() {
        return progressBar;
    }

    public void showBonus() {
        bonusPanel.open();
    }


    /**
     * Built and added on the first call only, so it is drawn above every actor added in the
     * constructor; later calls just reopen it.
     */
    public void showVictory() {

        if (victoryPanel == null) {
            victoryPanel = new VictoryScreen(this);
            addActor(victoryPanel);
        }

        victoryPanel.open();
    }


    /**
     * Built and added lazily like the victory panel.
     */
    public void showRoundResult() {

        if (roundResultPanel == null) {
            roundResultPanel = new RoundResultScreen(this);
            addActor(roundResultPanel);
        }

        roundResultPanel.open();
    }


    public void showCounter() {
        counter.open();
    }

    public void showScore() {
        scorePanel.open();
    }

    /**
     * Only one wheel is visible at a time; showAlternateField reverses this swap.
     */
    public void showPlayField() {
        playField.setVisible(true);
        alternateField.setVisible(false);
    }

    public void showAlternateField() {
        playField.setVisible(false);
        alternateField.setVisible(true);
        alternateField.showHint();
    }

    /**
     * While an overlay is shown the dim image covers the screen and both wheels are paused,
     * whichever one is active.
     */
    @Override
    public void onShowOverlay() {
        dimOverlay.setVisible(true);
        playField.paused = true;
        alternateField.paused = true;
    }

    /**
     * Undoes onShowOverlay for both wheels.
     */
    @Override
    public void onHideOverlay() {
        dimOverlay.setVisible(false);
        playField.paused = false;
        alternateField.paused = false;
    }

    public PromptDialog getPromptDialog() {
        return promptDialog;
    }

    public PlayerPanel getPlayerPanel() {
        return playerPanel;
    }

    public TurnTimer getTurnTimer() {
        return turnTimer;
    }


    /**
     * Built and added lazily like the victory panel.
     */
    public void showResult() {
        if (resultPanel == null) {
            resultPanel = new ShopGrid(this);
            addActor(resultPanel);
        }
        resultPanel.open();
    }

    /**
     * The base handling and the wheel hint hide run on every press. After that only the first
     * matching branch acts, in this order: menu visible with state 5, bonus panel, score panel,
     * prize dialog, exit dialog, prompt dialog, victory panel, and otherwise the exit dialog
     * opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playField.hideHint();

        // Cancels word entry only when the menu is visible and the state equals 5; otherwise the
        // press falls through to the panel checks.
        if (menu.isVisible() && GameState.getInstance().getState() == 5) {
            GameFlowController.getInstance().cancelWordEntry();

        } else if (bonusPanel.isVisible()) {
            bonusPanel.onContinueClicked();

        } else if (scorePanel.isVisible()) {

            // Back is ignored while the score panel is shown

        } else if (prizeDialog.isVisible()) {
            // If the confirmation screen is visible, hide it
            prizeDialog.close();

        }  else if (exitDialog.isVisible()) {
            // If the confirmation screen is visible, hide it
            exitDialog.close();

        } else if (promptDialog.isVisible()) {
            // If the prompt is visible, pressing Back closes it
            promptDialog.close();

        } else if (victoryPanel != null && victoryPanel.isVisible()) {
            // The null check is needed because the victory panel exists only after the first
            // showVictory.
            victoryPanel.close();

        } else {
            // If the confirmation screen is hidden, pressing Back will show it

            if (GameState.getInstance().getSuperPrizeQuestionId() != -1) {
                exitDialog.setMessage("Уверены, что хотите выйти из игры? Вам будет засчитано поражение в супер-игре!");
            } else {
                exitDialog.setMessage("Уверены, что хотите выйти из игры? Вы сможете продолжить текущий прогресс позже.");
            }
            exitDialog.open();
        }
    }



    /**
     * Queues a one-second delay on the dialog, then sets the message and the confirm listener and
     * opens it. The action returns true, so it runs once and is then removed.
     */
    public void showPrizeDialog(final ClickListener listener) {
        prizeDialog.addAction(Actions.delay(1, new Action() {
            @Override
            public boolean act(float v) {

                GameScreen.this.prizeDialog.setMessage("Уверены, что Ваш выбор призов окончательный?");
                GameScreen.this.prizeDialog.setConfirmListener(listener);
                GameScreen.this.prizeDialog.open();

                return true;
            }
        }));
    }


}

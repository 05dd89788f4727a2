/*
 * Reuses the game screen's widgets but binds them to the offline controller instead of the main
 * flow controller. show does not call the base show; it repeats the base reset steps inline,
 * without hiding the stage label, loading the item atlas or running the services callback, then
 * resumes a saved game or starts a new one.
 */
package fun.arts.studio.wheel.game.core.screens;

import engine.base.ScreenGame;

import com.badlogic.gdx.Gdx;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.app.core.game.controller.OfflineGameController;

public class AltGameScreen extends GameScreen {

    public AltGameScreen(ScreenGame gameScreen) {
        super(gameScreen);
    }

    @Override
    public void show() {
        playField.setSpinning(false);
        mascot.startBlinking();
        Gdx.input.setInputProcessor(inputMux);

        playField.resetRotation();
        menu.hideDelayed(0.001f);
        bonusPanel.hideNow();
        counter.hideNow();
        scorePanel.hideNow();
        choicePanel.slideOut(0);
        progressBar.setVisible(false);
        ticker.slideTo(null);

        // The controller gets this screen before resume or start is called, so those calls act on
        // this screen.
        OfflineGameController.getInstance().setGameScreen(this);

        // A state above -1 marks a saved game; -1 means none.
        if (GameState.getInstance().getState() > -1) {
            // a saved state found
            OfflineGameController.getInstance().resumeGame();
        } else {
            OfflineGameController.getInstance().startGame();
        }
    }

}

package fun.arts.studio.wheel.game.core.screens;

import engine.base.ScreenGame;
import fun.arts.studio.game.client.core.ui.menus.TurnTimer;

/**
 * Экран онлайн-турнира (MainGame.showFinal): игровой экран с таймером хода.
 * Игру на нём ведёт контроллер онлайн-режима (GameFlowController.getInstance() в режиме онлайн-игры).
 */
public class FinalScreen extends GameScreen {

    public FinalScreen(ScreenGame gameScreen) {
        super(gameScreen);

        // Each online screen makes its own timer.
        turnTimer = new TurnTimer();
        // в левом верхнем углу табло, слева от текста вопроса
        turnTimer.setScale(0.85f);
        // Actor height doesn't include its scale, so 0.85 is applied by hand. This puts the
        // timer's top edge at 99% of world height.
        turnTimer.setPosition(getWorldWidth() * 0.005f, getWorldHeight() * 0.99f - turnTimer.getHeight() * 0.85f);
        // Stopped and hidden until a turn starts it.
        turnTimer.stop();
        turnTimer.setVisible(false);
        // над игровым полем и клавиатурой, под окнами и диалогами
        getStage().getRoot().addActorAfter(menu, turnTimer);
    }

    @Override
    public void resetLevel() {
        super.resetLevel();
        // Runs after the base reset, so the timer from a finished game doesn't carry over.
        turnTimer.stop();
        turnTimer.setVisible(false);
    }
}

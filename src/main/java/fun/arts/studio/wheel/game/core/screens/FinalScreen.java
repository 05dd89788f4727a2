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

        extraPanel = new TurnTimer();
        // в левом верхнем углу табло, слева от текста вопроса
        extraPanel.setScale(0.85f);
        extraPanel.setPosition(getWorldWidth() * 0.005f, getWorldHeight() * 0.99f - extraPanel.getHeight() * 0.85f);
        extraPanel.stop();
        extraPanel.setVisible(false);
        // над игровым полем и клавиатурой, под окнами и диалогами
        getStage().getRoot().addActorAfter(menu, extraPanel);
    }

    @Override
    public void resetLevel() {
        super.resetLevel();
        extraPanel.stop();
        extraPanel.setVisible(false);
    }
}

/*
 * Turns screen gestures into drum spins and prize-list paging without consuming them: every
 * handler returns false, so the stage still gets the same touches. touchDown records whether the
 * press began on the drum, and fling reads that flag and then clears it. A tap on the drum spins
 * it at once. While a prize grid is visible, flings only page it and never spin the drum.
 */
package fun.arts.studio.wheel.game.core.input;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import engine.base.GameContext;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.app.game.core.ui.Wheel;
import fun.arts.studio.game.client.core.ui.prizes.ShopGrid;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

/**
 * Жесты экрана (стоит перед сценой, жесты ей не мешают):
 * касание или бросок по барабану вращает его, когда ход у игрока на этом устройстве;
 * бросок влево/вправо по открытой коллекции призов листает её.
 */
public class InputListener extends GestureDetector.GestureAdapter {

    /** Скорость броска, с которой барабан начинает вращаться (пикселей в секунду) */
    private static final float SPIN_VELOCITY = 200f;

    /**
     * Only a GameScreen can spin; any other context makes isOnDrum false, so the casts in spinDrum
     * are never reached for it.
     */
    private GameContext screen;
    /**
     * Reused for every hit test to avoid allocating per touch; each call overwrites it.
     */
    private Vector2 point = new Vector2();
    private boolean downOnDrum;

    public InputListener(GameContext screen) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        downOnDrum = isOnDrum(x, y);
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (isOnDrum(x, y)) {
            spinDrum();
        }
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        ShopGrid grid = findOpenGrid();
        if (grid != null) {
            // Only mostly horizontal flings page the grid: (-600, 200) pages, while (100, 500) is
            // dropped.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                grid.onFling(velocityX);
            }
        } else if (downOnDrum && Math.max(Math.abs(velocityX), Math.abs(velocityY)) > SPIN_VELOCITY) {
            // The faster axis must pass 200: (150, -250) spins because 250 > 200.
            spinDrum();
        }
        downOnDrum = false;
        return false;
    }

    /** Под пальцем барабан, и его ничто не закрывает */
    private boolean isOnDrum(float x, float y) {
        if (!(screen instanceof GameScreen)) {
            return false;
        }
        Stage stage = screen.getStage();
        stage.screenToStageCoordinates(point.set(x, y));
        // Passing true returns the topmost touchable actor, so an overlay above the drum makes
        // this miss.
        Actor hit = stage.hit(point.x, point.y, true);
        return hit != null && hit.isDescendantOf(((GameScreen) screen).currentField());
    }

    private void spinDrum() {
        Wheel field = ((GameScreen) screen).currentField();
        // A paused field or a turn that isn't the local player's ignores the gesture.
        if (!field.paused && GameFlowController.getInstance().isPlayerTurn()) {
            field.spin();
        }
    }

    private ShopGrid findOpenGrid() {
        for (Actor actor : screen.getStage().getActors()) {
            // Only the stage's top-level actors are searched, and the first visible grid wins.
            if (actor instanceof ShopGrid && actor.isVisible()) {
                return (ShopGrid) actor;
            }
        }
        return null;
    }
}

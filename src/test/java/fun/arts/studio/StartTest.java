/*
 * Checks that a newly created game opens on the splash screen and, as frames are simulated,
 * reaches the lobby screen GameScreen2.
 */
package fun.arts.studio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.wheel.game.core.screens.SplashScreen;

public class StartTest {

    @Test
    public void splashLeadsToTheLobby() {
        MainGame game = GdxTestSupport.createGame();
        assertTrue(game.getScreen() instanceof SplashScreen);
        // At most 200 rounds of 10 frames of 0.1 s each, which is 2000 frames or 200 s of game
        // time, before the final assert decides.
        for (int i = 0; i < 200 && !(game.getScreen() instanceof GameScreen2); i++) {
            GdxTestSupport.step(game, 10, 0.1f);
        }
        assertTrue(game.getScreen() instanceof GameScreen2);
    }
}

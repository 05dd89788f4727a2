package fun.arts.studio.wheel.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;

import engine.base.ScreenGame;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;

/**
 * Запуск на компьютере: без Google Play, поэтому игре отдаются заглушки из stubs/.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Поле чудес");
        config.setWindowedMode(800, 480);
        // full screen is chosen on the settings screen and takes effect at the next start
        if (new Lwjgl3Preferences(ScreenGame.PREFERENCES_NAME, ".prefs/").getInteger(GameSpeed.PREF_FULL_SCREEN, 0) == 1) {
            config.setFullscreenMode(Lwjgl3ApplicationConfiguration.getDisplayMode());
        }

        MainGame game = new MainGame(800, 480);
        game.setAchievementClient(new UnavailableAchievementClient());
        game.setRewardedAd(new UnavailableRewardedAd());
        game.setInterstitialAd(new UnavailableInterstitialAd());
        game.setBannerAd(new UnavailableBannerAd());
        new Lwjgl3Application(game, config);
    }
}

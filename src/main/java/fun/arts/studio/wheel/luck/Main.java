/*
 * Android entry point that builds the game at an 800×480 design size, creates the Play Games
 * handler and ad objects, and hands them to the game before its libGDX view is created. The view
 * sits in a FrameLayout that the ad controllers also receive, and remote settings start loading
 * last. onStart and onStop forward to GameHelper, so the Play Games client connects while the
 * activity is visible and disconnects when it is hidden. onResume reloads the interstitial, and
 * onActivityResult passes each result to GameHelper and then to the handler.
 */
package fun.arts.studio.wheel.luck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.luck.ads.AdHost;
import fun.arts.studio.wheel.luck.ads.ConfigLoader;
import fun.arts.studio.wheel.luck.ads.InterstitialAdController;
import fun.arts.studio.wheel.luck.ads.RewardedVideoAd;
import fun.arts.studio.wheel.luck.ads.VideoAdGate;
import fun.arts.studio.wheel.luck.services.PlayServicesHandler;

/**
 * Запуск игры на Android: создаёт игру, Google Play Игры (PlayServicesHandler) и рекламу, передаёт их
 * игре, загружает настройки (ConfigLoader) и передаёт итоги экранов Google обработчикам.
 */
public class Main extends AndroidApplication {

    /** Размер макета игры (как на компьютере). */
    private static final int DESIGN_WIDTH = 800;
    private static final int DESIGN_HEIGHT = 480;

    private static final String APPODEAL_APP_KEY = "YOUR_APPODEAL_APP_KEY";
    /** Типы рекламы Appodeal: межстраничная (1), видео (2), видео с наградой (128). */
    private static final int APPODEAL_AD_TYPES = 1 | 2 | 128;

    /**
     * These fields are set only in onCreate; the lifecycle callbacks below assume it has run.
     */
    private MainGame gameApp;
    private PlayServicesHandler playServicesHandler;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAdController interstitialAd;
    private AdHost adHost;
    private ConfigLoader configLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interstitial controller and AdHost receive the same layout as the game view, so
        // their views share one container.
        FrameLayout layout = new FrameLayout(this);
        gameApp = new MainGame(DESIGN_WIDTH, DESIGN_HEIGHT);

        playServicesHandler = new PlayServicesHandler(this);
        // The flags combine to 1 | 2 | 128 = 131: interstitial, video and rewarded video.
        Appodeal.initialize(this, APPODEAL_APP_KEY, APPODEAL_AD_TYPES);
        rewardedVideoAd = new RewardedVideoAd(this);
        interstitialAd = new InterstitialAdController(this, layout);
        adHost = new AdHost(this, layout);
        new VideoAdGate(this);

        // Services are given to the game before initializeForView creates its view.
        gameApp.setAchievementClient(playServicesHandler);
        gameApp.setRewardedAd(rewardedVideoAd);
        gameApp.setInterstitialAd(interstitialAd);
        gameApp.setBannerAd(adHost);
        // On each call, the flag is overwritten with the current check, so a later clean check
        // clears an earlier true.
        gameApp.setServicesCallback(new Runnable() {
            @Override
            public void run() {
                // с программами для взлома игр рекорд выше предела не отправляется (ResultScreen)
                boolean found = playServicesHandler.hasCheatingApps();
                // Only the log depends on the result; the flag is set either way.
                if (found) {
                    Gdx.app.log("Gdx", "cheating app found: " + playServicesHandler.getFoundPackage());
                }
                GameState.getInstance().haveCheatApp = found;
            }
        });

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The game reads no sensors, so the accelerometer and compass are off.
        config.useAccelerometer = false;
        config.useCompass = false;
        View gameView = initializeForView(gameApp, config);
        layout.addView(gameView);
        setContentView(layout);

        // Loading starts after the content view is set; until values arrive, AppSettings keeps its
        // defaults.
        configLoader = new ConfigLoader(this);
        configLoader.loadConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GameHelper connects here unless the player closed the sign-in screen earlier.
        playServicesHandler.getGameHelper().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // межстраничную рекламу включают настройки (show_hyper_ad), пришедшие после запуска
        interstitialAd.load();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playServicesHandler.getGameHelper().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GameHelper acts only on its own sign-in request code, and the handler still receives
        // every result after it.
        playServicesHandler.getGameHelper().onActivityResult(requestCode, resultCode, data);
        playServicesHandler.onActivityResult(requestCode, resultCode, data);
    }

    /** Игра, которую показывает эта активность. */
    public MainGame getGameApp() {
        return gameApp;
    }
}

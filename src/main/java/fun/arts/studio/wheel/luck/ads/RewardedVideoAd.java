/*
 * Wraps the Appodeal SDK for video ads. isLoaded checks one of two raw ad type values.
 * showWithCallback shows a video and reports reward and completion to the given AdCallback, while
 * showIfLoaded shows a video with all listeners cleared. Each show call replaces or clears
 * Appodeal's rewarded-video listener, so the latest call decides who is notified.
 */
package fun.arts.studio.wheel.luck.ads;

import engine.base.services.AdCallback;
import engine.base.services.RewardedAdProvider;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.badlogic.gdx.Gdx;

import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.luck.Main;

public class RewardedVideoAd implements RewardedAdProvider {
    private Main main;

    public RewardedVideoAd(Main main) {
        this.main = main;
    }

    // Appodeal ad type flags are passed as raw values
    @Override
    public boolean isLoaded(boolean preferHigh) {
        // With preferHigh set, this checks 128, the same value that showWithCallback shows.
        return preferHigh ? Appodeal.isLoaded(128) : Appodeal.isLoaded(2);
    }

    @Override
    public void showWithCallback(final AdCallback callback) {
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            // Holds one flag per show: once onRewardedVideoFinished fires, a later close or load
            // failure does not also call onFinished.
            private boolean rewarded = false;

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                Gdx.app.log("Gdx|Video", "onRewardedVideoFinished");
                rewarded = true;
                callback.onRewarded();
            }

            @Override
            public void onRewardedVideoLoaded() {
                Gdx.app.log("Gdx|Video", "onRewardedVideoLoaded");
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                Gdx.app.log("Gdx|Video", "onRewardedVideoFailedToLoad");
                if (!rewarded) {
                    callback.onFinished( true);
                }
            }

            @Override
            public void onRewardedVideoShown() {
                Gdx.app.log("Gdx|Video", "onRewardedVideoShown");
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                Gdx.app.log("Gdx|Video", "onRewardedVideoClosed");
                if (!rewarded) {
                    // Example: a video closed before it finishes leaves rewarded false, so
                    // onFinished(true) runs; a finished video reports only onRewarded.
                    callback.onFinished(true);
                }
            }
        });
        Appodeal.show(main, 128);
    }

    @Override
    public boolean showIfLoaded() {

        // With appodealVideo on, the type alternates: a false wasVideoAdShown gives 3, a
        // successful show flips the flag, and the next call uses 1. With it off, 1 is always used,
        // but the flag still flips.
        int appodealAt;
        if(AppSettings.getInstance().appodealVideo)
            appodealAt = GameManager.getInstance().wasVideoAdShown() ? 1 : 3;
        else
            appodealAt = 1;

        if(Appodeal.isLoaded(appodealAt)){
            GameManager.getInstance().setVideoAdShown(!GameManager.getInstance().wasVideoAdShown());

            // These calls clear any listeners, including one left by showWithCallback, so no
            // earlier callback receives events from this show.
            Appodeal.setNonSkippableVideoCallbacks(null);
            Appodeal.setSkippableVideoCallbacks(null);
            Appodeal.setRewardedVideoCallbacks(null);

            Appodeal.show(main, appodealAt);
            return true;
        }
        return false;
    }
}

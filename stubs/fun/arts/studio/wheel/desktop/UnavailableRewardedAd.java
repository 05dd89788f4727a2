/*
 * Desktop stand-in that DesktopLauncher hands to the game, not an ad network's code: the rewarded video
 * provider of a computer without ads. Nothing is ever loaded and no reward is given: a video asked for
 * anyway ends at once as one that could not be shown.
 */
package fun.arts.studio.wheel.desktop;

import engine.base.services.AdCallback;
import engine.base.services.RewardedAdProvider;

public class UnavailableRewardedAd implements RewardedAdProvider {

    @Override
    public boolean isLoaded(boolean preferHigh) {
        return false;
    }

    @Override
    public void showWithCallback(AdCallback callback) {
        callback.onFinished(true);
    }

    @Override
    public boolean showIfLoaded() {
        return false;
    }
}

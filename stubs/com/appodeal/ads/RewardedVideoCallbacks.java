/*
 * Stand-in for the Appodeal ads SDK's RewardedVideoCallbacks, written for this project from its
 * callers; not Appodeal's code.
 */
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded();

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(int amount, String name);

    void onRewardedVideoClosed(boolean finished);
}

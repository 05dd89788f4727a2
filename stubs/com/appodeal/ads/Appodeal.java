/*
 * Stand-in for the Appodeal ads SDK's Appodeal entry point, written for this project from its callers;
 * not Appodeal's code. No ad network stands behind it: nothing is ever loaded, so isLoaded() is false,
 * show() shows nothing and answers false, and no reward is given. Ad types are the raw flags the
 * callers pass (1, 2, 3 = 1|2, 128). A test can make an ad loaded and play it through AppodealStandIn.
 */
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        AppodealStandIn.initialize(adTypes);
    }

    public static boolean isLoaded(int adTypes) {
        return AppodealStandIn.isLoaded(adTypes);
    }

    public static boolean show(Activity activity, int adTypes) {
        return AppodealStandIn.show(adTypes);
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        AppodealStandIn.rewardedVideoCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        AppodealStandIn.nonSkippableVideoCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        AppodealStandIn.skippableVideoCallbacks = callbacks;
    }
}

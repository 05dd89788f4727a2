/*
 * Stand-in, not Appodeal's code: the state behind the Appodeal stand-in (stubs/com/appodeal/ads).
 * Nothing is loaded unless a test calls setLoaded; a shown rewarded video ends only when a test
 * calls finishRewardedVideo, so no reward is ever given by itself.
 */
package com.appodeal.ads;

public final class AppodealStandIn {

    /** The rewarded video type flag. */
    public static final int REWARDED_VIDEO = 128;

    static RewardedVideoCallbacks rewardedVideoCallbacks;
    static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;
    static SkippableVideoCallbacks skippableVideoCallbacks;
    private static int initializedTypes = 0;
    private static int loadedTypes = 0;
    private static int showingType = 0;

    private AppodealStandIn() {
    }

    static void initialize(int adTypes) {
        initializedTypes |= adTypes;
    }

    static boolean isLoaded(int adTypes) {
        return (loadedTypes & adTypes) != 0;
    }

    /** Shows one loaded ad of the given types (it is used up); false when none is loaded. */
    static boolean show(int adTypes) {
        int type = Integer.lowestOneBit(loadedTypes & adTypes);
        if (type == 0) {
            return false;
        }
        loadedTypes &= ~type;
        showingType = type;
        if (type == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
        }
        return true;
    }

    // ---- what a test does -------------------------------------------------------------------

    /** An ad of these types has been loaded (only types the game initialised can load); tells the rewarded callbacks. */
    public static void setLoaded(int adTypes) {
        int newlyLoaded = adTypes & initializedTypes & ~loadedTypes;
        loadedTypes |= adTypes & initializedTypes;
        if ((newlyLoaded & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoLoaded();
        }
    }

    /** Loading a rewarded video failed. */
    public static void failRewardedVideo() {
        loadedTypes &= ~REWARDED_VIDEO;
        if (rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
        }
    }

    /** The shown rewarded video ends: watched to the end (the reward event, then closed) or closed early. */
    public static void finishRewardedVideo(boolean watchedToEnd, int amount, String currency) {
        if (showingType != REWARDED_VIDEO) {
            throw new IllegalStateException("no rewarded video is being shown");
        }
        showingType = 0;
        if (rewardedVideoCallbacks == null) {
            return;
        }
        if (watchedToEnd) {
            rewardedVideoCallbacks.onRewardedVideoFinished(amount, currency);
        }
        rewardedVideoCallbacks.onRewardedVideoClosed(watchedToEnd);
    }

    /** Back to a fresh start: nothing initialised, loaded or shown, no callbacks. */
    public static void reset() {
        rewardedVideoCallbacks = null;
        nonSkippableVideoCallbacks = null;
        skippableVideoCallbacks = null;
        initializedTypes = 0;
        loadedTypes = 0;
        showingType = 0;
    }
}

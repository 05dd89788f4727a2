package engine.base.services;

/** A rewarded video provider (RewardedVideoAd on Android). */
public interface RewardedAdProvider {

    /** A rewarded video is loaded and ready. */
    boolean isLoaded(boolean preferHigh);

    /** Shows the rewarded video and reports through {@code callback}. */
    void showWithCallback(AdCallback callback);

    /** Shows a video or an interstitial if one is loaded; returns whether one was shown. */
    boolean showIfLoaded();
}

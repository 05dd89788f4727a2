package engine.base.services;

/** A full-screen interstitial ad provider (InterstitialAdController on Android). */
public interface InterstitialAdProvider {

    /** Requests an interstitial. */
    void load();

    /** Shows the loaded interstitial. */
    void show();

    /** An interstitial is loaded. */
    boolean isReady();
}

package engine.base.services;

/** The outcome of a rewarded video. */
public interface AdCallback {

    /** The video was watched: grant the reward. */
    void onRewarded();

    /** The video ended without the reward event; {@code incomplete} is true when it could not be shown at all. */
    void onFinished(boolean incomplete);
}

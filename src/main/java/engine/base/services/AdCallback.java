package engine.base.services;

/** The outcome of a rewarded video. */
public interface AdCallback {

    /** The video was watched: grant the reward. */
    void onRewarded();

    /** The video ended without the reward event; {@code incomplete} is true when it could not be shown or was closed before its end. */
    void onFinished(boolean incomplete);
}

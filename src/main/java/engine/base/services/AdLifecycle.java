package engine.base.services;

/** A banner ad host (AdHost on Android). */
public interface AdLifecycle {
    void show();

    void hide();
}

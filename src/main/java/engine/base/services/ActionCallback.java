package engine.base.services;

/** Called once an action (a gift sent, an avatar picture shown) has finished. */
public interface ActionCallback {
    void onComplete();
}

package engine.base.services;

/** The callback of a Play Games gift request: {@link #onComplete()} runs once the gift is sent. */
public interface RequestPayload extends ActionCallback {
}

package engine.base.services;

/** Whether a video ad network can serve videos (VideoAdGate on Android). */
public interface VideoAvailability {
    boolean isAvailable();
}

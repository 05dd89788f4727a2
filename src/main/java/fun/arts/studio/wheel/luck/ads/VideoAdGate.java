/*
 * Reports video ads as never available, since isAvailable always returns false. The constructor
 * calls applyVideoSettings, which reads the heyzapVideo setting from AppSettings.
 */
package fun.arts.studio.wheel.luck.ads;

import engine.base.services.VideoAvailability;

import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.luck.Main;

public class VideoAdGate implements VideoAvailability {

    private Main main;

    public VideoAdGate(Main main) {
        this.main = main;
        applyVideoSettings();
    }

    public void applyVideoSettings() {
        boolean heyzapVideo = AppSettings.getInstance().heyzapVideo;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}

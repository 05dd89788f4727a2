package fun.arts.studio.wheel.luck.ads;

import game.core.ads.VideoAvailability;

import fun.arts.studio.shared.game.logic.managers.AppSettings;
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

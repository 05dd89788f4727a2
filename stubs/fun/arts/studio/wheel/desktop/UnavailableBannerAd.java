/*
 * Desktop stand-in that DesktopLauncher hands to the game, not an ad network's code: the banner host of
 * a computer without ads. There is no banner, so showing and hiding it change nothing.
 */
package fun.arts.studio.wheel.desktop;

import engine.base.services.AdLifecycle;

public class UnavailableBannerAd implements AdLifecycle {

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}

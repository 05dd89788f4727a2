/*
 * Desktop stand-in that DesktopLauncher hands to the game, not an ad network's code: the interstitial
 * provider of a computer without ads. Nothing loads, so nothing is ever ready or shown.
 */
package fun.arts.studio.wheel.desktop;

import engine.base.services.InterstitialAdProvider;

public class UnavailableInterstitialAd implements InterstitialAdProvider {

    /** There is no ad network to ask. */
    @Override
    public void load() {
    }

    /** Nothing is loaded, so nothing is shown. */
    @Override
    public void show() {
    }

    @Override
    public boolean isReady() {
        return false;
    }
}

/*
 * Loads one HyperADX interstitial at a time and shows it on request, and does nothing while the
 * showHyperAd setting is off. load and show both run their work on the Android UI thread through
 * runOnUiThread. The ad field links them: the one-argument a callback fills it, isReady reports
 * whether it is set, and show hands it over and clears it so a later load can fetch another.
 */
package fun.arts.studio.wheel.luck.ads;

import engine.base.services.InterstitialAdProvider;

import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.hyperadx.lib.sdk.interstitialads.Ad;

import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.luck.Main;

public class InterstitialAdController implements InterstitialAdProvider {

    private Main main;
    private FrameLayout layout;

    public InterstitialAdController(Main main, FrameLayout layout) {
        this.main = main;
        this.layout = layout;
    }

    /**
     * The loader object is kept in a field; each load that gets past the guards replaces it.
     */
    private com.hyperadx.lib.sdk.interstitialads.a_2 interstitial;
    /**
     * A non-null value means an ad has loaded and has not been shown yet.
     */
    private Ad ad;

    @Override
    public void load() {
        if(!AppSettings.getInstance().showHyperAd) return;

        // Returns early while an unshown ad is held, so a loaded ad is never replaced by a new
        // request.
        if(ad != null) return;

        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                interstitial = new com.hyperadx.lib.sdk.interstitialads.a_2(main, "YOUR_HYPERADX_PLACEMENT_ID");
                interstitial.a(new com.hyperadx.lib.sdk.interstitialads.b_2(){
                    @Override
                    public void a(Ad ptnrAd){
                        // Only this callback sets ad. A failed load leaves it null, so isReady
                        // stays false until a later load succeeds.
                        ad = ptnrAd;
                        Gdx.app.log("Gdx", "Interstitial Ad loaded");
                    }

                    @Override
                    public void a(Ad ptnrAd, String err){
                        Gdx.app.log("Gdx", "Interstitial Ad failed to load with error: " + err);
                    }

                    @Override
                    public void a(){
                        Gdx.app.log("Gdx", "Tracked Interstitial Ad impression");
                    }

                    @Override
                    public void b(Ad ptnrAd){
                        Gdx.app.log("Gdx", "Interstitial Ad Dismissed");
                    }

                    @Override
                    public void b(){
                        Gdx.app.log("Gdx", "Tracked Interstitial Ad click");
                    }
                });
                interstitial.a();
            }
        });

    }

    @Override
    public void show() {

        if(!AppSettings.getInstance().showHyperAd) return;

        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ad != null) {
                    com.hyperadx.lib.sdk.interstitialads.a_2.a(ad);
                    // The field is cleared right after the hand-off, so the same ad is not shown
                    // twice and the next load is no longer blocked.
                    ad = null;
                    Gdx.app.log("Gdx", "showInterstitialAd HADInterstitialAd.show(iAd)");
                } else {
                    Gdx.app.log("Gdx", "showInterstitialAd iAd==null");
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return ad != null;
    }
}

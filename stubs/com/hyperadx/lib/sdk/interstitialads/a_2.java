/*
 * Stand-in for the HyperADX SDK's interstitial ad (obfuscated name a_2, "HADInterstitialAd"), written
 * for this project from its callers; not HyperADX's code. No ad network stands behind it: loading
 * always fails with "no fill" (on the main thread), so nothing is ever shown.
 */
package com.hyperadx.lib.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {

    private final String placementId;
    private b_2 listener;

    public a_2(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the placement. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(null, "no fill for placement " + placementId);
                }
            }
        });
    }

    /** Shows a loaded ad: counted as seen, then closed by the player. */
    public static void a(Ad ad) {
        b_2 listener = ad.interstitial.listener;
        if (listener != null) {
            listener.a();
            listener.b(ad);
        }
    }
}

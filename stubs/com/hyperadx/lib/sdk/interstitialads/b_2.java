/*
 * Stand-in for the HyperADX SDK's interstitial listener (obfuscated name b_2), written for this project
 * from its callers; not HyperADX's code. a(Ad): loaded; a(Ad, String): failed to load; a(): impression;
 * b(Ad): dismissed; b(): clicked.
 */
package com.hyperadx.lib.sdk.interstitialads;

public abstract class b_2 {

    public b_2() {
    }

    public abstract void a(Ad ad);

    public abstract void a(Ad ad, String error);

    public abstract void a();

    public abstract void b(Ad ad);

    public abstract void b();
}

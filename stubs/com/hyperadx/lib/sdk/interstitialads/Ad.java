/*
 * Stand-in for the HyperADX SDK's interstitial Ad, written for this project from its callers; not
 * HyperADX's code. No ad network stands behind the stand-in, so no Ad is ever loaded.
 */
package com.hyperadx.lib.sdk.interstitialads;

public class Ad {

    final a_2 interstitial;

    Ad(a_2 interstitial) {
        this.interstitial = interstitial;
    }
}

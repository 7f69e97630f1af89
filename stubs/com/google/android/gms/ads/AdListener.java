/*
 * Stand-in for the ad SDK (com.google.android.gms.ads), which no registry serves. There is no ad
 * server here: every load answers no fill.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

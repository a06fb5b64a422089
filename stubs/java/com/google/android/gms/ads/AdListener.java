// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads;

/**
 * Hears how an ad load ends; here it always fails.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

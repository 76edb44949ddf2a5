/*
 * Stand-in for the Google Mobile Ads SDK's listener (see AdRequest): the callbacks an ad reports.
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

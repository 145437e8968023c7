// Stand-in for Google Mobile Ads' AdListener: empty callbacks (the stand-in AdView only calls onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}

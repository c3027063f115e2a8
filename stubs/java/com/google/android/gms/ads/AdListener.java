// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here):
// the ad event callbacks, empty by default; the stand-in ads post them on the main looper.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}

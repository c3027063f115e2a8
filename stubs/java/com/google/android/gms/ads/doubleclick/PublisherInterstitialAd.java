// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
// (not served here): a DFP full-screen ad; loading, showing and callbacks are the stand-in
// InterstitialAd's. The stand-in's creatives send no app events, so the AppEventListener is only kept.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd {

    private final InterstitialAd mAd;
    private AppEventListener mAppEventListener;

    public PublisherInterstitialAd(Context context) {
        mAd = new InterstitialAd(context);
    }

    public void setAdListener(AdListener adListener) {
        mAd.setAdListener(adListener);
    }

    public void setAdUnitId(String adUnitId) {
        mAd.setAdUnitId(adUnitId);
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.mAppEventListener = appEventListener;
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        mAd.loadAd(publisherAdRequest);
    }

    public void show() {
        mAd.show();
    }
}

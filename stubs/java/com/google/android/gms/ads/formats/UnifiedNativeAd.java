// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd (not served here):
// a loaded AdMob native ad. The stand-in's creative is plain text naming its ad unit.
package com.google.android.gms.ads.formats;

import android.util.Log;

public class UnifiedNativeAd {

    private static final String TAG = "UnifiedNativeAd(stub)";
    private final String mAdUnitId;
    private boolean mDestroyed = false;

    /** Made by the stand-in AdLoader for the unit it loaded. */
    public UnifiedNativeAd(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Native ad";
    }

    public String getBody() {
        return "Ad unit " + mAdUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
        mDestroyed = true;
        Log.i(TAG, "destroy, ad unit id = " + mAdUnitId);
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}

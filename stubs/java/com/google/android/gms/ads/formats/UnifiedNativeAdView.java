// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAdView (not served here):
// the frame an app puts its native ad's views in; it keeps the asset views and the ad they show.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class UnifiedNativeAdView extends FrameLayout {

    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private UnifiedNativeAd mNativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        this.mHeadlineView = view;
    }

    public void setBodyView(View view) {
        this.mBodyView = view;
    }

    public void setCallToActionView(View view) {
        this.mCallToActionView = view;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.mNativeAd = nativeAd;
    }
}

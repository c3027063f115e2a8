// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (not served here):
// an AdMob banner view; loading and callbacks are BaseAdView's.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setAdSizeInternal(adSize);
    }
}

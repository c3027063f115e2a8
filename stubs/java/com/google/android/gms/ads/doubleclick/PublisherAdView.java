// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdView (not served here):
// a DFP banner/rect view; loading and callbacks are BaseAdView's (the first of its sizes is used).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setAdSizeInternal(adSizes != null && adSizes.length > 0 ? adSizes[0] : null);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        super.loadAd(publisherAdRequest);
    }
}

package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Ad events of every type, as the ad units report them.
 */
public interface AdsListener {
    void onAdsLoaded(AdType adType);

    void onAdsFailed(AdType adType, AdsErrorCode errorCode);

    void onAdsClicked(AdType adType);

    void onAdsExpanded(AdType adType);

    void onAdsCollapsed(AdType adType);
}

package com.common.android.ads;

/**
 * Ad types. getValue() is the bit index of the type in AdsManager's masks:
 * AdsManager.AD_BANNER == 1 << AdTypeBannerAds.getValue(), and so on (bit 3 is unused there).
 */
public enum AdType {
    AdTypeBannerAds(0),
    AdTypeRectAds(1),
    AdTypeInterstitialAds(2),
    /**
     * Value 3 is skipped, so no type maps to bit 3 of AdsManager's masks.
     */
    AdTypeRewardedAds(4),
    AdTypeNativeAds(5),
    // no bit of its own in AdsManager
    AdTypeNone(-1);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

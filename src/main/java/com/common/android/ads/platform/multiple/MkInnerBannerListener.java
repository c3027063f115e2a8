/*
 * Callbacks from one SingleBanner to the listener it was built with, each passing that banner; a
 * load failure carries the vendor's numeric error code as text.
 */
package com.common.android.ads.platform.multiple;

/**
 * What a SingleBanner tells its MkMultipleBanners.
 */
public interface MkInnerBannerListener {
    void onBannerAdFailedToLoad(SingleBanner banner, String error);

    void onBannerAdLoaded(SingleBanner banner);

    void onBannerAdOpened(SingleBanner banner);

    void onBannerAdClicked(SingleBanner banner);

    void onBannerAdLeftApplication(SingleBanner banner);

    void onBannerAdClosed(SingleBanner banner);
}

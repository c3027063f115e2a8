/*
 * Each callback passes the reporting SingleInterstitial, so an owner of several units can tell
 * which one loaded, opened, failed to open, closed, left the app or failed to load.
 */
package com.common.android.ads.platform.multiple;

/**
 * What a SingleInterstitial tells its MkMultipleInterstitials.
 */
public interface MkInnerInterstitialListener {
    void onInterstitialAdLoaded(SingleInterstitial singleInterstitial);

    void onInterstitialAdOpened(SingleInterstitial singleInterstitial);

    void onInterstitialAdOpenedFailed(SingleInterstitial singleInterstitial);

    void onInterstitialAdClosed(SingleInterstitial singleInterstitial);

    void onInterstitialAdLeftApplication(SingleInterstitial singleInterstitial);

    void onInterstitialAdFailedToLoad(SingleInterstitial singleInterstitial, String errMsg);
}

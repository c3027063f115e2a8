package com.common.android.ads.platform.multiple.admobnative;

/**
 * What AdmobNativeInterstitialActivity tells the unit whose native ad it shows.
 */
public interface AdmobNativeAdsListener {
    void onAdmobNativeAdsImpression(String unitId);

    void onAdmobNatvieAdsClose(String unitId);
}

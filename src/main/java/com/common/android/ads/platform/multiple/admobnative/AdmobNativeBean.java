/*
 * Record pairing an AdMob native ad unit ID with its listener and loaded UnifiedNativeAd, stored
 * and found by unit ID in AdmobNativeBridge.
 */
package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobNativeBean {

    /**
     * Lookup key for the bridge; stays null after the no-argument constructor, and a null or empty
     * ID is never seen as already registered.
     */
    private String unitID = null;

    private AdmobNativeAdsListener mListener;

    private UnifiedNativeAd unifiedNativeAd;

    public AdmobNativeBean() {
    }

    public AdmobNativeBean(String unitID, AdmobNativeAdsListener listener, UnifiedNativeAd unifiedNativeAd) {
        this.unitID = unitID;
        this.mListener = listener;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public AdmobNativeAdsListener getListener() {
        return mListener;
    }

    public void setListener(AdmobNativeAdsListener mListener) {
        this.mListener = mListener;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}

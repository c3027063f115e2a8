/*
 * Keeps one process-wide facade whose calls are forwarded to the shared MkMultipleInterstitials
 * unit fetched in the constructor. The calls that start requests (preload, recoveryRequests) wait
 * for setInited(true), while show, debug mode, the listener and interruptRequests reach the unit
 * at once. onDestroy tears the unit down and drops the singleton.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleInterstitials;

/**
 * Interstitial ads: the facade over MkMultipleInterstitials (which follows the activities itself).
 */
public class InterstitialAds {

    /**
     * Cleared by onDestroy, so the next getInstance builds a new facade and fetches the unit
     * again.
     */
    protected static InterstitialAds instance;

    private boolean bInited = false;
    protected BaseInterstitial mInterstitial;

    protected InterstitialAds() {
        init();
    }

    public static InterstitialAds getInstance() {
        if (null == instance) {
            synchronized (InterstitialAds.class) {
                if (null == instance) {
                    instance = new InterstitialAds();
                }
            }
        }
        return instance;
    }

    protected void init() {
        mInterstitial = MkMultipleInterstitials.getInstance();
    }

    public boolean isInited() {
        return bInited;
    }

    public void setInited(boolean bInited) {
        this.bInited = bInited;
    }

    public void setDebugMode(boolean debugMode) {
        if (mInterstitial != null) {
            mInterstitial.setDebug(debugMode);
        }
    }

    public void setAdsListener(AdsListener listener) {
        if (mInterstitial != null) {
            mInterstitial.setAdsListener(listener);
        }
    }

    public void preload() {
        // bInited starts false, so this does nothing until setInited(true) has been called.
        if (mInterstitial != null && isInited()) {
            mInterstitial.preload();
        }
    }

    public boolean show() {
        if (mInterstitial != null) {
            // Returns the unit's answer; false only when no unit is held.
            return mInterstitial.show();
        }
        return false;
    }

    public void recoveryRequests() {
        if (mInterstitial != null && isInited()) {
            mInterstitial.recoveryRequests();
        }
    }

    public void interruptRequests() {
        if (mInterstitial != null) {
            mInterstitial.interruptRequests();
        }
    }

    public static void onDestroy() {
        if (null != instance) {
            if (instance.mInterstitial != null) {
                instance.mInterstitial.onDestroy();
            }
            // Dropping the instance after the unit's onDestroy means a stale facade is never
            // handed out again.
            instance = null;
        }
    }
}

/*
 * Makes the shared banner object report its own events: the constructor sets it as the unit's
 * listener, and each listener method posts a task that logs the call and passes the type's
 * integer, e.g. 0 for a banner, to the matching native. getInstance() swaps out a plain BannerAds
 * left in the shared field.
 */
package com.common.android.ads.jni;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.BannerAds;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.MkSDK;

/**
 * Banner ads for a cocos2dx game: the shared BannerAds instance, whose events go to the game through the
 * natives below, on the GL thread. The game calls the inherited members on getInstance().
 * Each native takes AdType.getValue(), and the
 * failure also its AdsErrorCode text; the same names are used by InterstitialAdsJni and RewardedAdsJni.
 */
public class BannerAdsJni extends BannerAds implements AdsListener {
    private static final String TAG = "BannerAdsJni";

    /**
     * setAdsListener() goes to the unit that super() chose in init(), so it has to follow the
     * super call.
     */
    protected BannerAdsJni() {
        super();
        setAdsListener(this);
    }

    public static BannerAdsJni getInstance() {
        // The test is on the type, not on null: a plain BannerAds from BannerAds.getInstance()
        // fails it and is replaced, under the same lock the base class uses.
        if (!(instance instanceof BannerAdsJni)) {
            synchronized (BannerAds.class) {
                if (!(instance instanceof BannerAdsJni)) {
                    // Without this, the old object would keep forwarding lifecycle events as well,
                    // since the new constructor registers again.
                    if (instance != null && MkSDK.getInstance().getApplication() != null) {
                        // a plain BannerAds made before: this one replaces it
                        MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
                    }
                    instance = new BannerAdsJni();
                }
            }
        }
        return (BannerAdsJni) instance;
    }

    @Override
    public void onAdsLoaded(final AdType adType) {
        // Posted so the native runs on the GL thread, or at once when no GL view is found.
        AdsTools.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "nativeOnAdsLoaded(" + adType.getValue() + ")");
                nativeOnAdsLoaded(adType.getValue());
            }
        });
    }

    @Override
    public void onAdsFailed(final AdType adType, final AdsErrorCode errorCode) {
        AdsTools.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "nativeOnAdsFailed(" + adType.getValue() + ", " + errorCode + ")");
                // The native gets the code's text, e.g. "No ads found." for NETWORK_NO_FILL;
                // String.valueOf gives "null" if no code was passed.
                nativeOnAdsFailed(adType.getValue(), String.valueOf(errorCode));
            }
        });
    }

    @Override
    public void onAdsClicked(final AdType adType) {
        AdsTools.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "nativeOnAdsClicked(" + adType.getValue() + ")");
                nativeOnAdsClicked(adType.getValue());
            }
        });
    }

    @Override
    public void onAdsExpanded(final AdType adType) {
        AdsTools.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "nativeOnAdsExpanded(" + adType.getValue() + ")");
                nativeOnAdsExpanded(adType.getValue());
            }
        });
    }

    @Override
    public void onAdsCollapsed(final AdType adType) {
        AdsTools.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "nativeOnAdsCollapsed(" + adType.getValue() + ")");
                nativeOnAdsCollapsed(adType.getValue());
            }
        });
    }

    /**
     * Static natives bound in the game's library; a call made before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeOnAdsLoaded(int adType);

    private static native void nativeOnAdsFailed(int adType, String error);

    private static native void nativeOnAdsClicked(int adType);

    private static native void nativeOnAdsExpanded(int adType);

    private static native void nativeOnAdsCollapsed(int adType);
}

/*
 * Makes the shared interstitial object report its own events: the constructor sets it as its
 * listener, and each listener method posts a task that logs the call and passes the type's
 * integer, e.g. 2 for an interstitial, to the matching native. getInstance() replaces any object
 * in the shared field that is not an InterstitialAdsJni.
 */
package com.common.android.ads.jni;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;

/**
 * Interstitial ads for a cocos2dx game: the shared InterstitialAds instance, whose events go to the game through the
 * natives below, on the GL thread. The game calls the inherited members on getInstance().
 * Each native takes AdType.getValue(), and the
 * failure also its AdsErrorCode text; the same names are used by BannerAdsJni and RewardedAdsJni.
 */
public class InterstitialAdsJni extends InterstitialAds implements AdsListener {
    private static final String TAG = "InterstitialAdsJni";

    protected InterstitialAdsJni() {
        // The object listens to itself, so the five methods below receive every event it reports.
        super();
        setAdsListener(this);
    }

    public static InterstitialAdsJni getInstance() {
        // Checked by type rather than null, so a plain InterstitialAds made earlier is replaced;
        // the InterstitialAds.class lock keeps two threads from both replacing it.
        if (!(instance instanceof InterstitialAdsJni)) {
            synchronized (InterstitialAds.class) {
                if (!(instance instanceof InterstitialAdsJni)) {
                    instance = new InterstitialAdsJni();
                }
            }
        }
        return (InterstitialAdsJni) instance;
    }

    @Override
    public void onAdsLoaded(final AdType adType) {
        // Every event goes through AdsTools.runOnGLThread so the native runs where the game
        // engine's code runs; adType is captured for the later task.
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
        // On failure the native gets the code's text rather than its ordinal, e.g. "Error playing
        // a video." for VIDEO_PLAYBACK_ERROR.
        AdsTools.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "nativeOnAdsFailed(" + adType.getValue() + ", " + errorCode + ")");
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
     * Static natives with the same names and signatures as in the other *AdsJni classes, each
     * class with its own binding.
     */
    private static native void nativeOnAdsLoaded(int adType);

    private static native void nativeOnAdsFailed(int adType, String error);

    private static native void nativeOnAdsClicked(int adType);

    private static native void nativeOnAdsExpanded(int adType);

    private static native void nativeOnAdsCollapsed(int adType);
}

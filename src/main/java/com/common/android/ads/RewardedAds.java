/*
 * Wraps the BaseInterstitial that init takes from MkMultipleRewards in a singleton, and passes
 * rewarded ad calls to it. The constructors are protected, so outside code gets the object through
 * getInstance. Most calls are passed on whenever mRewarded is non-null. preload and
 * recoveryRequests also need setInited(true) first. The static onDestroy calls the rewarded
 * object's onDestroy and clears the singleton, so the next getInstance builds a new one.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.MkMultipleRewards;

public class RewardedAds {

    /**
     * volatile lets the double-checked locking in getInstance() publish a fully built instance to
     * other threads.
     */
    protected static volatile RewardedAds _instance;
    protected Context context;

    /**
     * Only setInited changes this here. Until it is true, preload and recoveryRequests do nothing.
     */
    private boolean bInited = false;
    private BaseInterstitial mRewarded;

    @Deprecated
    protected RewardedAds(Context context) {
        // An Activity is replaced by its application context before it is stored.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        init();
    }

    protected RewardedAds() {
        init();
    }

    public boolean isInited() {
        return bInited;
    }

    public void setInited(boolean bInited) {
        this.bInited = bInited;
    }

    /**
     * Has no locking. The context is used only when this call creates the instance.
     */
    @Deprecated
    public static RewardedAds getInstance(Context context) {
        if (null == _instance) {
            _instance = new RewardedAds(context);
        }
        return _instance;
    }

    public static RewardedAds getInstance() {
        if (null == _instance) {
            synchronized (RewardedAds.class) {
                if (null == _instance)
                    _instance = new RewardedAds();
            }
        }
        return _instance;
    }

    /**
     * This method is public, so calling it again replaces mRewarded with whatever
     * MkMultipleRewards.getInstance returns at that time.
     */
    public void init() {
        mRewarded = MkMultipleRewards.getInstance();
    }

    public void setAdsListener(AdsListener listener) {
        if (mRewarded != null) {
            mRewarded.setAdsListener(listener);
        }
    }

    public void recoveryRequests() {
        if (mRewarded != null && isInited()) {
            mRewarded.recoveryRequests();
        }
    }

    public void interruptRequests() {
        if (mRewarded != null) {
            mRewarded.interruptRequests();
        }
    }

    public void preload() {
        if (mRewarded != null && isInited()) {
            mRewarded.preload();
        }
    }

    /**
     * Returns false when there is no rewarded object.
     */
    public boolean isPreloaded() {
        if (mRewarded != null) {
            return mRewarded.isPreloaded();
        }
        return false;
    }

    /**
     * Passes the flag to setLoad on the rewarded object.
     */
    @Deprecated
    protected void setPreloadState(boolean preloaded) {
        if (mRewarded != null) {
            mRewarded.setLoad(preloaded);
        }
    }

    /**
     * Returns the result of the rewarded object's show, or false when there is none.
     */
    public boolean show() {
        if (mRewarded != null) {
            return mRewarded.show();
        }
        return false;
    }

    @Deprecated
    protected void setAutoShow(boolean autoShow) {
        if (mRewarded != null) {
            mRewarded.setAutoShow(autoShow);
        }
    }

    @Deprecated
    protected boolean isAutoShow() {
        if (mRewarded != null) {
            return mRewarded.isAutoShow();
        }
        return false;
    }

    public void setDebugMode(boolean debugMode) {
        if (mRewarded != null) {
            mRewarded.setDebug(debugMode);
        }

    }

    /**
     * Nothing needs unregistering here, because this class never registers for lifecycle
     * callbacks.
     */
    public static void onDestroy() {
        if (_instance != null) {
            if (_instance.mRewarded != null) {
                _instance.mRewarded.onDestroy();
            }
            _instance = null;
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener mAdsAnalyticsListener) {
        if (mRewarded != null) {
            mRewarded.setAdsAnalyticsListener(mAdsAnalyticsListener);
        }
    }
}

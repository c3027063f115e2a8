/*
 * Keeps one shared banner object that forwards each call to the banner unit chosen in init(),
 * skipping the call when no unit is set. The constructor registers the object for the
 * application's activity lifecycle callbacks, and each callback goes straight to the unit.
 * preload() and recoveryRequests() run only after setInited(true). setVisible() does its view work
 * on the UI thread and records in bHidden whether it was the one that hid the strip. onDestroy()
 * tears everything down and clears the shared field, so the next getInstance() builds and
 * registers a fresh object.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.multiple.MkMultipleBanners;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.MkSDK;

/**
 * Banner ads: the facade over MkMultipleBanners. It follows the registered activities
 * (AdsTools.registerContextForBanner) so that the strip moves to the current one.
 */
public class BannerAds implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BannerAds";

    /**
     * setLayout(int) codes: 0 = bottom of the screen (the default), 1 = top.
     * setPosition(x, y) and setPositionVertical(y) take pixels from the top left of the activity's content view.
     */
    public static final int LAYOUT_BOTTOM = 0;
    public static final int LAYOUT_TOP = 1;

    /**
     * Protected so BannerAdsJni can replace it; both getInstance() methods create it under the
     * BannerAds.class lock.
     */
    protected static BannerAds instance;

    private boolean bInited = false;
    /**
     * True only after setVisible(false) hid a strip that was attached; show() and remove() clear
     * it, so a later setVisible(true) does not bring back a strip the caller removed or showed
     * again.
     */
    private boolean bHidden = false;
    protected BaseBanner mBanner;

    /**
     * init() runs first so the unit exists before any lifecycle callback can arrive; with no
     * application in MkSDK nothing is registered and the unit gets no activity events.
     */
    protected BannerAds() {
        init();

        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public static BannerAds getInstance() {
        // The unlocked check skips the lock once the instance exists; the locked check stops two
        // threads from both constructing it.
        if (null == instance) {
            synchronized (BannerAds.class) {
                if (null == instance) {
                    instance = new BannerAds();
                }
            }
        }
        return instance;
    }

    /**
     * Overridable hook that picks the unit every forwarding method uses.
     */
    protected void init() {
        mBanner = MkMultipleBanners.getInstance();
    }

    public boolean isInited() {
        return bInited;
    }

    /**
     * The only switch for the isInited() gate of preload() and recoveryRequests(); nothing in this
     * class sets it.
     */
    public void setInited(boolean bInited) {
        this.bInited = bInited;
    }

    public void setDebugMode(boolean debugMode) {
        if (mBanner != null) {
            mBanner.setDebug(debugMode);
        }
    }

    public void setAdsListener(AdsListener listener) {
        if (mBanner != null) {
            mBanner.setAdsListener(listener);
        }
    }

    public void preload() {
        if (mBanner != null && isInited()) {
            mBanner.preload();
        }
    }

    public void show() {
        if (mBanner != null) {
            bHidden = false;
            mBanner.show();
        }
    }

    public void remove() {
        if (mBanner != null) {
            bHidden = false;
            mBanner.remove();
        }
    }

    /**
     * Shows or hides the strip that is on the screen; a strip hidden here comes back on setVisible(true).
     */
    public void setVisible(final boolean visible) {
        if (mBanner == null) {
            return;
        }
        // Posted to the UI thread, so the view work happens after this method returns and reads
        // mBanner and bHidden at that time.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adView = mBanner.getAdView();
                if (adView == null) {
                    return;
                }
                if (!visible) {
                    // A strip with no parent is not on screen, so it is left alone and bHidden
                    // stays false.
                    if (adView.getParent() != null) {
                        adView.setVisibility(View.GONE);
                        bHidden = true;
                    }
                } else if (bHidden) {
                    bHidden = false;
                    if (adView.getParent() != null) {
                        adView.setVisibility(View.VISIBLE);
                    } else if (!(adView instanceof AdViewParent) || !((AdViewParent) adView).isRemoved()) {
                        // detached by an activity change while hidden: put it back
                        mBanner.show();
                    }
                }
            }
        });
    }

    public void setLayout(int layout) {
        if (layout == LAYOUT_TOP) {
            setLayoutParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (layout == LAYOUT_BOTTOM) {
            setLayoutParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // Any other code is logged and the current layout is kept.
            TLog.w(TAG, "setLayout: unknown layout " + layout);
        }
    }

    public void setPosition(int x, int y) {
        setLayoutParams(Gravity.TOP | Gravity.LEFT, x, y);
    }

    public void setPositionVertical(int y) {
        setLayoutParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
    }

    /**
     * Keeps the current height and always uses full width, changing only gravity and margins; e.g.
     * setPosition(20, 100) gives TOP|LEFT with leftMargin 20 and topMargin 100, and WRAP_CONTENT
     * height when the unit has no params yet.
     */
    private void setLayoutParams(int gravity, int left, int top) {
        if (mBanner == null) {
            return;
        }
        FrameLayout.LayoutParams current = mBanner.getAdViewLayoutParams();
        int height = current != null ? current.height : FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity);
        params.leftMargin = left;
        params.topMargin = top;
        mBanner.setLayout(params);
    }

    public int getAdViewWidth() {
        return mBanner != null ? mBanner.getAdViewWidth() : 0;
    }

    public int getAdViewHeight() {
        return mBanner != null ? mBanner.getAdViewHeight() : 0;
    }

    public void setRefreshInterval(int seconds) {
        if (mBanner != null) {
            // The unit takes milliseconds: 30 seconds becomes 30000.
            mBanner.setRefreshInterval(seconds * 1000);
        }
    }

    public void recoveryRequests() {
        if (mBanner != null && isInited()) {
            mBanner.recoveryRequests();
        }
    }

    /**
     * Unlike recoveryRequests(), not gated by isInited(), so requests can be stopped before
     * setInited(true).
     */
    public void interruptRequests() {
        if (mBanner != null) {
            mBanner.interruptRequests();
        }
    }

    public static void onDestroy() {
        if (null != instance) {
            // Unregistering first stops lifecycle events from reaching the unit while it is
            // removed and destroyed; clearing instance last lets getInstance() start over.
            if (MkSDK.getInstance().getApplication() != null) {
                MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
            }

            instance.remove();
            if (instance.mBanner != null) {
                instance.mBanner.destory();
            }
            instance = null;
        }
    }

    /**
     * Each lifecycle callback is passed unchanged to the unit, so the unit sees activities in the
     * order the system reports them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mBanner.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mBanner.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mBanner.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mBanner.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mBanner.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mBanner.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mBanner.onActivityDestroyed(activity);
    }
}

/*
 * Wraps the BaseRect that init takes from MkMultipleRects in an app-wide singleton, and also
 * passes every activity lifecycle callback on to it. Both constructors register the instance for
 * lifecycle callbacks with the Application held by MkSDK, but only when one exists. Most public
 * calls are passed on whenever mRect is non-null. preload and recoveryRequests also need
 * setInited(true) first. The static onDestroy undoes the registration, tears down the rect and
 * clears the singleton, so the next getInstance builds a new one.
 */
package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.platform.multiple.MkMultipleRects;
import com.common.android.utils.MkSDK;

import java.util.List;

public class RectAds implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by either getInstance and cleared only by onDestroy.
     */
    protected static RectAds instance;

    protected Context context;

    /**
     * Only setInited changes this here. Until it is true, preload and recoveryRequests do nothing.
     */
    private boolean bInited = false;
    protected BaseRect mRect;

    public boolean isInited() {
        return bInited;
    }

    public void setInited(boolean bInited) {
        this.bInited = bInited;
    }

    @Deprecated
    public RectAds(Context context) {
        // An Activity is replaced by its application context, so the long-lived singleton does not
        // keep a reference to an Activity.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        init();

        // When MkSDK has no Application yet, registration is skipped. This instance then never
        // receives lifecycle callbacks, and it is not registered later.
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public RectAds() {
        init();

        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Has no locking. The context is used only when this call creates the instance and is ignored
     * after that.
     */
    @Deprecated
    public static RectAds getInstance(Context context) {
        if (null == instance) {
            instance = new RectAds(context);
        }
        return instance;
    }

    public static RectAds getInstance() {
        if (null == instance) {
            synchronized (RectAds.class) {
                if (null == instance) {
                    instance = new RectAds();
                }
            }
        }
        return instance;
    }

    /**
     * Both constructors call this before they register, so mRect is already assigned when
     * lifecycle callbacks can arrive.
     */
    protected void init() {
        mRect = MkMultipleRects.getInstance();
    }

    public void setAdsListener(AdsListener listener) {
        if (mRect != null) {
            mRect.setAdsListener(listener);
        }
    }

    public void recoveryRequests() {
        if (mRect != null && isInited()) {
            mRect.recoveryRequests();
        }
    }

    public void interruptRequests() {
        if (mRect != null) {
            mRect.interruptRequests();
        }
    }

    public void preload() {
        if (mRect != null && isInited()) {
            mRect.preload();
        }
    }

    public void setDebugMode(boolean debugMode) {
        if (mRect != null) {
            mRect.setDebug(debugMode);
        }
    }

    public void remove() {
        if (mRect != null) {
            mRect.remove();
        }
    }

    /**
     * Unregisters first, so no lifecycle callback reaches the rect during teardown. Then remove
     * runs before destory, and the singleton is cleared last.
     */
    public static void onDestroy() {
        if (null != instance) {
            if (MkSDK.getInstance().getApplication() != null) {
                MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
            }

            instance.remove();
            instance.context = null;
            if (instance.mRect != null) {
                instance.mRect.destory();
            }
            instance = null;
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener mAdsAnalyticsListener) {
        if (mRect != null) {
            mRect.setAdsAnalyticsListener(mAdsAnalyticsListener);
        }
    }

    /**
     * Returns null when there is no rect.
     */
    @Deprecated
    public View getNextView() {
        if (mRect != null) {
            return mRect.getAdView();
        }
        return null;
    }

    @Deprecated
    public List<View> getAdViews(final int size) {
        if (mRect != null) {
            return mRect.getAdViews(size);
        }
        return null;
    }

    /**
     * showCount, spacing and parent are passed to the rect unchanged.
     */
    public void showAdIn(int showCount, int spacing, ViewGroup parent) {
        if (mRect != null) {
            mRect.showAdIn(showCount, spacing, parent);
        }
    }

    public void handleRecycle(final RecyclerView.ViewHolder viewHolder) {
        if (mRect != null) {
            mRect.handleRecycle(viewHolder);
        }
    }

    /**
     * 是否已经加载
     *
     * @return
     */
    public boolean isLoad() {
        // Returns false when there is no rect.
        if (mRect != null) {
            return mRect.isLoad();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Unlike the public methods, these callbacks use mRect without a null check. They rely on
        // init having run before registration.
        mRect.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mRect.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        mRect.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        mRect.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mRect.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mRect.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mRect.onActivityDestroyed(activity);
    }
}

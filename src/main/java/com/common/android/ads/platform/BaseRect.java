/*
 * Abstract base for a rectangle ad. Subclasses provide a single view, count-sized lists of views,
 * RecyclerView holder handling, and placement of ads inside a parent with spacing. It keeps the
 * same kind of shared state as the banner base, and a one-shot reload Timer that posts message
 * 60001 to mReloadHandler. It never moves its view between activities. Lifecycle events only pass
 * resume and pause to an optional RectViewLifecycleCallback, and only for activities that AdsTools
 * reports as registered for rects.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.BannerAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RectAdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public  abstract  class BaseRect {
    public static final String PHONE_RECT_KEY = "Phone Rect";
    public static final String TABLET_RECT_KEY = "Pad Rect";

    /**
     * The deprecated constructor stores the context exactly as given, with no switch to the
     * application context, so an Activity passed in stays referenced. The no-arg constructor
     * leaves this null.
     */
    protected Context context;
    protected boolean isLoad;
    protected String adId;
    protected boolean isDebug;
    protected boolean isAutoShow;
    protected AdsAnalyticsListener adsAnalyticsListener;
    protected AdsListener adsListener;
    protected BannerAdsListener bannerAdsListener;
    protected NativeAdsListener nativeAdsListener;
    protected RectAdsListener rectAdsListener;

    protected FrameLayout.LayoutParams adViewLayoutParams;

    protected RectViewLifecycleCallback mRectViewLifecycleCallback;


    protected boolean bNeedShow = false;

    protected boolean bVisible;

    private static final String TAG = "BaseRect";

    protected int loadingCounter = 0;

    //计时器
    protected Handler mReloadHandler = null;
    /**
     * 60 * 1000 = 60000 ms. The reload interval is 5 * 1000 = 5000 ms, the same as the banner's.
     */
    protected int mRefreshInterval = 60 * 1000;
    protected int mReloadInterval = 5 * 1000;

    /**
     * Holds at most one pending reload task. resetReloadTimer replaces it, and cancelReloadTimer
     * clears it.
     */
    protected Timer mTimer = null;


    private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<>() ;

    public abstract void preload();
    public abstract void remove();
    public abstract void interruptRequests();
    public abstract void recoveryRequests();
    public abstract void setLayout(FrameLayout.LayoutParams layoutParams);
    public abstract void destory();
    public abstract View getAdView();
    /**
     * count is the number of ad views the caller asks for.
     */
    public abstract List<View> getAdViews(int count);
    public abstract void handleRecycle(RecyclerView.ViewHolder holder);
    /**
     * showCount and spacing are passed straight to the subclass, which places the ads in parent.
     */
    public abstract void showAdIn(int showCount, int spacing, ViewGroup parent);

    protected abstract void initBanner();

    protected void adsActionAnalystics(String category, String action, String label) {
    }


    @Deprecated
    public BaseRect(Context context) {
        this.context = context;
        isDebug = false;
    }
    public BaseRect() {
        isDebug = false;
    }


    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isAutoShow() {
        return isAutoShow;
    }

    public void setAutoShow(boolean isAutoShow) {
        this.isAutoShow = isAutoShow;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void setRectViewLifecycleCallback(RectViewLifecycleCallback mRectViewLifecycleCallback) {
        this.mRectViewLifecycleCallback = mRectViewLifecycleCallback;
    }


    /**
     * 定时器
     */
    public void cancelReloadTimer() {
        // Cancels the Timer and drops any pending task. The null check makes a second call
        // harmless.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            this.mTimer=null;
        }
    }

    /**
     * Synchronized so that concurrent calls cannot leave an orphaned Timer running. The task fires
     * once after delay ms.
     */
    synchronized protected void resetReloadTimer(int delay) {
        cancelReloadTimer();
        mTimer = new Timer();

        TLog.d(TAG, "Create a new timer for Rect Ad reloading......<--->");

        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                //发送Handler消息
                if(null != mReloadHandler){
                    // This file uses a fixed code, while the banner uses
                    // Constants.MSG_RELOAD_BANNER and the interstitial takes the code as a
                    // parameter. Without a handler the tick is dropped.
                    mReloadHandler.sendEmptyMessage(60001);
                }
                TLog.d(TAG, "Send a msg for Rect Ad reloading......<--->");
            }
        }, delay );
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only logs. There is no registration check and the view is not re-parented.
        TLog.d(TAG, this + " ==>onActivityCreated->" + activity);
    }

    public void onActivityStarted(Activity activity) {

    }


    public void onActivityResumed(Activity activity) {
        // Resume and pause are ignored for activities that are not registered for rects.
        if(!AdsTools.isContextRegisteredForRect(activity)) return;

        TLog.d(TAG, this + " ==>onActivityResumed->" + activity);
        if(mRectViewLifecycleCallback != null) mRectViewLifecycleCallback.onRectViewResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        if(!AdsTools.isContextRegisteredForRect(activity)) return;

        TLog.d(TAG, this + " ==>onActivityPaused->" + activity);
        // Pausing leaves the view in place and only notifies the callback.
        if(mRectViewLifecycleCallback !=null) mRectViewLifecycleCallback.onRectViewPause(activity);
    }

    public void onActivityStopped(Activity activity) {

    }


    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }


    public interface RectViewLifecycleCallback {
        void onRectViewResume(Activity activity);
        void onRectViewPause(Activity activity);
        void onRectViewDestory(Activity activity);
    }


}

/*
 * Abstract base for a banner ad held in one view that follows the app from one activity to the
 * next. Subclasses supply the view and the load, show and remove logic. This class keeps the
 * shared state: ad id, flags, listeners, and refresh and reload intervals. When a registered
 * activity is created or resumed, it moves that view into the activity's content container.
 * Reloads come from resetReloadTimer, whose one-shot task posts Constants.MSG_RELOAD_BANNER to
 * mReloadHandler, so nothing reloads until a subclass sets that handler.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public  abstract  class BaseBanner{
    public static final String PHONE_BANNER_KEY = "Phone Banner";
    public static final String TABLET_BANNER_KEY = "Pad Banner";

    public static final String PHONE_RECT_KEY= "";
    public static final String TABLET_RECT_KEY = "";

    public static final String PHONE_NATIVE_KEY= "";
    public static final String TABLET_NATIVE_KEY= "";

    /**
     * The deprecated constructor stores the application context when it is given an Activity. The
     * no-arg constructor leaves this null, and isAppOwnerActivity then always returns false.
     */
    protected Context context;
    protected boolean isLoad;
    protected String adId;
    protected boolean isDebug;
    protected boolean isAutoShow;
    protected AdsAnalyticsListener adsAnalyticsListener;
    protected AdsListener adsListener;

    protected VisibilityChangedListener adsViewVisibilityChangedListener;

    protected FrameLayout.LayoutParams adViewLayoutParams;

    protected RelativeLayout adViewPanel;

    protected BannerViewLifecycleCallback mBannerViewLifecycleCallback;

    protected boolean bNeedShow = false;
    protected boolean isActive;

    protected boolean bVisible;

    private static final String TAG = "BaseBanner";

    protected int loadingCounter = 0;

    //计时器
    protected Handler mReloadHandler = null;
    /**
     * 60 * 1000 = 60000 ms, set by setRefreshInterval. The reload interval is 5 * 1000 = 5000 ms.
     */
    protected int mRefreshInterval = 60 * 1000;
    protected int mReloadInterval = 5 * 1000;

    /**
     * Holds at most one pending reload task, because resetReloadTimer cancels the old Timer before
     * it creates a new one.
     */
    protected Timer mTimer = null;

    /**
     * The android.R.id.content view of the activity most recently passed to reset.
     */
    protected ViewGroup adViewContainer;

    private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<>() ;

    protected abstract void initBanner();

    public abstract View getAdView();
    public abstract void preload();
    public abstract void remove();
    public abstract void show();
    public abstract void interruptRequests();
    public abstract void recoveryRequests();
    public abstract void setLayout(FrameLayout.LayoutParams layoutParams);
    public abstract void destory();

    public void setVisible(boolean visible) {
    }

    @Deprecated
    public BaseBanner(Context context) {
        // Keeps the application context instead of the activity, so the banner does not hold a
        // reference to an activity that may be destroyed.
        if(context instanceof Activity){
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        isDebug = false;
    }
    public BaseBanner() {
        isDebug = false;
    }

    protected void adsActionAnalystics(String category, String action, String label) {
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

    public FrameLayout.LayoutParams getAdViewLayoutParams() {
        return adViewLayoutParams;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public VisibilityChangedListener getAdsViewVisibilityChangedListener() {
        return adsViewVisibilityChangedListener;
    }

    public void setAdsViewVisibilityChangedListener(VisibilityChangedListener adsViewVisibilityChangedListener) {
        this.adsViewVisibilityChangedListener = adsViewVisibilityChangedListener;
    }

    public void setBannerViewLifecycleCallback(BannerViewLifecycleCallback mBannerViewLifecycleCallback) {
        this.mBannerViewLifecycleCallback = mBannerViewLifecycleCallback;
    }

    public boolean isbVisible() {
        return bVisible;
    }

    /**
     * 获取广告控件真实的宽度
     */
    public int getAdViewWidth(){
        // Returns 0 when there is no view yet. A view that has not been measured also reports 0.
        int result = getAdView() != null ? getAdView().getMeasuredWidth() : 0;
        TLog.d(TAG, "Banner width = " + result);
        return result;
    }

    /**
     * 获取广告控件真实的高度
     */
    public int getAdViewHeight(){
        int result = getAdView() != null ? getAdView().getMeasuredHeight() : 0;
        TLog.d(TAG, "Banner height = " + result);
        return result;
    }

    public boolean isAppOwnerActivity(Activity activity) {
        // Returns false for a null activity or a null stored context.
        if(activity == null || context == null) return false;

        String activityPkg = activity.getClass().getName();
        String appPkg = context.getPackageName();
        // With no list, the activity's class name must contain the app package (for example
        // a.b.MainActivity contains a.b), or the activity must be the stored context itself. With
        // a list, the class name must contain at least one entry.
        List<String> activitiesList = AdsTools.getActivitiesPkg();
        boolean isOwnerActivity = false;
        if(activitiesList == null || activitiesList.isEmpty()) {
            if(null != activityPkg && null != appPkg) {
                isOwnerActivity = activityPkg.contains(appPkg);
            }
            if(!isOwnerActivity && context == activity) isOwnerActivity = true;
        }else {
            for (String pkg : activitiesList) {
                // This is a substring match, not a prefix check. The first match ends the loop.
                if (activityPkg.contains(pkg)) {
                    isOwnerActivity = true;
                    break;
                }
            }
        }
        return isOwnerActivity;
    }

    /**
     * 将BannerView从原容器移除，并加入当前Activity的内容容器
     */
    protected void reset(Activity activity){
        // First detaches the view from whatever parent holds it.
        View adView = getAdView();
        if (adView != null && adView.getParent() != null) {
            TLog.d(TAG, "adview.getParent() ->" + adView.getParent() + "\n[Remove view]" + " -> adview =" + adView);
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // Returns null if the activity has no content view yet, and in that case nothing is
        // re-added.
        adViewContainer = activity.findViewById(android.R.id.content);

        // The view is re-added only if it is an AdViewParent that is not marked removed and is
        // VISIBLE. A hidden or removed banner stays detached, so it does not appear in the new
        // activity.
        if (adView != null && adViewContainer != null
                && adViewContainer.indexOfChild(adView) < 0
                && adView instanceof AdViewParent && !((AdViewParent)adView).isRemoved()
                && adView.getVisibility() == View.VISIBLE) {
            TLog.d(TAG, "adViewContainer ->" + adViewContainer + "\n[Add view]" + " <-> adview =" + adView);
            adViewContainer.addView(adView);
        }
    }

    /**
     * 定时器
     */
    public void cancelReloadTimer() {
        // purge drops cancelled tasks, and cancel stops the Timer thread and discards any task
        // still scheduled. Setting the field to null makes later calls skip this block. A task
        // that is already running may still finish.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            this.mTimer=null;
        }
    }

    /**
     * Synchronized so that two concurrent calls cannot each create a Timer and leave one of them
     * uncancelled. The task fires once after delay ms, so the next reload needs another call.
     */
    synchronized protected void resetReloadTimer(int delay) {
        cancelReloadTimer();
        mTimer = new Timer();

        TLog.d(TAG, "Create a new timer for banner reloading......<--->");

        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                //发送Handler消息
                if(null != mReloadHandler){
                    mReloadHandler.sendEmptyMessage(Constants.MSG_RELOAD_BANNER);
                }
                TLog.d(TAG, "Send a msg for banner reloading......<--->");
            }
        }, delay );
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities that AdsTools does not report as registered for banners are ignored, so the
        // banner moves only into activities that asked for it.
        if(!AdsTools.isContextRegisteredForBanner(activity)) return;

        TLog.d(TAG, this + " ==>onActivityCreated->" + activity);
        reset(activity);
    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {
        if(!AdsTools.isContextRegisteredForBanner(activity)) return;

        TLog.d(TAG, this + " ==>onActivityResumed->" + activity);
        // The view is re-parented before the callback runs, so the callback sees the view already
        // inside the resumed activity.
        reset(activity);
        if(mBannerViewLifecycleCallback != null) mBannerViewLifecycleCallback.onBannerViewResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        if(!AdsTools.isContextRegisteredForBanner(activity)) return;

        TLog.d(TAG, this + " ==>onActivityPaused->" + activity);
        // Pausing does not detach the view. It only notifies the callback.
        if(mBannerViewLifecycleCallback !=null) mBannerViewLifecycleCallback.onBannerViewPause(activity);
    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    /**
     * 设置Banner广告的展示间隔
     */
    public void setRefreshInterval(int refreshInterval) {
        // The value is in milliseconds and is stored without any bounds check.
        this.mRefreshInterval = refreshInterval;
    }

    public interface VisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    public interface BannerViewLifecycleCallback {
        void onBannerViewResume(Activity activity);
        void onBannerViewPause(Activity activity);
        void onBannerViewDestory(Activity activity);
    }

}

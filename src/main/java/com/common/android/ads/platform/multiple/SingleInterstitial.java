/*
 * Wraps one interstitial ad unit served by one of several ad SDKs, chosen by the integer vendor
 * code set before loading. preload() checks that the unit is active, then hands a vendor-specific
 * load to the UI thread. Each load first asks newRequestWillCanceled() whether to skip, using the
 * shared flags bLoaded, bShowing and mLoadingCount. SDK callbacks all funnel into the dealWith*
 * methods, which update those flags, notify the two listeners and report analytics events. show()
 * dispatches to a vendor show that, for most vendors, arms a six-second timeout plus a lock mask,
 * cleared when the ad opens or closes. A main-looper Handler driven by Timer messages retries
 * loads, and destory() releases everything, after which preload() and most show paths do nothing.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.unity.UnityAdapterDelegate;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.Constants;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleInterstitial implements AppEventListener, AdmobNativeAdsListener {
    private static final String TAG = "SingleInterstitial";
    private AdsListener mAdsListener;
    /**
     * Internal listener told of open, open-failure, close and load-failure events; mAdsListener
     * receives the public-facing callbacks.
     */
    private MkInnerInterstitialListener mkInnerInterstitialListener;
    private InterstitialAd admobInterstitialAd;

    private PublisherInterstitialAd dfpInterstitialAd;

    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    private MoPubInterstitial moPubInterstitial;
    private UnifiedNativeAd admobNativeAd;
    private UnifiedNativeAdView admobNativeAdView;

    private boolean bLoaded = false;
    protected Handler mReloadHandler = null;
    protected int mReloadInterval = 10 * 1000; //ms

    protected Timer mTimer = null;


    /**
     * Number of requests in flight. It is raised just before each vendor load call and lowered on
     * a load callback, a handler reload or pickFromQueue(); while it is above zero,
     * newRequestWillCanceled() skips new requests.
     */
    protected int mLoadingCount = 0;
    private String mAdID = null;
    private int mAdVendor = -1;
    private Context mContext;

    private boolean bShowing = false;
    private int index = -1;//标记在本地广告仓库中的位置
    /**
     * Passed in through setInterstitialContainer(); its size becomes the priority that
     * cache2Queue() uses.
     */
    private List<SingleInterstitial> mInterstitialContainer = new ArrayList<>();
    /**
     * Created once by getGoogleAdsListener() and shared by the Admob and DFP interstitial objects.
     */
    private AdListener googleAdsListener;
    private InterstitialAdListener fanAdListener;

    private MopubAdsListener mopubAdsListener = new MopubAdsListener();

    /**
     * Measured in seconds and compared against mValidCounter: 60 * 30 = 1800 s, so an ad loaded at
     * t=1000 s is still valid at t=2799 s and expired from t=2800 s.
     */
    private static final long AD_VALID_INTERVAL = 60l * 30l; //回调成功后的存活状态
    /**
     * Epoch seconds of the last successful load, or -1 when there is no usable loaded ad.
     */
    private long mValidCounter = -1;

    private Timer mShowVideoTimeoutTimer;
    /**
     * How long a show call may wait for an opened or closed callback before
     * createShowVideoTimeoutTimer() reports an open failure.
     */
    private int mAdsShowTimeout = 6 * 1000; //ms

    private boolean bActive = true;//前后台标记

    public SingleInterstitial(Context context) {
        // Only the application context is kept, and destory() sets it to null to mark the instance
        // as released.
        this.mContext = context.getApplicationContext();
        initReloadHandler();
    }

    public void pause() {
        this.bActive = false;
    }

    public void resume() {
        // The flag must be set before recoveryRequests(), because preload() returns false without
        // requesting while the unit is inactive.
        this.bActive = true;
        recoveryRequests();
    }

    public boolean isActive() {
        return this.bActive;
    }

    public void recoveryRequests() {
        // The handler is recreated here because interruptRequests() and destory() may have
        // released it, and reload timers only deliver messages while it exists.
        initReloadHandler();
        preload();
    }

    public void interruptRequests() {
        // Dropping the handler also discards reload timers: their TimerTask only sends a message
        // while mReloadHandler is non-null.
        releaseHandler();
    }

    public synchronized boolean pickFromQueue() {
        TLog.d(TAG, "Ad_"+(getIndex()+1)+" is picked from request queue,will try to send new request.Ad Unit id ="+getAdUnitId());
        // dealWithAdFailed() does not lower mLoadingCount, so a failed unit still counts as
        // loading. For example, after one failed request the count is 1; lowering it to 0 here
        // lets the new request pass the loading check.
        mLoadingCount--;
        return preload();
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener mkInnerInterstitialListener) {
        this.mkInnerInterstitialListener = mkInnerInterstitialListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.mAdsListener = adsListener;
    }

    public void setAdVendor(int adVendor) {
        this.mAdVendor = adVendor;
    }

    public void setAdUnitID(String adId) {
        this.mAdID = adId;
    }

    public String getAdUnitId() {
        return this.mAdID;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SingleInterstitial> getInterstitialContainer() {
        return this.mInterstitialContainer;
    }

    public void setInterstitialContainer(List<SingleInterstitial> container) {
        this.mInterstitialContainer = container;
    }

    public int getVendor() {
        return this.mAdVendor;
    }

    public synchronized boolean preload() {
        // After destory() the context is null; this reports success but does no work.
        if (mContext == null) {
            return true;
        }

        if (!isActive()) {
            TLog.d(TAG,"Ad_"+(getIndex()+1)+" paused,request will be canceled.(id = "+getAdUnitId()+")");
            return false;
        }

        // The method returns before the posted request runs, so true only means the dispatch was
        // queued; the vendor load may still be skipped by newRequestWillCanceled().
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1: no vendor assigned
                if(getVendor() != -1){
                    TLog.d(TAG, "Ad_"+(getIndex()+1)+" send an new request.(id = "+getAdUnitId()+")");
                }
                switch (getVendor()) {
                    case AdVendor.AD_VENDOR_ADMOB: {
                        admobInterstitialPreload();
                        break;
                    }

                    case AdVendor.AD_VENDOR_DFP:
                        dfpInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_FAN:
                        fanInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_MOPUB:
                        mopubInterstitialPreload();
                        break;

                    case AdVendor.AD_VENDOR_APPLOVIN: {
                        appLovinInterstitialPreload();
                        break;
                    }
                    case AdVendor.AD_VENDOR_UNITY:
                        initUnityAds();
                        break;
                    case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                        admobNativeInterstitialPreload(); //admob native preload
                        break;
                }//end switch
            }
        });
        return true;
    }

    public synchronized boolean show() {
        // Stays false for an unknown vendor code. Vendor show methods return true as soon as the
        // show is posted, before the SDK confirms it opened.
        boolean eShow = false;
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_ADMOB: {
                eShow = admobInterstitialShow();
                break;
            }

            case AdVendor.AD_VENDOR_DFP:
                eShow = dfpInterstitialShow();

                break;

            case AdVendor.AD_VENDOR_FAN:
                eShow = fanInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_MOPUB:
                eShow = mopubInterstitialShow();
                break;

            case AdVendor.AD_VENDOR_APPLOVIN: {
                eShow = applovinInterstitialShow();
                break;
            }
            case AdVendor.AD_VENDOR_UNITY:
                eShow = unityInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                eShow = admobNativeInterstitialShow();
                break;
        }
        return eShow;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    public void destory() {
        // The timeout timer is cancelled while mContext is still set, because
        // cancelShowVideoTimeoutTimer() posts closeMask only when a context exists.
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_ADMOB:
                admobInterstitialAd = null;
                break;

            case AdVendor.AD_VENDOR_DFP:
                dfpInterstitialAd = null;
                break;

            case AdVendor.AD_VENDOR_FAN:
                if (fanInterstitialAd != null) {
                    fanInterstitialAd.setAdListener(null);
                    fanInterstitialAd.destroy();
                    fanInterstitialAd = null;
                }
                break;

            case AdVendor.AD_VENDOR_MOPUB:
                if (moPubInterstitial != null) {
                    moPubInterstitial.setInterstitialAdListener(null);
                    moPubInterstitial.destroy();
                    moPubInterstitial = null;
                }
                break;

            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                    admobNativeAd = null;
                }
                AdmobNativeBridge.getInstance().removeNativeBean(getAdUnitId());
                break;
        }

        // With the listeners and context cleared, later SDK callbacks notify no one, and the show
        // paths that check mContext return false.
        this.mkInnerInterstitialListener = null;
        this.mAdsListener = null;
        this.googleAdsListener = null;
        mContext = null;
    }

    public synchronized boolean isLoaded() {
        // Unity readiness is polled from the SDK on every call and cached into bLoaded. Other
        // vendors rely on the flag set by dealWithAdLoaded() and cleared on close, timeout or FAN
        // expiry.
        if(getVendor() == AdVendor.AD_VENDOR_UNITY){
            this.bLoaded = UnityAds.isReady(getAdUnitId());
        }
        return this.bLoaded;
    }

    private synchronized void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            // Called from the timer's own task, from open and close callbacks and from destory(),
            // so it is synchronized and tolerates an already-cleared timer.
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }

        if(mContext != null){
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    private void createShowVideoTimeoutTimer() {
        // At most one timeout timer exists at a time; a second show while one is pending reuses
        // it, but the mask is still shown again below.
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cancelShowVideoTimeoutTimer();
                    // The task fires on the Timer thread when no opened or closed callback
                    // cancelled it within mAdsShowTimeout. The ad is treated as consumed, a fresh
                    // load is started and the internal listener is told the open failed.
                    bLoaded = false;
                    preload();
                    TLog.d(TAG, AdUnitEntry.getVendorKey(getVendor())+" Ad_"+(getIndex()+1)+" showing-time-out error occured,ad unit id = "+getAdUnitId());

                    if (mkInnerInterstitialListener != null) {
                        mkInnerInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
                    }
                }
            }, mAdsShowTimeout);
        }

        if(mContext != null){
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The mask goes over whichever activity is on top; if there is none, only the
                    // timer is armed.
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if(activity != null){
                        LockMask.getInstance().showMask(activity, -1000, 153);
                    }
                }
            });
        }
    }

    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    protected synchronized void resetReloadTimer(int delay, final int msg) {
        // Any pending timer is replaced, so only the most recent delay and message survive.
        cancelReloadTimer();
        if(AdsManager.getInstance().isAdsInterrupted()){
           TLog.d(TAG,"Ad_"+(getIndex()+1)+" timer was interrupted,(id = "+getAdUnitId()+")");
           return;
        }

        if(msg == Constants.MSG_RELOAD_INTERSTITIAL){
            // delay is in milliseconds; for example, 10000 logs as "10s".
            TLog.d(TAG,"Ad_"+(getIndex()+1)+" will try to load after "+(delay/1000)+"s,(id = "+getAdUnitId()+")");
        }else{
            TLog.d(TAG,"Ad_"+(getIndex()+1)+" is waitting for being resumed,check in"+(delay/1000)+"s,(id = "+getAdUnitId()+")");
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The message goes to a main-looper handler, so the reload runs on the UI thread
                // even though the timer fires on its own thread.
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, delay);
    }


    private void releaseHandler() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    private void initReloadHandler() {
        if (mReloadHandler == null) {
            // Bound to the main looper so preload() and the timer rescheduling run on the UI
            // thread.
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // MSG_RELOAD_INTERSTITIAL: reload once; MSG_CHECK_TO_RESUME: wait until resumed
                    if (msg.what == Constants.MSG_RELOAD_INTERSTITIAL) {
                        // The in-flight count is lowered before preload() so this retry is not
                        // rejected by the mLoadingCount check.
                        mLoadingCount--;
                        preload();
                    }else if(msg.what == Constants.MSG_CHECK_TO_RESUME){
                        if(isActive()){
                            mLoadingCount--;
                            preload();
                        }else{
                            // While paused, the check repeats every mReloadInterval (10000 ms)
                            // until resume() or a later check finds the unit active.
                            resetReloadTimer(mReloadInterval,Constants.MSG_CHECK_TO_RESUME);
                        }
                    }
                }
            };
        }
    }


    private boolean newRequestWillCanceled(){
        // Checks run in order: already loaded, request in flight, currently showing, ads globally
        // interrupted. The first match cancels the request and logs the reason.
        if(isLoaded()){
            TLog.d(TAG,"Canceled,since Ad_"+(getIndex()+1)+" is loaded,new request will be canceled.(id = "+getAdUnitId()+")");
            return true;
        }

        if(mLoadingCount > 0){
            TLog.d(TAG,"Canceled,since Ad_"+(getIndex()+1)+" is loading/re-loading,new request will be canceled.(id = "+getAdUnitId()+")");
            return true;
        }

        if(isShowing()){
            TLog.d(TAG,"Canceled,since Ad_"+(getIndex()+1)+" is showing,new request will be canceled.(id = "+getAdUnitId()+")");
            return true;
        }

        if(AdsManager.getInstance().isAdsInterrupted()){
            TLog.d(TAG,"Canceled,since Ad_"+(getIndex()+1)+" is interrupted,new request will be canceled.(id = "+getAdUnitId()+")");
            return true;
        }
        return false;
    }

    private void updateAdValidCounter(){
        mValidCounter = System.currentTimeMillis()/1000;
    }

    private void resetAdVaildCounter(){
        mValidCounter = -1;
    }

    private boolean isAdVaild(){
        // Whole seconds, matching the units of mValidCounter and AD_VALID_INTERVAL.
        long temp = System.currentTimeMillis()/1000;

        // A counter of -1 (reset or never loaded) always counts as invalid.
        if(mValidCounter > 0){
            if((temp - mValidCounter) < AD_VALID_INTERVAL)
                return true;
        }

        return false;
    }
    /***
     * @return false 未过期，true过期
     */
    public boolean isAdExpired(){
        // Expiry applies only to the FAN vendor and only after a load has been timestamped; every
        // other case reports not expired.
        if(getVendor() == AdVendor.AD_VENDOR_FAN){
            if(mValidCounter > 0){
                return !isAdVaild();
            }
        }

        return false;
    }

    //dfp interstitial
    private void initDfpInterstitial() {
        // A new DFP object is created on every preload. If there is no main activity,
        // dfpInterstitialAd keeps whatever it held before, possibly null, and the preload sends
        // nothing when it is null.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();

        if(activity != null){
            dfpInterstitialAd = new PublisherInterstitialAd(activity);
            dfpInterstitialAd.setAdListener(getGoogleAdsListener());
            dfpInterstitialAd.setAdUnitId(getAdUnitId());
        }
    }


    //admob interstitial
    private void initAdmobInterstitial() {
        // Unlike DFP and FAN, the Admob object is created once and reused for later loads.
        if (admobInterstitialAd == null) {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity != null) {
                admobInterstitialAd = new InterstitialAd(activity);
                admobInterstitialAd.setAdListener(getGoogleAdsListener());
                admobInterstitialAd.setAdUnitId(getAdUnitId());
            } else {
                TLog.e(TAG, "Admob Interstitial initiation needs an activity passed in!!!");
            }
        }
    }

    private void initMopubInterstitial(){
        // The previous MoPub object is detached and destroyed before each new load, so its
        // callbacks cannot reach this instance afterwards.
        if(moPubInterstitial != null){
            moPubInterstitial.setInterstitialAdListener(null);
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }

        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity != null){
            moPubInterstitial = new MoPubInterstitial(activity,getAdUnitId());
            moPubInterstitial.setInterstitialAdListener(mopubAdsListener);
        }
    }


    private void mopubInterstitialPreload(){
        if(newRequestWillCanceled()){
            return;
        }

        initMopubInterstitial();
        // The count is raised only when a load is actually issued; with no main activity, nothing
        // is requested.
        if(moPubInterstitial != null){
            mLoadingCount++;
            moPubInterstitial.load();
            AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
        }
    }

    private void initUnityAds(){
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if(activity != null){
            // The Unity path skips newRequestWillCanceled() and mLoadingCount entirely; readiness
            // arrives through the delegate's onUnityAdsReady(), and isLoaded() polls the SDK
            // directly.
            UnityDelegateUtil.initializeUnityAds(new UnityInterstitialDelegate(), activity, UnityDelegateUtil.getGameId());
        }
    }

    private void admobInterstitialPreload() {
        if(newRequestWillCanceled()){
            return;
        }

        initAdmobInterstitial();
        if (admobInterstitialAd != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            try {
                mLoadingCount++;
                admobInterstitialAd.loadAd(adRequest);
                AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
            } catch (Exception e) {
                // A thrown exception is reported only to mAdsListener as NETWORK_NO_FILL, without
                // the internal-listener notice and queueing that dealWithAdFailed() performs.
                if (mAdsListener != null) {
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    private void dfpInterstitialPreload(){
        if(newRequestWillCanceled()){
            return;
        }

        initDfpInterstitial();
        if (dfpInterstitialAd != null) {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // Registering this as AppEventListener routes the creative's app events to
            // onAppEvent(), where a "click" event opens the store page.
            builder.addCustomTargeting("openInStore", "_yes");
            dfpInterstitialAd.setAppEventListener(this);
            PublisherAdRequest adRequest = builder.build();
            try {
                mLoadingCount++;
                dfpInterstitialAd.loadAd(adRequest);
                AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
            } catch (Exception e) {
                if (mAdsListener != null) {
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    private void admobNativeInterstitialPreload(){
        if(newRequestWillCanceled()){
            return;
        }

        // The native loader uses the stored application context rather than an activity; the
        // activity is only needed later, when the ad is shown.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // A newly loaded native ad replaces the previous one, which is destroyed. The new
                // ad is published to AdmobNativeBridge keyed by unit id, so the display activity
                // can find it.
                if(admobNativeAd != null){
                    admobNativeAd.destroy();
                }

                admobNativeAd = unifiedNativeAd;
                AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean(getAdUnitId(),SingleInterstitial.this,admobNativeAd));
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // Only load, failure and click events are routed here. Open and close for native ads
        // arrive through onAdmobNativeAdsImpression() and onAdmobNatvieAdsClose() instead.
        AdLoader adLoader = builder.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                dealWithAdFailed(i+"");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                dealWithAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dealWithAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build();

        mLoadingCount++;
        adLoader.loadAd(new AdRequest.Builder().build());

        AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
    }

    private boolean dfpInterstitialShow() {
        if(mContext == null){
            return false;
        }

        // The timeout timer is armed on the UI thread just before show(), so a show that never
        // opens is reported after mAdsShowTimeout.
        if (dfpInterstitialAd != null && isLoaded()){
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show();
                }
            });
            return true;
        }
        return false;
    }

    private boolean admobInterstitialShow() {
        if(mContext == null){
            return false;
        }

        if (admobInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createShowVideoTimeoutTimer();
                            admobInterstitialAd.show();
                        }
                    }
            );
            return true;
        }
        return false;
    }

    private boolean mopubInterstitialShow(){
        if(mContext == null){
            return false;
        }

        // MoPub additionally requires the SDK's own isReady() on top of this instance's loaded
        // flag.
        if (moPubInterstitial != null && isLoaded() && moPubInterstitial.isReady()) {
            BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createShowVideoTimeoutTimer();
                            moPubInterstitial.show();
                        }
                    }
            );
            return true;
        }
        return false;
    }

    private void appLovinInterstitialPreload(){
    }

    private boolean applovinInterstitialShow(){
        return false;
    }

    private void initApplovinInterstitial(){
    }

    private boolean unityInterstitialShow(){
        // The Unity show uses the top activity and arms no timeout timer or lock mask; success is
        // judged only by UnityAds readiness.
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if(UnityAds.isReady(getAdUnitId()) && activity != null){
            BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityAds.show(activity,getAdUnitId());
                        }
                    }
            );
            return true;
        }
        return false;
    }

    private boolean admobNativeInterstitialShow(){
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        // The ad is shown by launching AdmobNativeInterstitialActivity with the unit id in the
        // "UNIT_ID" extra; no timeout timer is armed.
        if(activity != null && isLoaded()){
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                    intent.putExtra("UNIT_ID", getAdUnitId());
                    activity.startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    private AdListener getGoogleAdsListener() {
        // Created lazily and cached; destory() nulls it, so an instance reused afterwards gets a
        // fresh one.
        if (googleAdsListener == null) {
            googleAdsListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    dealWithAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    dealWithAdFailed(i + "");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the application is the only Google interstitial event counted as a
                    // click.
                    dealWithAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    dealWithAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    dealWithAdLoaded();
                }
            };
        }
        return googleAdsListener;
    }

    //fan interstitial
    private void initFanInterstitial() {
        // Each FAN load starts from a new object, with the old one's listener detached first so
        // stale callbacks are ignored.
        if (fanInterstitialAd != null) {
            fanInterstitialAd.setAdListener(null);
            fanInterstitialAd.destroy();
        }
        fanInterstitialAd = new com.facebook.ads.InterstitialAd(mContext, getAdUnitId());
        fanInterstitialAd.setAdListener(getFanAdListener());
    }

    private void fanInterstitialPreload() {
        if(newRequestWillCanceled()){
            return;
        }

        // Expiry is only logged here; an expired ad reaches this point because
        // fanInterstitialShow() clears bLoaded before calling preload().
        if(isAdExpired()){
            TLog.e(TAG,"New request works,since Ad_"+(getIndex()+1)+" has been expired.(id = "+getAdUnitId()+")");
        }

        initFanInterstitial();
        if (fanInterstitialAd != null) {
            try {
                mLoadingCount++;
                fanInterstitialAd.loadAd();
                AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
            } catch (Exception e) {
                if (mAdsListener != null) {
                    mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }


    private boolean fanInterstitialShow() {
        if(mContext == null){
            return false;
        }
        if (fanInterstitialAd != null  && isLoaded()) {
            if(!isAdExpired()){
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createShowVideoTimeoutTimer();
                        fanInterstitialAd.show();
                    }
                });
            }else{
                // Clearing bLoaded first is needed so the following preload() is not cancelled by
                // the "already loaded" check.
                bLoaded = false;
                preload();
                return false;
            }
            return true;
        }
        return false;
    }

    private InterstitialAdListener getFanAdListener() {
        if (fanAdListener == null) {
            fanAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    dealWithAdOpened();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    dealWithAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // FAN errors are passed on as the SDK's message text, while the Google
                    // listeners pass the numeric error code as a string.
                    dealWithAdFailed(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    dealWithAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    dealWithAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
        }
        return fanAdListener;
    }


    @Override
    public void onAppEvent(final String name, final String data) {
        TLog.d(TAG, "AppEvent name = " + name + ",data = " + data);
        if (!TextUtils.isEmpty(name)) {
            // Only an event named "click" acts: its data is passed to AdsTools.openAppStore() and
            // a click event is recorded. Other names are only logged.
            if (name.equals("click")) {
                AdsTools.openAppStore(mContext, data);
                AdsMsg.sendAdsEvent("ads_clicked",getAdUnitId());
            }
        }
    }

    private void dealWithAdFailed(String error){
        // A failure clears the validity timestamp but leaves bLoaded and mLoadingCount unchanged;
        // the unit is then handed to AdsManager's queue.
        resetAdVaildCounter();

        TLog.i(TAG, "JavaLog onInterstitialFailed error = " + error+",Ad_"+(getIndex()+1)+" priority = "+
                getIndex()+",(id = "+getAdUnitId()+")");

        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
        }

        if (mkInnerInterstitialListener != null) {
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(this, error);
        }

        cache2Queue();
    }

    private void cache2Queue(){
        // The priority is the size of the shared container, not this unit's index; for example,
        // three units give priority 3 to every failed one.
        int priority = mInterstitialContainer.size();
        AdsManager.getInstance().cacheToQueue(priority,this);
    }

    private void dealWithAdLoaded(){

        TLog.i(TAG, "JavaLog onInterstitialLoaded.Ad_"+(getIndex()+1)+" priority = "+getIndex()+",(id = "+getAdUnitId()+")");
        // The flag and timestamp are set before listeners are notified, so a listener that calls
        // show() sees the ad as loaded.
        bLoaded = true;
        updateAdValidCounter();
        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
        }

        AdsMsg.sendAdsEvent("ads_loaded",getAdUnitId());

        // A successful load makes any pending reload timer unnecessary.
        cancelReloadTimer();
        mLoadingCount--; //do it last
    }

    private void dealWithAdClicked(){
        TLog.i(TAG, "JavaLog onInterstitialClicked.Ad_"+(getIndex()+1)+" priority = "+getIndex()+",(id = "+getAdUnitId()+")");
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
        }

        AdsMsg.sendAdsEvent("ads_clicked",getAdUnitId());
    }

    private void dealWithAdOpened(){
        TLog.i(TAG, "JavaLog onInterstitialShown.Ad_"+(getIndex()+1)+" priority = "+getIndex()+",(id = "+getAdUnitId()+")");
        // Cancelling the timeout timer at the end stops it from firing
        // onInterstitialAdOpenedFailed and removes the lock mask.
        bShowing = true;
        if (mkInnerInterstitialListener != null) {
            mkInnerInterstitialListener.onInterstitialAdOpened(this);
        }

        if (mAdsListener != null) {
            mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
        }

        Bundle bundle = new Bundle();
        bundle.putString("is_new_creative","1");
        AdsMsg.sendAdsEventWithExtra("ads_showed",getAdUnitId(),bundle);
        cancelShowVideoTimeoutTimer();
    }

    private void dealWithAdClosed(){
        // State is reset immediately, but the listeners are called 300 ms later on the main
        // looper, so they already see the unit as neither loaded nor showing. No reload is started
        // here.
        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;
        TLog.i(TAG, "JavaLog onInterstitialDismissed.Ad_"+(getIndex()+1)+" priority = "+getIndex()+",(id = "+getAdUnitId()+")");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mkInnerInterstitialListener != null) {
                    mkInnerInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                }

                if (mAdsListener != null) {
                    mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                }
            }
        }, 300l);

        cancelShowVideoTimeoutTimer();
    }

    @Override
    public void onAdmobNativeAdsImpression(String unitId) {
        dealWithAdOpened();
    }

    @Override
    public void onAdmobNatvieAdsClose(String unitId) {
        dealWithAdClosed();
        // The bean is removed by the unit id supplied in the callback, so the bridge drops this
        // native ad once its screen closes.
        AdmobNativeBridge.getInstance().removeNativeBean(unitId);
    }

    /**
     * Maps MoPub interstitial callbacks one-to-one onto the shared dealWith* handlers.
     */
    private class MopubAdsListener implements MoPubInterstitial.InterstitialAdListener{

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            dealWithAdLoaded();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            dealWithAdFailed(errorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            dealWithAdOpened();
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            dealWithAdClicked();
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            dealWithAdClosed();
        }
    }


    private class UnityInterstitialDelegate implements UnityAdapterDelegate{

        @Override
        public String getPlacementId() {
            // Unity placements use this unit's ad id as the placement id.
            return getAdUnitId();
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            dealWithAdClicked();
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            dealWithAdLoaded();
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            dealWithAdOpened();
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Every finish state, whether completed or skipped, is treated as a close.
            dealWithAdClosed();
        }




        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }
    }

    /**
     * Each setter writes straight into one instance created in the constructor, so build() returns
     * that same object on every call.
     */
    public static class Builder{
        private SingleInterstitial interstitial;
        public Builder(Context context){
            this.interstitial = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener listener){
            this.interstitial.setAdsListener(listener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener listener){
            this.interstitial.setMkInnerInterstitialListener(listener);
            return this;
        }

        public Builder setAdVendor(int vendor){
            this.interstitial.setAdVendor(vendor);
            return this;
        }

        public Builder setAdID(String id){
            this.interstitial.setAdUnitID(id);
            return this;
        }

        public Builder setIndex(int index){
            this.interstitial.setIndex(index);
            return this;
        }

        public Builder setContainer(List<SingleInterstitial> container){
            this.interstitial.setInterstitialContainer(container);
            return this;
        }

        public SingleInterstitial build(){
            TLog.d("SingleInterstitial","this ＝ "+interstitial);
            return interstitial;
        }
    }
}

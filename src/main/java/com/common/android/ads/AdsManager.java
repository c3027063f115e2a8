/*
 * Central singleton that starts the ad SDKs, turns on the per-type ad wrappers and passes show,
 * remove, position and size calls on to the BannerAds, RectAds, InterstitialAds and RewardedAds
 * singletons. When running under Unity it is also the wrappers' listener, and it relays each ad
 * event as a small JSON message through the registered UnityMessageListener. Ad units handed to
 * cacheToQueue wait in two retry queues per type. Daemon Timers post message codes to a
 * main-looper Handler, which retries only the head of each queue, subject to a minimum spacing per
 * ad type. setup creates the Handler and cacheToQueue starts the Timers; interruptAds tears both
 * down, recoveryAds rebuilds them, and the static destroy also drops the singleton.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.ads.platform.multiple.SingleRect;
import com.common.android.ads.platform.multiple.SingleReward;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener so that, under Unity, setup can register this manager with each wrapper;
 * events then arrive in the synchronized on* methods below.
 */
public class AdsManager implements AdsListenerWithRewarded {
    private final static String TAG = "AdsManager";

    /**
     * Target name passed as the first argument of every sendMessage; it stays null until
     * setGameObjName is called.
     */
    private String gameObjName;
    /**
     * Built lazily by either getInstance and cleared by the static destroy, so the next
     * getInstance yields a manager with empty queues, default intervals and no remote config.
     */
    private static AdsManager instance;

    /**
     * Bit flags combined with | for setup, with values 1, 2, 4, 16 and 32 (8 is skipped); for
     * example setup(AD_BANNER | AD_INTERSTITIAL) passes 5 and enables only those two types. setup
     * tests only the first four flags.
     */
    public static final int AD_BANNER = 0x00000001 << 0;
    public static final int AD_RECT = 0x00000001 << 1;
    public static final int AD_INTERSTITIAL = 0x00000001 << 2;
    public static final int AD_REWARDED = 0x00000001 << 4;
    public static final int AD_NATIVEBANNER = 0x00000001 << 5;

    /**
     * Handler message codes: the two REQUEST_IN_QUEUE codes drive the banner and rect queues, and
     * the two INTERSTITIAL codes drive the interstitial and reward queues.
     */
    private static final int REQUEST_IN_QUEUE_1 = 70002;
    private static final int REQUEST_IN_QUEUE_2 = 70003;
    private static final int INTERSTITIAL_QUEUE1_TIMER_ID = 70004;
    private static final int INTERSTITIAL_QUEUE2_TIMER_ID = 70005;

    /**
     * First-tier retry queues hold units whose index satisfies canStoreInQueue1; all others go to
     * the queue-2 lists below. Entries are unique by equals, and only the head of each list is
     * retried per timer tick.
     */
    private List<SingleBanner> cacheBannersQueue = new ArrayList<>();
    private List<SingleInterstitial> cacheInterstitialsQueue = new ArrayList<>();
    private List<SingleReward> cacheRewardsQueue = new ArrayList<>();
    private List<SingleRect> cacheRectsQueue = new ArrayList<>();

    private List<SingleBanner> cacheBannersQueue2 = new ArrayList<>();
    private List<SingleInterstitial> cacheInterstitialsQueue2 = new ArrayList<>();
    private List<SingleReward> cacheRewardsQueue2 = new ArrayList<>();
    private List<SingleRect> cacheRectsQueue2 = new ArrayList<>();

    private Context context;

    private UnityMessageListener unityMessageListener;
    private Timer mTimer;
    private Handler mHandler;
    /**
     * Set by interruptAds and cleared by recoveryAds; while it is true, showAd refuses to show and
     * no queue timers or Handler exist.
     */
    private boolean mAdsInterrupted = false;
    /**
     * When set, it overrides the AdMob, MoPub and Unity ids in initMediationAdsSDKs and all five
     * interval fields in initTimers.
     */
    private RemoteConfig mRemoteConfig = null;
    private Timer mBannerQueue1Timer;
    private Timer mInterstitialQueue1Timer;
    private Timer mInterstitialQueue2Timer;
    private Timer mBannerQueue2Timer;

    /**
     * Timer periods in seconds, used as they are when no remote config is set. A timer that is
     * already running keeps the period it was created with; a changed value only takes effect
     * after releaseTimerAndHandler and a fresh initTimers.
     */
    private int mBannerQ1Interval = 10;
    private int mBannerQ2Interval = 3;
    private int mInterstitialQ1Interval = 10;
    private int mInterstitialQ2Interval = 10;

    /**
     * Minimum seconds between two successful picks of the same ad type, shared by that type's
     * queue 1 and queue 2.
     */
    private int mQ1Q2Interval = 3;
    /**
     * Time of the last successful pick per type, in epoch milliseconds; -1 means never, which
     * canDoAdsReq always allows.
     */
    private long mBannerLastReqTime = -1;
    private long mInterstitialLastReqTime = -1;
    private long mRectLastReqTime = -1;
    private long mRewardLastReqTime = -1;

    private AdsManager() {}

    @Deprecated
    private AdsManager(Context context) {
        // An Activity is replaced by its application context so the Activity itself is not held by
        // the singleton.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        }else {
            this.context = context;
        }
    }

    /**
     * The context only matters on first creation; if the no-argument getInstance built the
     * instance first, this returns it with a null context. Unlike the overload below, this path
     * takes no lock.
     */
    @Deprecated
    public static AdsManager getInstance(Context context) {

        if (instance == null)
            instance = new AdsManager(context);
        return instance;
    }

    /**
     * Double-checked creation under the class lock, with no context attached.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public RemoteConfig getRemoteConfig() {
        return this.mRemoteConfig;
    }

    public void setRemoteConfig(RemoteConfig remoteConfig) {
        this.mRemoteConfig = remoteConfig;
    }

    /**
     * Starts Chartboost cross promotion with the app id and signature from the meta data.
     */
    private void cbcpConfig() {

        // Ids are read from the application's meta data, but Chartboost is started with the main
        // activity, so that activity must already be registered with CustomActivityManager.
        Context ct = CustomActivityManager.getInstance().getApplicationContext();
        String cbcpAppId = AdsTools.getMetaData(ct, "Crosspromotion AppID");
        String cbcpsignature = AdsTools.getMetaData(ct, "Crosspromotion Signature");

        /// Initialize Chartboost
        TLog.d(TAG, "CBCP cofing:APP_ID_KEY :" + cbcpAppId);
        Chartboost.startWithAppId(CustomActivityManager.getInstance().getMainActivity(), cbcpAppId, cbcpsignature);
    }

    /**
     * Check whether the meta data is correctly configured
     * @param id the configured value
     * @return true if the value is set and not a placeholder
     */
    private boolean checkValueAvliable(String id) {
        // Null or empty gives false. A value starting with "Replace to" counts as an unfilled
        // template entry, so "Replace to your id" is rejected as well.
        if (!TextUtils.isEmpty(id)) {
            return !id.startsWith("Replace to");
        }
        return false;
    }

    /**
     * Initialize Mediation SDKs
     */
    public void initMediationAdsSDKs() {
        ///  Get the necessary user's app ids from AndroidManifest.xml
        Context ct = CustomActivityManager.getInstance().getApplicationContext();
        // A single id variable is reused for AdMob, then MoPub, then Unity, each block overwriting
        // it.
        String id = "";
        // Reads the config from the singleton rather than this.mRemoteConfig; the two are the same
        // whenever this method is called on the singleton.
        RemoteConfig rf = AdsManager.getInstance().getRemoteConfig();

        /// admob
        if (rf != null && !TextUtils.isEmpty(rf.getAdmobAppID())) {
            id = rf.getAdmobAppID();
        }else {
            id = AdsTools.getMetaData(ct, "ADMOB_APP_ID");
        }

        // An invalid AdMob id only logs an error; the MoPub and Unity setup below still runs.
        if (!checkValueAvliable(id))
        {
            TLog.e(TAG, "Admob initiation needs app id !!!");
        }
        else {
            MobileAds.initialize(ct, id);
        }

        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // MoPub and Unity are configured only when a main activity is registered; otherwise both
        // are skipped without a log.
        if (activity != null)
        {

            /// Mopub
            if (!AdsTools.isTestAds(ct)) {
                id = AdsTools.getMetaData(ct, "MOPUB_ANY_AD_ID");
            } else {
                id = AdsTools.getTestAdsInfo(ct, "TestAds_MopubAnyId");
            }

            if (rf != null && !TextUtils.isEmpty(rf.getMopubAnyId())) {
                id = rf.getMopubAnyId();
            }

            // MoPub is initialized only for a valid id, with no completion listener.
            if (checkValueAvliable(id))
                MoPub.initializeSdk(ct, new SdkConfiguration.Builder(id).build(), null);

            /// Unity Ads
            if (!AdsTools.isTestAds(ct)) {
                id = AdsTools.getMetaData(ct, "UNITY_GAME_ID");
            } else {
                id = AdsTools.getTestAdsInfo(ct, "TestAds_Unity_gameid");
            }

            // This branch reads the field mRemoteConfig, while the MoPub branch reads the rf
            // local; they agree when called on the singleton.
            if (mRemoteConfig != null && !TextUtils.isEmpty(mRemoteConfig.getUnityGameID())) {
                id = mRemoteConfig.getUnityGameID();
            }

            // Only a valid id reaches UnityDelegateUtil; otherwise nothing is set for Unity.
            if (checkValueAvliable(id))
                UnityDelegateUtil.setGameId(id);
        }
    }

    /**
     * Enables the ad types in the given bit mask, sets their debug mode and, for Unity, the AdsListener
     */
    public void setup(@NonNull int adtype, @NonNull boolean debugMode) {

        // Android and Unity builds use the Java wrappers; any other platform uses the JNI bridge
        // classes. Each flag is tested on its own, so adtype 5 enables banner and interstitial and
        // skips rect and rewarded.
        if (AppPlateform.isAndroid() || AppPlateform.isUnity3D()) {
            if ((adtype & AD_BANNER) == AD_BANNER) {
                BannerAds.getInstance().setDebugMode(debugMode);
                BannerAds.getInstance().setInited(true);

                /// Only for unity add the callback setting.
                if (AppPlateform.isUnity3D())
                    BannerAds.getInstance().setAdsListener(this);
            }

            if ((adtype & AD_RECT) == AD_RECT) {
                RectAds.getInstance().setDebugMode(debugMode);
                RectAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D())
                    RectAds.getInstance().setAdsListener(this);
            }

            if ((adtype & AD_INTERSTITIAL) == AD_INTERSTITIAL) {
                InterstitialAds.getInstance().setDebugMode(debugMode);
                InterstitialAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D())
                    InterstitialAds.getInstance().setAdsListener(this);
            }

            if ((adtype & AD_REWARDED) == AD_REWARDED) {
                RewardedAds.getInstance().setDebugMode(debugMode);
                RewardedAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D())
                    RewardedAds.getInstance().setAdsListener(this);
            }
        }else {
            // The JNI branch has no rect case, so AD_RECT is ignored on those platforms.
            if ((adtype & AD_BANNER) == AD_BANNER) {
                BannerAdsJni.getInstance().setDebugMode(debugMode);
                BannerAdsJni.getInstance().setInited(true);
            }

            if ((adtype & AD_INTERSTITIAL) == AD_INTERSTITIAL) {
                InterstitialAdsJni.getInstance().setDebugMode(debugMode);
                InterstitialAdsJni.getInstance().setInited(true);
            }

            if ((adtype & AD_REWARDED) == AD_REWARDED) {
                RewardedAdsJni.getInstance().setDebugMode(debugMode);
                RewardedAdsJni.getInstance().setInited(true);
            }
        }
        // The Handler is created here whatever the adtype. Queue timers started earlier by
        // cacheToQueue post nothing until it exists, because each task skips a null mHandler.
        initHandler();
    }

    public UnityMessageListener getUnityMsgLister() {
        return unityMessageListener;
    }

    public void setUnityMsgLister(UnityMessageListener messageLister) {
        unityMessageListener = messageLister;
    }

    /**
     * Preload all initialized types of ads
     */
    public void preloadAll() {

        // Only wrappers marked inited by setup's Java branch preload; the JNI wrappers are never
        // consulted here.
        if (BannerAds.getInstance().isInited()) {
            BannerAds.getInstance().preload();
        }

        if (RectAds.getInstance().isInited()) {
            RectAds.getInstance().preload();
        }

        if (InterstitialAds.getInstance().isInited()) {
            InterstitialAds.getInstance().preload();
        }

        if (RewardedAds.getInstance().isInited()) {
            RewardedAds.getInstance().preload();
        }

        // Chartboost is started again on every preloadAll call, after the preloads.
        cbcpConfig();
    }


    @Deprecated
    /**
     * Preload a specific type of ads
     *
     * type banner interstitial reward native
     */
    protected void preloadAd(int type) {
        // The int is matched against AdType values by getAdType, not against the AD_* bit flags.
        // Unknown numbers map to AdTypeNone, which has no case, so the call does nothing.
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null) {
                    RewardedAds.getInstance().preload();
                }
                break;
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().preload();
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    InterstitialAds.getInstance().preload();
                }
                break;

            case AdTypeRectAds:
                if (RectAds.getInstance() != null) {
                    RectAds.getInstance().preload();
                }
                break;
        }
    }

    /**
     * Display the specified type of ads
     *
     * @param type: Advertising type
     */
    public boolean showAd(int type) {

        // While ads are interrupted, no wrapper is touched and the caller gets false.
        if (mAdsInterrupted) {
            TLog.w(TAG, "ads is interrupted, show failed");
            return false;
        }

        boolean isShow;
        isShow = false;
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null) {
                    isShow = RewardedAds.getInstance().show();
                }
                break;
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    // The banner show gives no result, so true is reported whenever the wrapper
                    // instance exists. Rect and native types fall through and return false.
                    BannerAds.getInstance().show();
                    isShow = true;
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    isShow = InterstitialAds.getInstance().show();
                }
                break;
        }

        return isShow;
    }

    /**
     * kill all ads
     */
    @Deprecated
    public void destory() {

        // Unlike the static destroy, this also tears down UnityDelegateUtil and AdmobNativeBridge.
        // It neither stops the queue timers nor clears the singleton.
        BannerAds.onDestroy();
        RectAds.onDestroy();
        InterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        UnityDelegateUtil.onDestory();
        AdmobNativeBridge.destroy();
    }

    /**
     * delete the specific type of ads
     * @param type 广告类型
     */
    public void removeAd(int type) {
        // Only banners can be removed; every other type is ignored.
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().remove();
                }
                break;
        }
    }

    /**
     * Show or hide advertisements
     *
     * @param type 广告类型
     * @param isHidden true hide false show
     */
    @Deprecated
    protected void setHidden(int type, boolean isHidden) {
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    // The flag is inverted for the wrapper: isHidden true becomes
                    // setVisible(false).
                    BannerAds.getInstance().setVisible(!isHidden);
                }
                break;
        }
    }

    public void setBannerPosition(int type, int position) {
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    // The position value goes to setLayout unchanged; only the banner type reaches
                    // the wrapper.
                    BannerAds.getInstance().setLayout(position);
                }
                break;
        }
    }

    public void setBannerPositionXY(int x, int y) {
        if (BannerAds.getInstance() != null) {
            BannerAds.getInstance().setPosition(x, y);
        }
    }

    public void setBannerPositionY(int position) {
        if (BannerAds.getInstance() != null) {
            BannerAds.getInstance().setPositionVertical(position);
        }
    }

    /**
     * Get the width of the banner ad
     * @param type type:banner interstitial reward native
     */
    public int getAdBannerWidth(int type) {
        // The type parameter is not consulted; the size always comes from the banner wrapper, or 0
        // when it has no instance.
        if (BannerAds.getInstance() != null) {
            return BannerAds.getInstance().getAdViewWidth();
        }
        return 0;
    }

    /**
     * Get the high of the banner ad
     * @param type type:banner interstitial reward native
     */
    public int getAdBannerHeight(int type) {

        if (BannerAds.getInstance() != null) {
            return BannerAds.getInstance().getAdViewHeight();
        }
        return 0;
    }

    /**
     * Get the ad id currently being used.
     *
     * @param type type:banner interstitial reward native
     */
    public String getAdid(int type) {
        // The rewarded branch reads no id, so rewarded, rect, native and unknown types all return
        // the empty string.
        String id = "";
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeRewardedAds:
                RewardedAds.getInstance();
                break;
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    // Reads the wrapper's mBanner field directly, so that field must be set by the
                    // time this is called.
                    id = BannerAds.getInstance().mBanner.getAdId();
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    id = InterstitialAds.getInstance().mInterstitial.getAdId();
                }
                break;

        }
        // A null id from a wrapper is returned as "" so callers never receive null.
        return (id == null) ? "" :id;
    }

    /**
     * according to type to get both banner interstitial reward native
     *
     * @param type type:banner interstitial reward native
     */
    private AdType getAdType(int type) {
        // Linear match on each enum's value; AdTypeNone is tested explicitly but is also the
        // fallback for any unmatched number.
        if (type == AdType.AdTypeBannerAds.getValue()) {
            return AdType.AdTypeBannerAds;
        } else if (type == AdType.AdTypeInterstitialAds.getValue()) {
            return AdType.AdTypeInterstitialAds;
        } else if (type == AdType.AdTypeRewardedAds.getValue()) {
            return AdType.AdTypeRewardedAds;
        } else if (type == AdType.AdTypeNativeAds.getValue()) {
            return AdType.AdTypeNativeAds;
        } else if (type == AdType.AdTypeNone.getValue()) {
            return AdType.AdTypeNone;
        } else if (type == AdType.AdTypeRectAds.getValue()) {
            return AdType.AdTypeRectAds;
        }

        return AdType.AdTypeNone;
    }

    /**
     * Only banners accept a refresh interval, with seconds passed through unchanged; rewarded and
     * interstitial cases are accepted but do nothing.
     */
    public void setRefreshInterval(int type, int seconds) {

        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeRewardedAds:
                break;
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().setRefreshInterval(seconds);
                }
                break;
            case AdTypeInterstitialAds:
                break;

        }
    }

    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Static pass-through so callers can register a banner context without holding the manager.
     */
    public static void registerContextForBanner(Context context) {
        AdsTools.registerContextForBanner(context);
    }

    public static void unRegisterContextForBanner(Context context) {
        AdsTools.unRegisterContextForBanner(context);
    }

    /**
     * Callbacks share the manager's monitor with cacheToQueue and removeFromQueue. When no Unity
     * listener is set, the event is only logged.
     */
    @Override
    public synchronized void onAdsClicked(AdType adType) {

        TLog.d(TAG, "call back onAdsClicked----" + adType);
        if (unityMessageListener != null) {
            JSONObject object = new JSONObject();
            try {
                // The payload is {"ad_type": value}, with the AdType value stored as a string
                // rather than a number.
                object.put("ad_type", String.valueOf(adType.getValue()));
            } catch (JSONException e) {
                // A failed put is only printed; the message is still sent with whatever keys were
                // added.
                e.printStackTrace();
            }
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", object.toString());
        }
    }

    @Override
    public synchronized void onAdsCollapsed(AdType adType) {
        TLog.d(TAG, "call back onAdsCollapsed----" + adType);
        if (unityMessageListener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("ad_type", String.valueOf(adType.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", object.toString());
        }
    }

    @Override
    public synchronized void onAdsExpanded(AdType adType) {
        TLog.d(TAG, "call back onAdsExpanded----" + adType);
        if (unityMessageListener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("ad_type", String.valueOf(adType.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", object.toString());
        }
    }

    @Override
    public synchronized void onAdsLoaded(AdType adType) {
        TLog.d(TAG, "call back onAdsLoaded----" + adType);
        if (unityMessageListener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("ad_type", String.valueOf(adType.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsLoaded", object.toString());
        }
    }

    @Override
    public synchronized void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
        TLog.d(TAG, "call back onAdsFailed----" + adType);
        if (unityMessageListener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("ad_type", String.valueOf(adType.getValue()));
                // The error code is sent as its toString() text under error_msg, next to ad_type.
                object.put("error_msg", errorCode.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsFailed", object.toString());
        }
    }

    @Override
    public synchronized void onRewarded(String itemName, int amount, boolean skipped) {
        TLog.d(TAG, "call back onRewarded----");
        try {
            if (unityMessageListener != null) {
                JSONObject object = new JSONObject();
                object.put("item_name", itemName);
                object.put("amount", String.valueOf(amount));
                object.put("isskipped", String.valueOf(skipped ? 1 : 0));
                unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the four wrappers, stops this manager's timers and Handler, then drops the
     * singleton. Any later getInstance starts with a null remote config, so callers must set it
     * again. UnityDelegateUtil and AdmobNativeBridge are not torn down here.
     */
    public static void destroy() {
        BannerAds.onDestroy();

        InterstitialAds.onDestroy();

        RewardedAds.onDestroy();

        RectAds.onDestroy();

        if (instance != null) {
            instance.releaseTimerAndHandler();
        }

        instance = null;
    }

    /**
     * allListSize is the total number of units in the caller's list, and each unit's getIndex
     * gives its place in that list. Objects that are none of the four Single* types are ignored.
     */
    public synchronized void cacheToQueue(int allListSize, Object o) {
        if (o == null) {
            return;
        }

        // Called on every enqueue: it re-reads intervals from the remote config but only creates
        // timers that do not yet exist.
        initTimers();
        if (o instanceof SingleBanner) {
            SingleBanner banner = (SingleBanner) o;
            // For example, with allListSize 5, indices 0 and 1 go to queue 1 (3 < 5 and 4 < 5)
            // while 2, 3 and 4 go to queue 2. With 3 or fewer units, every unit lands in queue 2.
            if (canStoreInQueue1(allListSize, banner.getIndex())) {
                // Duplicates are detected with equals, so re-enqueuing the same unit leaves the
                // list unchanged.
                if (!cacheBannersQueue.contains(banner)) {
                    cacheBannersQueue.add(banner);
                }
            } else {
                if (!cacheBannersQueue2.contains(banner)) {
                    cacheBannersQueue2.add(banner);
                }
            }
        }

        if (o instanceof SingleInterstitial) {
            SingleInterstitial interstitial = (SingleInterstitial) o;
            if (canStoreInQueue1(allListSize, interstitial.getIndex())) {
                if (!cacheInterstitialsQueue.contains(interstitial)) {
                    cacheInterstitialsQueue.add(interstitial);
                }
            } else {
                if (!cacheInterstitialsQueue2.contains(interstitial)) {
                    cacheInterstitialsQueue2.add(interstitial);
                }
            }
        }

        if (o instanceof SingleReward) {
            SingleReward reward = (SingleReward) o;
            if (canStoreInQueue1(allListSize, reward.getIndex())) {
                if (!cacheRewardsQueue.contains(reward)) {
                    cacheRewardsQueue.add(reward);
                }
            } else {
                if (!cacheRewardsQueue2.contains(reward)) {
                    cacheRewardsQueue2.add(reward);
                }
            }
        }

        if (o instanceof SingleRect) {
            SingleRect rect = (SingleRect) o;
            if (canStoreInQueue1(allListSize, rect.getIndex())) {
                if (!cacheRectsQueue.contains(rect)) {
                    cacheRectsQueue.add(rect);
                }
            }else {
                if (!cacheRectsQueue2.contains(rect)) {
                    cacheRectsQueue2.add(rect);
                }
            }
        }
    }

    /**
     * Removes the unit from both tiers of its type; a unit that is in neither is a no-op.
     */
    public synchronized void removeFromQueue(Object o) {

        if (o == null) {
            return;
        }

        if (o instanceof SingleBanner) {
            if (cacheBannersQueue.contains(o)) {
                cacheBannersQueue.remove(o);
            }

            if (cacheBannersQueue2.contains(o)) {
                cacheBannersQueue2.remove(o);
            }
        }

        if (o instanceof SingleInterstitial) {
            if (cacheInterstitialsQueue.contains(o)) {
                cacheInterstitialsQueue.remove(o);
            }

            if (cacheInterstitialsQueue2.contains(o)) {
                cacheInterstitialsQueue2.remove(o);
            }
        }

        if (o instanceof SingleReward) {
            if (cacheRewardsQueue.contains(o)) {
                cacheRewardsQueue.remove(o);
            }

            if (cacheRewardsQueue2.contains(o)) {
                cacheRewardsQueue2.remove(o);
            }
        }

        if (o instanceof SingleRect) {
            if (cacheRectsQueue.contains(o)) {
                cacheRectsQueue.remove(o);
            }

            if (cacheRectsQueue2.contains(o)) {
                cacheRectsQueue2.remove(o);
            }
        }
    }

    /**
     * A type that has never picked is always allowed. Otherwise at least mQ1Q2Interval seconds
     * must pass: with 3, a pick at 10000 ms blocks until 13000 ms, so 12500 gives false and 13000
     * gives true.
     */
    private boolean canDoAdsReq(long lastTime) {
        if (lastTime == -1)
            return true;

        long now = System.currentTimeMillis();
        if (now - lastTime >= mQ1Q2Interval * 1000) {
            return true;
        }
        return false;
    }

    /**
     * queue_id is used only in the log text, and indexes are logged 1-based. The timestamp moves
     * only when pickFromQueue returns true. The unit leaves the queues only if it is active
     * afterwards, so a picked but inactive unit stays at the head and is retried on a later tick.
     */
    private void doBannerReq(SingleBanner singleBanner, int queue_id) {
        if (canDoAdsReq(mBannerLastReqTime)) {
            TLog.d(TAG, "Banner: Ad_" + (singleBanner.getIndex() + 1) + " will try to pick from queue_" + queue_id);
            if (singleBanner.pickFromQueue()) {
                mBannerLastReqTime = System.currentTimeMillis();

                if (singleBanner.isActive()) {
                    removeFromQueue(singleBanner);
                }
            }
        }else {
            TLog.d(TAG, "Banner: Ad_" + (singleBanner.getIndex() + 1) + " request canceled, pick from queue_" + queue_id);
        }
    }

    private void doInterstitialReq(SingleInterstitial singleInterstitial, int queue_id) {
        if (canDoAdsReq(mInterstitialLastReqTime)) {
            TLog.d(TAG, "Interstitial: Ad_" + (singleInterstitial.getIndex() + 1) + " will try to pick from queue_" + queue_id);
            if (singleInterstitial.pickFromQueue()) {
                mInterstitialLastReqTime = System.currentTimeMillis();

                if (singleInterstitial.isActive()) {
                    removeFromQueue(singleInterstitial);
                }
            }
        }else {
            TLog.d(TAG, "Interstitial: Ad_" + (singleInterstitial.getIndex() + 1) + " request canceled, pick from queue_" + queue_id);
        }
    }

    /**
     * Same flow as banners but without logging; rewards and rects keep their own timestamps, so
     * they never delay banner or interstitial picks.
     */
    private void doRewardReq(SingleReward singleReward) {
        if (canDoAdsReq(mRewardLastReqTime)) {
            if (singleReward.pickFromQueue()) {
                mRewardLastReqTime = System.currentTimeMillis();

                if (singleReward.isActive()) {
                    removeFromQueue(singleReward);
                }
            }
        }
    }

    private void doRectReq(SingleRect singleRect) {
        if (canDoAdsReq(mRectLastReqTime)) {
            if (singleRect.pickFromQueue()) {
                mRectLastReqTime = System.currentTimeMillis();

                if (singleRect.isActive()) {
                    removeFromQueue(singleRect);
                }
            }
        }
    }

    /**
     * One attempt per tick, made on the head of each list only; later entries wait until the head
     * is removed. Rects are retried on the banner timers because there are no rect timers.
     */
    private void handleBannerRequestInQueue() {
        // retry request for inactive ads in queue.
        if (!cacheBannersQueue.isEmpty()) {
            SingleBanner banner = cacheBannersQueue.get(0);
            doBannerReq(banner, 1);
        }

        if (!cacheRectsQueue.isEmpty()) {
            SingleRect rect = cacheRectsQueue.get(0);
            doRectReq(rect);
        }
    }

    private void handleBannerRequestInQueue2() {
        // retry request for inactive ads in queue.
        if (!cacheBannersQueue2.isEmpty()) {
            SingleBanner banner = cacheBannersQueue2.get(0);
            doBannerReq(banner, 2);
        }

        if (!cacheRectsQueue2.isEmpty()) {
            SingleRect rect = cacheRectsQueue2.get(0);
            doRectReq(rect);
        }
    }

    /**
     * Rewards ride on the interstitial timers, so they share those periods.
     */
    private void handleInterstitialRequestInQueue() {
        if (!cacheInterstitialsQueue.isEmpty()) {
            SingleInterstitial interstitial = cacheInterstitialsQueue.get(0);
            doInterstitialReq(interstitial, 1);
        }

        if (!cacheRewardsQueue.isEmpty()) {
            SingleReward reward = cacheRewardsQueue.get(0);
            doRewardReq(reward);
        }
    }

    private void handleInterstitialRequestInQueue2() {
        if (!cacheInterstitialsQueue2.isEmpty()) {
            SingleInterstitial interstitial = cacheInterstitialsQueue2.get(0);
            doInterstitialReq(interstitial, 2);
        }

        if (!cacheRewardsQueue2.isEmpty()) {
            SingleReward reward = cacheRewardsQueue2.get(0);
            doRewardReq(reward);
        }
    }

    private void releaseTimerAndHandler() {

        // purge then cancel stops future ticks, and nulling the field lets initTimers build a new
        // timer later.
        if (mBannerQueue1Timer != null) {
            mBannerQueue1Timer.purge();
            mBannerQueue1Timer.cancel();
            mBannerQueue1Timer = null;
        }

        if (mBannerQueue2Timer != null) {
            mBannerQueue2Timer.purge();
            mBannerQueue2Timer.cancel();
            mBannerQueue2Timer = null;
        }

        if (mInterstitialQueue1Timer != null) {
            mInterstitialQueue1Timer.purge();
            mInterstitialQueue1Timer.cancel();
            mInterstitialQueue1Timer = null;
        }

        if (mInterstitialQueue2Timer != null) {
            mInterstitialQueue2Timer.purge();
            mInterstitialQueue2Timer.cancel();
            mInterstitialQueue2Timer = null;
        }

        // Pending queue messages are dropped and the Handler is nulled, so timer tasks find null
        // and post nothing. The queue lists themselves are kept, so their entries survive an
        // interrupt.
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_IN_QUEUE_1);
            mHandler.removeMessages(REQUEST_IN_QUEUE_2);
            mHandler.removeMessages(INTERSTITIAL_QUEUE1_TIMER_ID);
            mHandler.removeMessages(INTERSTITIAL_QUEUE2_TIMER_ID);
            mHandler = null;
        }
    }

    /**
     * Absolute first-run time of now plus delay seconds; a delay of 10 makes the first tick fire
     * about ten seconds after scheduling.
     */
    private Date getFirstTime(int delay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add (Calendar.SECOND, delay);

        return calendar.getTime ();
    }

    private void initTimers() {

        // Config values replace the intervals on every call, including the spacing used by
        // canDoAdsReq. The spacing applies at once, while the periods apply only to timers created
        // below.
        if (mRemoteConfig != null) {
            mQ1Q2Interval = mRemoteConfig.getRequestTimeInterval();
            mBannerQ1Interval = mRemoteConfig.getBannerQueueTimer1();
            mBannerQ2Interval = mRemoteConfig.getBannerQueueTimer2();
            mInterstitialQ1Interval = mRemoteConfig.getInterstitalQueueTimer1();
            mInterstitialQ2Interval = mRemoteConfig.getInterstitalQueueTimer2();
        }

        if (mBannerQueue1Timer == null) {
            // Daemon timers do not keep the process alive. Each task only posts a message code, so
            // queue work runs on the Handler's main thread, not on the timer thread.
            mBannerQueue1Timer = new Timer(true);
            // Fixed-rate period in milliseconds; the default 10 seconds gives a 10000 ms period.
            mBannerQueue1Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(REQUEST_IN_QUEUE_1);
                    }
                }
            }, getFirstTime(mBannerQ1Interval), mBannerQ1Interval * 1000);
        }

        // The banner queue-2 timer defaults to 3 seconds, so the lower tier is polled more often
        // than queue 1 unless the config says otherwise.
        if (mBannerQueue2Timer == null) {
            mBannerQueue2Timer = new Timer(true);
            mBannerQueue2Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(REQUEST_IN_QUEUE_2);
                    }
                }
            }, getFirstTime(mBannerQ2Interval), mBannerQ2Interval * 1000);
        }

        if (mInterstitialQueue1Timer == null) {
            mInterstitialQueue1Timer = new Timer(true);
            mInterstitialQueue1Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(INTERSTITIAL_QUEUE1_TIMER_ID);
                    }
                }
            }, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000);
        }

        if (mInterstitialQueue2Timer == null) {
            mInterstitialQueue2Timer = new Timer(true);
            mInterstitialQueue2Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(INTERSTITIAL_QUEUE2_TIMER_ID);
                    }
                }
            }, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000);
        }
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so every queue handler and wrapper pick runs on the UI
            // thread whichever thread created it.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case REQUEST_IN_QUEUE_1:
                            /// handle the banners and rects in cache queue 1.
                            handleBannerRequestInQueue();
                            break;

                        case REQUEST_IN_QUEUE_2:
                            /// handle the banners and rects in cache queue 2.
                            handleBannerRequestInQueue2();
                            break;

                        case INTERSTITIAL_QUEUE1_TIMER_ID:
                            handleInterstitialRequestInQueue();
                            break;

                        case INTERSTITIAL_QUEUE2_TIMER_ID:
                            handleInterstitialRequestInQueue2();
                            break;
                    }
                }
            };
        }
    }

    /**
     * 恢复广告
     */
    public void recoveryAds() {
        // Runs only after an interrupt. The Handler is rebuilt before the timers so their first
        // ticks are not dropped, and each wrapper then resumes its requests.
        if (mAdsInterrupted) {
            mAdsInterrupted = false;
            initHandler();
            initTimers();

            // resume the ads from each platform.
            BannerAds.getInstance().recoveryRequests();
            InterstitialAds.getInstance().recoveryRequests();
            RectAds.getInstance().recoveryRequests();
            RewardedAds.getInstance().recoveryRequests();
        }
    }

    public void interruptAds() {
        // Repeated calls are no-ops. Timers and the Handler are released before the wrappers
        // pause, so no queued retry runs during the pause; showAd refuses from the moment the flag
        // is set.
        if (!mAdsInterrupted) {
            mAdsInterrupted = true;
            releaseTimerAndHandler();

            // pause the ads from each platform.
            BannerAds.getInstance().interruptRequests();
            InterstitialAds.getInstance().interruptRequests();
            RectAds.getInstance().interruptRequests();
            RewardedAds.getInstance().interruptRequests();
        }
    }

    public boolean isAdsInterrupted() {
        return mAdsInterrupted;
    }

    /**
     * index + 3 must be below the total count, so a unit is in the first tier only if at least
     * three units follow it; for 4 units only index 0 qualifies.
     */
    private boolean canStoreInQueue1(int allListSize, int index) {
        // to sure the ad can be active in queue_1
        return ((index + 3) < allListSize);
    }
}

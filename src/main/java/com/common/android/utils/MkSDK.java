/*
 * Builds and runs a game SDK singleton that ties together in-app billing, analytics, ads,
 * cross-promotion, permissions and user data sync for Android, Unity3D or Cocos2d-x hosts.
 * Settings are collected through Builder or the setters, and build() calls init(), which sets the
 * static init flag and runs initSDK to set up the platform, IAP, Unity listeners, analytics and
 * native modules. The host must then call preProcess(activity). That records the main activity and
 * waits for the network check; once it passes, Firebase Remote Config is fetched or skipped, ads
 * are set up and preloaded, and the network-ready state is sent to the engine. If data sync is
 * allowed, an anonymous sign-in follows, then a GET_ACCOUNTS permission request, then the user
 * data sync. The static instance and bSdkInited are shared by all of this, and destroy() releases
 * the managers and resets both.
 */
package com.common.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.AdsManager;
import com.common.android.ads.RemoteConfig;
import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsCenterJni;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.iap.AndroidIAPListener;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnIabSetupFinishedListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.AnalyticsListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.newsblast.NewsBlast;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionJNI;
import com.common.android.permission.PermissionListener;
import com.common.android.system.SystemFunction;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/*
*
* MK SDK injector,call this in Application or first this in Activity
*
* */
public class MkSDK implements AnalyticsListener ,AdsAnalyticsListener {
    private static final String TAG = "MkSDK";

    /**
     * Singleton, set by the constructor as soon as any MkSDK is created, so the most recently
     * constructed object wins even before its init() has run.
     */
    private static MkSDK instance;
    /**
     * Stays null when needIAP is false, so every use of it below checks for null first.
     */
    protected SSCIAPHelper mIAPHelper;

    private UnityMessageListener unityMessageListener;
    /**
     * Always an application context: an Activity passed to the constructor is swapped for its
     * application context, so the long-lived singleton never keeps an Activity.
     */
    private Context context;
    private Application application;

    private int appPlatform;
    /**
     * Store code 32 is the one value for which initIAP demands a GpIapKey meta-data entry;
     * getPlatformCode falls back to the same 32.
     */
    private int appStoreCode=32;
    /**
     * -1 means unset; initAds replaces it with 23 at setup time.
     */
    private int adType;
    /**
     * -1 means unset; initAnalytics replaces it with 69 before starting the session.
     */
    private int analyticsType;


    private boolean debugMode;
    // IAP测试版开关
    private boolean IapAlphaTest;
    private boolean needRateUsDlg;
    private boolean checkNetwork;
    private boolean showCheckNetworkProgress;
    private boolean needDataSync;
    //是否需要IAP
    private boolean needIAP=true;
    private boolean enableAdsEvent;
    private boolean enableRemoteConfig;

    /**
     * Static so it outlives the instance; set by init(), cleared by destroy(), and checked by
     * getInstance, preProcess and initConfigFromJson.
     */
    private static boolean bSdkInited = false;
    /**
     * Cleared by loadAds after the first preload.
     */
    private boolean bFirstPreloadAds = true;

    /**
     * Set only by unityIsReady.
     */
    private boolean bUnityIsReady = false;

    /**
     * Passed to the Remote Config fetch; with zero, previously fetched values are not treated as
     * fresh.
     */
    private long cacheExpirationSeconds;

    /**
     * Only Builder calls this; it registers the object as the singleton before init() runs, which
     * is what lets getInstance finish a pending initialization.
     */
    protected MkSDK(Context context){
        if(context instanceof Activity) {

            this.context = context.getApplicationContext();
        }else{
            this.context = context;
        }

        cacheExpirationSeconds = 0;

        enableRemoteConfig = true;
        enableAdsEvent = false;
        appPlatform = AppPlateform.ANDROID;
        appStoreCode = 32;
        debugMode = false;
        IapAlphaTest = false;
        needRateUsDlg = false;
        checkNetwork = true;
        showCheckNetworkProgress = false;
        needDataSync = false;
        adType = -1;
        analyticsType = -1;
        instance = this;
    }

    /**
     * If an instance was constructed but never initialized, this runs init() on it lazily. With no
     * instance at all (nothing built yet, or after destroy()), it throws.
     */
    public static MkSDK getInstance(){
        if (!bSdkInited){
            if (instance == null){
                throw new RuntimeException("MkSDK need to be initialized first!");
            }
            // 如果用户忘记调用 init() 方法，帮其初始化
            instance.init();
        }
        return instance;
    }

    //u3d/cocos2dx/android
    public int getAppPlatform() {
        return appPlatform;
    }

    /**
     * Also pushes the value into the global AppPlateform at once, so platform checks elsewhere see
     * it before initSDK sets it again.
     */
    public void setAppPlatform(int appPlatform) {
        this.appPlatform = appPlatform;
        AppPlateform.setPlateform(this.appPlatform);
    }

    public int getAppStoreCode() {
        return appStoreCode;
    }

    public void setAppStoreCode(int appStoreCode) {
        this.appStoreCode = appStoreCode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void enableRemoteConfig(boolean enable){
        this.enableRemoteConfig = enable;
    }

    public void enableAdsEvent(boolean enable){
        this.enableAdsEvent = enable;
    }

    public boolean isNeedRateUsDlg() {
        return needRateUsDlg;
    }

    public void setNeedRateUsDlg(boolean needRateUsDlg) {
        this.needRateUsDlg = needRateUsDlg;
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public boolean isNeedDataSync() {
        return needDataSync;
    }

    public void setNeedDataSync(boolean needDataSync) {
        this.needDataSync = needDataSync;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAnalyticsType() {
        return analyticsType;
    }

    public void setAnalyticsType(int analyticsType) {
        this.analyticsType = analyticsType;
    }

    public boolean isIapAlphaTest() {
        return IapAlphaTest;
    }

    public boolean isNeedIAP() {
        return needIAP;
    }

    public void setNeedIAP(boolean needIAP) {
        this.needIAP = needIAP;
    }

    public void setIapAlphaTest(boolean iapAlphaTest) {
        IapAlphaTest = iapAlphaTest;
    }

    public boolean isShowCheckNetworkProgress() {
        return showCheckNetworkProgress;
    }

    public void setShowCheckNetworkProgress(boolean showCheckNetworkProgress) {
        this.showCheckNetworkProgress = showCheckNetworkProgress;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Forwarded to CustomActivityManager as well as kept here.
     */
    public void setApplication(Application application) {
        this.application = application;
        CustomActivityManager.getInstance().setApplication(this.application);
    }


    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    //use for unity3d
    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
        registerUnityMessageListener();
    }


    public SSCIAPHelper getIAPHelper() {
        return mIAPHelper;
    }

    public InternalInterfaceManager getInternalManager(){
        return InternalInterfaceManager.getInstance();
    }

    public void setAndroidDataSyncListener(InternalInterfaceManager.DataSyncListener lister){
        getInternalManager().setDataSyncListener(lister);
    }

    /**
     * Only logs on non-Android platforms and still passes the listener on. It has no effect while
     * the IAP helper is null, that is before init or when needIAP is false.
     */
    public void setAndroidNativeIapListener(AndroidIAPListener lister){
        if (!AppPlateform.isAndroid()){
            TLog.e(TAG,"Method [setAndroidNativeIapListener] is only apply for android native app!");
        }
        if (getIAPHelper() != null){
            getIAPHelper().setAndroidIapListener(lister);
        }
    }


    /**
     * User should call init() or init(builder) to make sure the sdk is
     * initialized at first time to run the game,never call other interface if
     * sdk is not initialized
     */


    private void init(){
        TLog.e(TAG,"MKSDK init call------");
        if (bSdkInited){
            throw new RuntimeException("MK SDK is already initialized! ");
        }
        bSdkInited = true;
        initSDK();
    }

    /**
     * builder.build() already performs the full init(), so building a second Builder without
     * destroy() in between throws from init().
     */
    public static void init(Builder builder){
        if (builder == null){
            throw new RuntimeException("Mk SDK can not be initialized, builder must not be null! ");
        }
        instance = builder.build();
    }

    /**
     * Shortcut that builds with every default except the Application.
     */
    public static void init(Context context, Application application){
        if (context == null){
            throw new RuntimeException("Mk SDK can not be initialized, context must not be null ! ");
        }
        instance = new MkSDK.Builder(context).setApplication(application).build();
    }

    //初始化IAP数据
    private void initIAP(){
        if (!isNeedIAP()){
            return;
        }
        SSCIAPHelper.platformCode = getAppStoreCode();
        mIAPHelper = new SSCIAPHelper(context);
        mIAPHelper.setDebugMode(isDebugMode());
        mIAPHelper.initIAP();
        if (getAppStoreCode() == 32){
            String iapKey = getGPIapKey();
            if (!TextUtils.isEmpty(iapKey)) {
                mIAPHelper.setPublicKey(iapKey);
            } else {
                throw new RuntimeException("Google IAP needs a public key," +
                        "check whether the 'GpIapKey' value is null ?");
            }
        }

        mIAPHelper.setSetupBillingListener(new OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    TLog.i("SSCIAPHelper", "=======Billing support======");
                } else {
                    TLog.i("SSCIAPHelper", "=======Billing unsupported======");
                }
            }
        });

        mIAPHelper.setAlphaTesting(isIapAlphaTest());
        mIAPHelper.onStartSetupBilling();

    }

    //初始化广告数据
    private void initAds(){

        // Example: with no setAdTypes call, adType is still -1, so AdsManager is set up with 23.
        if (getAdType() == -1) {
            adType = 23;
        }
        AdsManager.getInstance().setup(adType,isDebugMode());
    }

    //初始化统计数据
    private void initAnalytics(){
        if (getAnalyticsType() == -1){
            analyticsType = 69;
        }
        // Cocos2d-x hosts go through the JNI variant of the analytics center; every other platform
        // uses the Java one, with the same debug flag, store code and type.
        if (AppPlateform.isCocos2dx()){
            AnalyticsCenterJni.getInstace().setDebugMode(isDebugMode());
            AnalyticsCenterJni.getInstace().setPlateform(getAppStoreCode());
            AnalyticsCenterJni.getInstace().startSession(context, analyticsType);
        }else {
            AnalyticsCenter.getInstace().setDebugMode(isDebugMode());
            AnalyticsCenter.getInstace().setPlateform(getAppStoreCode());
            AnalyticsCenter.getInstace().startSession(context, analyticsType);
        }

    }

    //初始化SDK
    private void initSDK(){
        // Order matters: the platform must be set first because analytics and
        // setupNativeEnvironment branch on it, and IAP must exist before setupNativeEnvironment
        // calls mIAPHelper.initNativeEnv for Cocos2d-x.
        AppPlateform.setPlateform(getAppPlatform());
        initIAP();
        // a listener set through the builder came before the IAP helper
        if (unityMessageListener != null) registerUnityMessageListener();

        initAnalytics();

        // These flags are read later: checkNetwork asks InternalInterfaceManager whether user data
        // sync is allowed before signing in.
        InternalInterfaceManager.getInstance().setAllowedToCheckNetwork(isCheckNetwork());
        InternalInterfaceManager.getInstance().setAllowedUserDataSync(isNeedDataSync());
        NetworkUtil.getInstance().setAllowedToShowLoadingView(isShowCheckNetworkProgress());

        setupNativeEnvironment();

    }

    //native 环境初始化
    public void setupNativeEnvironment(){

        // When Utils.checkPlayServices returns false, none of the native modules below are set up.
        if (!Utils.checkPlayServices(context)){
            return;
        }

        // Cocos2d-x needs each module's native environment started and the permission JNI bridge
        // set up. The other platforms only set the modules up and route NewsBlast analytics back
        // into this object's onAnalytics.
        if (AppPlateform.isCocos2dx()){
            SystemFunction.setup(context, getAppStoreCode()).initNativeEnv();
            if (null != mIAPHelper) mIAPHelper.initNativeEnv();
            NewsBlast.setup(context, getAppStoreCode()).initNativeEnv();
            PermissionJNI.setup();
        }else {
            SystemFunction.setup(context, getAppStoreCode());
            NewsBlast.setup(context, getAppStoreCode());
            NewsBlast.getInstance().setAnalyticsLitener(this);
            PermissionHelper.getInstance().setContext(null);
        }
    }

    private void registerUnityMessageListener(){
        // Only Unity3D hosts get the listener, which is spread to ads, the internal manager,
        // permissions and IAP; the IAP helper is skipped while it is still null.
        if (AppPlateform.isUnity3D()){
            AdsManager.getInstance().setUnityMsgLister(unityMessageListener);
            /**
             * before call isDataSynced interface in u3d,make sure you
             * called this method,otherwise u3d can't get a chance to know the data is synced or not
             */
            InternalInterfaceManager.getInstance().setUnityMessageListener(unityMessageListener);
            AnalyticsManager.getInstance();
            PermissionHelper.getInstance().setUnityMessageListener(unityMessageListener);
            if (null != mIAPHelper)
                mIAPHelper.setUnityMessageListener(unityMessageListener);
        }
    }

    /**
     * Reads the GpIapKey string from the application meta-data and returns null if the package
     * lookup fails, which initIAP treats as a missing key.
     */
    private String getGPIapKey(){
        String gpIapKey = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA
            );
            gpIapKey = ai.metaData.getString("GpIapKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return gpIapKey;
    }

    /**
     * Needs init() to have completed and a non-null Activity. The activity is stored as the main
     * activity before the network check, because the later sign-in and permission steps use it.
     */
    public void preProcess(Activity activity){

        if (!checkSDKInited()){
            throw new RuntimeException("MkSDK is not initialized! ");
        }

        if (activity == null) {
            throw new RuntimeException("preProcess(activity):this method must be called in Activity! ");
        } else {
            CustomActivityManager.getInstance().setMainActivity(activity);
            // judge net work works well or not
            checkNetwork(activity);
        }
    }

    public static boolean checkSDKInited(){
        return bSdkInited;
    }


    /**
     * Forwards events (from NewsBlast, among others) straight to AnalyticsCenter; the
     * four-argument form passes the label and value through.
     */
    @Override
    public void onAnalytics(String category, String action) {
        AnalyticsCenter.getInstace().sendEvent(category, action);
    }

    @Override
    public void onAnalytics(String category, String action, String label, long value) {
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

    /**
     * 在这个地方实现这个接口来获取广告相关数据
     * @param adsParams 包含 Category、Action、Label
     */
    @Override
    public void onAdsAnalytics(HashMap<String, Object> adsParams) {
        if (adsParams != null && !adsParams.isEmpty()){
            String category = adsParams.get("Category").toString();
            String action = adsParams.get("Action").toString();
            String label = adsParams.get("Label").toString();
            AnalyticsCenter.getInstace().sendEvent(category, action, label, -1);
        }
    }

    //从AndroidManifest.xml获取PlatformCode
    public static int getPlatformCode(Context context){
        int platformCode = 32;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA
            );
            platformCode = ai.metaData.getInt("PlatformCode", platformCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return platformCode;
    }

    /**
     * Defaults to true, so a manifest without DebugMode reports debug mode as on.
     */
    public static boolean getDebugMode(Context context){
        boolean debugMode = true;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA
            );
            debugMode = ai.metaData.getBoolean("DebugMode", debugMode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return debugMode;
    }

    private void checkNetwork(final Activity activity){
        // 需要联网
        if (NetworkUtil.getInstance().isAllowedToCheckNetwork()){
            NetworkUtil.getInstance().setNetworkListener(new NetworkListener() {
                @Override
                public void onPreCheck(NetworkUtil networkUtil) {

                }

                @Override
                public void onPostCheck(NetworkUtil networkUtil, boolean status) {
                    if (status){
                        // 获取远程广告配置,Firebase
                        fetchRemoteConfigOrNot();

                        if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()){
                            signInAnonymous(activity);
                        }
                        // 取消网络检测监听
                        NetworkUtil.getInstance().setNetworkListener(null);
                    }
                }
            });
        } else {
            fetchRemoteConfigOrNot();
            if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()){
                signInAnonymous(activity);
            }
        }
    }

    /**
     * A failed sign-in does nothing further, so no data sync happens in that session.
     */
    private void signInAnonymous(final Activity activity){
        AuthHelper.getInstance().signInAnonymously(new AuthHelper.AuthListener() {
            @Override
            public void onSignInSuccess() {
                tryDataSyncPermissions(activity);
            }

            @Override
            public void onSignInFailed() {

            }
        });
    }

    private void doDataSync(){
        // The finish listener is installed before userDataSync() starts, so the completion
        // callback cannot be missed.
        InternalInterfaceManager.getInstance().setDataBackupSyncListener(new DataBackupSyncListener() {
            @Override
            public void onSyncFinished() {
                notifyDataSyncStatus2GameEngine();
            }
        });
        InternalInterfaceManager.getInstance().userDataSync();
    }

    /**
     * If the GET_ACCOUNTS rationale was already checked, sync starts at once. Otherwise the
     * permission is requested with custom dialog text (default text on native Android), and sync
     * runs whether the user grants or denies it.
     */
    private void tryDataSyncPermissions(final Activity activity){
        String[] accounts = new String[]{Manifest.permission.GET_ACCOUNTS};
        if (PermissionHelper.getInstance().isPermissionRationaleChecked(activity, accounts)){
            doDataSync();
        } else {
            String dlgTitle = activity.getResources().getString(R.string.permission_custom_title);
            String dlgContent = activity.getResources().getString(R.string.permission_custom_msg);

            // 原生Android不使用自定义对话框文字
            if (AppPlateform.isAndroid()) {
              dlgTitle = null;
              dlgContent = null;
            }

            PermissionHelper.getInstance().requestPermissionWithText(activity, dlgTitle, dlgContent,
                    new PermissionListener() {
                        @Override
                        public void onPermissionGranted(String... permissionList) {
                            TLog.d(TAG,"------------------>, onPermissionGranted");
                            doDataSync();
                        }

                        @Override
                        public void onPermissionDenied() {
                            TLog.d(TAG,"------------------>, onPermissionDenied");
                            // user denied permission
                            doDataSync();
                        }
                    }, accounts);
        }
    }

    //缓存广告
    private void loadAds(){
        // Preloads every ad type through AdsManager, which must already have been set up by
        // initAds.
        AdsManager.getInstance().preloadAll();
        bFirstPreloadAds = false;
    }

    //缓存导流
    private void loadMoreGames(){
        // Only the three known platform values start cross-promotion; any other value does
        // nothing. Unity3D also gets the message listener attached.
        switch (AppPlateform.getPlateform()){
            case AppPlateform.UNITY3D: // u3d
                MoreGames.getInstance(context,getAppStoreCode());
                MoreGames.getInstance(context).setUnityMessageListener(unityMessageListener);
                break;
            case AppPlateform.COCOS2DX: // cocos2dx
                MoreGamesJni.setup(context,getAppStoreCode());
                break;
            case AppPlateform.ANDROID: // android
                MoreGames.getInstance(context, getAppStoreCode());
                break;
        }
    }

    private void notifyDataSyncStatus2GameEngine(){
        String userData = InternalInterfaceManager.getInstance().getUserData();
        // A null or empty user-data string reaches the engine as an empty string.
        if (TextUtils.isEmpty(userData)){
            userData ="";
        }

        if (AppPlateform.isUnity3D() && bUnityIsReady){
            InternalInterfaceManager.getInstance().notifyDataSync(userData);
        } else {
            InternalInterfaceManager.getInstance().notifyDataSync(userData);
        }
    }

    private void initConfigFromJson(String jsonString){
        // Returns early if destroy() ran while a fetch or timeout was pending. A non-empty JSON
        // string is parsed as the ad config; otherwise the locally stored config is used, and if
        // that is also empty, a null config is passed. Ads are then set up, mediation is started
        // and preloading begins.
        if (!checkSDKInited()) return;
        if (!TextUtils.isEmpty(jsonString)){
            Gson gson = new Gson();
            RemoteConfig config = gson.fromJson(jsonString,RemoteConfig.class);
            AdsManager.getInstance().setRemoteConfig(config);
        } else {
            String localConfig = InternalInterfaceManager.getLocalJsonConfig(InternalInterfaceManager.KEY_LOCAL_REMOTECONFIG);
            RemoteConfig config = null;
            if (!TextUtils.isEmpty(localConfig)){
                Gson gson = new Gson();
                config = gson.fromJson(localConfig,RemoteConfig.class);
            }
            AdsManager.getInstance().setRemoteConfig(config);
        }
        //main UI Initialize, such as Ads,MoreGames
        initAds();
        AdsManager.getInstance().initMediationAdsSDKs();
        loadAdsAndNotifyNetWorkStatus2GameEngine();
    }

    private void fetchRemoteConfigOrNot(){

        // With Remote Config off, the builder's enableAdsEvent flag decides ad events, and ads
        // start at once without waiting for any fetch.
        if (!enableRemoteConfig){
            TLog.d(TAG,"Remote Config disabled");

            if (enableAdsEvent) {
                AdsMsg.enableAdsEvent();
                TLog.d(TAG,"Ads event enabled");
            } else {
                AdsMsg.disableAdsEvent();
                TLog.d(TAG,"Ads event disabled");
            }

            initAds();
            AdsManager.getInstance().initMediationAdsSDKs();
            loadAdsAndNotifyNetWorkStatus2GameEngine();
            return;
        }

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .build());

        // the time-out or the fetch, whichever comes first, sets up the ads
        final AtomicBoolean configApplied = new AtomicBoolean(false);
        // Races a 10-second timer against the fetch; compareAndSet lets only the first one apply a
        // config. Example: the fetch succeeds at 12 s, the timer has already applied the local
        // config, so first is false and the fetched JSON is only stored, while the ad-event flag
        // and URLs are still updated.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!configApplied.compareAndSet(false, true)) return;
                TLog.i(TAG," remote time out, use local config");
                // 网络配置没取到，直接使用本地网络配置
                initConfigFromJson(null);
            }
        }, 10 * 1000L);

        firebaseRemoteConfig.fetch(cacheExpirationSeconds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Cancelling covers the case where the fetch beats the timer; the
                        // AtomicBoolean covers the timer already having fired.
                        timer.cancel();
                        boolean first = configApplied.compareAndSet(false, true);
                        if (task.isSuccessful()) {
                            // Fetched values must be activated before the getString/getLong reads
                            // below return them.
                            firebaseRemoteConfig.activateFetched();
                            String remote_config = firebaseRemoteConfig.getString("remote_config");
                            // Stored even when this session does not apply it, so a later
                            // local-config fallback reads the newest remote JSON.
                            InternalInterfaceManager.updateLocalJsonConfig(InternalInterfaceManager.KEY_LOCAL_REMOTECONFIG,remote_config);
                            TLog.i(TAG," remote config = " + remote_config);

                            if (first) initConfigFromJson(remote_config);

                            // Only the exact value 1 enables ad events; any other value, including
                            // a missing key, disables them.
                            if (firebaseRemoteConfig.getLong("enable_ads_event") == 1) {
                                AdsMsg.enableAdsEvent();
                                TLog.d(TAG,"Enable ads event");
                            } else {
                                AdsMsg.disableAdsEvent();
                                TLog.d(TAG,"Disable ads event");
                            }

                            // The test_lab string goes to the internal manager directly, while
                            // main_app_urls is only persisted under its local key.
                            String mainAppTestLabUrls = firebaseRemoteConfig.getString("test_lab");
                            InternalInterfaceManager.getInstance().setSubAppsJson(mainAppTestLabUrls);
                            String mainAppUrls = firebaseRemoteConfig.getString("main_app_urls");
                            InternalInterfaceManager.updateLocalJsonConfig(InternalInterfaceManager.KEY_LOCAL_MAINAPP_URLS,mainAppUrls);
                        }else {
                            TLog.i(TAG," remote failed, use local config ");
                            // 网络配置没取到，直接使用本地网络配置
                            if (first) initConfigFromJson(null);
                        }
                    }
                });
    }

    /**
     * When reached from the timeout path this runs on the Timer's background thread. The
     * network-ready flag is set after ads start preloading and the engine is told the network is
     * up; cross-promotion loads last.
     */
    private void loadAdsAndNotifyNetWorkStatus2GameEngine(){
        if (AppPlateform.isUnity3D() && bUnityIsReady){
            loadAds();
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        } else {
            loadAds();
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        }

        //which means network is ready now
        InternalInterfaceManager.getInstance().setNetworkIsReady(true);

        loadMoreGames();
    }

    /**
     * If the network check already passed, repeats the ad loading and network notification now
     * that Unity can receive them, and re-sends the user data if it was already synced.
     */
    private void unityIsReady(){
        bUnityIsReady = true;
        if (InternalInterfaceManager.getInstance().isNetworkIsReady()){//过了网络检测
            loadAdsAndNotifyNetWorkStatus2GameEngine();
            if (InternalInterfaceManager.getInstance().isUserDataSynced()){
                notifyDataSyncStatus2GameEngine();
            }
        }
    }

    /**
     * Passes results to the IAP helper first, if one exists, and then always to the internal
     * manager.
     */
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        if(null !=mIAPHelper)
            mIAPHelper.handleActivityResult(requestCode, resultCode, data);
        InternalInterfaceManager.getInstance().handleActivityResult(requestCode, resultCode, data);

    }

    // 回收各种原生内存
    public static void destroy(){

        TLog.d("MKSDK","releasing MK SDK..... ");
        InternalInterfaceManager.destroy();
        AnalyticsCenter.destroy();
        AnalyticsManager.destroy();
        PermissionHelper.destroy();
        AdsManager.destroy();
        CustomActivityManager.destroy();
        bSdkInited = false;
        instance = null;
    }

    public static String getPublicLibsVersion() {
        return "1.0.1";
    }

    /**
     *
     * Builder for MkSDK
     *
     */
    public static class Builder{
        private MkSDK P;
        /**
         * The constructor already creates the MkSDK and makes it the singleton; each setter below
         * writes straight into that object.
         */
        public Builder(Context context){
            P = new MkSDK(context);
        }

        public Builder appPlatform(int appPlatform){
            P.setAppPlatform(appPlatform);
            return this;
        }

        public Builder appStoreCode(int appStoreCode){
            P.setAppStoreCode(appStoreCode);
            return this;
        }

        public Builder debugMode(boolean debugMode){
            P.setDebugMode(debugMode);
            return this;
        }

        public Builder enableAdsEvent(boolean enable) {
            P.enableAdsEvent(enable);
            return this;
        }

        public Builder enableRemoteConfig(boolean enable) {
            P.enableRemoteConfig(enable);
            return this;
        }

        public Builder checkNetwork(boolean requireNetwork){
           P.setCheckNetwork(requireNetwork);
            return this;
        }

        public Builder needRateUsDialog(boolean needrateUs){
            P.setNeedRateUsDlg(needrateUs);
            return this;
        }

        public Builder needDataSync(boolean needDataSync){
            P.setNeedDataSync(needDataSync);
            return this;
        }

        public Builder needShowNetwrokCheckingProgress(boolean showProgress){
            P.setShowCheckNetworkProgress(showProgress);;
            return this;
        }

        public Builder setAdTypes(int adType){
           P.setAdType(adType);
           return this;
       }

        public Builder setAnalyticTypes(int analyticsType){
           P.setAnalyticsType(analyticsType);
           return this;
       }

        /**
         * Still applied even though deprecated: the flag reaches the IAP helper in initIAP.
         */
        @Deprecated
        public Builder alphaTest(boolean alphaTest){
            P.setIapAlphaTest(alphaTest);
            return this;
        }

        public Builder needIAP(boolean needIAP){
            P.setNeedIAP(needIAP);
            return this;
        }

        public Builder setUnityMessageListener(UnityMessageListener listener){
            P.setUnityMessageListener(listener);
            return this;
        }

        public Builder setApplication(Application application){
            P.setApplication(application);
            return this;
        }

        /**
         * Runs the whole initialization before returning, so setter calls made on this Builder
         * afterwards change fields but not the managers that were already set up.
         */
        public MkSDK build(){
            P.init();
            return P;
        }
    }

}

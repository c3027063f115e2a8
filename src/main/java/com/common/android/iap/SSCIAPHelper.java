package com.common.android.iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;

import java.util.List;

/**
 * In-app billing set-up for the app's store ({@link #platformCode}; 32 = Google Play, with the app's
 * public key from meta-data GpIapKey). The set-up ends in the {@link OnIabSetupFinishedListener}, once.
 * <p>
 * This build has no billing client: with no store on the device the set-up ends "unsupported", and it ends so
 * as well when a store is there. No purchase is ever started or granted here.
 */
public class SSCIAPHelper {
    private static final String TAG = "SSCIAPHelper";

    public static final int STORE_GOOGLE_PLAY = 32;
    private static final String GOOGLE_PLAY_BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    // the app-store code, set by MkSDK before the helper is made
    public static int platformCode;

    private static SSCIAPHelper instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    // IAP测试版开关
    private boolean alphaTesting;
    private String publicKey;
    private boolean setupStarted;
    private OnIabSetupFinishedListener setupListener;
    private UnityMessageListener unityMessageListener;
    private AndroidIAPListener androidIapListener;

    public SSCIAPHelper(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        instance = this;
    }

    public static SSCIAPHelper getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void initIAP() {
        setupStarted = false;
        TLog.d(TAG, "init IAP for store " + platformCode + (debugMode ? " (debug)" : ""));
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSetupBillingListener(OnIabSetupFinishedListener listener) {
        this.setupListener = listener;
    }

    public void setAlphaTesting(boolean alphaTesting) {
        this.alphaTesting = alphaTesting;
    }

    public void setUnityMessageListener(UnityMessageListener listener) {
        this.unityMessageListener = listener;
    }

    public void setAndroidIapListener(AndroidIAPListener listener) {
        this.androidIapListener = listener;
    }

    /**
     * Starts the billing set-up; its result reaches the set-up listener on the main thread.
     */
    public void onStartSetupBilling() {
        if (setupStarted) {
            TLog.w(TAG, "billing set-up already started");
            return;
        }
        setupStarted = true;
        final IabResult result = setupResult();
        TLog.d(TAG, "billing set-up: " + result + (alphaTesting ? " (alpha test)" : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (setupListener != null) {
                    setupListener.onIabSetupFinished(result);
                }
            }
        });
    }

    private IabResult setupResult() {
        if (platformCode != STORE_GOOGLE_PLAY) {
            return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Store " + platformCode + " is not supported.");
        }
        if (TextUtils.isEmpty(publicKey)) {
            return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No public key for Google Play billing.");
        }
        if (!hasGooglePlayBilling()) {
            return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device.");
        }
        return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "No billing client in this build.");
    }

    private boolean hasGooglePlayBilling() {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(GOOGLE_PLAY_BILLING_ACTION).setPackage(GOOGLE_PLAY_PACKAGE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }

    /**
     * @return true when the result belongs to a purchase of this helper; none is ever started here
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Registers the billing bridge with the cocos2dx engine.
     */
    public void initNativeEnv() {
        nativeInitIAP(platformCode);
    }

    private static native void nativeInitIAP(int platformCode);

    public void destory() {
        handler.removeCallbacksAndMessages(null);
        setupListener = null;
        unityMessageListener = null;
        androidIapListener = null;
        if (instance == this) {
            instance = null;
        }
    }
}

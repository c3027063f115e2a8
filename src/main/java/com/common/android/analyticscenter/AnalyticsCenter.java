package com.common.android.analyticscenter;

import android.content.Context;
import android.os.Bundle;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The SDK's analytics front: starts the session, then takes the events of the app, the SDK and the ads.
 * <p>
 * The session keeps the analytics type bit mask given by MkSDK (default 69) and reports it.
 * Each event is logged and handed on to Firebase Analytics, which the SDK
 * already uses: an ad event under its own name with its Bundle, an app event under its category with action,
 * label and value in the Bundle. Nothing is handed on before the session started.
 * <p>
 * One instance serves both flavours: on cocos2dx it is an {@link AnalyticsCenterJni}, which MkSDK starts,
 * while every event comes through {@link #getInstace()}.
 */
public class AnalyticsCenter {
    protected static final String TAG = "AnalyticsCenter";

    protected static AnalyticsCenter instance;

    protected Context context;
    private boolean debugMode;
    // the app-store code (32 Google Play), as MkSDK passes it
    private int plateform;
    /**
     * -1 until startSession; report logs the type only after the session started, so -1 never
     * shows.
     */
    private int analyticsType = -1;
    private boolean sessionStarted;

    protected AnalyticsCenter() {
    }

    /**
     * The flavour is picked at the first call from AppPlateform, so the platform must be set
     * before; only AnalyticsCenterJni.getInstace swaps it later.
     */
    public static AnalyticsCenter getInstace() {
        if (instance == null) {
            synchronized (AnalyticsCenter.class) {
                if (instance == null) {
                    instance = AppPlateform.isCocos2dx() ? new AnalyticsCenterJni() : new AnalyticsCenter();
                }
            }
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setPlateform(int plateform) {
        this.plateform = plateform;
    }

    public void startSession(Context context, int type) {
        // The application context is kept so that the single instance holds no activity.
        this.context = context != null ? context.getApplicationContext() : null;
        this.analyticsType = type;
        this.sessionStarted = true;
        TLog.i(TAG, "session started: type=" + type + ", store=" + plateform + ", debug=" + debugMode);
    }

    public void sendEvent(String category, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        report("event", category, params);
    }

    public void sendEvent(String category, String action, String label, long value) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        report("event", category, params);
    }

    /**
     * @param adsEvent one of AdsMsg's AD_EVENT_* names
     * @param adUnitId the ad unit the event is about
     */
    public void sendAdsEvents(String adsEvent, String adUnitId) {
        sendAdsEventsWithExtra(adsEvent, adUnitId, null);
    }

    public void sendAdsEventsWithExtra(String adsEvent, String adUnitId, Bundle extra) {
        Bundle params = new Bundle();
        if (extra != null) {
            // Copied first, so that the ad unit id and subapp id below overwrite keys of the same
            // name in extra.
            params.putAll(extra);
        }
        params.putString(AdsMsg.AD_ID_KEY, adUnitId);
        // subapp_id: the app's package name
        if (context != null) {
            params.putString(AdsMsg.SUB_APP_ID_KEY, context.getPackageName());
        }
        report("ads event", adsEvent, params);
    }

    private void report(String kind, String name, Bundle params) {
        // The text is built before the session check, so the warning lists a dropped event in
        // full.
        StringBuilder what = new StringBuilder(String.valueOf(name));
        for (String key : params.keySet()) {
            what.append(", ").append(key).append('=').append(params.get(key));
        }
        // Events before startSession are dropped, not kept for later.
        if (!sessionStarted) {
            TLog.w(TAG, kind + " before the session started: " + what);
            return;
        }
        TLog.d(TAG, kind + " [type " + analyticsType + "]: " + what);
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static void destroy() {
        synchronized (AnalyticsCenter.class) {
            // The next getInstace builds a fresh instance, which needs startSession again before
            // events are handed on.
            instance = null;
        }
    }
}

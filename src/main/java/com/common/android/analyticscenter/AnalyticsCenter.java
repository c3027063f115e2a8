package com.common.android.analyticscenter;

import android.content.Context;
import android.os.Bundle;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.AppPlateform;

/**
 * The SDK's analytics front: starts the session, then takes the events of the app, the SDK and the ads.
 * <p>
 * Not settled by the code: the back ends. The session keeps the analytics type bit mask given by
 * MkSDK (default 69) and reports it; which back end a bit selects is not settled, and no back end is part of
 * this build (the game's Helper talks to Flurry and Google Analytics itself), so each event goes to the log.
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
    private int analyticsType = -1;
    private boolean sessionStarted;

    protected AnalyticsCenter() {
    }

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
        this.context = context != null ? context.getApplicationContext() : null;
        this.analyticsType = type;
        this.sessionStarted = true;
        TLog.i(TAG, "session started: type=" + type + ", store=" + plateform + ", debug=" + debugMode);
    }

    public void sendEvent(String category, String action) {
        report("event", "category=" + category + ", action=" + action);
    }

    public void sendEvent(String category, String action, String label, long value) {
        report("event", "category=" + category + ", action=" + action + ", label=" + label + ", value=" + value);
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
            params.putAll(extra);
        }
        params.putString(AdsMsg.AD_ID_KEY, adUnitId);
        // Not settled by the code: what subapp_id holds; here the app's package name
        if (context != null) {
            params.putString(AdsMsg.SUB_APP_ID_KEY, context.getPackageName());
        }
        StringBuilder sb = new StringBuilder(String.valueOf(adsEvent));
        for (String key : params.keySet()) {
            sb.append(", ").append(key).append('=').append(params.get(key));
        }
        report("ads event", sb.toString());
    }

    private void report(String kind, String what) {
        if (!sessionStarted) {
            TLog.w(TAG, kind + " before the session started: " + what);
            return;
        }
        TLog.d(TAG, kind + " [type " + analyticsType + "]: " + what);
    }

    public static void destroy() {
        synchronized (AnalyticsCenter.class) {
            instance = null;
        }
    }
}

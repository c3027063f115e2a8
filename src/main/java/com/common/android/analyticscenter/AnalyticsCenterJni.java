package com.common.android.analyticscenter;

import android.content.Context;

/**
 * The cocos2dx flavour of {@link AnalyticsCenter}: the same single instance, and its session start is told to the
 * game engine through a native method.
 */
public class AnalyticsCenterJni extends AnalyticsCenter {

    protected AnalyticsCenterJni() {
    }

    public static AnalyticsCenterJni getInstace() {
        synchronized (AnalyticsCenter.class) {
            // A plain AnalyticsCenter made earlier is replaced, losing its session and settings; a
            // Jni instance is kept.
            if (!(instance instanceof AnalyticsCenterJni)) {
                instance = new AnalyticsCenterJni();
            }
            return (AnalyticsCenterJni) instance;
        }
    }

    @Override
    public void startSession(Context context, int type) {
        super.startSession(context, type);
        // After super, so the session is already started when the engine learns of it.
        nativeInitAnalytics(type);
    }

    // the engine learns that the analytics bridge is up, with the session's type mask
    private static native void nativeInitAnalytics(int analyticsType);
}

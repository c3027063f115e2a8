package com.common.android.analyticscenter;

import com.common.android.ads.tools.TLog;

/**
 * The Unity3D side of the analytics: MkSDK creates it when a Unity message listener is registered and
 * releases it with the SDK. Its events go through {@link AnalyticsCenter}.
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";

    private static AnalyticsManager instance;

    private AnalyticsManager() {
        TLog.d(TAG, "created");
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        synchronized (AnalyticsManager.class) {
            instance = null;
        }
    }
}

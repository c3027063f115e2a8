/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not served here).
 * Only the members the project calls; it keeps its settings and every hit it is sent (with the screen name set
 * at that time) and logs them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GATracker";

    private final String mTrackingId;
    private String mScreenName = null;
    private boolean mExceptionReporting = false;
    private boolean mAdvertisingIdCollection = false;
    private boolean mAutoActivityTracking = false;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) hit.put(HitBuilders.SCREEN_NAME, mScreenName);
        mHits.add(hit);
        Log.i(TAG, "[" + mTrackingId + "] send " + hit);
    }

    /** What was sent, for a run or a test to read. */
    public String getTrackingId() {
        return mTrackingId;
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}

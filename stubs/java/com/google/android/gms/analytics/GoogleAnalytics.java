/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics (not served here).
 * Only the members the project calls: the per-process instance and the trackers it made.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance = null;

    private final List<Tracker> mTrackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    /**
     * Context ignored here; the real instance is built from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        mTrackers.add(tracker);
        Log.i(TAG, "newTracker [" + trackingId + "]");
        return tracker;
    }

    /** The trackers made so far, for a run or a test to read. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(mTrackers);
    }
}

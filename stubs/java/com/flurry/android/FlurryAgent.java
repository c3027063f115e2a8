/*
 * Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent (not served here). Only the members the project
 * calls; it keeps what it is sent (the API key, whether a session is open, how many were started) and logs it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String sApiKey = null;
    private static boolean sSessionActive = false;
    private static int sSessionCount = 0;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i(TAG, "init apiKey[" + apiKey + "]");
    }

    public static synchronized void onStartSession(Context context) {
        if (sApiKey == null) {
            Log.w(TAG, "onStartSession before init: ignored");
            return;
        }
        sSessionActive = true;
        sSessionCount++;
        Log.i(TAG, "session started [" + sSessionCount + "]");
    }

    public static synchronized void onEndSession(Context context) {
        Log.i(TAG, "session ended" + (sSessionActive ? "" : " (none open)"));
        sSessionActive = false;
    }

    /** What was sent, for a run or a test to read. */
    public static synchronized String getApiKey() {
        return sApiKey;
    }

    public static synchronized boolean isSessionActive() {
        return sSessionActive;
    }

    public static synchronized int getSessionCount() {
        return sSessionCount;
    }
}

package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Crashlytics (Fabric), which is not served here: keeps and logs the exceptions it is sent.
 * Only the member the code calls.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private static final List<Throwable> loggedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        loggedExceptions.add(throwable);
        StringBuilder sb = new StringBuilder("logException: ").append(throwable);
        for (StackTraceElement e : throwable.getStackTrace()) {
            sb.append("\n    at ").append(e);
        }
        Log.e(TAG, sb.toString());
    }

    /** What logException received, oldest first. */
    public static List<Throwable> getLoggedExceptions() {
        synchronized (loggedExceptions) {
            return new ArrayList<>(loggedExceptions);
        }
    }
}

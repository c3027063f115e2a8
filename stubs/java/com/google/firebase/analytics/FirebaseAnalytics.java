// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (members the code calls):
// keeps the user id and the events it is given and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This stub ignores the context and only keeps events in memory and logs them, where Firebase
 * Analytics sends them to its service.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private String userId;
    private final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId: " + id);
    }

    public void logEvent(String name, Bundle params) {
        Bundle kept = params != null ? new Bundle(params) : new Bundle();
        events.add(new AbstractMap.SimpleEntry<>(name, kept));
        StringBuilder sb = new StringBuilder("logEvent: ").append(name);
        for (String key : kept.keySet()) {
            sb.append(", ").append(key).append('=').append(kept.get(key));
        }
        Log.i(TAG, sb.toString());
    }
}

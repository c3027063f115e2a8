package com.common.android.listener;

/**
 * Receives analytics events (category, action[, label, value]) to pass them to the analytics center.
 */
public interface AnalyticsListener {

    void onAnalytics(String category, String action);

    void onAnalytics(String category, String action, String label, long value);
}

package com.common.android.ads.listener;

import java.util.HashMap;

/**
 * Ad analytics events; the map holds "Category", "Action" and "Label".
 */
public interface AdsAnalyticsListener {
    void onAdsAnalytics(HashMap<String, Object> params);
}

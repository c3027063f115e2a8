package com.common.android.ads.listener;

/**
 * Listener type kept by the base ad classes; the code calls none of its members.
 */
public interface NativeAdsListener {
}

/*
 * Ad analytics events pass through a process-wide static switch: sendAdsEvent and
 * sendAdsEventWithExtra hand the event to AnalyticsCenter only while the switch is on. Otherwise
 * they return without doing anything.
 */
package com.common.android.ads.platform;

import android.os.Bundle;

import com.common.android.analyticscenter.AnalyticsCenter;

public class AdsMsg {
	public static final String SUB_APP_ID_KEY = "subapp_id";
	public static final String AD_ID_KEY = "ads_id";
	public static final String IS_NEW_CREATIVE_KEY = "is_new_creative";
	public static final String AD_EVENT_REQUEST = "ads_request";
	public static final String AD_EVENT_LOADED = "ads_loaded";
	public static final String AD_EVENT_SHOWED = "ads_showed";
	public static final String AD_EVENT_CLICKED = "ads_clicked";

	/**
	 * Because this is static, one switch covers every caller. It starts false, so nothing is sent
	 * until enableAdsEvent is called.
	 */
	private static boolean bAdsEvent;

	public static void enableAdsEvent() {
		AdsMsg.bAdsEvent = true;
	}

	public static void disableAdsEvent() {
		AdsMsg.bAdsEvent = false;
	}

	public static void sendAdsEvent(final String adsEvent, String eventName){
		// When events are disabled the call does nothing and reports nothing back to the caller.
		if(!bAdsEvent) return;
		AnalyticsCenter.getInstace().sendAdsEvents(adsEvent, eventName);
	}

	public static void sendAdsEventWithExtra(String adsEvent, String eventName, Bundle bundle) {
		if(!bAdsEvent) return;
		AnalyticsCenter.getInstace().sendAdsEventsWithExtra(adsEvent, eventName, bundle);
	}

}

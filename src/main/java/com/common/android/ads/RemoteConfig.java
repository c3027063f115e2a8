/*
 * Holds remote ad settings that Gson fills from JSON, with each field mapped to the key named in
 * its SerializedName annotation. When a key is missing, the field keeps its initializer value: ids
 * stay null, timers stay -1 and the event flag stays 0. Most accessors read or write the field as
 * is. getUnityGameID strips a "UNITY-" prefix and stores the result back. isEnableAsEvent turns
 * the integer flag into a boolean.
 */
package com.common.android.ads;

import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.google.gson.annotations.SerializedName;

public class RemoteConfig {

    /**
     * Kept as an int. Only the value 1 counts as enabled.
     */
    @SerializedName("ENABLE_ADS_EVENT")
    private int enableAsEvent = 0;

    @SerializedName("ADMOB_APP_ID")
    private String admobAppID = null;

    @SerializedName("UNITY_GAME_ID")
    private String unityGameID = null;

    /**
     * Has no setter, so only deserialization or a direct field write sets it.
     */
    @SerializedName("MOPUB_AD_UNIT_ID")
    private String mopubAnyId = null;

    /**
     * Each ID list is stored as a single string. This class does not split it.
     */
    @SerializedName("PAD_BANNER_IDS")
    private String padBannerIds = null;

    @SerializedName("PHONE_BANNER_IDS")
    private String phoneBannerIds = null;

    @SerializedName("PHONE_INTERSTITIAL_IDS")
    private String phoneInterstitialIds = null;

    @SerializedName("PAD_INTERSTITIAL_IDS")
    private String padInterstitialIds = null;

    /**
     * The -1 default stands for a missing key. Values are passed through unchanged, and no unit is
     * applied here.
     */
    @SerializedName("BANNER_Q1_TIMER")
    private int bannerQueueTimer1 = -1;

    @SerializedName("BANNER_Q2_TIMER")
    private int bannerQueueTimer2 = -1;

    @SerializedName("INTERSTITIAL_Q1_TIMER")
    private int interstitalQueueTimer1 = -1;

    @SerializedName("INTERSTITIAL_Q2_TIMER")
    private int interstitalQueueTimer2 = -1;

    @SerializedName("REQUEST_TIME_INTERVAL")
    private int requestTimeInterval = -1;

    @SerializedName("BANNER_REFRESH_TIMER")
    private int bannerRefreshTimer = -1;

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public String getPadBannerIds() {
        return padBannerIds;
    }

    public void setPadBannerIds(String padBannerIds) {
        this.padBannerIds = padBannerIds;
    }

    public String getPhoneBannerIds() {
        return phoneBannerIds;
    }

    public void setPhoneBannerIds(String phoneBannerIds) {
        this.phoneBannerIds = phoneBannerIds;
    }

    public String getPhoneInterstitialIds() {
        return phoneInterstitialIds;
    }

    public void setPhoneInterstitialIds(String phoneInterstitialIds) {
        this.phoneInterstitialIds = phoneInterstitialIds;
    }

    public String getPadInterstitialIds() {
        return padInterstitialIds;
    }

    public void setPadInterstitialIds(String padInterstitialIds) {
        this.padInterstitialIds = padInterstitialIds;
    }

    public int getBannerQueueTimer1() {
        return bannerQueueTimer1;
    }

    public void setBannerQueueTimer1(int bannerQueueTimer1) {
        this.bannerQueueTimer1 = bannerQueueTimer1;
    }

    public int getBannerQueueTimer2() {
        return bannerQueueTimer2;
    }

    public void setBannerQueueTimer2(int bannerQueueTimer2) {
        this.bannerQueueTimer2 = bannerQueueTimer2;
    }

    public int getRequestTimeInterval() {
        return requestTimeInterval;
    }

    public void setRequestTimeInterval(int requestTimeInterval) {
        this.requestTimeInterval = requestTimeInterval;
    }

    public int getBannerRefreshTimer() {
        return bannerRefreshTimer;
    }

    public void setBannerRefreshTimer(int bannerRefreshTimer) {
        this.bannerRefreshTimer = bannerRefreshTimer;
    }

    public int getInterstitalQueueTimer1() {
        return interstitalQueueTimer1;
    }

    public void setInterstitalQueueTimer1(int interstitalQueueTimer1) {
        this.interstitalQueueTimer1 = interstitalQueueTimer1;
    }

    public int getInterstitalQueueTimer2() {
        return interstitalQueueTimer2;
    }

    public void setInterstitalQueueTimer2(int interstitalQueueTimer2) {
        this.interstitalQueueTimer2 = interstitalQueueTimer2;
    }

    public String getUnityGameID() {
        // TextUtils.isEmpty is true for both null and "", and in that case the value is returned
        // untouched without logging.
        if (!TextUtils.isEmpty(unityGameID)) {
            // For example, "UNITY-12345" becomes "12345". The field itself is overwritten, so each
            // call removes at most one prefix: "UNITY-UNITY-1" gives "UNITY-1" first and "1" on
            // the next call.
            if (unityGameID.startsWith("UNITY-")) {
                unityGameID = unityGameID.substring("UNITY-".length());
            }
            // Logs on every call that has a non-empty id, not just the first.
            TLog.i("RemoteConfig", "unity game id = " + unityGameID);
        }
        return unityGameID;
    }

    public String getMopubAnyId() {
        return mopubAnyId;
    }

    /**
     * True only when the flag equals 1, so 0, -1 or any other value reads as false.
     */
    @Deprecated
    public boolean isEnableAsEvent() { return enableAsEvent == 1;}
}

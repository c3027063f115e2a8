/*
 * Holds shared constants: integer message codes grouped into numeric ranges by feature, CDN type
 * selectors, and string keys for configuration and test-ad settings. Message codes are plain ints,
 * so any two handled by the same handler must differ, or one would be taken for the other.
 */
package com.common.android.utils;

public class Constants {
    /**
     * cdn 类型
     */
    public static final int CDN_TYPE_FIREBASE = 0;
    public static final int CDN_TYPE_CLOUDFLARE = 1;

    //amazon
    public static final int MSG_AMZ_IAP_INIT = 9001;
    /**
     * Amazon in-app purchase messages use 9001 to 9003, apart from the other ranges.
     */
    public static final int MSG_AMZ_IAP_PURCHASE = 9002;
    public static final int MSG_AMZ_IAP_RESTORE = 9003;

    //firbase db key
    public static final String FIREBASE_URL_KEY = "firebase_database_url";
    public static final String CLOUD_FLARE_URL_KEY = "CLOUD_FLARE_URL";
    //applovin sdk key
    public static final String APPLOVEIN_SDK_KEY = "applovin.sdk.key";

    //test key
    public static final String TMP_AUTH = "TMP_AUTH";

    //newsblast 20000-20999
    public final static int MSG_NEWSBLAST_0 = 20000;
    public final static int MSG_NEWSBLAST_1 = 20001;

    //重试消息
    public final static int MSG_PRE_CHECK = 1000;//预检查
    /**
     * Retry flow: a pre-check message, followed by one of the two post-check results.
     */
    public final static int MSG_POST_CHECK_AVALIABLE = 1001;//检查_可用
    public final static int MSG_POST_CHECK_NOT_AVALIABLE = 1002;//检查_不可用

    //轮播的消息定义 60000 ~ 69999

    //banner
    public final static int MSG_RELOAD_BANNER = 60001;//重延时
    /**
     * Each ad format owns a block of one hundred inside 60000 to 69999: banner from 60001,
     * interstitial 60100, cross promo 60200, rewarded 60300 and rect 60400. New codes belong in
     * their format's block.
     */
    public final static int MSG_BANNER_CHECK_TURN = 60002;//检查轮播逻辑
    public final static int MSG_BANNER_TYPE_CHECK_TURN = 60003;//检查播放类型
    public final static int MSG_BANNER_TYPE_AFTER_CLICK = 60004;//点击后动作
    public final static int MSG_BANNER_QUEUE_TO_PRELOAD = 60005;//队列预加载

    //interstitial
    public final static int MSG_RELOAD_INTERSTITIAL = 60100;//重 延时
    public final static int MSG_INTERSTITIAL_QUEUE_TO_PRELOAD = 60101;//队列预加载

    //corssPomo
    public final static int MSG_RELOAD_CORSSPOMO = 60200;//重 延时

    //rewarded
    public final static int MSG_RELOAD_REWARDED = 60300;//重 延时

    //rect
    public final static int MSG_RELOAD_RECT = 60400;
    public final static int MSG_RECT_REFRESH = 60401;

    //Test Ads
    public final static String TEST_ADS_MOPUB_ANYID = "TestAds_MopubAnyId";
    /**
     * Each value is the key's own name, not an ad id or app id.
     */
    public final static String TEST_ADS_UNITY_GAME_ID = "TestAds_Unity_gameid";
    public final static String TEST_ADS_APPLOVIN_SDKKEY = "TestAds_Applovin_SDK_Key";
    public final static String TEST_ADS_ADMOB_APPID = "TestAds_AdmobAppId";
    public final static String TEST_ADS_RECT = "TestAds_Rect";

    public final static String TEST_ADS_BANNER = "TestAds_Banner";
    public final static String TEST_ADS_INTERSTITIAL = "TestAds_Interstital";
    public final static String TEST_ADS_REWARDED = "TestAds_Rewarded";
    public final static String TEST_ADS_REWARDED_APPID = "TestAds_RewardedAppid";
    public final static String TEST_ADS = "TestAds";

    //针对顶部store banner 需要在 pickAdRequest 轮流更换 q1 q2的banner显示
    //轮流赋值
    public final static int MSG_PICK_AD_REQ_Q1_BANNER = 70002;
    /**
     * Q1 and Q2 values are assigned in turn for the top store banner; MSG_CHECK_TO_RESUME shares
     * this 70000 range.
     */
    public final static int MSG_PICK_AD_REQ_Q2_BANNER = 70003;
    public static final int MSG_CHECK_TO_RESUME = 70001;

    public final static int MSG_PICK_AD_REQ_Q1_INTERSTITIAL = 70004;
    public final static int MSG_PICK_AD_REQ_Q2_INTERSTITIAL = 70005;

    public static final String MOPUB_ANY_AD_ID = "MOPUB_ANY_AD_ID";
    /**
     * Like the test keys, each value repeats the constant's name.
     */
    public static final String UNITY_GAME_ID = "UNITY_GAME_ID";
    public static final String ADMOB_APP_ID = "ADMOB_APP_ID";
}

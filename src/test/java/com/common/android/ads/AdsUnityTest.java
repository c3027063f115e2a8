/*
 * Runs the ads SDK inside a plain Activity set up as a Unity player and checks what the game
 * object "AdsReceiver" hears through the Unity message listener. startUnityApp installs a Google
 * Play services package, writes the interstitial units into the app meta-data, registers the
 * activity for banners, initialises MkSDK with appPlatform 4 and calls preProcess while the
 * activity is only created. Each test then starts the activity, shows ads through AdsManager and
 * polls the shared message list, where every entry reads "obj.method param". stopGame destroys the
 * activity before the SDK.
 */
package com.common.android.ads;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.tools.AdsTools;
import com.common.android.utils.MkSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A Unity app (appPlatform 4) hears the ad events through its UnityMessageListener. */
@RunWith(RobolectricTestRunner.class)
public class AdsUnityTest {
    /**
     * A copy-on-write list, so the test can check it and print it with toString while listener
     * callbacks keep adding to it.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> host;

    /**
     * Alternates 50 ms of main-looper time with 20 ms of real sleep until the condition holds or
     * 20 s of wall time pass; on timeout it just returns, so the assert that follows fails and
     * prints every message heard so far.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Matches the whole message exactly, so JSON key order and spacing count: method "OnAdsLoaded"
     * with param {"ad_type":"0"} matches only the entry AdsReceiver.OnAdsLoaded {"ad_type":"0"}.
     */
    private boolean got(String method, String param) {
        return messages.contains("AdsReceiver." + method + " " + param);
    }

    @After
    public void stopGame() {
        host.pause().stop().destroy();
        MkSDK.destroy();
    }

    /** Starts the SDK in a Unity app with the given interstitial units; the player's activity is created, not yet started. */
    private void startUnityApp(String interstitials) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The test's comma-separated unit list becomes the value of the "Phone Interstitial"
        // meta-data key, read when the SDK starts below.
        meta.putString("Phone Interstitial", interstitials);

        // the Unity player's activity, forwarding the SDK hooks as BaseActivity does
        host = Robolectric.buildActivity(Activity.class).create();
        // The activity is only created here and is started and resumed by each test, so the SDK is
        // set up against a host that is not yet visible.
        AdsTools.registerContextForBanner(host.get());
        MkSDK.init(new MkSDK.Builder(app).setApplication(app).appPlatform(4)
                .setUnityMessageListener((obj, method, param) -> messages.add(obj + "." + method + " " + param))
                .debugMode(true).needIAP(false).enableRemoteConfig(false));
        // This name becomes the obj part of every listener message, which is why got prefixes
        // "AdsReceiver.".
        AdsManager.getInstance().setGameObjName("AdsReceiver");
        MkSDK.getInstance().preProcess(host.get());
    }

    @Test
    public void unityGameHearsEveryAdEvent() throws InterruptedException {
        startUnityApp("ADMOB-ca-app-pub-0000000000000000/2000000001, ADMOB-");
        host.start().resume().visible();

        // Waits for four start-up events together: loads for ad types 0, 2 and 4, plus the ad_type
        // 2 failure "No ads found."; the asserts below repeat three of them so that a timeout
        // reports the message list.
        waitFor(() -> got("OnAdsLoaded", "{\"ad_type\":\"0\"}") && got("OnAdsLoaded", "{\"ad_type\":\"2\"}")
                && got("OnAdsLoaded", "{\"ad_type\":\"4\"}") && got("OnAdsFailed", "{\"ad_type\":\"2\",\"error_msg\":\"No ads found.\"}"));
        assertTrue(messages.toString(), got("OnAdsLoaded", "{\"ad_type\":\"0\"}"));
        assertTrue(messages.toString(), got("OnAdsLoaded", "{\"ad_type\":\"4\"}"));
        assertTrue(messages.toString(), got("OnAdsFailed", "{\"ad_type\":\"2\",\"error_msg\":\"No ads found.\"}"));

        AdsManager am = AdsManager.getInstance();
        // showAd must accept the interstitial; its OnAdsExpanded and OnAdsCollapsed with ad_type 2
        // are then expected.
        assertTrue(am.showAd(AdType.AdTypeInterstitialAds.getValue()));
        waitFor(() -> got("OnAdsCollapsed", "{\"ad_type\":\"2\"}"));
        assertTrue(messages.toString(), got("OnAdsExpanded", "{\"ad_type\":\"2\"}"));
        assertTrue(messages.toString(), got("OnAdsCollapsed", "{\"ad_type\":\"2\"}"));

        am.showAd(AdType.AdTypeBannerAds.getValue());
        // The banner's ad view is a container; once it has a first child, the click goes to that
        // SingleBanner's inner view and must come back as OnAdsClicked with ad_type 0.
        ViewGroup strip = (ViewGroup) BannerAds.getInstance().mBanner.getAdView();
        waitFor(() -> strip.getChildCount() > 0);
        ((SingleBanner) strip.getChildAt(0)).getAdView().performClick();
        waitFor(() -> got("OnAdsClicked", "{\"ad_type\":\"0\"}"));
        assertTrue(messages.toString(), got("OnAdsClicked", "{\"ad_type\":\"0\"}"));

        assertTrue(am.showAd(AdType.AdTypeRewardedAds.getValue()));
        // The reward event must carry item "reward", amount "1" and isskipped "0"; the collapse of
        // ad_type 4 that follows is awaited separately.
        waitFor(() -> got("OnRewarded", "{\"item_name\":\"reward\",\"amount\":\"1\",\"isskipped\":\"0\"}"));
        assertTrue(messages.toString(), got("OnRewarded", "{\"item_name\":\"reward\",\"amount\":\"1\",\"isskipped\":\"0\"}"));
        // the video closes (the next show is possible again)
        waitFor(() -> got("OnAdsCollapsed", "{\"ad_type\":\"4\"}"));
        assertTrue(messages.toString(), got("OnAdsCollapsed", "{\"ad_type\":\"4\"}"));
    }

    @Test
    public void bannerShownBeforeThePlayerResumesGoesInWhenItDoes() throws InterruptedException {
        startUnityApp("ADMOB-ca-app-pub-0000000000000000/2000000001");
        // The banner is asked for while the host is only created; idle runs the queued main-thread
        // work before the host starts, so the banner must wait and be placed once the activity
        // resumes.
        AdsManager.getInstance().showAd(AdType.AdTypeBannerAds.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        host.start().resume().visible();
        View strip = BannerAds.getInstance().mBanner.getAdView();
        waitFor(() -> strip.getParent() != null);
        // The strip's direct parent must be the activity's content frame, checked by identity.
        assertSame(host.get().findViewById(android.R.id.content), strip.getParent());
    }

    @Test
    public void unityInterstitialSetUpAgainIsHeardByTheGame() throws InterruptedException {
        startUnityApp("UNITY-video");
        host.start().resume().visible();
        AdsManager am = AdsManager.getInstance();
        waitFor(() -> InterstitialAds.getInstance().mInterstitial.isLoad());
        // the game sets its interstitials up again: a new adapter for the same placement
        InterstitialAds.onDestroy();
        am.setup(AdsManager.AD_INTERSTITIAL, true);
        InterstitialAds.getInstance().preload();
        waitFor(() -> InterstitialAds.getInstance().mInterstitial.isLoad());
        // Runs main-looper work left over from the reload before the interstitial is shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(am.showAd(AdType.AdTypeInterstitialAds.getValue()));
        waitFor(() -> got("OnAdsCollapsed", "{\"ad_type\":\"2\"}"));
        assertTrue(messages.toString(), got("OnAdsExpanded", "{\"ad_type\":\"2\"}"));
        assertTrue(messages.toString(), got("OnAdsCollapsed", "{\"ad_type\":\"2\"}"));
    }
}

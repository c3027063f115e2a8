/*
 * Points the ads at a Remote Config file written before start-up and checks what that file
 * changes. Two banner units, with an empty entry between them, take turns on the strip after a
 * click and at the game's refresh interval. Each banner step is logged to Firebase Analytics. An
 * AdMob native interstitial shows in its own activity and reloads after it closes, and app ids the
 * file leaves out still come from the manifest.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The ad unit ids come from a Remote Config file (two banners, an AdMob native interstitial), which also
 * turns the AdsMsg events on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsRemoteConfigTest extends AdsStarted {
    /**
     * The system property that holds the config file's path; it is cleared after each test.
     */
    private static final String PROPERTY = "firebase.remoteconfig.file";
    private static final String NATIVE_UNIT = "ca-app-pub-0000000000000000/3000000001";

    @Override
    protected void beforeStart() {
        try {
            File file = File.createTempFile("remote_config", ".json");
            file.deleteOnExit();
            // The banner list holds an AdMob unit, a blank entry and a DFP unit; the game later
            // overrides the BANNER_REFRESH_TIMER of 60.
            String config = "{\"PHONE_BANNER_IDS\":\"ADMOB-ca-app-pub-0000000000000000/1100000001, , DFP-/0000000/banner_2\","
                    + "\"PHONE_INTERSTITIAL_IDS\":\"ADMOB_NATIVE-" + NATIVE_UNIT + "\","
                    + "\"BANNER_Q1_TIMER\":1,\"BANNER_Q2_TIMER\":1,\"INTERSTITIAL_Q1_TIMER\":1,\"INTERSTITIAL_Q2_TIMER\":1,"
                    + "\"REQUEST_TIME_INTERVAL\":1,\"BANNER_REFRESH_TIMER\":60}";
            // The config is wrapped together with enable_ads_event set to 1, which turns on the
            // Analytics events checked below.
            Files.write(file.toPath(), ("{\"remote_config\":" + config + ",\"enable_ads_event\":1}")
                    .getBytes(StandardCharsets.UTF_8));
            // Set in beforeStart so the file is already in place when the ads start.
            System.setProperty(PROPERTY, file.getPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void clearConfig() {
        System.clearProperty(PROPERTY);
    }

    private SingleBanner shownBanner() {
        ViewGroup strip = (ViewGroup) BannerAds.getInstance().mBanner.getAdView();
        // The banner on show is the strip's last child; the result is null while the strip is
        // empty, as it is right after a click.
        return strip.getChildCount() == 0 ? null : (SingleBanner) strip.getChildAt(strip.getChildCount() - 1);
    }

    @Test
    public void remoteBannersLoadAndTheNextTakesTheStripAfterAClick() throws InterruptedException {
        // Only the two non-blank entries load, so the game hears type 0 loaded exactly twice.
        waitFor(() -> count("BannerAdsJni", "nativeOnAdsLoaded(0)") == 2);
        assertEquals(2, count("BannerAdsJni", "nativeOnAdsLoaded(0)"));
        BannerAdsJni.getInstance().show();
        waitFor(() -> shownBanner() != null);
        assertEquals("ca-app-pub-0000000000000000/1100000001", shownBanner().getAdUnitId());

        // A click is reported to the game and empties the strip; after the return, the DFP unit
        // takes the strip, and its id is read without the DFP- prefix.
        shownBanner().getAdView().performClick();
        waitFor(() -> heard("BannerAdsJni", "nativeOnAdsClicked(0)"));
        assertNull(shownBanner());
        // the player comes back from the ad's page
        controller.pause().resume();
        waitFor(() -> shownBanner() != null);
        assertEquals("/0000000/banner_2", shownBanner().getAdUnitId());

        // the game's interval (Remote Config says 60 s): the next turn comes at it, past the blank entry
        long set = System.currentTimeMillis();
        // The interval of 1 replaces the config's 60, so the next turn must come within 10 s,
        // measured from just before the call.
        AdsManager.getInstance().setRefreshInterval(AdType.AdTypeBannerAds.getValue(), 1);
        waitFor(() -> heard("MkMultipleBanners", "s-turns to show"));
        assertTrue(heard("MkMultipleBanners", "s-turns to show"));
        assertTrue(System.currentTimeMillis() - set < 10000);
    }

    @Test
    public void adEventsReachFirebaseAnalytics() throws InterruptedException {
        waitFor(() -> count("BannerAdsJni", "nativeOnAdsLoaded(0)") == 2);
        BannerAdsJni.getInstance().show();
        waitFor(() -> shownBanner() != null);
        shownBanner().getAdView().performClick();
        waitFor(() -> heard("FirebaseAnalytics", "logEvent: ads_clicked"));
        // Each step of the first banner (request, load, show, click) must be logged with that
        // banner's unit id.
        for (String event : new String[]{"ads_request", "ads_loaded", "ads_showed", "ads_clicked"}) {
            assertTrue(event, heard("FirebaseAnalytics", "logEvent: " + event + ", ads_id=ca-app-pub-0000000000000000/1100000001"));
        }
    }

    @Test
    public void admobNativeInterstitialShowsInItsActivityAndReportsItsClose() throws InterruptedException {
        waitFor(() -> heard("InterstitialAdsJni", "nativeOnAdsLoaded(2)"));
        // The native interstitial does not show in place; it starts
        // AdmobNativeInterstitialActivity and passes the unit id in the UNIT_ID extra.
        assertTrue(InterstitialAdsJni.getInstance().show());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AdmobNativeInterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NATIVE_UNIT, started.getStringExtra("UNIT_ID"));

        // The started intent is turned into a real activity here, and its setup is what makes the
        // game hear expanded.
        AdmobNativeInterstitialActivity page = Robolectric.buildActivity(AdmobNativeInterstitialActivity.class, started)
                .setup().get();
        waitFor(() -> heard("InterstitialAdsJni", "nativeOnAdsExpanded(2)"));
        assertTrue(heard("InterstitialAdsJni", "nativeOnAdsExpanded(2)"));
        // The bean held before the close is kept so the test can prove that a new one replaces it.
        AdmobNativeBean shown = AdmobNativeBridge.getInstance().getAdmobNativeBean(NATIVE_UNIT);
        // Back finishes the page, and the game then hears collapsed.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        waitFor(() -> heard("InterstitialAdsJni", "nativeOnAdsCollapsed(2)"));
        assertTrue(heard("InterstitialAdsJni", "nativeOnAdsCollapsed(2)"));
        // the shown ad was dropped and the unit loads a new one
        waitFor(() -> AdmobNativeBridge.getInstance().getAdmobNativeBean(NATIVE_UNIT) != null);
        assertNotSame(shown, AdmobNativeBridge.getInstance().getAdmobNativeBean(NATIVE_UNIT));
        assertNotNull(AdmobNativeBridge.getInstance().getAdmobNativeBean(NATIVE_UNIT));
    }

    @Test
    public void appIdsThatTheConfigLeavesOutComeFromTheManifest() {
        // The config has no app ids, so AdMob's app id and the Unity game id come from the
        // manifest.
        assertTrue(heard("MobileAds(stub)", "initialize, app id = ca-app-pub-0000000000000000~0000000000"));
        assertNotNull(UnityDelegateUtil.getGameId());
        assertEquals(AdsTools.getMetaData(app, "UNITY_GAME_ID"), UnityDelegateUtil.getGameId());
    }
}

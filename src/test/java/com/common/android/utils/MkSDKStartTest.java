/*
 * Runs MainActivity's start-up without the GameStarted base, so each test arranges the device
 * before starting. setUp installs Play services; tests then set the network state and either give
 * a Remote Config values file through a system property or store a config in the "Local" shared
 * preferences. Outcomes are read from log lines, the Local preferences and the SDK's singletons.
 * tearDown clears the property and destroys the SDK while it is still initialised, because MkSDK's
 * static state outlives the activity.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsCenterJni;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.system.SystemFunction;
import com.zentalia.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's start-up chain as MainActivity runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MkSDKStartTest {

    /**
     * Property naming the JSON file that the Remote Config fetch reads. Without it, the fetch
     * fails.
     */
    private static final String RC_FILE = "firebase.remoteconfig.file";
    /**
     * The AdMob id written to the values file, then looked for in storage and in AdsManager.
     */
    private static final String REMOTE_ADMOB_ID = "ca-app-pub-1111111111111111~2222222222";

    private Context app;

    @Before
    public void setUp() {
        // Cleared so that logged() only sees lines from this test's start.
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        installPlayServices();
    }

    @After
    public void tearDown() {
        System.clearProperty(RC_FILE);
        // Destroy is called only while checkSDKInited reports true.
        if (MkSDK.checkSDKInited()) {
            MkSDK.destroy();
        }
    }

    private void installPlayServices() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.google.android.gms";
        // The package carries an ApplicationInfo with the same package name, as an installed
        // package does.
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means a connected Wi-Fi network. Down means no active network info at all.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void giveRemoteConfigFile() throws Exception {
        File f = File.createTempFile("remote-config", ".json");
        f.deleteOnExit();
        // remote_config holds the ads ids. test_lab and main_app_urls are JSON strings that hold
        // escaped JSON, which the SDK keeps as unescaped text, as the assertions below check.
        String json = "{\"remote_config\": {\"ADMOB_APP_ID\": \"" + REMOTE_ADMOB_ID + "\","
                + " \"PHONE_BANNER_IDS\": \"ADMOB-ca-app-pub-1111111111111111/3000000001\"},"
                + " \"enable_ads_event\": 1,"
                + " \"test_lab\": \"[{\\\"app\\\":\\\"lab\\\"}]\","
                + " \"main_app_urls\": \"{\\\"main\\\":\\\"http://127.0.0.1/main\\\"}\"}";
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(RC_FILE, f.getAbsolutePath());
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during setup before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String local(String key) {
        // Returns null when the key was never stored.
        return app.getSharedPreferences("Local", Context.MODE_PRIVATE).getString(key, null);
    }

    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches a substring of messages under the tag and skips lines with a null message.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // the whole chain: billing set-up, analytics, Remote Config, network ready
    @Test
    public void startWithNetworkAndRemoteConfigFile_runsTheWholeChain() throws Exception {
        giveRemoteConfigFile();
        MainActivity activity = start().get();

        // Billing set-up runs in the chain and logs that billing is unsupported in this
        // environment.
        assertTrue(logged("SSCIAPHelper", "Billing unsupported"));
        assertTrue(logged("AnalyticsCenter", "session started: type=69"));
        // Both getters return the same analytics object.
        assertSame(AnalyticsCenter.getInstace(), AnalyticsCenterJni.getInstace());

        // The fetched config is stored under LocalRemoteConfig and given to AdsManager.
        assertTrue(local("LocalRemoteConfig").contains(REMOTE_ADMOB_ID));
        assertEquals(REMOTE_ADMOB_ID, AdsManager.getInstance().getRemoteConfig().getAdmobAppID());
        assertTrue(logged("MkSDK", "Enable ads event"));
        // test_lab is handed back unescaped as the sub-apps JSON, and main_app_urls is stored
        // under LocalMainAppUrls.
        assertEquals("[{\"app\":\"lab\"}]", InternalInterfaceManager.getInstance().getSubAppsJson());
        assertEquals("{\"main\":\"http://127.0.0.1/main\"}", local("LocalMainAppUrls"));

        assertTrue(InternalInterfaceManager.getInstance().isNetworkIsReady());
        // The started activity is tracked both as the main activity and as the top activity.
        assertSame(activity, CustomActivityManager.getInstance().getMainActivity());
        assertSame(activity, CustomActivityManager.getInstance().getTopActivity());
    }

    // the Remote Config fetch fails, with a stored config
    @Test
    public void startWithoutRemoteConfigFile_usesTheStoredConfig() {
        // commit writes synchronously, so the stored config is in place before start reads it.
        app.getSharedPreferences("Local", Context.MODE_PRIVATE).edit()
                .putString("LocalRemoteConfig", "{\"ADMOB_APP_ID\":\"ca-app-pub-3333333333333333~4444444444\"}")
                .commit();
        start();

        // The failed fetch falls back to the stored config, and the chain still reaches
        // network-ready.
        assertTrue(logged("MkSDK", "remote failed, use local config"));
        assertEquals("ca-app-pub-3333333333333333~4444444444",
                AdsManager.getInstance().getRemoteConfig().getAdmobAppID());
        assertTrue(InternalInterfaceManager.getInstance().isNetworkIsReady());
    }

    // the Remote Config fetch fails and nothing is stored: the ads take their ids from the manifest
    @Test
    public void startWithoutRemoteConfigFileOrStoredConfig_goesOnWithoutConfig() {
        start();

        // With neither source, AdsManager holds no config, nothing is stored, and the start still
        // completes.
        assertNull(AdsManager.getInstance().getRemoteConfig());
        assertNull(local("LocalRemoteConfig"));
        assertTrue(InternalInterfaceManager.getInstance().isNetworkIsReady());
    }

    // the network check: no network at the start
    @Test
    public void startWithNetworkDown_waitsThenGoesOnWhenFocusReturnsOnline() throws Exception {
        giveRemoteConfigFile();
        setNetwork(false);
        ActivityController<MainActivity> controller = start();

        // Offline, the chain stops before Remote Config, so no config reaches AdsManager.
        assertFalse(InternalInterfaceManager.getInstance().isNetworkIsReady());
        assertNull(AdsManager.getInstance().getRemoteConfig());

        // focus back while still offline: still waiting
        controller.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Regaining focus re-runs the network check, but nothing moves on while the network is
        // still down.
        assertFalse(InternalInterfaceManager.getInstance().isNetworkIsReady());

        setNetwork(true);
        controller.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(InternalInterfaceManager.getInstance().isNetworkIsReady());
        // Once online, the next focus change resumes the chain and loads the file's config.
        assertEquals(REMOTE_ADMOB_ID, AdsManager.getInstance().getRemoteConfig().getAdmobAppID());
    }

    // release on destroy, then a second start
    @Test
    public void destroyReleasesTheSdkAndASecondStartRunsAgain() {
        ActivityController<MainActivity> first = start();
        // Kept to prove that the second start builds a new billing helper rather than reusing this
        // one.
        SSCIAPHelper firstIap = SSCIAPHelper.getInstance();
        assertNotNull(firstIap);

        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Destroying the main activity releases the SDK and clears its singletons.
        assertFalse(MkSDK.checkSDKInited());
        assertNull(SSCIAPHelper.getInstance());
        assertNull(SystemFunction.getInstance());
        assertNull(CustomActivityManager.getInstance().getMainActivity());

        // Cleared so that the billing log line below must come from the second start.
        ShadowLog.clear();
        MainActivity second = start().get();

        assertTrue(MkSDK.checkSDKInited());
        assertNotSame(firstIap, SSCIAPHelper.getInstance());
        assertTrue(logged("SSCIAPHelper", "Billing unsupported"));
        assertTrue(InternalInterfaceManager.getInstance().isNetworkIsReady());
        assertSame(second, CustomActivityManager.getInstance().getTopActivity());
    }

    // Utils.checkPlayServices gates the native environment: no engine bridge, yet the ads config goes on
    @Test
    public void startWithoutPlayServices_setsUpNoNativeEnvironment() throws Exception {
        // Play services is removed before start, since setUp installed it.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        giveRemoteConfigFile();
        start();

        // Without Play services there is no SystemFunction and the network-ready step never runs,
        // but the ads config is still fetched.
        assertNull(SystemFunction.getInstance());
        assertFalse(InternalInterfaceManager.getInstance().isNetworkIsReady());
        assertEquals(REMOTE_ADMOB_ID, AdsManager.getInstance().getRemoteConfig().getAdmobAppID());
    }
}

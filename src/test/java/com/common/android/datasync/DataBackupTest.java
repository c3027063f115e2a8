/*
 * Exercises the user-data backup and restore of InternalInterfaceManager twice per test, with
 * cdnType 0 and cdnType 1, against a backup server that is started once for the class. Before each
 * test the game starts on a device with a Google Play services package, CLOUD_FLARE_URL pointed at
 * the local port and GET_ACCOUNTS granted; chooseHelper then asserts which helper type NetworkUtil
 * has chosen. Tests write data on a first install, wipe the local preferences and helper
 * singletons to mimic a reinstall, and read or change the server tree directly: over HTTP for type
 * 1, through the Firebase Realtime Database client for type 0. The server tree persists across
 * tests, so accounts and missing ids are made unique with System.nanoTime.
 */
package com.common.android.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.common.android.InternalInterfaceManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentalia.game.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backupserver.BackupHttpServer;

/**
 * The user-data backup, through InternalInterfaceManager after MainActivity has started, with each backup helper:
 * cdnType 0 = DataBackupHelper (Realtime Database stand-in), 1 = DataBackupURLHelper (HTTP stand-in on 127.0.0.1:8765).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DataBackupTest {
    /**
     * Static because the server is started and stopped once per class, while the parameterized
     * runner builds a new instance for each test and each cdnType.
     */
    private static int port; // the stub service's; meta-data CLOUD_FLARE_URL is pointed at it
    /**
     * Prefix of every path that writeServer and serverValue touch, e.g. "User/abc" becomes
     * "Android/ZZTest/User/abc".
     */
    private static final String ROOT = "Android/ZZTest/"; // meta-data DebugMode is true
    /**
     * The payload most tests write and expect back verbatim; its "coins" text is also what the
     * update test looks for in the stored preference.
     */
    private static final String DATA = "{\"level\":7,\"coins\":120}";

    /**
     * Gives two runs of every test, named "cdnType=0" and "cdnType=1"; each row's single value
     * goes to the constructor.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "cdnType={0}")
    public static Collection<Object[]> cdnTypes() {
        return Arrays.asList(new Object[][]{{0}, {1}});
    }

    private final int cdnType;
    private Application app;
    private ActivityController<MainActivity> controller;
    /**
     * Filled by the restore listener; restore clears it before each call and expects exactly one
     * entry.
     */
    private final List<String> restoreResults = new ArrayList<>();

    public DataBackupTest(int cdnType) {
        this.cdnType = cdnType;
    }

    @BeforeClass
    public static void startServer() {
        // Port 0 asks for any free port; the port actually bound is kept for the meta-data URL and
        // the HTTP helper.
        port = BackupHttpServer.start(0); // a free port, so that other runs on this machine don't collide
    }

    @AfterClass
    public static void stopServer() {
        BackupHttpServer.stop();
    }

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo(); // a phone with Google Play services
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CLOUD_FLARE_URL", "http://127.0.0.1:" + port);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // setup creates, starts and resumes MainActivity; idle then runs the main-thread work it
        // posted before the helper type is checked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        chooseHelper();
    }

    private void chooseHelper() {
        if (cdnType == 1) { // NetworkUtil picks the HTTP service when CLOUD_FLARE_URL answers
            // A one-element array lets the callback record its type; -1 means no answer yet, and
            // waitFor fails the test if none comes within 20 s.
            final int[] checked = {-1};
            iim().checkCDN(type -> checked[0] = type);
            waitFor(() -> checked[0] >= 0);
        }
        // For cdnType 0 no check runs, so the type NetworkUtil holds after start-up must already
        // be 0.
        assertEquals(cdnType, NetworkUtil.getInstance().getCDNType());
    }

    @After
    public void tearDown() {
        // Skips destroy when the SDK reports it is not initialised.
        if (MkSDK.checkSDKInited()) {
            MkSDK.destroy();
        }
    }

    // ---- userDataSync ----

    @Test
    public void syncBringsDownTheServerDataOfTheAccount() {
        String account = addAccount();
        String oldId = firstInstallWrites(DATA);
        // The reinstall clears both preference files but leaves the account on the device, so the
        // sync must recover DATA, the old user id and the account from the server.
        reinstall();
        AtomicInteger finished = new AtomicInteger();
        iim().setDataBackupSyncListener(finished::incrementAndGet);
        assertFalse(iim().isUserDataSynced());

        iim().userDataSync();
        waitFor(() -> finished.get() > 0);

        assertEquals(DATA, iim().getUserData());
        assertEquals(oldId, iim().getUserId());
        assertEquals(account, iim().getAccount());
        assertTrue(iim().isUserDataSynced());
    }

    @Test
    public void syncWithNoAccountAndNoLocalDataFinishesAtOnce() {
        AtomicInteger finished = new AtomicInteger();
        iim().setDataBackupSyncListener(finished::incrementAndGet);

        // There is no waitFor: with no account and no local data, the listener must already have
        // fired exactly once when userDataSync returns.
        iim().userDataSync();

        assertEquals(1, finished.get());
        assertTrue(iim().isUserDataSynced());
        // Either null or an empty string counts as no data.
        assertTrue(iim().getUserData() == null || iim().getUserData().isEmpty());
    }

    @Test
    public void syncKeepsLocalDataNewerThanTheServerCopy() {
        String newer = "{\"level\":8,\"coins\":5}";
        String uid = firstInstallWrites(newer);
        // The install's timestamp under key "t"; the server copy is written 60 000 ms older, e.g.
        // local 1 000 000 gives 940 000 on the server, so the local data must win and "t" must
        // stay unchanged.
        long local = app.getSharedPreferences("userSysTest", Context.MODE_PRIVATE).getLong("t", 0);
        writeServer("User/" + uid, new UserProfile(DATA, local - 60_000)); // the last upload did not reach the server
        AtomicInteger finished = new AtomicInteger();
        iim().setDataBackupSyncListener(finished::incrementAndGet);

        iim().userDataSync();
        waitFor(() -> finished.get() > 0);

        assertEquals(newer, iim().getUserData());
        assertEquals(local, app.getSharedPreferences("userSysTest", Context.MODE_PRIVATE).getLong("t", 0));
    }

    @Test
    public void syncOfLocalDataThatTheServerHasNoRecordOfFinishes() {
        String uid = firstInstallWrites(DATA);
        // A null value removes the node, so the server holds no record for this id while the
        // device still has DATA.
        writeServer("User/" + uid, null); // the upload never reached the server
        AtomicInteger finished = new AtomicInteger();
        iim().setDataBackupSyncListener(finished::incrementAndGet);

        iim().userDataSync();
        waitFor(() -> finished.get() > 0);

        assertTrue(iim().isUserDataSynced());
        assertEquals(DATA, iim().getUserData());
    }

    // ---- updateUserData ----

    @Test
    public void updateStoresEncryptedLocallyAndOnServerUnderTheUserId() {
        String account = addAccount();

        iim().updateUserData(DATA);

        String uid = iim().getUserId();
        assertNotNull(uid);
        assertEquals(DATA, iim().getUserData());
        String stored = app.getSharedPreferences("userSysTest", Context.MODE_PRIVATE).getString("v", null);
        assertNotNull(stored);
        // The stored preference value must not contain the plain text "coins", so DATA is not kept
        // as written.
        assertFalse(stored.contains("coins"));
        assertTrue(iim().isAccountLoggedin());
        assertEquals(account, iim().getAccount());
        // The account index lives at Accounts/MD5(account)/MD5(package name) and must hold the new
        // user id.
        String pkgKey = AESUtil.MD5(app.getPackageName());
        waitFor(() -> uid.equals(serverValue("Accounts/" + AESUtil.MD5(account) + "/" + pkgKey)));
        waitFor(() -> serverValue("User/" + uid) != null);
        UserProfile profile = new Gson().fromJson(serverValue("User/" + uid), UserProfile.class);
        assertEquals(DATA, profile.getProfile());
        // The server profile must carry the same timestamp as the local "t" preference.
        assertEquals(Long.valueOf(app.getSharedPreferences("userSysTest", Context.MODE_PRIVATE).getLong("t", 0)),
                profile.getTimestamp());
    }

    // ---- dataManualRestore ----

    @Test
    public void manualRestoreBringsDataDownUntilTheWeeklyLimit() {
        String oldId = firstInstallWrites(DATA);
        // Each round reinstalls, which gives a new user id, then restores oldId, which must
        // succeed and bring back DATA and oldId; after MAX_RESTORE_TIMES_PER_WEEK rounds one more
        // restore returns the ERR_BEYOND_RESTORE_TIMES JSON and leaves no data.
        for (int i = 1; i <= ManualRestroeInfo.MAX_RESTORE_TIMES_PER_WEEK; i++) {
            reinstall();
            assertNotEquals(oldId, iim().getUserId());
            assertEquals("restore " + i, "success", restore(oldId));
            assertEquals(DATA, iim().getUserData());
            assertEquals(oldId, iim().getUserId());
        }
        reinstall();
        assertEquals("{\"errorCode\":\"" + DataBackupHelper.ERR_BEYOND_RESTORE_TIMES + "\"}", restore(oldId));
        assertTrue(iim().getUserData() == null || iim().getUserData().isEmpty());
    }

    @Test
    public void manualRestoreCountResetsAfterAWeek() {
        String oldId = firstInstallWrites(DATA);
        // Eight days is 8 × 24 × 3600 × 1000 = 691 200 000 ms; the record below says the weekly
        // limit was reached at that time.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        writeRestoreRecord(oldId, eightDaysAgo, ManualRestroeInfo.MAX_RESTORE_TIMES_PER_WEEK);
        reinstall();

        // More than a week has passed since the recorded first restore, so this restore must
        // succeed, and the server record must restart at count 1 with a later first-restore time.
        assertEquals("success", restore(oldId));
        assertEquals(DATA, iim().getUserData());
        waitFor(() -> {
            String v = serverValue("ManualResotreInfo/" + oldId);
            ManualRestroeInfo info = v == null ? null : new Gson().fromJson(v, ManualRestroeInfo.class);
            return info != null && info.getRestorecount() == 1 && info.getFirstrstoretime() > eightDaysAgo;
        });
    }

    @Test
    public void manualRestoreOfUnknownOrEmptyIdFails() {
        String notFound = "{\"errorCode\":\"" + DataBackupHelper.ERR_USER_ID_NOT_FOUND + "\"}";
        // A nanoTime suffix gives an id the persistent server has never seen, which must yield
        // ERR_USER_ID_NOT_FOUND; an empty id must yield ERR_USER_ID_NULL instead.
        assertEquals(notFound, restore("no-such-user-" + System.nanoTime()));
        assertEquals("{\"errorCode\":\"" + DataBackupHelper.ERR_USER_ID_NULL + "\"}", restore(""));
        assertTrue(iim().getUserData() == null || iim().getUserData().isEmpty());
    }

    // ---- goAddAccountSetting ----

    @Test
    public void addAccountSettingsScreenIsStarted() {
        iim().goAddAccountSetting();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, intent.getAction());
        assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", intent.getAction());
        // The extra must list "com.google" among the account types, and the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(Arrays.asList(intent.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES)).contains("com.google"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // ---- an app built with needDataSync(true) ----

    @Test
    public void appWithDataSyncIsToldTheDataIsReady() {
        addAccount();
        firstInstallWrites(DATA);
        reinstall();
        final String[] ready = {null};
        // The SDK started by the game is torn down and started again with needDataSync(true) on
        // the same MainActivity.
        MkSDK.destroy(); // the game's own start (needDataSync false) is replaced by such an app's start
        MkSDK.init(new MkSDK.Builder(app)
                .setApplication(app)
                .appPlatform(1) // plain Android
                .appStoreCode(32)
                .checkNetwork(true)
                .needShowNetwrokCheckingProgress(false)
                .debugMode(true)
                .needDataSync(true)
                .needIAP(false)
                .enableRemoteConfig(false)
                .enableAdsEvent(false));
        // Checks the helper type again for the new SDK instance; for cdnType 1 this also runs
        // checkCDN again.
        chooseHelper();
        // The listener reads the user data when it fires, so ready[0] stays null until the
        // restored data is there, which ends the wait below.
        MkSDK.getInstance().setAndroidDataSyncListener(() -> ready[0] = iim().getUserData());

        MkSDK.getInstance().preProcess(controller.get());
        waitFor(() -> ready[0] != null);

        assertEquals(DATA, ready[0]);
    }

    // ---- helpers ----

    private InternalInterfaceManager iim() {
        return InternalInterfaceManager.getInstance();
    }

    /** The account a phone has signed in; a new name per test, since the server keeps its tree. */
    private String addAccount() {
        // A new name per call, since the server tree keeps earlier tests' accounts.
        String name = "player" + System.nanoTime() + "@gmail.com";
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        return name;
    }

    /** This install writes data and waits until the server has it; returns the install's user id. */
    private String firstInstallWrites(String data) {
        iim().updateUserData(data);
        String uid = iim().getUserId();
        // Waits until the server holds the profile, so a later reinstall cannot race the upload.
        waitFor(() -> serverValue("User/" + uid) != null);
        return uid;
    }

    /** A fresh install of the app: its local data is gone and the helpers start again. */
    private void reinstall() {
        // Runs pending main-thread work first, then drops both helper singletons and clears both
        // preference files; commit writes synchronously, so the next call sees empty preferences.
        idle();
        DataBackupHelper.destroy();
        DataBackupURLHelper.destroy();
        app.getSharedPreferences("userSysTest", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("userSys", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Runs dataManualRestore and returns "success" or the failure message. */
    private String restore(String id) {
        restoreResults.clear();
        iim().setDataRestoreListener(new RestoreListener() {
            @Override
            public void onRestoreSuccess() {
                restoreResults.add("success");
            }

            @Override
            public void onRestoreFailed(String msg) {
                restoreResults.add(msg);
            }
        });
        // The listener is replaced before every call, so only this restore's outcome lands in
        // restoreResults.
        iim().dataManualRestore(id);
        waitFor(() -> !restoreResults.isEmpty());
        idle();
        // Idles once more after the first result and requires exactly one, so a second callback
        // fails the test.
        assertEquals(restoreResults.toString(), 1, restoreResults.size());
        return restoreResults.get(0);
    }

    private void writeRestoreRecord(String id, long first, int count) {
        ManualRestroeInfo info = new ManualRestroeInfo();
        info.setFirstrstoretime(first);
        info.setRestorecount(count);
        writeServer("ManualResotreInfo/" + id, info);
    }

    /** Sets the server's node under the root to the value (null removes it). */
    private void writeServer(String path, Object value) {
        if (cdnType == 1) { // PATCH sets the parent's members; a null member is removed
            // Splits at the last slash: "User/abc" becomes parent "User" and member "abc" with
            // body {"abc": value}; Gson turns a null value into JSON null, which removes the
            // member.
            int slash = path.lastIndexOf('/');
            JsonObject body = new JsonObject();
            body.add(path.substring(slash + 1), new Gson().toJsonTree(value));
            http("PATCH", ROOT + path.substring(0, slash), body.toString());
        } else {
            // setValue with null deletes the node in the Realtime Database.
            FirebaseDatabase.getInstance().getReference(ROOT + path).setValue(value);
        }
    }

    /** The server's node under the root as JSON (a string leaf as its text), or null when absent. */
    private String serverValue(String path) {
        if (cdnType == 1) {
            String body = http("GET", ROOT + path, null);
            // The server answers "null" for an absent node, which is mapped to Java null like a
            // missing body.
            return body == null || "null".equals(body) ? null : body;
        }
        final Object[] value = {null};
        final boolean[] got = {false};
        // Attaches a listener, waits for its first callback and removes it again; onCancelled does
        // nothing, so a cancelled read ends in the waitFor timeout.
        ValueEventListener l = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                got[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference(ROOT + path).addValueEventListener(l);
        waitFor(() -> got[0]);
        FirebaseDatabase.getInstance().getReference(ROOT + path).removeEventListener(l);
        // A string leaf comes back as its text; maps, lists and numbers are turned back into JSON
        // with Gson, so a profile read as a map can be parsed again as UserProfile.
        if (value[0] == null || value[0] instanceof String) {
            return (String) value[0];
        }
        return new Gson().toJson(value[0]);
    }

    private static String http(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path + ".json")
                    .openConnection();
            // HttpURLConnection rejects PATCH as a request method, so any request with a body goes
            // out as POST with the real method in X-HTTP-Method-Override.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setRequestProperty("X-HTTP-Method-Override", method);
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any failure, including an error status thrown by getInputStream, becomes an
            // AssertionError naming the method and path.
            try (InputStream is = c.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                is.transferTo(bos);
                return bos.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles before every check, so a condition already met after one idle returns at once; after
     * 20 s the test fails with "timed out", and an interrupt becomes an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

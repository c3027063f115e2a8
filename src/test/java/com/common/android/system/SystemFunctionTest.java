/*
 * Calls the SDK's system helpers through InternalInterfaceManager in the started game and checks
 * their effects as Robolectric records them. Dialogs and toasts are read from the shadows,
 * launched intents from the app's started-activity queue, and activity results are delivered back
 * to the activity. started() takes the next intent that matches an action and optional data,
 * discarding others on the way. streamed() reads a shared attachment back through the app's
 * content resolver, as a receiving app would. The version-check test changes system properties and
 * the static AppPlateform value, and restores them in a finally block.
 */
package com.common.android.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.view.InnerWebViewActivity;
import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** SystemFunction, Share and their neighbours, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SystemFunctionTest extends GameStarted {

    private Intent started(String action, String uri) {
        // A null uri matches any data. Because nextStarted consumes intents while skipping, a
        // later call only sees intents started after the one it returned.
        return nextStarted(i -> action.equals(i.getAction()) && (uri == null || Uri.parse(uri).equals(i.getData())));
    }

    /** What the receiving app reads: a content Uri of the app's provider, with read permission granted. */
    private byte[] streamed(Intent i) throws Exception {
        Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        // Attachments must go out as content Uris with a read grant; a file Uri fails here.
        // stopGame also fails the test if a FileUriExposedException was logged.
        assertEquals("content", uri.getScheme());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return app.getContentResolver().openInputStream(uri).readAllBytes();
    }

    @Test
    public void rateUsDialogOpensTheStorePageAndRemembersIt() {
        iim.rateUs();
        iim.dissmissRateUs();
        // Dismissing closes the dialog without marking the app as rated.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(iim.isRated());
        iim.rateUs();
        // Only the positive button marks the app rated and opens the store page for the app's own
        // package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(iim.isRated());
        assertNotNull(started(Intent.ACTION_VIEW, "market://details?id=com.zentalia.game"));
        // Opens the same store page directly, with no dialog.
        iim.go2MarketDetail();
        assertNotNull(started(Intent.ACTION_VIEW, "market://details?id=com.zentalia.game"));
        iim.openUrl("https://example.com/page");
        assertNotNull(started(Intent.ACTION_VIEW, "https://example.com/page"));
    }

    @Test
    public void mailIntentsCarryAddressSubjectAndPicture() throws Exception {
        iim.sendMailByIntent("help@example.com", "Hi");
        // The mail is wrapped in a chooser, so inner() unwraps its EXTRA_INTENT. The address is
        // carried as the mailto data and the subject as an extra.
        Intent mail = inner(started(Intent.ACTION_CHOOSER, null));
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The asset variant puts the address in EXTRA_EMAIL instead, and the asset's bytes must
        // reach the receiver unchanged.
        iim.sendEmailAndAssetPic("help@example.com", "Asset", "assets.pak");
        mail = inner(started(Intent.ACTION_CHOOSER, null));
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(app.getAssets().open("assets.pak").readAllBytes(), streamed(mail));

        // The picture lives in the app's private files directory, which another app can only read
        // through the content Uri checked by streamed().
        File pic = new File(app.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        iim.sendEmailAndFilePic("help@example.com", "File", pic.getAbsolutePath());
        mail = inner(started(Intent.ACTION_CHOOSER, null));
        assertArrayEquals(Files.readAllBytes(pic.toPath()), streamed(mail));
    }

    @Test
    public void anotherPageOfTheAppResumedOverTheGameIsSeenAsInApp() {
        // Pausing the game and resuming another activity of the same app is what
        // isResumedFromInAppActivity must report as in-app.
        controller.pause();
        ActivityController<InnerWebViewActivity> page = Robolectric.buildActivity(InnerWebViewActivity.class).setup();
        assertTrue(SystemFunction.getInstance().isResumedFromInAppActivity());
        page.pause().stop().destroy();
        // The game is resumed so that stopGame's pause, stop and destroy run from the state they
        // expect.
        controller.resume();
    }

    @Test
    public void dialogsToastLoadingViewAndNetworkSettings() {
        iim.popAlertDialog("Saved!");
        assertEquals("Saved!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        iim.makeToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        iim.showLoadingView();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading view is a ProgressDialog, and closeLoadingView hides that same instance.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        iim.closeLoadingView();
        assertFalse(loading.isShowing());

        iim.showNetworkAlertDlg();
        // The network alert's positive button opens the wireless settings; goNetworkSetting opens
        // them without the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(started(Settings.ACTION_WIRELESS_SETTINGS, null));
        iim.goNetworkSetting();
        assertNotNull(started(Settings.ACTION_WIRELESS_SETTINGS, null));
    }

    @Test
    public void deviceValues() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A path is returned only while external storage is mounted, and null once it is removed.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), iim.getSdCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(iim.getSdCardPath());

        assertTrue(iim.checkNetworkAvailable());
        // No active network info is what makes checkNetworkAvailable report false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(iim.checkNetworkAvailable());

        assertFalse(iim.isTablet());
        // The xlarge screen makes the device a tablet, and xhdpi gives a density scale of 2.
        RuntimeEnvironment.setQualifiers("+xlarge-xhdpi");
        assertTrue(iim.isTablet());
        assertEquals(2f, iim.densityScale(), 0f);

        // The result is a count of entries: one under sfx/common, and zero rather than an error
        // for a missing directory.
        assertEquals(1, iim.listAssetFiles("sfx/common"));
        assertEquals(0, iim.listAssetFiles("no_such_dir"));
        iim.refreshDCIM("/sdcard/DCIM/shot.png");
        // The path is handed to the media scanner so that it shows up in the gallery.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/shot.png"));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 512);
        // Free space is reported in megabytes: 512 blocks times the shadow's block size, divided
        // by 1024 × 1024. Free and available are both 512, so this does not tell which count the
        // SDK uses.
        assertEquals(512 * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), iim.getFreeSpace());
        assertEquals("1.0", iim.getAppCurrentVersion());
        assertTrue(iim.isDebug());
        assertFalse(iim.isCN());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        // isCN follows the configured locale, false by default and true after switching to zh-rCN.
        assertTrue(iim.isCN());
    }

    @Test
    public void shareImageAndVideoAndTheResultReachesTheGame() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        iim.shareImageTo(0, image, "My picture", "Look!");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The share is started for a result with request code 161, and the shared intent comes
        // wrapped in a chooser.
        assertEquals(161, share.requestCode);
        assertEquals("image/*", inner(share.intent).getType());
        assertArrayEquals(image, streamed(inner(share.intent)));

        List<String> messages = new ArrayList<>();
        iim.setUnityMessageListener((obj, method, param) -> messages.add(obj + "." + method + " " + param));
        iim.setGameObjectName("SDKObject");
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        // A RESULT_OK for that request is passed to the game object set by setGameObjectName as
        // OnShareSuccessed, with the share type from shareImageTo as a JSON string, here "0".
        assertEquals("[SDKObject.OnShareSuccessed {\"share_type\":\"0\"}]", messages.toString());

        byte[] video = {0, 0, 0, 0x18, 'f', 't', 'y', 'p'};
        iim.shareVideoTo(1, video, "My video", null);
        share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", inner(share.intent).getType());
        assertArrayEquals(video, streamed(inner(share.intent)));
    }

    @Test
    public void notificationSettingsRoundTripStoresTheStatus() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        // With notifications off in NotificationManager, both the system check and the stored user
        // status read false.
        assertFalse(iim.isSystemNotificationAvailable());
        assertFalse(iim.getUserNotificationStatus());

        iim.enableNotification();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(163, settings.requestCode);
        // enableNotification opens this app's notification settings for a result with request code
        // 163.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals("com.zentalia.game", settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf(nm).setNotificationsEnabled(true);
        // The stored status is read from NotificationManager when the result arrives, so RESULT_OK
        // here and RESULT_CANCELED below both just reflect what the user set.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(iim.getUserNotificationStatus());

        iim.disableNotificaton();
        settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(nm).setNotificationsEnabled(false);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(iim.getUserNotificationStatus());
    }

    @Test
    public void unityExceptionReachesCrashlyticsWithItsFrames() {
        // Crashlytics' list of logged exceptions is shared across tests, so the new entry is found
        // by the count taken before the call.
        int before = Crashlytics.getLoggedExceptions().size();
        iim.recordUnityException("NullReferenceException", "player is null",
                "Game.Player:Update () (at Assets/Scripts/Player.cs:42)\nGame.Main:Run ()\n");
        Throwable t = Crashlytics.getLoggedExceptions().get(before);
        // The type and message are joined with a colon into one exception message.
        assertEquals("NullReferenceException:player is null", t.getMessage());
        assertEquals(new StackTraceElement("Game.Player", "Update", "Assets/Scripts/Player.cs", 42), t.getStackTrace()[0]);
        // A frame without a location still keeps its method name.
        assertEquals("Run", t.getStackTrace()[1].getMethodName());
    }

    @Test
    public void checkAppVersionWithNoStoreReportsNoUpdate() throws Exception {
        // the Android-native branch: on cocos2dx (this app) notifiyAppUpdate has no case, nobody is told
        AppPlateform.setPlateform(1);
        AtomicReference<Boolean> result = new AtomicReference<>();
        // An AtomicReference holds the answer because the listener is called from the version
        // check's worker, which the test polls with waitFor.
        iim.setAppUpdateListener(result::set);
        System.setProperty("https.proxyHost", "127.0.0.1"); // no store: nothing listens on port 9
        System.setProperty("https.proxyPort", "9");
        try {
            iim.checkAppVersion();
            waitFor(() -> result.get() != null);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            // Restores the platform value that the rest of the tests run with.
            AppPlateform.setPlateform(2);
        }
        // A failed store request is reported as "no update", FALSE, not left unanswered.
        assertEquals(Boolean.FALSE, result.get());
    }
}

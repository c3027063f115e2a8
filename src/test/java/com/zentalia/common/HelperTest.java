/*
 * Exercises Helper's static entry points against a MainActivity built and resumed by Robolectric:
 * dialogs, photo picking, face detection, gallery copy and share, URLs and store links, meta-data,
 * scheduled notifications and analytics. A test calls Helper, runs the main looper with idle() so
 * posted UI work happens, then inspects Robolectric shadows. Answers to the game go through the
 * activity's GL thread, so drainGLThread waits for that queue. Any throwable escaping a thread
 * lands in glErrors through a default uncaught-exception handler, and drainGLThread fails the test
 * if any was recorded. setUp installs that handler before the activity is built, and tearDown
 * restores it only after the activity is destroyed.
 */
package com.zentalia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalia.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * Test images and save targets live here and are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Written by the handler on whichever thread threw, while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<Throwable> glErrors = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() {
        // The previous handler is kept so tearDown can put it back and later test classes are not
        // affected.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> glErrors.add(e));
        // External storage must be mounted for the gallery copy and the external Pictures
        // directories to be usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The whole lifecycle is ended before the handler is restored, so a throw during shutdown
        // is still recorded rather than reaching the runner.
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    private void idle() {
        // Runs everything already posted to the main looper that is due, such as dialogs and
        // activity starts that Helper posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // everything queued for the GL thread so far has run, without error (a missing native would throw there)
    private void drainGLThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        // The five-second bound fails the test rather than hanging if the GL thread is stuck.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The message lists what was thrown.
        assertTrue(glErrors.toString(), glErrors.isEmpty());
    }

    private File png(String name) throws Exception {
        File f = tmp.newFile(name);
        // A blank 64x48 RGB PNG written by the JVM's own ImageIO.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static boolean isPng(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // Bytes 1 to 3 of the standard PNG signature are the letters P, N, G; the length check
        // needs the 8-byte signature plus at least one more byte, so an empty or cut-off file
        // fails.
        return b.length > 8 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    @Test
    public void dialogClickReachesTheGameOnTheGLThread() throws Exception {
        // Title, message and two button labels; the dialog is shown only after the main looper
        // runs.
        Helper.showDialog("Quit?", "Leave the salon?", "Yes", "No");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the salon?", shadowOf(dialog).getMessage().toString());
        // BUTTON_NEGATIVE is -2 in the Android API, the value the trailing comment shows going to
        // the game.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        drainGLThread(); // nativeDialogOnClick(-2)

        // A one-button box whose only button is the positive one, -1 in the Android API.
        Helper.showMessageBox("Saved", "Your look is saved", "OK");
        idle();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your look is saved", shadowOf(box).getMessage().toString());
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        drainGLThread(); // nativeDialogOnClick(-1)
    }

    @Test
    public void pickPhotoSavesThePickedImageAsPng() throws Exception {
        File save = new File(tmp.getRoot(), "picked.png");
        // The path the picked image must be written to when the pick succeeds.
        Helper.pickPhoto(save.getPath());
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The request code must be PHOTO_GALLERY so the activity routes the result to Helper's
        // picker handling.
        assertEquals(Helper.PHOTO_GALLERY, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver return this PNG's bytes when the picked URI is opened, as a
        // gallery provider would.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(png("in.png")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Saving and the native callback have run by the time the queued latch fires, so the file
        // can be checked next.
        drainGLThread(); // nativePickPhoto(true)
        assertTrue(isPng(save));
    }

    @Test
    public void cancelledPickSavesNothing() throws Exception {
        File save = new File(tmp.getRoot(), "picked.png");
        Helper.pickPhoto(save.getPath());
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick carries no data intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        drainGLThread(); // nativePickPhoto(false)
        // Nothing is written to the save path on cancel.
        assertFalse(save.exists());
    }

    @Test
    public void detectFaceGivesCountFirstAndNothingForAnUndecodableFile() throws Exception {
        int[] found = Helper.detectFaceInImage(png("face.png").getPath());
        // The array holds the face count first, then four ints per face: with two faces it would
        // have 1 + 4 * 2 = 9 elements, and with none just [0].
        assertEquals(1 + 4 * found[0], found.length);

        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // Robolectric otherwise decodes any bytes into a bitmap; with this off, a non-image
        // decodes to null as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone: what is no image decodes to null
        // A file that cannot be decoded gives an empty array, not [0].
        assertEquals(0, Helper.detectFaceInImage(text.getPath()).length);
    }

    @Test
    public void copyToGalleryAndShare() throws Exception {
        File img = png("look.png");
        Helper.copyImageToGallery(img.getPath());
        // Copies go into a SalonGame folder under the public Pictures directory, and exactly one
        // is expected.
        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SalonGame").listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(img.toPath()), Files.readAllBytes(copies[0].toPath()));
        // The copy must be handed to the media scanner so the gallery picks it up.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copies[0].getPath()));
        drainGLThread(); // nativeOnImageSavedToGallery(true)

        Helper.shareImage(img.getPath());
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is exposed as a content URI rather than a file path, and reading it
        // back through the resolver must give the original bytes.
        assertEquals("content", stream.getScheme());
        assertArrayEquals(Files.readAllBytes(img.toPath()), activity.getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void urlsStoreAndMetaData() throws Exception {
        Helper.openURL("https://example.com/salon");
        idle();
        assertEquals(Uri.parse("https://example.com/salon"), shadowOf(activity).getNextStartedActivity().getData());

        Helper.rateUsGP();
        idle();
        // The rate link is a market details URI for the app's package id.
        assertEquals(Uri.parse("market://details?id=com.zentalia.game"), shadowOf(activity).getNextStartedActivity().getData());

        String url = Helper.getMoreGamesURL();
        assertTrue(url, url.startsWith("https://services.zentalia.com/more/game/"));
        assertTrue(url, url.endsWith("&bundleID=com.zentalia.game"));
        // Meta-data values come back as strings, and a key that is absent gives null.
        assertEquals("32", Helper.getMetaData("PlatformCode"));
        assertNull(Helper.getMetaData("NoSuchKey"));
    }

    @Test
    public void storeMissingFallsBackToWebAndFailedUrlShowsDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, startActivity throws when no activity resolves the intent:
        // the market URI has none, so Helper has to fall back to the web link, which resolves to
        // the browser registered below.
        shadowOf(app).checkActivities(true);
        String web = "http://www.amazon.com/gp/mas/dl/android?p=com.zentalia.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        Helper.rateUsAmazon();
        idle();
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());

        // No activity handles this scheme, so the failure is shown to the user as a dialog instead
        // of being thrown.
        Helper.openURL("nothing://here");
        idle();
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops!", shadowOf(oops).getTitle().toString());
        assertEquals("Failed to open URL: nothing://here", shadowOf(oops).getMessage().toString());
    }

    @Test
    public void notificationIsScheduledPostedAndCancelled() throws Exception {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long before = System.currentTimeMillis();
        // The delay is in seconds: 60 means a trigger about 60000 ms after now, which the bounds
        // below pin between the time before the call plus 60000 and the time after it plus 60000.
        Helper.addNoticfy("Salon", "Your client is waiting", 60, "7", 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        // An interval of 0 makes a one-shot alarm.
        assertEquals(0, alarm.getIntervalMs());

        // The alarm's saved intent is delivered straight to the receiver, which posts the
        // notification under the numeric form of the string id "7".
        new Cocos2dxAlarmReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent()); // the alarm fires
        Notification posted = shadowOf(nm).getNotification(7);
        assertEquals("Salon", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your client is waiting", posted.extras.getString(Notification.EXTRA_TEXT));

        // Removing by id cancels both the pending alarm and the notification already posted.
        Helper.removeNoticfy("7");
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(7));
    }

    @Test
    public void recurringNotificationRepeatsAndOnlyItsOwnIdIsCancelled() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An interval of 86400000 ms, one day, makes this alarm repeating.
        Helper.addNoticfy("Daily", "Come back", 10, "8", 86400000);
        Helper.addNoticfy("Once", "Hi", 5, "9", 0);
        // Only id "9" is removed, so the repeating alarm for "8" stays, with its interval kept.
        Helper.removeNoticfy("9");
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(am).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(86400000L, left.get(0).getIntervalMs());
    }

    @Test
    public void analyticsStandInsReceiveSessionScreenAndEvents() {
        Helper.flurryStartSession("FLURRY-KEY");
        assertEquals("FLURRY-KEY", FlurryAgent.getApiKey());
        assertTrue(FlurryAgent.isSessionActive());
        // Ending the session makes it inactive again.
        Helper.flurryEndSession();
        assertFalse(FlurryAgent.isSessionActive());

        Helper.startWithTrackId("UA-000-1");
        Helper.sendScreenName("menu");
        Helper.sendEvent("button", "play");
        List<Tracker> trackers = GoogleAnalytics.getInstance(activity).getTrackers();
        // The newest tracker is taken, which is the one startWithTrackId just created.
        Tracker tracker = trackers.get(trackers.size() - 1);
        assertEquals("UA-000-1", tracker.getTrackingId());
        List<Map<String, String>> hits = tracker.getHits();
        // Exactly two hits, in call order: the screen view first, then the event with its category
        // and action.
        assertEquals(2, hits.size());
        assertEquals("screenview", hits.get(0).get(HitBuilders.HIT_TYPE));
        assertEquals("menu", hits.get(0).get(HitBuilders.SCREEN_NAME));
        assertEquals("play", hits.get(1).get(HitBuilders.ACTION));
        assertEquals("button", hits.get(1).get(HitBuilders.CATEGORY));
    }
}

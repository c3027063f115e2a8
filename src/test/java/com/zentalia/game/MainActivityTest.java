/*
 * Builds MainActivity with Robolectric at xxhdpi and checks startup, the camera layer
 * Helper.takePhoto adds and the video overlay Helper.playVideo adds. Startup shows a
 * LuaGLSurfaceView with a splash over it, removed by a real timer. Startup also copies assets.pak
 * into the files directory only when the package's lastUpdateTime differs from the one stored
 * under RiosPAKVersion. Photo saving and the GL thread run on threads of their own, so tests
 * either alternate main-looper idling with short sleeps (idleUntil) or queue a latch on the GL
 * thread. Results reported to the game are seen as log lines under the tag "Rios".
 */
package com.zentalia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentalia.common.Helper;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * xxhdpi is 480 dpi, the density the button-placement test scales by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Log lines from earlier tests are cleared so logged() only sees this test's output.
        ShadowLog.clear();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed lastUpdateTime of 1000 gives the pak version check a known value to store and
        // compare.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000L;
    }

    @After
    public void tearDown() {
        // A test that never started the activity leaves the controller null.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private String png(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
        return f.getPath();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Depth-first, and the starting view itself is included when it matches, so find(content(),
     * FrameLayout.class, ...) also returns the content view.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * A substring match on any message logged under "Rios".
     */
    private boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Rios")) {
            if (item.msg.contains(msg)) return true;
        }
        return false;
    }

    // the main looper until cond holds (photo saving and the GL thread are threads of their own)
    private void idleUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; running out does not fail here, it is the
        // caller's assertions that fail. The last idle runs whatever the final round of background
        // work posted.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike HelperTest, errors thrown on the GL thread are not checked here, only that the queue
     * drains within 5 s.
     */
    private void drainGLThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void startShowsSplashOverGLViewCopiesPakAndStartsSdk() throws Exception {
        start();
        // The first activity is fully destroyed before the second start in the same process.
        controller.pause().stop().destroy();
        start(); // a second start in the same process (the SDK was released with the first); also well within 2 s
        // The GL view is the bottom child of content and the splash sits above it at index 1.
        assertTrue(content().getChildAt(0) instanceof LuaGLSurfaceView);
        RelativeLayout splash = (RelativeLayout) content().getChildAt(1);
        assertTrue(splash.getChildAt(0) instanceof ImageView);

        File pak = new File(activity.getFilesDir(), "assets.pak");
        try (InputStream asset = activity.getAssets().open("assets.pak")) {
            byte[] expected = new byte[asset.available()];
            asset.read(expected);
            assertArrayEquals(expected, Files.readAllBytes(pak.toPath()));
        }
        // The stored pak version is the package's lastUpdateTime set in setUp.
        assertEquals(1000L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("RiosPAKVersion", 0));
        assertEquals(32, MainActivity.getAndroidPlatformCode());

        // The splash timer runs in real time, so the test sleeps past it before idling the looper
        // for the removal.
        Thread.sleep(2300); // the splash timer is a real one
        idleUntil(() -> splash.getParent() == null);
        assertNull(splash.getParent());
    }

    @Test
    public void pakIsCopiedAgainOnlyAfterAnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();
        File pak = new File(activity.getFilesDir(), "assets.pak");
        controller.pause().stop().destroy();

        // A one-byte pak shows whether the next start copies the asset again.
        Files.write(pak.toPath(), new byte[] {1});
        // The stored version still equals lastUpdateTime 1000, so the file is left alone.
        start(); // same version: kept (this second start in one process also needs the SDK released)
        assertEquals(1, pak.length());
        controller.pause().stop().destroy();

        // A new lastUpdateTime no longer matches the stored 1000, so the pak is copied again and
        // 2000 is stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 2000L;
        start(); // updated: copied again
        assertTrue(pak.length() != 1);
        assertEquals(2000L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("RiosPAKVersion", 0));
    }

    private CameraTextureView showCamera(boolean front, String savePath) throws Exception {
        // The camera permission is granted before the photo view opens; openPhotoView alone leaves
        // it ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return openPhotoView(front, savePath);
    }

    private CameraTextureView openPhotoView(boolean front, String savePath) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A camera feature, mounted storage and two cameras, "0" facing back and "1" facing front,
        // are set up before the activity starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraManager cm = (CameraManager) app.getSystemService(android.content.Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraCharacteristics frontCam = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(frontCam).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(cm).addCamera("0", back);
        shadowOf(cm).addCamera("1", frontCam);

        start();
        // The button images go at (100, 900) for take, (300, 900) for change and (420, 840) for
        // return, with a 60x80 frame image and savePath as the last argument.
        Helper.takePhoto(false, front, 0, 0, 1f, 600, 800, 0f, 0f,
                png("take.png", 40, 40), 100, 900, png("change.png", 40, 40), 300, 900,
                png("return.png", 40, 40), 420, 840, 1f, png("frame.png", 60, 80), 0, 0, savePath);
        shadowOf(Looper.getMainLooper()).idle();
        List<CameraTextureView> views = find(content(), CameraTextureView.class, new ArrayList<>());
        assertEquals(1, views.size());
        CameraTextureView view = views.get(0);
        // what the system does once the view is drawn: its surface exists
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 600, 800);
        // Lets the camera work posted after the surface appears run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    private ImageView button(View cameraView, int index) {
        // the layer: preview, frame, take, change, return
        return (ImageView) ((ViewGroup) cameraView.getParent()).getChildAt(index);
    }

    @Test
    public void takePhotoSavesToSavePathAndEndsTheView() throws Exception {
        String savePath = new File(tmp.getRoot(), "photo.png").getPath();
        CameraTextureView view = showCamera(false, savePath);
        ViewGroup layer = (ViewGroup) view.getParent();
        // Five children: preview, frame and the three buttons.
        assertEquals(5, layer.getChildCount());

        button(view, 2).performClick();
        // The save runs on its own thread and the layer is removed only after it ends.
        idleUntil(() -> layer.getParent() == null);

        assertNull(layer.getParent());
        assertTrue(logged("saveImageSuccessCallback")); // -> nativeTakePhoto(true)
        byte[] saved = Files.readAllBytes(new File(savePath).toPath());
        // Bytes 1 to 3 of a PNG signature spell PNG, so the saved file is a PNG.
        assertTrue(saved.length > 8 && saved[1] == 'P' && saved[2] == 'N' && saved[3] == 'G');
    }

    @Test
    public void failedSaveEndsTheViewWithoutSuccess() throws Exception {
        // An ordinary file used as the parent directory makes the save path impossible to create,
        // so saving fails.
        File notADir = tmp.newFile("file");
        CameraTextureView view = showCamera(false, new File(notADir, "photo.png").getPath());
        ViewGroup layer = (ViewGroup) view.getParent();

        button(view, 2).performClick();
        idleUntil(() -> layer.getParent() == null);

        assertNull(layer.getParent()); // -> nativeTakePhoto(false)
        assertFalse(logged("saveImageSuccessCallback"));
    }

    @Test
    public void switchChangesCameraReturnEndsViewFrameSwaps() throws Exception {
        CameraTextureView view = showCamera(true, new File(tmp.getRoot(), "p.png").getPath());
        ViewGroup layer = (ViewGroup) view.getParent();
        // The view opens with the camera that takePhoto's front argument asked for.
        assertTrue(view.isFrontCamera());

        // Index 3 is the change button, which flips between front and back.
        button(view, 3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(view.isFrontCamera());

        Helper.changeTakePhotoFrame(png("frame2.png", 30, 50));
        shadowOf(Looper.getMainLooper()).idle();
        // The 30-pixel width shows the frame slot now holds the new 30x50 image rather than the
        // original 60x80 one.
        assertEquals(30, ((BitmapDrawable) button(view, 1).getDrawable()).getBitmap().getWidth());

        button(view, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(layer.getParent()); // -> nativeTakePhoto(false)
        assertFalse(logged("saveImageSuccessCallback"));
    }

    @Test
    public void photoViewOpenedBeforeCameraPermissionClosesOnReturn() throws Exception {
        openPhotoView(false, new File(tmp.getRoot(), "p.png").getPath());
        // Without the permission granted, opening the view asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The photo layer is the topmost child of content, and its last child is the return
        // button.
        ViewGroup layer = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        layer.getChildAt(layer.getChildCount() - 1).performClick(); // return
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(layer.getParent()); // -> nativeTakePhoto(false)
    }

    @Test
    public void photoViewOpenedBeforeCameraPermissionTakesPhotosOnceGranted() throws Exception {
        String savePath = new File(tmp.getRoot(), "photo.png").getPath();
        CameraTextureView view = openPhotoView(false, savePath);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A pause and resume cycle, as when the permission dialog is dismissed, lets the view pick
        // up the newly granted permission.
        controller.pause().resume(); // the permission dialog came and went
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup layer = (ViewGroup) view.getParent();

        button(view, 2).performClick();
        idleUntil(() -> layer.getParent() == null);
        assertTrue(logged("saveImageSuccessCallback"));
        assertTrue(new File(savePath).length() > 0);
    }

    @Test
    public void returnButtonIsPlacedLikeTheOthers() throws Exception {
        CameraTextureView view = showCamera(false, new File(tmp.getRoot(), "p.png").getPath());
        // At xxhdpi this is 480 / 420, so the take button's x of 100 lands at about 114 pixels.
        float rateScale = activity.getResources().getDisplayMetrics().densityDpi / 420f;
        assertEquals((int) (100 * rateScale), (int) button(view, 2).getX());
        assertEquals((int) (420 * rateScale), (int) button(view, 4).getX());
        assertEquals((int) (840 * rateScale), (int) button(view, 4).getY());
    }

    private FrameLayout playVideo(String path) throws Exception {
        start();
        // The close button image is placed at (10, 20).
        Helper.playVideo(path, true, png("close.png", 40, 40), 10, 20);
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is a FrameLayout attached directly to content; content itself is excluded,
        // since find also returns it.
        return find(content(), FrameLayout.class, new ArrayList<>()).stream()
                .filter(f -> f.getParent() == content() && f != content()).findFirst().orElse(null);
    }

    @Test
    public void videoPlaysToItsEndThenGameIsTold() throws Exception {
        File video = tmp.newFile("intro.mp4");
        new FileOutputStream(video).close();
        // The file must exist, and the registered media info gives it a 3000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FrameLayout overlay = playVideo(video.getPath());
        assertNotNull(overlay);

        // 3500 ms of looper time passes the 3000 ms duration, so the player completes and the
        // overlay is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(overlay.getParent());
        assertTrue(logged("showVideoPlayer onCompletion [true]"));
        drainGLThread(); // nativePlayVideoResult(true) has run
    }

    @Test
    public void videoClosedOrUnplayableTellsFalseOnce() throws Exception {
        File video = tmp.newFile("intro.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FrameLayout overlay = playVideo(video.getPath());
        // The overlay's first ImageButton is the close button.
        find(overlay, ImageButton.class, new ArrayList<>()).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(overlay.getParent());
        // Closing reports the result exactly once; letting the duration pass afterwards must not
        // add a second onCompletion line.
        assertEquals(1, ShadowLog.getLogsForTag("Rios").stream().filter(l -> l.msg.contains("onCompletion")).count());
        assertTrue(logged("showVideoPlayer onCompletion [false]"));

        ShadowLog.clear();
        // A path that does not exist and no close image: false is still reported, and no overlay
        // is left in content.
        Helper.playVideo("no/such/video.mp4", false, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("showVideoPlayer onCompletion [false]"));
        for (int i = 0; i < content().getChildCount(); i++) assertFalse(content().getChildAt(i) instanceof FrameLayout);
    }
}

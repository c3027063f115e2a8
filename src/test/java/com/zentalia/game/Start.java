package com.zentalia.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;

import backupserver.BackupHttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: launches the game as a phone would, on Robolectric as the Android host.
 * It does Android's part only: the device gets Google Play services, a camera and the network, MainActivity
 * is started from the launcher intent, and the main looper runs until the SDK reports the network ready to the
 * game, or -Dstart.seconds (default 8) have passed. The backup service stand-in listens on -Dbackup.port (8765,
 * as meta-data CLOUD_FLARE_URL says). The log and the engine stand-in's lines go to the console.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Exit status 0 only when start() passed; each failure's trace goes to stderr first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Sends the log to stdout as it is written.
        ShadowLog.stream = System.out;
        // Returns the running server's port when one is already listening.
        BackupHttpServer.start(Integer.getInteger("backup.port", 8765)); // the backup service CLOUD_FLARE_URL names
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(pm).installPackage(gms);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);

        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        // Deadline from -Dstart.seconds, 8 by default: 8 * 1000 ms after now.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end && !InternalInterfaceManager.getInstance().isNetworkIsReady()) {
            // 100 ms of looper time per round, then 50 ms of real time so work on other threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Three more seconds of looper time whether or not the network became ready, so posted
        // follow-up work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("start: network ready = " + InternalInterfaceManager.getInstance().isNetworkIsReady());
        BackupHttpServer.stop();
    }
}

package com.common.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.ads.platform.AdsMsg;
import com.zentalia.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as a phone would (Google Play services installed, MainActivity from the launcher) and waits
 * until the start-up preload has been heard by the game; stops it afterwards (which releases the SDK).
 * The game hears ads through the *AdsJni natives; each logs "name(args)" under its class name on the GL thread
 * just before the native call, which is what the tests read.
 */
public abstract class AdsStarted {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // A package under the Google Play services name makes the SDK's lookups for it succeed, as
        // on a phone.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Runs between the device setup and the activity build, so a subclass's properties and
        // meta-data are in place when the SDK starts.
        beforeStart();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A load or a failure of banner type 0 both mean the preload was heard. Tests that need
        // loads wait for them again.
        waitFor(() -> heard("BannerAdsJni", "nativeOnAdsLoaded(0)") || heard("BannerAdsJni", "nativeOnAdsFailed(0, "));
    }

    /** For a test class to prepare the device before the start. */
    protected void beforeStart() {
    }

    /** Changes a meta-data value of the app before the start, as another manifest would. */
    protected void metaData(String key, String value) {
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString(key, value);
    }

    @After
    public void stopGame() {
        // Lifecycle order, ending in destroy, releases the SDK. The ads-event flag is switched off
        // separately so the next test starts without it.
        controller.pause().stop().destroy();
        AdsMsg.disableAdsEvent();
    }

    /** Runs the main looper (and real time, for timers and the GL thread) until the condition holds, at most 20 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly on timeout; the caller asserts the condition afterwards.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 50 ms for posted work. The real sleep lets
            // timers and the GL thread, which run on real time, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper and real time for the given milliseconds. */
    protected void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The messages logged under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** Whether a message holding the text was logged under the tag. */
    protected static boolean heard(String tag, String text) {
        return count(tag, text) > 0;
    }

    protected static int count(String tag, String text) {
        int n = 0;
        for (String msg : logs(tag)) {
            // Substring match. "nativeOnAdsFailed(0, " matches any error message for type 0.
            if (msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    protected static int indexOf(String tag, String text) {
        List<String> l = logs(tag);
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).contains(text)) {
                return i;
            }
        }
        // -1 when no message under the tag holds the text.
        return -1;
    }
}

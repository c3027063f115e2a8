package com.common.android.system;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.zentalia.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the game as a phone would (Google Play services installed, MainActivity from the launcher), so that
 * the tests call InternalInterfaceManager as the game does; destroys it afterwards (which releases the SDK).
 */
public abstract class GameStarted {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected InternalInterfaceManager iim;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        // Registers the Google Play services package as installed, as on a phone.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Hook for subclasses; it runs before MainActivity is built, so whatever the start reads
        // already sees its changes.
        beforeStart();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        iim = InternalInterfaceManager.getInstance();
        // Runs the tasks the start posted to the main looper before any test code.
        idle();
    }

    /** For a test class to prepare the device before the start. */
    protected void beforeStart() {
    }

    @After
    public void stopGame() {
        // Destroying the activity releases the SDK for the next test's fresh start.
        controller.pause().stop().destroy();
        // a phone's VM policy stops a file:// intent before it leaves; Robolectric records it first, the SDK logs the catch
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("FileUriExposedException"));
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most 20 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20000 ms wall-clock deadline. Each round advances the looper 50 ms and sleeps 20 ms so
        // worker threads can post. On timeout it returns silently, and the caller's own assertion
        // fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The next started activity that matches, skipping others; null when none. */
    protected Intent nextStarted(Predicate<Intent> match) {
        Intent i;
        // Consumes the started-activity queue: non-matching intents ahead of the match are gone
        // for later calls.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (match.test(i)) {
                return i;
            }
        }
        return null;
    }

    protected static Intent inner(Intent chooser) {
        // The intent wrapped inside a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}

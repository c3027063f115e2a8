/*
 * Checks the news pop-up that InternalInterfaceManager.doNewsBlast shows from Remote Config values
 * read out of a temporary JSON file named by a system property. GameStarted starts the game before
 * each test. This class hooks beforeStart to write that file whenever the values field is set, so
 * a test that wants news sets the field and then stops and restarts the game for the start-up
 * fetch to read it. Afterwards, clearValues fetches and activates an empty object, so the news
 * does not carry over through the shared FirebaseRemoteConfig instance.
 */
package com.common.android.newsblast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.common.android.listener.AnalyticsListener;
import com.common.android.system.GameStarted;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The news pop-up, with its news from the remote config fetched at the start. */
@RunWith(RobolectricTestRunner.class)
public class NewsBlastTest extends GameStarted {

    /**
     * JSON text for the values file. It is null until a test sets it, so every test's first start
     * runs with no file written here.
     */
    private String values;

    @Override
    protected void beforeStart() {
        // Runs inside startGame before MainActivity is built, so the property is already set when
        // the start-up fetch reads it.
        if (values != null) {
            try {
                File file = File.createTempFile("remote", ".json");
                Files.write(file.toPath(), values.getBytes(StandardCharsets.UTF_8));
                System.setProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY, file.getAbsolutePath());
            } catch (Exception e) {
                // Wrapped because beforeStart declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    @After
    public void clearValues() throws Exception {
        if (values != null) {
            File empty = File.createTempFile("remote", ".json");
            Files.write(empty.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
            System.setProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY, empty.getAbsolutePath());
            // The empty file must be fetched and activated, not only named, because the activated
            // news stays in the singleton after this test's game is destroyed.
            FirebaseRemoteConfig.getInstance().fetch(0);
            FirebaseRemoteConfig.getInstance().activateFetched();
            System.clearProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY);
        }
    }

    @Test
    public void noNewsShowsNothing() {
        // With no news_blast value, nothing is shown even after the looper has run any posted
        // work.
        iim.doNewsBlast();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newsFromRemoteConfigPopsUpAndOpensItsLink() throws Exception {
        values = "{\"news_blast\": {\"title\": \"New level!\", \"message\": \"Try the beach salon.\","
                + " \"url\": \"https://example.com/beach\"}}";
        // Restarting makes beforeStart write the file that was just set.
        stopGame();
        startGame();
        // The network-ready flag is set from work that worker threads post to the main looper, so
        // the test polls until it holds.
        waitFor(() -> iim.isNetworkIsReady());
        List<String> events = new ArrayList<>();
        // Each event is recorded as category/action, plus /label for the four-argument form, so
        // the expected list shows which form was called.
        NewsBlast.getInstance().setAnalyticsLitener(new AnalyticsListener() {
            @Override public void onAnalytics(String c, String a) { events.add(c + "/" + a); }
            @Override public void onAnalytics(String c, String a, String l, long v) { events.add(c + "/" + a + "/" + l); }
        });

        iim.doNewsBlast();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Try the beach salon.", shadowOf(dialog).getMessage());
        assertEquals("New level!", shadowOf(dialog).getTitle());
        // The positive button is the one that opens the news link as an ACTION_VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && Uri.parse("https://example.com/beach").equals(i.getData())));
        // One event for the display and one for the click, both labelled with the news title.
        assertEquals("[NewsBlast/show/New level!, NewsBlast/click/New level!]", events.toString());
    }
}

/*
 * Checks that more-games and openUrlInAPP open InnerWebViewActivity, by building that page from
 * the intent the game started and inspecting its WebView through Robolectric shadows. openedPage
 * takes the next started intent aimed at InnerWebViewActivity, checks its KEY_URL extra when
 * asked, sets the activity up and requires the WebView to have loaded the same URL. Tests then
 * press the close button or back, or call the page's WebViewClient directly to see which links
 * stay in the page and which leave it. iim, app and nextStarted come from GameStarted.
 */
package com.common.android.moregame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.common.android.system.GameStarted;
import com.common.android.utils.UDID;
import com.common.android.view.InnerWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** More games and openUrlInAPP: pages in InnerWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest extends GameStarted {

    /**
     * Depth-first in child order, testing v itself first; returns the first view of the type or
     * null, e.g. find(decorView, Button.class) gives the first Button in the tree.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private InnerWebViewActivity openedPage(String url) {
        Intent started = nextStarted(i -> i.getComponent() != null
                && InnerWebViewActivity.class.getName().equals(i.getComponent().getClassName()));
        assertNotNull(started);
        // A null url skips the extra check, for tests that do not know the exact address.
        if (url != null) {
            assertEquals(url, started.getStringExtra(InnerWebViewActivity.KEY_URL));
        }
        InnerWebViewActivity page = Robolectric.buildActivity(InnerWebViewActivity.class, started).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // Whatever address the intent carried must be the WebView's last loaded URL after setup.
        assertEquals(started.getStringExtra(InnerWebViewActivity.KEY_URL), shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void showMoreGameOpensThePageAndItsCloseButtonWorks() {
        iim.showMoreGame();
        InnerWebViewActivity page = openedPage(null);
        String opened = shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // Only the start and the end of the address are fixed; the model value between them is not
        // checked.
        assertTrue(opened, opened.startsWith("https://services.zentalia.com/more/game/en/" + UDID.getUDID(app) + "/?model="));
        assertTrue(opened, opened.endsWith("&sysVer=" + Build.VERSION.RELEASE
                + "&bundleVer=1.0&bundleID=com.zentalia.game&platform=32"));
        assertFalse(page.isFinishing());
        // The first Button in the view tree is taken as the close button, and clicking it must
        // finish the page.
        find(page.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backLeavesThePage() {
        iim.showMoreGame();
        InnerWebViewActivity page = openedPage(null);
        long now = SystemClock.uptimeMillis();
        // Sends a full back press, down then up with the same time, after which the page must be
        // finishing.
        page.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        page.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void openUrlInAppShowsThePage() {
        iim.openUrlInAPP("https://example.com/news");
        openedPage("https://example.com/news");
    }

    @Test
    public void linksToAnotherSiteOpenOutsideAndAFailedImageKeepsThePage() {
        iim.openUrlInAPP("https://example.com/news");
        WebView web = find(openedPage(null).getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the same site returns true yet loads inside the WebView, so the last URL moves
        // to news/2.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/news/2"));
        assertEquals("https://example.com/news/2", shadowOf(web).getLastLoadedUrl());
        // A link to another host also returns true but leaves the WebView on news/2 and starts an
        // ACTION_VIEW intent for that address instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://tracker.example.net/x"));
        assertEquals("https://example.com/news/2", shadowOf(web).getLastLoadedUrl());
        Intent outside = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(Uri.parse("https://tracker.example.net/x"), outside.getData());

        // A failed sub-resource request, not for the main frame and with a null error, must leave
        // the page on its current URL.
        client.onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://example.com/logo.png"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        assertEquals("https://example.com/news/2", shadowOf(web).getLastLoadedUrl());
    }
}

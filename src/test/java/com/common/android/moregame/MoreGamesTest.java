package com.common.android.moregame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.common.android.system.GameStarted;
import com.common.android.utils.UDID;
import com.common.android.view.InnerWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5, job 4 (more games) and job 10's openUrlInAPP: pages in InnerWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest extends GameStarted {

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
        if (url != null) {
            assertEquals(url, started.getStringExtra(InnerWebViewActivity.KEY_URL));
        }
        InnerWebViewActivity page = Robolectric.buildActivity(InnerWebViewActivity.class, started).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(started.getStringExtra(InnerWebViewActivity.KEY_URL), shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void showMoreGameOpensThePageAndItsCloseButtonWorks() {
        iim.showMoreGame();
        InnerWebViewActivity page = openedPage(null);
        String opened = shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(opened, opened.startsWith("http://services.zentalia.com/more/game/en/" + UDID.getUDID(app) + "/?model="));
        assertTrue(opened, opened.endsWith("&sysVer=" + Build.VERSION.RELEASE
                + "&bundleVer=1.0&bundleID=com.zentalia.game&platform=32"));
        assertFalse(page.isFinishing());
        find(page.getWindow().getDecorView(), ImageView.class).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backLeavesThePage() {
        iim.showMoreGame();
        InnerWebViewActivity page = openedPage(null);
        long now = SystemClock.uptimeMillis();
        page.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        page.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void openUrlInAppShowsThePage() {
        iim.openUrlInAPP("https://example.com/news");
        openedPage("https://example.com/news");
    }
}

package com.common.android.moregame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.common.android.ads.tools.TLog;

/**
 * Exposed to the page in InnerWebViewActivity as "JSCallJavaInterface": the more-games page opens a
 * game's store page or link outside the app, and closes itself.
 */
public class JSCallJavaInterface {
    private static final String TAG = "JSCallJavaInterface";

    private final Activity activity;

    public JSCallJavaInterface(Activity activity) {
        this.activity = activity;
    }

    /** Opens a link (a store "market://" link or a web page) outside the app. */
    @JavascriptInterface
    public void openUrl(String url) {
        TLog.d(TAG, "openUrl " + url);
        try {
            // Failures such as no app for the link are only logged; the page is not told.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            TLog.e(TAG, "cannot open " + url + ": " + e);
        }
    }

    /** Closes the page. */
    @JavascriptInterface
    public void close() {
        // JavaScript calls arrive off the UI thread, so finishing is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}

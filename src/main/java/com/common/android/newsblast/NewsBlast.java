/*
 * Reads one news item, a JSON object, from Firebase Remote Config and shows it as an AlertDialog
 * on the top activity, or else the main one. show() reads and checks the news on the calling
 * thread, then posts it to a main-looper handler, whose showNews builds the dialog and sends the
 * show, click and close events. setup keeps one shared instance. destroy drops queued messages,
 * dismisses the dialog and clears the instance, so a later setup builds a new one.
 */
package com.common.android.newsblast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.common.android.listener.AnalyticsListener;
import com.common.android.utils.Constants;
import com.common.android.utils.CustomActivityManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻推送 (news blast): the studio's news pop-up, in its plainest form.
 * The news comes from the Remote Config key {@value #KEY_NEWS}, fetched with the rest of the remote
 * config at start-up (MkSDK): a JSON object {"title": .., "message": .., "url": ..}; "url" is optional.
 * With no news (key empty or not JSON), {@link #show()} does nothing.
 * Events go to the AnalyticsListener: category "NewsBlast", action "show" / "click" / "close", label = title.
 */
public class NewsBlast {
    private static final String TAG = "NewsBlast";

    public static final String KEY_NEWS = "news_blast";
    private static final String CATEGORY = "NewsBlast";

    private static NewsBlast instance;

    private final Context context;
    private final int storeCode;
    private AnalyticsListener analyticsListener;
    private AlertDialog dialog;

    /**
     * The handler runs on the main looper, so showNews, which builds UI, always runs on the main
     * thread whichever thread called show().
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MSG_NEWSBLAST_0) {
                showNews((JSONObject) msg.obj);
            }
        }
    };

    private NewsBlast(Context context, int storeCode) {
        // Keeping the application context means the shared instance does not hold an activity. The
        // given context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storeCode = storeCode;
    }

    /**
     * Only the first call's context and storeCode are used. Later calls return the same instance
     * and ignore their arguments until destroy clears it.
     */
    public static NewsBlast setup(Context context, int storeCode) {
        if (instance == null) {
            instance = new NewsBlast(context, storeCode);
        }
        return instance;
    }

    public static NewsBlast getInstance() {
        return instance;
    }

    /** cocos2dx: registers the news blast with the game. */
    public void initNativeEnv() {
        nativeInit(storeCode);
    }

    private native void nativeInit(int storeCode);

    public void setAnalyticsLitener(AnalyticsListener listener) {
        this.analyticsListener = listener;
    }

    public void destroy() {
        // Removing queued messages first stops a show() posted before destroy from opening a
        // dialog afterwards.
        handler.removeMessages(Constants.MSG_NEWSBLAST_0);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        analyticsListener = null;
        // Once cleared, getInstance returns null until setup runs again.
        instance = null;
    }

    /** Shows the current news, if there is any; safe from any thread. */
    public void show() {
        JSONObject news = getNews();
        if (news == null) {
            TLog.d(TAG, "no news");
            return;
        }
        // msg.obj carries the parsed news to handleMessage, so the JSON is not read a second time
        // on the main thread.
        handler.obtainMessage(Constants.MSG_NEWSBLAST_0, news).sendToTarget();
    }

    private JSONObject getNews() {
        String json = FirebaseRemoteConfig.getInstance().getString(KEY_NEWS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject news = new JSONObject(json);
            // The news counts only when title or message is non-empty. For example, {"url":"x"}
            // alone gives null, and show() does nothing.
            if (TextUtils.isEmpty(news.optString("title")) && TextUtils.isEmpty(news.optString("message"))) {
                return null;
            }
            return news;
        } catch (JSONException e) {
            TLog.w(TAG, "news is not JSON: " + json);
            return null;
        }
    }

    private void showNews(JSONObject news) {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            activity = CustomActivityManager.getInstance().getMainActivity();
        }
        // A second show() while a news dialog is still open is dropped, not queued. Nothing shows
        // when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        final String title = news.optString("title");
        // optString gives "" for a missing "url", and then no OK button is added, leaving only
        // Close.
        final String url = news.optString("url");
        final Activity owner = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(news.optString("message"))
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        sendEvent("close", title);
                    }
                });
        if (!TextUtils.isEmpty(url)) {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    sendEvent("click", title);
                    try {
                        // A failure to start the view intent, such as no app able to open the URL,
                        // is logged; the click event has already been sent.
                        owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        TLog.e(TAG, "cannot open " + url + ": " + e);
                    }
                }
            });
        }
        dialog = builder.create();
        dialog.show();
        // The show event goes out only after dialog.show(). Its label is the title, which may be
        // "" when only a message was given.
        sendEvent("show", title);
    }

    private void sendEvent(String action, String label) {
        if (analyticsListener != null) {
            // These events carry no number, so -1 is sent as the value.
            analyticsListener.onAnalytics(CATEGORY, action, label, -1);
        }
    }
}

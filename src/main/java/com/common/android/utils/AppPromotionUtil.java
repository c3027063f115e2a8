/*
 * Fires one background HTTPS GET to a promotion endpoint built from app data. Each call of
 * callAppPromotionInterface starts a new thread that asks getUrl for the address. A 200 response
 * is only logged, and any exception is printed and swallowed, so the caller gets no result.
 */
package com.common.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.android.ads.tools.TLog;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class AppPromotionUtil {
    private static final String TAG = "AppPromotionUtil";

    public static void callAppPromotionInterface(final Context context, final int platform) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;
                try {
                    // A null URL from getUrl makes new URL throw, and the catch below absorbs it.
                    String url = getUrl(context, platform);
                    TLog.d(TAG, "app promotion url:" + url);
                    connection = (HttpsURLConnection) (new URL(url)).openConnection();
                    connection.setRequestMethod("GET");
                    if (HttpsURLConnection.HTTP_OK == connection.getResponseCode()) {
                        TLog.d(TAG, "send request successfully!!!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection on success and failure
                    // alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getUrl(Context context, int platform) {
        StringBuffer url = new StringBuffer();

        final PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Without package info no URL can be built, so null is returned.
        if (packageInfo == null) return null;


        url.append(packageInfo.packageName);
        // Keeps the last dot-separated segment, so a.b.game gives game; with no dot, lastIndexOf
        // returns -1 and the whole name is kept. The buffer is then emptied for reuse.
        String packageName = url.substring(url.lastIndexOf(".")+1);
        url.delete(0, url.length());

        String udid = UDID.getUDID(context);
        // The two branches differ only in the udid path segment. With base B, package a.b.c,
        // language en, udid X and platform 2, the result is B/f/c/en/X/?bundleID=a.b.c&platform=2.
        if (udid != null) {
            url.append(Utils.getMetaData(context, "ServerBaseUrl"));
            url.append("/f/");
            url.append(packageName);
            url.append("/");
            url.append(context.getResources().getConfiguration().locale.getLanguage());
            url.append("/");
            url.append(udid);
            url.append("/?");
            url.append("bundleID=");
            url.append(packageInfo.packageName);
            url.append("&platform=");
            url.append(platform);
        } else {
            url.append(Utils.getMetaData(context, "ServerBaseUrl"));
            url.append("/f/");
            url.append(packageName);
            url.append("/");
            url.append(context.getResources().getConfiguration().locale.getLanguage());
            url.append("/?");
            url.append("bundleID=");
            url.append(packageInfo.packageName);
            url.append("&platform=");
            url.append(platform);
        }

        return url.toString();
    }
}

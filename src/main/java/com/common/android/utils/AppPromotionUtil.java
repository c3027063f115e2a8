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
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getUrl(Context context, int platform) {
        StringBuffer str = new StringBuffer();

        final PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) return null;


        str.append(packageInfo.packageName);
        String packageName = str.substring(str.lastIndexOf(".")+1);
        str.delete(0, str.length());

        String udid = UDID.getUDID(context);
        if (udid != null) {
            str.append(Utils.getMetaData(context, "ServerBaseUrl"));
            str.append("/f/");
            str.append(packageName);
            str.append("/");
            str.append(context.getResources().getConfiguration().locale.getLanguage());
            str.append("/");
            str.append(udid);
            str.append("/?");
            str.append("bundleID=");
            str.append(packageInfo.packageName);
            str.append("&platform=");
            str.append(platform);
        } else {
            str.append(Utils.getMetaData(context, "ServerBaseUrl"));
            str.append("/f/");
            str.append(packageName);
            str.append("/");
            str.append(context.getResources().getConfiguration().locale.getLanguage());
            str.append("/?");
            str.append("bundleID=");
            str.append(packageInfo.packageName);
            str.append("&platform=");
            str.append(platform);
        }

        return str.toString();
    }
}

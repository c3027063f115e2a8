/*
 * Posts the local notification that Cocos2dxAlarmManager scheduled, when its alarm fires. It reads
 * the id, texts and package name from the intent's extras and builds the notification on the
 * "game_notify" channel from Android 8.0 on. It posts under the same id that keyed the alarm, so
 * cancelNotify can remove it with that id. A tap opens the package's launch activity, if it has
 * one.
 */
package com.zentalia.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.common.android.ads.tools.TLog;

/**
 * 本地通知到时: posts the notification that Cocos2dxAlarmManager scheduled; a tap opens the game.
 * Posted on channel "game_notify", with the app's icon.
 */
public class Cocos2dxAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "Cocos2dxAlarmReceiver";
    private static final String CHANNEL_ID = "game_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 is used when the id extra is absent; any later alarm that also falls back to 0
        // replaces this notification.
        int id = intent.getIntExtra(Cocos2dxAlarmManager.EXTRA_ID, 0);
        String title = intent.getStringExtra(Cocos2dxAlarmManager.EXTRA_TITLE);
        String text = intent.getStringExtra(Cocos2dxAlarmManager.EXTRA_TEXT);
        String ticker = intent.getStringExtra(Cocos2dxAlarmManager.EXTRA_TICKER);
        String packageName = intent.getStringExtra(Cocos2dxAlarmManager.EXTRA_PACKAGE);
        // Alarms set through alarmNotify always carry this extra, so the fallback covers only
        // intents built elsewhere.
        if (packageName == null) packageName = context.getPackageName();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from API 26; earlier builders take no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so this can run on every
            // alarm.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // 0 means the app declares no icon; a notification needs a valid small icon, hence the
        // system fallback.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package has no launcher activity or is not installed; the notification is
        // then posted without a tap action.
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
            // Using id as the request code keeps each notification's tap intent separate.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, flags));
        }
        nm.notify(id, builder.build());
        TLog.d(TAG, "notification posted id[" + id + "] " + title);
    }
}

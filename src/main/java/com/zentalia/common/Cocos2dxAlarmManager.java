package com.zentalia.common;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.common.android.ads.tools.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地通知: schedules the notification that Helper.addNoticfy describes (once, or again every intervalAtMillis),
 * and cancels it by its id; Cocos2dxAlarmReceiver posts it when the alarm fires.
 * triggerOffset is in seconds (intervalAtMillis says its unit, it does not);
 * the alarm and the notification are keyed by the int value of "id", as removeNoticfy parses it.
 */
public class Cocos2dxAlarmManager {
    private static final String TAG = "Cocos2dxAlarmManager";

    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_TICKER = "ticker";
    static final String EXTRA_PACKAGE = "packageName";

    public static void alarmNotify(Context context, String json) throws JSONException {
        JSONObject content = new JSONObject(json);
        // A missing or non-numeric id throws JSONException, and then nothing is scheduled.
        int id = parseId(content.getString("id"));
        long triggerOffset = content.optLong("triggerOffset", 0);
        long interval = content.optLong("intervalAtMillis", 0);
        // An interval of 0 or less always means a one-shot alarm, so setRepeating never gets a
        // non-positive interval.
        boolean once = "once".equals(content.optString("tag")) || interval <= 0;

        Intent intent = alarmIntent(context, id);
        intent.putExtra(EXTRA_TITLE, content.optString("title"));
        intent.putExtra(EXTRA_TEXT, content.optString("text"));
        intent.putExtra(EXTRA_TICKER, content.optString("ticker"));
        intent.putExtra(EXTRA_PACKAGE, content.optString("packageName", context.getPackageName()));
        // The id is the request code and part of the action, so each id has its own PendingIntent.
        // Scheduling an id again replaces its extras and its earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, pendingFlags());

        // Wall-clock time: a triggerOffset of 3600 fires one hour from now, and RTC_WAKEUP wakes
        // the device for it.
        long triggerAt = System.currentTimeMillis() + triggerOffset * 1000L;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (once) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, pi);
        }
        TLog.d(TAG, "alarmNotify id[" + id + "] in " + triggerOffset + "s" + (once ? "" : ", every " + interval + "ms"));
    }

    public static void cancelNotify(Context context, int id) {
        // Extras do not count when PendingIntents are matched. The rebuilt intent matches on
        // component, action and request code, so this finds the one alarmNotify made.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, alarmIntent(context, id), pendingFlags());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This also removes a notification already posted under this id.
        nm.cancel(id);
        TLog.d(TAG, "cancelNotify id[" + id + "]");
    }

    private static int parseId(String id) throws JSONException {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw new JSONException("notification id is not a number: " + id);
        }
    }

    // the same intent for a given id, so that cancel finds the alarm that notify set
    private static Intent alarmIntent(Context context, int id) {
        Intent intent = new Intent(context, Cocos2dxAlarmReceiver.class);
        // The per-id action keeps intents apart, since matching ignores extras.
        intent.setAction("com.zentalia.common.ALARM_NOTIFY_" + id);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 and later require an explicit mutability flag on PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return flags;
    }
}

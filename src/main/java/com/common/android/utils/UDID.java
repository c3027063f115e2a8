package com.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A per-device id for the SDK's server URLs: the device's ANDROID_ID when it has a usable one,
 * else a random id made once and kept in the app's preferences.
 */
public class UDID {

    private static final String PREF_NAME = "UDID";
    private static final String KEY_UDID = "udid";
    // the id that many old devices share: not per device
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    public static String getUDID(Context context) {
        // Without a context there is no id at all.
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        // 32 hex characters (a UUID without its 4 hyphens). It stays stable until the app's data
        // is cleared.
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}

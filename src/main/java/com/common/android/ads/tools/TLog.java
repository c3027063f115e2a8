package com.common.android.ads.tools;

import android.util.Log;

/**
 * The SDK's log: the same levels as {@link Log}, under the caller's tag.
 */
public class TLog {

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null"; the other levels do the
        // same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

package com.common.android.analyticscenter.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs SDK work on the main (UI) thread. Callers are worker and Timer threads, and no Application
 * subclass is declared, so this needs no instance: it posts to the main looper.
 */
public class BaseApplication {

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

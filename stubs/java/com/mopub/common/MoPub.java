// Stand-in for MoPub's com.mopub.common.MoPub (not served here): SDK start with an ad unit id.
// The start ends at once and is reported, posted on the main looper, to the listener when one is given.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {

    private static final String TAG = "MoPub(stub)";

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     final SdkInitializationListener sdkInitializationListener) {
        Log.i(TAG, "initializeSdk, ad unit id = " + sdkConfiguration.getAdUnitId());
        if (sdkInitializationListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sdkInitializationListener.onInitializationFinished();
                }
            });
        }
    }
}

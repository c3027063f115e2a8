// Stand-in for Chartboost's com.chartboost.sdk.Chartboost (not served here): SDK start for cross
// promotion. It starts only with an activity, an app id and a signature (any may be null: then it
// logs why and does nothing); a second start is ignored.
package com.chartboost.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public final class Chartboost {

    private static final String TAG = "Chartboost(stub)";
    private static boolean sStarted = false;

    private Chartboost() {
    }

    public static synchronized void startWithAppId(Activity activity, String appId, String appSignature) {
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
            Log.w(TAG, "startWithAppId: not started, activity = " + activity + ", app id = " + appId
                    + ", signature set = " + !TextUtils.isEmpty(appSignature));
            return;
        }
        if (sStarted) {
            Log.i(TAG, "startWithAppId: already started");
            return;
        }
        sStarted = true;
        Log.i(TAG, "startWithAppId, app id = " + appId);
    }
}

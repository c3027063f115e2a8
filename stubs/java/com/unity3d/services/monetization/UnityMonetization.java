// Stand-in for Unity Ads 3's com.unity3d.services.monetization.UnityMonetization (not served here).
// initialize() with a game id that is not well formed (digits) reports INVALID_ARGUMENT, posted on the
// main looper; with a good one it only records the start: the stand-in has no placement content.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.services.UnityServices;

public final class UnityMonetization {

    private static final String TAG = "UnityMonetization(stub)";
    private static boolean sInitialized = false;

    private UnityMonetization() {
    }

    public static synchronized void initialize(Activity activity, final String gameId,
                                               final IUnityMonetizationListener listener, boolean testMode) {
        if (gameId == null || !gameId.matches("\\d+")) {
            Log.e(TAG, "initialize: invalid game id = " + gameId);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUnityServicesError(UnityServices.UnityServicesError.INVALID_ARGUMENT,
                                "Unity Monetization init failed: invalid game id " + gameId);
                    }
                });
            }
            return;
        }
        if (sInitialized) {
            Log.w(TAG, "initialize: already initialized, game id = " + gameId);
            return;
        }
        // testMode is only logged here; the real SDK serves test ads with it.
        Log.i(TAG, "initialize, game id = " + gameId + ", test mode = " + testMode);
        sInitialized = true;
    }

    /** Type only: the stand-in has no placement content, so no state is ever reported. */
    public enum PlacementContentState {
    }
}

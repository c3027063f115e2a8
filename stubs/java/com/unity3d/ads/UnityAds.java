// Stand-in for Unity Ads 3's com.unity3d.ads.UnityAds (not served here).
// initialize() starts the SDK once when the game id is well formed (digits); otherwise it reports
// INVALID_ARGUMENT and stays uninitialized. There is no dashboard here, so the stand-in learns a
// placement when the code names it (isReady, show): once the start has finished, a named placement
// with a well-formed id (non-empty, no white space) is ready, and onUnityAdsReady is sent for it the
// first time (for those named earlier, when the start finishes). show() of a ready placement reports
// start, then finish COMPLETED (nothing is played), then ready again; of another, SHOW_ERROR.
// Callbacks are posted on the main looper, never made inside the call.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UnityAds {

    private static final String TAG = "UnityAds(stub)";
    private static IUnityAdsListener sListener;
    private static boolean sInitialized = false;
    private static boolean sStarted = false;
    private static final Set<String> sPlacements = new LinkedHashSet<>();
    private static final Set<String> sShowing = new HashSet<>();

    private UnityAds() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    public static synchronized void initialize(Activity activity, final String gameId, IUnityAdsListener listener,
                                               boolean testMode) {
        if (sInitialized) {
            Log.w(TAG, "initialize: already initialized, game id = " + gameId);
            return;
        }
        sListener = listener;
        if (gameId == null || !gameId.matches("\\d+")) {
            Log.e(TAG, "initialize: invalid game id = " + gameId);
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener();
                    if (l != null) {
                        l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Unity Ads init failed: invalid game id " + gameId);
                    }
                }
            });
            return;
        }
        Log.i(TAG, "initialize, game id = " + gameId + ", test mode = " + testMode);
        sInitialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                Set<String> named;
                synchronized (UnityAds.class) {
                    sStarted = true;
                    named = new LinkedHashSet<>(sPlacements);
                }
                for (String placementId : named) {
                    sendReady(placementId);
                }
            }
        });
    }

    public static synchronized boolean isReady(String placementId) {
        name(placementId);
        return sStarted && isWellFormed(placementId) && !sShowing.contains(placementId);
    }

    public static synchronized void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            Log.w(TAG, "show: placement " + placementId + " is not ready");
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener();
                    if (l != null) {
                        l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        Log.i(TAG, "show, placement = " + placementId);
        sShowing.add(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener();
                if (l != null) {
                    l.onUnityAdsStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (UnityAds.class) {
                    sShowing.remove(placementId);
                }
                IUnityAdsListener l = listener();
                if (l != null) {
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
        sendReady(placementId);
    }

    /** Learns a placement; once the start has finished, the first naming sends its ready callback. */
    private static void name(String placementId) {
        if (placementId != null && sPlacements.add(placementId) && sStarted) {
            sendReady(placementId);
        }
    }

    private static void sendReady(final String placementId) {
        if (!isWellFormed(placementId)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener();
                if (l != null) {
                    l.onUnityAdsReady(placementId);
                }
            }
        });
    }

    private static boolean isWellFormed(String placementId) {
        return placementId != null && placementId.matches("\\S+");
    }

    private static synchronized IUnityAdsListener listener() {
        return sListener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    /** Type only: the stand-in reports no placement state changes. */
    public enum PlacementState {
    }
}

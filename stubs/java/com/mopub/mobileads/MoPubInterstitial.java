// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial (not served here): a full-screen ad.
// load() loads when the unit id is well formed (non-empty, no white space), then isReady() is true;
// otherwise it fails with MISSING_AD_UNIT_ID. show() of a ready ad reports shown, then dismissed
// (nothing is drawn); a shown ad must be loaded again. Callbacks are posted on the main looper, never
// made inside the call; none come after destroy().
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

    private static final String TAG = "MoPubInterstitial(stub)";
    private static final int LOADED = 1, FAILED = 2, SHOWN = 3, DISMISSED = 4;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady = false;
    private boolean mDestroyed = false;

    /**
     * The activity is ignored here, unlike MoPub, which keeps it to present the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.mListener = listener;
    }

    public void load() {
        if (mDestroyed) {
            Log.w(TAG, "load on a destroyed interstitial, ad unit id = " + mAdUnitId);
            return;
        }
        // Only the id's form decides the outcome; MoPub requests an ad from its server, so a
        // well-formed id can still fail, with codes such as NO_FILL.
        boolean ok = mAdUnitId != null && mAdUnitId.matches("\\S+");
        Log.i(TAG, "load, ad unit id = " + mAdUnitId + (ok ? "" : " (missing ad unit id)"));
        postEvent(ok ? LOADED : FAILED);
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        if (mDestroyed || !mReady) {
            Log.w(TAG, "show: the interstitial is not ready, ad unit id = " + mAdUnitId);
            return false;
        }
        Log.i(TAG, "show, ad unit id = " + mAdUnitId);
        mReady = false;
        postEvent(SHOWN);
        postEvent(DISMISSED);
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void postEvent(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (what == LOADED || what == FAILED) {
                    mReady = what == LOADED;
                }
                InterstitialAdListener listener = mListener;
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case LOADED:
                        listener.onInterstitialLoaded(MoPubInterstitial.this);
                        break;
                    case FAILED:
                        listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                        break;
                    case SHOWN:
                        listener.onInterstitialShown(MoPubInterstitial.this);
                        break;
                    case DISMISSED:
                        listener.onInterstitialDismissed(MoPubInterstitial.this);
                        break;
                }
            }
        });
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}

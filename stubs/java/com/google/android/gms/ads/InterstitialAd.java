// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (not served here):
// a full-screen ad. loadAd loads when the unit id is well formed (non-empty, no white space) and fails
// with ERROR_CODE_NO_FILL otherwise; show() of a loaded ad reports opened, then closed (nothing is
// drawn). A shown ad must be loaded again. Callbacks are posted on the main looper, never made inside
// the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd(stub)";
    private static final int LOADED = 1, FAILED = 2, OPENED = 3, CLOSED = 4;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private String mAdUnitId;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.mAdListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        boolean ok = AdRequest.isWellFormedUnitId(mAdUnitId);
        Log.i(TAG, "loadAd, ad unit id = " + mAdUnitId + (ok ? "" : " (not well formed: no fill)"));
        postEvent(ok ? LOADED : FAILED);
    }

    public void show() {
        if (!mLoaded) {
            Log.w(TAG, "show: the interstitial has not loaded, ad unit id = " + mAdUnitId);
            return;
        }
        Log.i(TAG, "show, ad unit id = " + mAdUnitId);
        mLoaded = false;
        postEvent(OPENED);
        postEvent(CLOSED);
    }

    private void postEvent(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (what == LOADED || what == FAILED) {
                    mLoaded = what == LOADED;
                }
                AdListener listener = mAdListener;
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case LOADED:
                        listener.onAdLoaded();
                        break;
                    case FAILED:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    case OPENED:
                        listener.onAdOpened();
                        break;
                    case CLOSED:
                        listener.onAdClosed();
                        break;
                }
            }
        });
    }
}

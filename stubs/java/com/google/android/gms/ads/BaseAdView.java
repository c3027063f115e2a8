// Stand-in for Google Mobile Ads' com.google.android.gms.ads.BaseAdView (not served here):
// the banner view shared by AdView and PublisherAdView. It loads when its unit id is well formed
// (non-empty, no white space) and fails with ERROR_CODE_NO_FILL otherwise; every callback is posted
// on the main looper, never made inside the call. It measures to its ad size. A tap on a loaded ad
// reports clicked, opened, left application, then closed (the user came back).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    private static final String TAG = "BaseAdView(stub)";
    private static final int LOADED = 1, FAILED = 2, CLICKED = 3, OPENED = 4, LEFT_APPLICATION = 5, CLOSED = 6;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private String mAdUnitId;
    private AdSize mAdSize;
    private boolean mLoaded = false;
    private boolean mPaused = false;
    private boolean mDestroyed = false;

    public BaseAdView(Context context) {
        super(context);
    }

    protected void setAdSizeInternal(AdSize adSize) {
        this.mAdSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mDestroyed) {
            Log.w(TAG, "loadAd on a destroyed ad view, ad unit id = " + mAdUnitId);
            return;
        }
        boolean ok = AdRequest.isWellFormedUnitId(mAdUnitId);
        Log.i(TAG, "loadAd, ad unit id = " + mAdUnitId + (ok ? "" : " (not well formed: no fill)"));
        postEvent(ok ? LOADED : FAILED);
    }

    /** Pauses the ad; the stand-in has no refresh to stop, so this is only recorded. */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mLoaded && !mDestroyed) {
            Log.i(TAG, "ad clicked, ad unit id = " + mAdUnitId + (mPaused ? " (paused)" : ""));
            postEvent(CLICKED);
            postEvent(OPENED);
            postEvent(LEFT_APPLICATION);
            postEvent(CLOSED);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = resolveSize(mAdSize.getWidthInPixels(getContext()), widthMeasureSpec);
        int h = resolveSize(mAdSize.getHeightInPixels(getContext()), heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    private void postEvent(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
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
                    case CLICKED:
                        listener.onAdClicked();
                        break;
                    case OPENED:
                        listener.onAdOpened();
                        break;
                    case LEFT_APPLICATION:
                        listener.onAdLeftApplication();
                        break;
                    case CLOSED:
                        listener.onAdClosed();
                        break;
                }
            }
        });
    }
}

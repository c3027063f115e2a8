// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd (not served here):
// the rewarded video ad that MobileAds.getRewardedVideoAdInstance hands out. loadAd loads when the unit
// id is well formed (non-empty, no white space) and fails with ERROR_CODE_NO_FILL (3) otherwise;
// isLoaded() is true from the loaded callback until show(). show() plays nothing and reports opened,
// started, completed, the reward (type "reward", amount 1: the stand-in's own choice) and closed, in
// that order. Callbacks are posted on the main looper, never made inside the call.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAd(stub)";
    private static final int LOADED = 1, FAILED = 2, OPENED = 3, STARTED = 4, COMPLETED = 5, REWARDED = 6,
            CLOSED = 7;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private String mAdUnitId;
    private boolean mLoaded = false;

    /** Made by the stand-in MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        this.mAdUnitId = adUnitId;
        boolean ok = adUnitId != null && adUnitId.matches("\\S+");
        Log.i(TAG, "loadAd, ad unit id = " + adUnitId + (ok ? "" : " (not well formed: no fill)"));
        postEvent(ok ? LOADED : FAILED);
    }

    public void show() {
        if (!mLoaded) {
            Log.w(TAG, "show: the rewarded video has not loaded, ad unit id = " + mAdUnitId);
            return;
        }
        Log.i(TAG, "show, ad unit id = " + mAdUnitId);
        mLoaded = false;
        postEvent(OPENED);
        postEvent(STARTED);
        postEvent(COMPLETED);
        postEvent(REWARDED);
        postEvent(CLOSED);
    }

    public void destroy(Context context) {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mLoaded = false;
    }

    private void postEvent(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (what == LOADED || what == FAILED) {
                    mLoaded = what == LOADED;
                }
                RewardedVideoAdListener listener = mListener;
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case LOADED:
                        listener.onRewardedVideoAdLoaded();
                        break;
                    case FAILED:
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    case OPENED:
                        listener.onRewardedVideoAdOpened();
                        break;
                    case STARTED:
                        listener.onRewardedVideoStarted();
                        break;
                    case COMPLETED:
                        listener.onRewardedVideoCompleted();
                        break;
                    case REWARDED:
                        listener.onRewarded(new Reward("reward", 1));
                        break;
                    case CLOSED:
                        listener.onRewardedVideoAdClosed();
                        break;
                }
            }
        });
    }

    private static final class Reward implements RewardItem {
        private final String type;
        private final int amount;

        Reward(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public int getAmount() {
            return amount;
        }
    }
}

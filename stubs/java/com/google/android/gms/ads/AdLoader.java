// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (not served here):
// loads AdMob native ads. A well-formed unit id (non-empty, no white space) gives a new UnifiedNativeAd:
// OnUnifiedNativeAdLoadedListener.onUnifiedNativeAdLoaded(ad), then AdListener.onAdLoaded(); otherwise
// AdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL). Posted on the main looper, never inside the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private static final String TAG = "AdLoader(stub)";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        this.mAdUnitId = builder.adUnitId;
        this.mNativeListener = builder.nativeListener;
        this.mAdListener = builder.adListener;
    }

    /**
     * Unlike the real AdLoader, which requests an ad over the network, this stub ignores adRequest
     * and decides from the unit id alone.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean ok = AdRequest.isWellFormedUnitId(mAdUnitId);
        Log.i(TAG, "loadAd, ad unit id = " + mAdUnitId + (ok ? "" : " (not well formed: no fill)"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    if (mNativeListener != null) {
                        mNativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(mAdUnitId));
                    }
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded();
                    }
                } else if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The context is ignored in this stub.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /** Options change nothing in the stand-in's ad. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

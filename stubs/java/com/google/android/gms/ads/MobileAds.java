// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (not served here):
// SDK start with the AdMob app id, and each context's rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {

    private static final String TAG = "MobileAds(stub)";
    private static final Map<Context, RewardedVideoAd> sRewardedVideoAds = new WeakHashMap<>();

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize, app id = " + applicationCode);
    }

    /** The one rewarded video ad of the given context: the same object on every call with that context. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = sRewardedVideoAds.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd(context);
            sRewardedVideoAds.put(context, ad);
        }
        return ad;
    }
}

package com.common.android.ads.platform.multiple;

/**
 * What a SingleReward tells its MkMultipleRewards; the argument is the vendor code.
 */
public interface MkInnerRewardedVideoListener {
    void onRewardedVideoAdLoaded(int vendor);

    void onRewardedVideoAdOpened(int vendor);

    void onRewardedVideoAdOpenedFailed(int vendor);

    void onRewardedVideoAdClosed(int vendor);

    void onRewardedVideoAdFailedToLoad(int vendor, String msg);

    void onRewardedVideoAdLeftApplication(int vendor);
}

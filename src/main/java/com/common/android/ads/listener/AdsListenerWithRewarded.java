package com.common.android.ads.listener;

/**
 * An AdsListener that also hears the reward of a rewarded video.
 */
public interface AdsListenerWithRewarded extends AdsListener {
    /**
     * Takes the reward's item name and amount and the skipped flag. RewardedAdsJni passes all
     * three to the game.
     */
    void onRewarded(String itemName, int amount, boolean skipped);
}

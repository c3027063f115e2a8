// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem (not served here):
// the reward a rewarded video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}

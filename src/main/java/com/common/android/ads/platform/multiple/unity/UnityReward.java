/*
 * Fixed RewardItem that always gives an empty type and an amount of one.
 */
package com.common.android.ads.platform.multiple.unity;

import com.google.android.gms.ads.reward.RewardItem;

public class UnityReward implements RewardItem {

    @Override
    public String getType() {
        return "";
    }

    @Override
    public int getAmount() {
        return 1;
    }
}

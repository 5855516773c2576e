// Stand-in for the Google Mobile Ads SDK: only the members this app calls; nothing loads or shows.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

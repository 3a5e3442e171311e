// Stand-in for the Google Mobile Ads reward listener (com.google.android.gms.ads.OnUserEarnedRewardListener).
package ads;

import rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

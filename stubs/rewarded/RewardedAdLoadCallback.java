// Stand-in for the Google Mobile Ads rewarded ad load callback (com.google.android.gms.ads.rewarded.RewardedAdLoadCallback).
package rewarded;

import ads.LoadAdError;

public class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

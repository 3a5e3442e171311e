// Stand-in for the Google Mobile Ads rewarded ad (com.google.android.gms.ads.rewarded.RewardedAd): always loads, and showing it grants the reward.
package rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Reports the loaded ad later on the main looper. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    /**
     * The callback is dropped, so no show or dismiss events.
     */
    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
    }

    /** Reports the reward later on the main looper. */
    public void show(Activity activity, OnUserEarnedRewardListener userEarnedRewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> userEarnedRewardListener.onUserEarnedReward(new RewardItem()));
    }
}

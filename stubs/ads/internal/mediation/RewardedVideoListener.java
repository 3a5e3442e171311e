// Stand-in for Google Mobile Ads' internal rewarded video listener interface.
package ads.internal.mediation;

import wrapper.ObjectWrapper;

public interface RewardedVideoListener {
    void onAdFailedToLoad(ObjectWrapper wrapper, int errorCode);

    void onAdOpened(ObjectWrapper wrapper);

    void onAdLoaded(ObjectWrapper wrapper);

    void onAdLeftApplication(ObjectWrapper wrapper);

    void onVideoStarted(ObjectWrapper wrapper);

    void onVideoCompleted(ObjectWrapper wrapper);

    void onAdImpression(ObjectWrapper wrapper);

    void onRewarded(ObjectWrapper wrapper, RewardedVideoEvent event);

    void onAdClosed(ObjectWrapper wrapper);
}

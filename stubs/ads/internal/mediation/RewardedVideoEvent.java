// Stand-in for Google Mobile Ads' internal RewardedVideoEvent.
package ads.internal.mediation;

public class RewardedVideoEvent {
}

// Stand-in for the Google Mobile Ads reward (com.google.android.gms.ads.rewarded.RewardItem).
package rewarded;

public class RewardItem {
}

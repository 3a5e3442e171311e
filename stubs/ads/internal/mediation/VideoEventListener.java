// Stand-in for Google Mobile Ads' internal VideoEventListener.
package ads.internal.mediation;

public class VideoEventListener {
}

// Stand-in for Google Mobile Ads' internal PlacementListener.
package ads.internal.mediation;

public class PlacementListener {
}

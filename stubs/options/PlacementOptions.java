// Stand-in for Google Mobile Ads' ad placement options.
package options;

import ads.internal.mediation.PlacementListener;

public class PlacementOptions {
    public PlacementOptions(PlacementListener placementListener) {
    }
}

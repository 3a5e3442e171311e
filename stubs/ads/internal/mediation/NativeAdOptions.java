// Stand-in for Google Mobile Ads' internal native ad options parcel.
package ads.internal.mediation;

import nativead.NativeAdConfig;

public class NativeAdOptions {
    public int version;
    public int mediaAspectRatio;
    public int adChoicesPlacement;
    public int imageOrientation;
    public boolean customMuteThisAd;
    public boolean returnUrlsForImageAssets;
    public boolean requestMultipleImages;
    public PlacementListener placementListener;

    public static NativeAdConfig toConfig(NativeAdOptions options) {
        return null;
    }
}

// Stand-in for Google Mobile Ads' native ad format options and their builder.
package formats;

import options.PlacementOptions;

/**
 * Setters drop their values and build() returns null; the library's builder keeps them and returns
 * built options.
 */
public class FormatOptions {
    public static class Builder {
        public Builder() {
        }

        public void setRequestCustomMuteThisAd(boolean requestCustomMuteThisAd) {
        }

        public void setMediaAspectRatio(int mediaAspectRatio) {
        }

        public void setPlacementOptions(PlacementOptions placementOptions) {
        }

        public void setAdChoicesPlacement(int adChoicesPlacement) {
        }

        public void setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
        }

        public void setImageOrientation(int imageOrientation) {
        }

        public void setRequestMultipleImages(boolean requestMultipleImages) {
        }

        public FormatOptions build() {
            return null;
        }
    }
}

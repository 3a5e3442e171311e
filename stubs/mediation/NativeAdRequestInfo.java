// Stand-in for Google Mobile Ads' native mediation request interface.
package mediation;

import android.location.Location;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import formats.FormatOptions;
import nativead.NativeAdConfig;

public interface NativeAdRequestInfo {
    boolean isUnifiedNativeAdRequested();

    NativeAdConfig getNativeAdConfig();

    FormatOptions getFormatOptions();

    boolean areCustomNativeAdsRequested();

    boolean hasExplicitFlag();

    Date getBirthDate();

    boolean isChildDirected();

    Location getLocation();

    Set<String> getKeywords();

    int getGender();

    Map<String, Boolean> getCustomTargeting();

    int getMaxAdContentRating();
}

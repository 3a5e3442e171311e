/*
 * Holds the targeting and native-format options for one mediation request and exposes them through
 * NativeAdRequestInfo. The constructor splits the incoming feature tags into plain tags and a
 * custom true/false targeting map. The query methods then read from those two collections.
 * getFormatOptions turns the stored NativeAdOptions into a FormatOptions, choosing which fields to
 * copy by the options' version.
 */
package ads.internal.mediation;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import formats.FormatOptions;
import mediation.NativeAdRequestInfo;
import nativead.NativeAdConfig;
import options.PlacementOptions;

public final class MediationRequestOptions implements NativeAdRequestInfo {
    private final boolean childDirected;
    /**
     * Holds only the tags that do not start with "custom:"; it is empty, never null, when no tags
     * were passed.
     */
    private final List<String> featureTags;
    private final boolean explicitFlag;
    private final Location location;
    private final NativeAdOptions nativeOptions;
    private final Set<String> keywords;
    /**
     * Filled only from "custom:" tags whose third part is exactly "true" or "false"; a repeated
     * key keeps the last value seen.
     */
    private final Map<String, Boolean> customTargeting;
    private final Date birthDate;
    private final int maxAdContentRating;
    private final int gender;

    public MediationRequestOptions(Date birthdate, int gender, Set<String> keywords, Location location, boolean childDirected, int maxAdContentRating, NativeAdOptions nativeOptions, List<String> featureTags, boolean explicitFlag, int phaseIndex, String tagabc) {
        String[] strings;

        this.birthDate = birthdate;
        this.gender = gender;
        this.keywords = keywords;
        this.location = location;
        this.childDirected = childDirected;
        this.maxAdContentRating = maxAdContentRating;
        this.nativeOptions = nativeOptions;
        this.explicitFlag = explicitFlag;
        this.featureTags = new ArrayList();
        this.customTargeting = new HashMap();
        // A null tag list leaves both collections empty rather than failing.
        if (featureTags != null) {
            for (String featureTag : featureTags) {
                // Entries of the form "custom:<key>:<true|false>" go to the custom map, all others are kept as tags.
                if (featureTag.startsWith("custom:")) {
                    // The split limit of 3 keeps any further colons in the value; for example,
                    // "custom:a:true" gives ["custom","a","true"] and stores a=TRUE, while
                    // "custom:a:b:c" gives value "b:c" and "custom:a" gives only two parts, so
                    // neither is stored.
                    strings = featureTag.split(":", 3);
                    if (strings.length == 3) {
                        if ("true".equals(strings[2])) {
                            this.customTargeting.put(strings[1], Boolean.TRUE);
                        } else {
                            if ("false".equals(strings[2])) {
                                this.customTargeting.put(strings[1], Boolean.FALSE);
                            }
                        }
                    }
                } else {
                    this.featureTags.add(featureTag);
                }
            }
        }
    }

    @Override
    public final boolean isUnifiedNativeAdRequested() {
        // True only if the plain tag "6" survived constructor parsing; "custom:" entries never
        // land in this list.
        return this.featureTags.contains("6");
    }

    @Override
    public final NativeAdConfig getNativeAdConfig() {
        // The stored options are passed to NativeAdOptions.toConfig as they are, including when
        // they are null.
        return NativeAdOptions.toConfig(this.nativeOptions);
    }

    @Override
    public final FormatOptions getFormatOptions() {
        FormatOptions.Builder builder = new FormatOptions.Builder();
        NativeAdOptions nativeAdOptions = this.nativeOptions;
        // With no native options, the builder's defaults are returned untouched.
        if (nativeAdOptions == null) {
            return builder.build();
        }
        int version = nativeAdOptions.version;
        // Higher versions also apply the fields of the lower ones.
        switch (version) {
            // Cases deliberately fall through. Version 4 applies its fields plus those of 3 and 2,
            // and version 3 applies the placement and AdChoices fields. Any version other than 2
            // to 4, such as 1 or 5, hits default and gets only the three fields below.
            default:
                break;
            case 4:
                builder.setRequestCustomMuteThisAd(nativeAdOptions.customMuteThisAd);
                builder.setMediaAspectRatio(this.nativeOptions.mediaAspectRatio);
            case 3:
                PlacementListener coordinates = nativeAdOptions.placementListener;
                // A null placement listener leaves placement options unset even for version 3 or
                // 4.
                if (coordinates != null) {
                    builder.setPlacementOptions(new PlacementOptions(coordinates));
                }
            case 2:
                builder.setAdChoicesPlacement(this.nativeOptions.adChoicesPlacement);
                break;
        }
        // These three fields are applied for every non-null options object, whatever its version.
        builder.setReturnUrlsForImageAssets(this.nativeOptions.returnUrlsForImageAssets);
        builder.setImageOrientation(this.nativeOptions.imageOrientation);
        builder.setRequestMultipleImages(this.nativeOptions.requestMultipleImages);
        return builder.build();
    }

    @Override
    public final boolean areCustomNativeAdsRequested() {
        return this.featureTags.contains("3");
    }

    @Override
    @Deprecated
    public final boolean hasExplicitFlag() {
        return this.explicitFlag;
    }

    @Override
    @Deprecated
    public final Date getBirthDate() {
        return this.birthDate;
    }

    @Override
    public final boolean isChildDirected() {
        return this.childDirected;
    }

    @Override
    public final Location getLocation() {
        return this.location;
    }

    @Override
    public final Set<String> getKeywords() {
        // Returns the set passed to the constructor itself, not a copy, so callers share it.
        return this.keywords;
    }

    @Override
    @Deprecated
    public final int getGender() {
        return this.gender;
    }

    @Override
    public final Map<String, Boolean> getCustomTargeting() {
        return this.customTargeting;
    }

    @Override
    public final int getMaxAdContentRating() {
        return this.maxAdContentRating;
    }
}

// Stand-in for Google Mobile Ads' request configuration.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public String getMaxAdContentRating() {
        return null;
    }

    public int getTagForChildDirectedTreatment() {
        // Google Mobile Ads returns -1 when unset.
        return 0;
    }

    public int getTagForUnderAgeOfConsent() {
        return 0;
    }
}

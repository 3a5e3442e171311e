// Stand-in for Google Mobile Ads' AdMobAdapter.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

// Stand-in for Google Mobile Ads' internal AdConfig.
package ads.internal.mediation;

public class AdConfig {
}

// Stand-in for Google Mobile Ads' internal AdInfo.
package ads.internal.mediation;

public class AdInfo {
}

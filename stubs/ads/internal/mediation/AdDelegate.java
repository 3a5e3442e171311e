// Stand-in for Google Mobile Ads' internal AdDelegate.
package ads.internal.mediation;

public class AdDelegate {
}

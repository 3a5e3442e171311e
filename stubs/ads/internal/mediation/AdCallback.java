// Stand-in for Google Mobile Ads' internal AdCallback.
package ads.internal.mediation;

public class AdCallback {
}

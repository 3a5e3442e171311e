// Stand-in for Google Mobile Ads' internal AdLoadCallback.
package ads.internal.mediation;

public class AdLoadCallback {
}

// Stand-in for Google Mobile Ads' internal AdListener.
package ads.internal.mediation;

public class AdListener {
}

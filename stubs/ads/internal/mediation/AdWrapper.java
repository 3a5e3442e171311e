// Stand-in for Google Mobile Ads' internal AdWrapper.
package ads.internal.mediation;

public class AdWrapper {
}

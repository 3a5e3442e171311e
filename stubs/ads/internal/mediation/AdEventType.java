// Stand-in for Google Mobile Ads' internal AdEventType.
package ads.internal.mediation;

public class AdEventType {
}

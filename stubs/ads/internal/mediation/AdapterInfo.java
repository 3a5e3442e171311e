// Stand-in for Google Mobile Ads' internal AdapterInfo.
package ads.internal.mediation;

public class AdapterInfo {
}

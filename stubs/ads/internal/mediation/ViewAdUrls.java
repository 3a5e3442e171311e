// Stand-in for Google Mobile Ads' internal ViewAdUrls.
package ads.internal.mediation;

public class ViewAdUrls {
}

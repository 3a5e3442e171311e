// Stand-in for Google Mobile Ads' internal CustomListener.
package ads.internal.mediation;

public class CustomListener {
}

// Stand-in for Google Mobile Ads' internal NativeListener.
package ads.internal.mediation;

public class NativeListener {
}

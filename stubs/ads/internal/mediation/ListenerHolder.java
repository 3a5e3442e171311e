// Stand-in for Google Mobile Ads' internal ListenerHolder.
package ads.internal.mediation;

public class ListenerHolder {
}

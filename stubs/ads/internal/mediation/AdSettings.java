// Stand-in for Google Mobile Ads' internal AdSettings.
package ads.internal.mediation;

public class AdSettings {
}

// Stand-in for Google Mobile Ads' internal custom template ad interface.
package ads.internal.mediation;

public interface NativeCustomTemplateAd {
}

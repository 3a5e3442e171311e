// Stand-in for the Google Mobile Ads load error (com.google.android.gms.ads.LoadAdError).
package ads;

/**
 * Adds nothing here; the library's LoadAdError also gives response info.
 */
public class LoadAdError extends AdError {
}

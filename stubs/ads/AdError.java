// Stand-in for the Google Mobile Ads error (com.google.android.gms.ads.AdError).
package ads;

/**
 * Has no code, message or domain, unlike the library's AdError.
 */
public class AdError {
}

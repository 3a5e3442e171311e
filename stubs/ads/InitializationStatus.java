// Stand-in for the Google Mobile Ads initialization status (com.google.android.gms.ads.initialization.InitializationStatus).
package ads;

/**
 * Empty here; the library's version reports each adapter's status.
 */
public class InitializationStatus {
}

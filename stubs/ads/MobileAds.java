// Stand-in for the Google Mobile Ads entry point (com.google.android.gms.ads.MobileAds).
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Reports completion later on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Initializes nothing, unlike the library; the listener just gets an empty status later.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}

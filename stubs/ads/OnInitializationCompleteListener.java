// Stand-in for the Google Mobile Ads listener com.google.android.gms.ads.initialization.OnInitializationCompleteListener.
package ads;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

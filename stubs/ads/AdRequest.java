// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest).
package ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView): shows nothing.
package ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Loads nothing, unlike the library's AdView, which fetches and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}

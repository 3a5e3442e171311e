// Stand-in for Google Mobile Ads' internal parcel helper.
package ads.internal.mediation;

import android.os.Parcel;

import wrapper.ObjectWrapper;

public class ParcelUtil {
    public static void writeWrapper(Parcel parcel, ObjectWrapper wrapper) {
    }

    public static void writeParcelable(Parcel parcel, RewardedVideoEvent event) {
    }
}

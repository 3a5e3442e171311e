// Stand-in for Google Mobile Ads' internal ad request parcel.
package ads.internal.mediation;

public class AdRequestParcel {
    public AdRequestParcel(Object... fields) {
    }
}

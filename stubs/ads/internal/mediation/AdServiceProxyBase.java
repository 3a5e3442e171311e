// Stand-in for Google Mobile Ads' internal binder proxy base.
package ads.internal.mediation;

import android.os.IBinder;
import android.os.Parcel;

public class AdServiceProxyBase {
    public AdServiceProxyBase(IBinder binder, String descriptor) {
    }

    protected Parcel obtainParcel() {
        return null;
    }

    protected void transact(int code, Parcel data) {
    }
}

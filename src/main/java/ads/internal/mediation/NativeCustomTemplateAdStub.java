/*
 * Turns an IBinder into a NativeCustomTemplateAd. A null binder gives null. A local object that
 * already implements the interface is returned directly, and any other binder is wrapped in a
 * NativeCustomTemplateAdProxy.
 */
package ads.internal.mediation;

import android.os.IBinder;
import android.os.IInterface;

public abstract class NativeCustomTemplateAdStub extends ServiceStubBase implements NativeCustomTemplateAd {
    public static NativeCustomTemplateAd asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
        if (queryLocalInterface instanceof NativeCustomTemplateAd) {
            return (NativeCustomTemplateAd) queryLocalInterface;
        }
        return new NativeCustomTemplateAdProxy(iBinder);
    }

    protected NativeCustomTemplateAdStub() {
        super(null);
    }
}

// Stand-in for Google Mobile Ads' internal custom template ad binder proxy.
package ads.internal.mediation;

import android.os.IBinder;

public class NativeCustomTemplateAdProxy implements NativeCustomTemplateAd {
    public NativeCustomTemplateAdProxy(IBinder binder) {
    }
}

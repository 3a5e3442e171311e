// Stand-in for Google Mobile Ads' internal binder stub base.
package ads.internal.mediation;

public class ServiceStubBase {
    public ServiceStubBase(String descriptor) {
    }
}

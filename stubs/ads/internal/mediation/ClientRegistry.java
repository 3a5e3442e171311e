// Stand-in for Google Mobile Ads' internal client registry.
package ads.internal.mediation;

public class ClientRegistry {
    public static ClientRegistry getInstance() {
        return null;
    }
}

// Stand-in for Google Mobile Ads' internal thread callback.
package ads.internal.mediation;

public interface ThreadCallback {
    void startThread(String message);
}

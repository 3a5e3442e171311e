// Stand-in for Google Mobile Ads' internal VideoLifecycleCallbacks.
package ads.internal.mediation;

public class VideoLifecycleCallbacks {
}

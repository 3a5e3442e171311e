// Stand-in for Google Mobile Ads' internal VideoControllerHolder.
package ads.internal.mediation;

public class VideoControllerHolder {
}

// Stand-in for Google Mobile Ads' internal VideoControllerInfo.
package ads.internal.mediation;

public class VideoControllerInfo {
}

// Stand-in for Google Mobile Ads' native ad options.
package nativead;

public class NativeAdConfig {
}

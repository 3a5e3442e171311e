// Stand-in for Google Mobile Ads' internal stack trace helper.
package ads.internal.mediation;

public class StackTraceUtils {
    public static String filterStackTrace(StackTraceElement[] stackTrace, String packageName) {
        return null;
    }
}

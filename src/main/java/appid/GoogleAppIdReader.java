package appid;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Utility for reading the Google application id from resources.
 */
public final class GoogleAppIdReader {

    public static String getGoogleAppId(Context context,
                                        String name,
                                        String packageName) {
        com.google.android.gms.common.internal.a_2
                .c(context);

        Resources resources = context.getResources();
        // An empty or null package name falls back to the package holding the app's resources.
        if (TextUtils.isEmpty(packageName)) {
            packageName = ResourceUtils.getResourcePackage(context);
        }

        // Returns null when the package has no "google_app_id" string.
        String id = ResourceUtils.getStringByName("google_app_id", resources, packageName);

        return id;
    }

}

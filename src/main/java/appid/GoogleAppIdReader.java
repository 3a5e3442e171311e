/*
 * Returns the string resource named google_app_id from the given package, or from the package
 * ResourceUtils resolves when the given one is empty. The result is null when no such string
 * exists.
 */
package appid;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Utility for reading the Google application id from resources.
 */
public final class GoogleAppIdReader {

    public static String getGoogleAppId(Context context,
                                        String name,
                                        String packageName) {
        Preconditions.checkNotNull(context);

        Resources resources = context.getResources();
        if (TextUtils.isEmpty(packageName)) {
            packageName = ResourceUtils.getResourcePackage(context);
        }

        return ResourceUtils.getStringByName("google_app_id", resources, packageName);
    }

}

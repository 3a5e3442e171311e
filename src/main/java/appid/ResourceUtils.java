package appid;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

/**
 * Utility functions for reading string resources.
 */
public final class ResourceUtils {

    /**
     * Returns the package that holds the app's resources, or the package name
     * of the context if that resource cannot be found.
     *
     * @param context the application context
     * @return the resource package name or the package name of the context
     */
    public static String getResourcePackage(Context context) {
        try {
            return context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    /**
     * Return the string resource matching {@code name} from the provided resources; assumes
     * that resources are found in {@code resPackageName}. Returns null if there is none.
     */
    public static final String getStringByName(String name, Resources resources,
                                               String resPackageName) {
        String result = null;
        // getIdentifier returns 0 when no string resource has that name in the package.
        int resourceId = resources.getIdentifier(name, "string", resPackageName);

        // 0 means there is no such resource
        if (resourceId != 0) {
            // A resource can vanish between lookup and read, so the not-found case falls back to
            // null.
            try {
                result = resources.getString(resourceId);
            } catch (Resources.NotFoundException ignored) {
            }
        }

        return result;
    }
}

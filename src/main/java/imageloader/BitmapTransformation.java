package imageloader;

import android.graphics.Bitmap;

/**
 * Contract for a bitmap transformation that also reports a string key for itself.
 */
public interface BitmapTransformation {
    String getKey();
    Bitmap transform(Bitmap bitmap);
}

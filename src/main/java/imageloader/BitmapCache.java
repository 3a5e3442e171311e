/*
 * Contract for storing and fetching bitmaps by string key, reporting current and maximum size.
 */
package imageloader;

import android.graphics.Bitmap;

public interface BitmapCache {
    void put(String key, Bitmap bitmap);
    public Bitmap get(String key);
    public int size();
    public int getMaxSize();
}

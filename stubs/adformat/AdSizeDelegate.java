// Stand-in for the Google Mobile Ads ad size class that AdSize wraps.
package adformat;

public final class AdSizeDelegate {
    private final int width;
    private final int height;

    public AdSizeDelegate(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AdSizeDelegate)) {
            return false;
        }
        AdSizeDelegate other = (AdSizeDelegate) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

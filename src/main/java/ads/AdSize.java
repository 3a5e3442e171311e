/*
 * Wraps an AdSizeDelegate that holds a width and height, and offers fixed standard sizes as
 * constants plus an adaptive size derived from a width. Size queries, equality, hashing and the
 * text form all forward to the delegate, so two AdSize objects are equal exactly when their
 * delegates are.
 */
package ads;

import androidx.annotation.RecentlyNonNull;

import adformat.AdSizeDelegate;

@Deprecated
public final class AdSize {
    @RecentlyNonNull
    public static final AdSize FLUID = new AdSize(-1, -2, "mb");

    @RecentlyNonNull
    public static final AdSize BANNER = new AdSize(320, 50, "mb");

    @RecentlyNonNull
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "as");

    @RecentlyNonNull
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");

    @RecentlyNonNull
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");

    @RecentlyNonNull
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");

    private final AdSizeDelegate delegate;

    private AdSize(int width, int height, String tag) {
        this(new AdSizeDelegate(width, height));
    }

    public int getWidth() {
        return this.delegate.getWidth();
    }

    public int getHeight() {
        return this.delegate.getHeight();
    }

    @Override
    public boolean equals(@RecentlyNonNull Object obj) {
        // Any object that is not an AdSize, null included, is unequal; otherwise the delegates
        // decide.
        if (!(obj instanceof AdSize)) {
            return false;
        }
        AdSize other = (AdSize) obj;
        return this.delegate.equals(other.delegate);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        return this.delegate.toString();
    }

    public AdSize(@RecentlyNonNull AdSizeDelegate delegate) {
        this.delegate = delegate;
    }

    /** Adaptive banner for a width in dp: the height follows a 320x50 banner, between 50 and 90 dp. */
    @RecentlyNonNull
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(@RecentlyNonNull android.content.Context context, int width) {
        // For width 360, integer division gives 360 * 50 / 320 = 56, which is inside the clamp.
        // Width 200 gives 31, which is raised to 50, and width 728 gives 113, which is cut to 90.
        return new AdSize(new AdSizeDelegate(width, Math.max(50, Math.min(90, width * 50 / 320))));
    }
}

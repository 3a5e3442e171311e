// Stand-in for Google Mobile Ads' internal string comparators.
package ads.internal.mediation;

import java.util.Comparator;

public class StringComparators {
    public static final Comparator<String> NULL_SAFE = null;
}

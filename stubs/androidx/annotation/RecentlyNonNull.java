// Stand-in for androidx.annotation.RecentlyNonNull (not in androidx annotation 1.2.0).
package androidx.annotation;

public @interface RecentlyNonNull {
}

/*
 * Holds one fixed int id as a compile-time constant for other classes.
 */
package app.resources;

public final class SingleIdResource {
    public static final int resourceId = 2131755008;
}

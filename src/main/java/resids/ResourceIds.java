package resids;

/**
 * Holds one resource ID assigned in a static initializer, so it is not a compile-time constant.
 */
public final class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 0x7f09027f;
    }
}

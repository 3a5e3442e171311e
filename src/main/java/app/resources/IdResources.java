/*
 * Holds two fixed int ids, primaryId and secondaryId, as compile-time constants.
 */
package app.resources;

public final class IdResources {
    public static final int primaryId = 2131361794;
    public static final int secondaryId = 2131361815;
}

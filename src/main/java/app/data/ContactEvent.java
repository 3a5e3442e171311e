package app.data;

import android.net.Uri;

/**
 * A contact (or a record of the app's own stores, named with a "db_" or "db1_" prefix)
 * with an event on a given day. id 0 means no contact.
 */
public class ContactEvent {
    private final String name;
    private final Uri photoUri;
    private final int id;
    private final boolean hasMore;

    /**
     * ContactEvent does not override equals, so results.contains in EortologioUtils finds only
     * this same instance.
     */
    public ContactEvent(String name, Uri photoUri, int id, boolean hasMore) {
        this.name = name;
        this.photoUri = photoUri;
        this.id = id;
        this.hasMore = hasMore;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return photoUri;
    }

    public int getId() {
        return id;
    }

    public boolean hasMore() {
        return hasMore;
    }
}

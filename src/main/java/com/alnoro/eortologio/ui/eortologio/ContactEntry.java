package com.alnoro.eortologio.ui.eortologio;

import android.net.Uri;

/**
 * One contact with its next name day, as listed by Epafes. A contact without a name day has the
 * category "xoris" and month -1.
 */
public class ContactEntry {
    private final int id;
    /**
     * Kept as text next to the int id. createBottomDialog compares getId, not this.
     */
    private final String contactId;
    private final String name;
    private final Uri photoUrl;
    private final String category;
    /**
     * createBottomDialog treats two entries as the same day only when dayText, month and year are
     * all equal.
     */
    private final String dayText;
    /** Days from today to the name day (Integer.MAX_VALUE without one); the list is sorted by it. */
    private final int day;
    private final int month;
    private final int year;
    private final boolean pinned;

    public ContactEntry(int id, String contactId, String name, Uri photoUrl, String category,
                        String dayText, int day, int month, int year, boolean pinned) {
        this.id = id;
        this.contactId = contactId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.category = category;
        this.dayText = dayText;
        // Integer.MAX_VALUE sorts contacts without a name day after all others.
        this.day = day;
        this.month = month;
        this.year = year;
        this.pinned = pinned;
    }

    public int getId() {
        return id;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDayText() {
        return dayText;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean isPinned() {
        return pinned;
    }
}

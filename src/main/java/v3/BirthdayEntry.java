/*
 * Holds one row of the list as fields set once in a constructor and returned unchanged by the
 * getters. The eight-argument constructor passes null for the category, so getCategory returns
 * null for rows built that way.
 */
package v3;

import android.net.Uri;

/**
 * One row of the birthdays or anniversaries list. years is -1 when the date has no year; key is
 * the contact id, or "db_<id>" / "db1_<id>" for records of the app's own stores.
 */
public class BirthdayEntry {
    private final Uri photoUri;
    private final String name;
    private final String date;
    private final int daysLeft;
    private final String label;
    private final int years;
    private final String key;
    private final int zodiacIcon;
    private final String category;

    /**
     * Delegates to the full constructor with category and labelText both null.
     */
    public BirthdayEntry(Uri photoUri, String name, String date, int daysLeft, String label, int years, String key, int zodiacIcon) {
        this(photoUri, name, date, daysLeft, label, years, key, zodiacIcon, null, null);
    }

    public BirthdayEntry(Uri photoUri, String name, String date, int daysLeft, String label, int years, String key, int zodiacIcon,
                         String category, String labelText) {
        this.photoUri = photoUri;
        this.name = name;
        this.date = date;
        this.daysLeft = daysLeft;
        this.label = label;
        this.years = years;
        this.key = key;
        this.zodiacIcon = zodiacIcon;
        this.category = category;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the int field boxed as an Integer, so callers never get null here. The same holds
     * for getYears, which can therefore return -1 but not null.
     */
    public Integer getDaysLeft() {
        return daysLeft;
    }

    public String getLabel() {
        return label;
    }

    public Integer getYears() {
        return years;
    }

    public String getKey() {
        return key;
    }

    public int getZodiacIcon() {
        return zodiacIcon;
    }

    public String getCategory() {
        return category;
    }
}

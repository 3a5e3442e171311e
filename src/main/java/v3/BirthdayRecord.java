/*
 * Models one stored birthday or anniversary. Its id and name are public and mutable, while date,
 * category and label are fixed at construction. Three constructors fill in defaults: id 0, or null
 * category and label.
 */
package v3;

/**
 * A birthday or anniversary stored in the app's own database. date is "yyyy-M-d", with the year
 * "0000" when there is none.
 */
public class BirthdayRecord {
    public int id;
    public String name;
    private final String date;
    private final String category;
    private final String label;

    /**
     * Fills id with 0, the form the test passes to addRecord before it reads the stored id back
     * through newestId.
     */
    public BirthdayRecord(String name, String date, String category, String label) {
        this(0, name, date, category, label);
    }

    public BirthdayRecord(int id, String name, String date) {
        this(id, name, date, null, null);
    }

    public BirthdayRecord(int id, String name, String date, String category, String label) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.category = category;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        // Maps a null label to "", so a record built with the three-argument constructor reports
        // an empty label rather than null.
        return label == null ? "" : label;
    }
}

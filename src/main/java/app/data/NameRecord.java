package app.data;

/**
 * A name the user added, stored by DatabaseHelper; month is 1–12. A record that was not read
 * from the database has id 0.
 */
public class NameRecord {
    /**
     * Package-private so DatabaseHelper can set it after reading. save and delete use it as the
     * row key.
     */
    long id;
    private String name;
    private int day;
    private int month;

    public NameRecord(String name, int day, int month) {
        this.name = name;
        this.day = day;
        this.month = month;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}

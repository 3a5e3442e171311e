/*
 * Mutable holder of one name and the day and month it is celebrated on; the setters let a caller
 * change an entry after it is built.
 */
package app.data;

/**
 * A name celebrated on a fixed date; month is zero-based.
 */
public class NameDayItem {
    private String name;
    private int day;
    private int month;

    public NameDayItem(String name, int day, int month) {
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

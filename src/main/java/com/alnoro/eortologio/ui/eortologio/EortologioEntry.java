/*
 * Immutable holder for one user-added name, its day and month number, and the month name to show,
 * which is passed in ready-made rather than derived from the month.
 */
package com.alnoro.eortologio.ui.eortologio;

/**
 * A user-added name as listed by EortologioDBList; month runs from 1 to 12.
 */
public class EortologioEntry {
    private final String name;
    private final int day;
    private final int month;
    private final String monthName;

    public EortologioEntry(String name, int day, int month, String monthName) {
        this.name = name;
        this.day = day;
        this.month = month;
        this.monthName = monthName;
    }

    public String getName() {
        return name;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthName() {
        return monthName;
    }
}

/*
 * Immutable value object for one row of the holiday list. It carries the texts shown, the date the
 * row stands for and every drawing choice for its timeline. All of these are fixed by the
 * constructor and read back through getters, and nothing is computed here.
 */
package com.alnoro.eortologio.ui.argies;

/**
 * One holiday row: name, day, weekday and month texts, the zero-based month, day and year it
 * belongs to, and how its timeline (upper/lower line, circle, Monday/Friday markers) is drawn.
 */
public class DayEntry {

    private final String firstText;
    private final String secondText;
    private final String thirdText;
    private final String monthText;
    private final int month;
    private final int day;
    private final boolean upperLine;
    private final boolean lowerLine;
    private final int upperLineColor;
    private final int lowerLineColor;
    private final int circleColor;
    private final boolean primaryCircle;
    private final boolean metaCircle;
    private final String circleText;
    private final int year;

    /**
     * Month comes before day, and year is the last argument, after circleText. Several
     * neighbouring arguments share a type, so a swap still compiles.
     */
    public DayEntry(String firstText, String secondText, String thirdText, String monthText,
                    int month, int day, boolean upperLine, boolean lowerLine,
                    int upperLineColor, int lowerLineColor, int circleColor,
                    boolean primaryCircle, boolean metaCircle, String circleText, int year) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.monthText = monthText;
        this.month = month;
        this.day = day;
        this.upperLine = upperLine;
        this.lowerLine = lowerLine;
        this.upperLineColor = upperLineColor;
        this.lowerLineColor = lowerLineColor;
        this.circleColor = circleColor;
        this.primaryCircle = primaryCircle;
        this.metaCircle = metaCircle;
        this.circleText = circleText;
        this.year = year;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public String getMonthText() {
        return monthText;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * hasUpperLine and hasLowerLine only report the flags; the matching colors are returned
     * whether or not a line is drawn.
     */
    public boolean hasUpperLine() {
        return upperLine;
    }

    public boolean hasLowerLine() {
        return lowerLine;
    }

    public int getUpperLineColor() {
        return upperLineColor;
    }

    public int getLowerLineColor() {
        return lowerLineColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * The two circle flags are independent, so both, either or none may be set.
     */
    public boolean hasPrimaryCircle() {
        return primaryCircle;
    }

    public boolean hasMetaCircle() {
        return metaCircle;
    }

    public String getCircleText() {
        return circleText;
    }

    public int getYear() {
        return year;
    }
}

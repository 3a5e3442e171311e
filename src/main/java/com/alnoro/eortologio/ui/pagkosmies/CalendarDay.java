/*
 * Holds one listed day: its day number and weekday name as text, the bullet label shown for it,
 * the month name, the year and the zero-based month. The constructor sets every value, and no
 * method here changes them afterwards.
 */
package com.alnoro.eortologio.ui.pagkosmies;

import android.text.SpannableString;

public class CalendarDay {
	
	private final String dayNumber;
	private final String weekdayName;
	private SpannableString label;
	private final int year;
	
	
	public int getMonth() {
		// Zero based, as passed to buildMonthDays, and compared directly with
		// Calendar.MONTH.
		return month;
	}
	
	private final int month;
	private String monthName;
	
	CalendarDay(String dayNumber, String weekdayName, SpannableString label, String monthName,
	            int year, int month) {
		this.dayNumber = dayNumber;
		this.weekdayName = weekdayName;
		this.label = label;
		this.monthName = monthName;
		this.year = year;
		this.month = month;
	}
	
	/**
	 * Kept as text, so callers compare it with today's day of month through Integer.parseInt.
	 */
	public String getDayNumber() {
		return dayNumber;
	}
	
	public String getWeekdayName() {
		return weekdayName;
	}
	
	public SpannableString getLabel() {
		return label;
	}
	
	public String getMonthName() {
		return monthName;
	}
	
	public int getYear() {
		return year;
	}
}

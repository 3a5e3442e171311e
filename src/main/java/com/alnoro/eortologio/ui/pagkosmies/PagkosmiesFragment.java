/*
 * Shows, in a RecyclerView, the days of one month that have a bullet description from
 * BulletTextUtils, under a title of the form "<month> <year>". Every change of month or year takes
 * the same path: update the selection, rebuild the list with buildMonthDays, wrap it in a new
 * CalendarAdapter, then call refreshCalendarView to redraw the title and list. The order matters
 * because buildMonthDays resets the static selectedCalendar and todayPosition, and
 * refreshCalendarView reads both. The previous and next buttons step one month, a double tap on
 * the title moves to the current year, and the options menu opens a month and year picker.
 */
package com.alnoro.eortologio.ui.pagkosmies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.calendar.BulletTextUtils;
import app.calendar.CalendarUtils;

import adapter.CalendarAdapter;

public class PagkosmiesFragment extends Fragment {
	
	/**
	 * Static, so every instance of this fragment shares it; buildMonthDays replaces it and leaves
	 * it on the last day of the month it built, and the month buttons step from there.
	 */
	public static Calendar selectedCalendar;
	public View rootView;
	Context context;
	GestureDetector gestureDetector;
	/**
	 * Captured once, when the fragment object is created; buildMonthDays and refreshCalendarView
	 * compare against its day, month and year.
	 */
	Calendar todayCalendar = Calendar.getInstance();
	int currentYear;
	int selectedYear;
	
	/**
	 * Zero-based, matching Calendar.MONTH.
	 */
	int selectedMonth;
	/**
	 * Set from the picker, or from the title when the dialog opens; indexOf gives -1 if the
	 * title's month part is not one of the twelve names.
	 */
	int selectedMonthPicked;
	int daysInMonth = 0;
	int todayPosition;
	TextView triimeraSumView;
	/**
	 * Scratch values that each pass of the buildMonthDays loop overwrites; every weekday has a
	 * case, so weekdayName is always set for the current day.
	 */
	String weekdayName = "";
	String monthName = "";
	TextView titleView;
	
	// Recycler view
	private RecyclerView recyclerView;
	private CalendarAdapter adapter;
	ImageButton nextButton;
	ImageButton prevButton;
	
	
	// ============================ method to get the name and number of the days of the month
	private ArrayList<CalendarDay> buildMonthDays(int month, int year) {
		// month is zero-based, so 1 is February and 3, 5, 8 and 10 are April, June, September and
		// November; any other value, including one outside 0 to 11, gets 31 days. For example
		// month 1 with year 2024 gives 29.
		switch (month) {
			default:
				daysInMonth = 31;
				break;
			case 1:
				/*
				 * Leap Year => February is 29 days
				 * Ordinary Year => February is 28 days
				 */
				if (CalendarUtils.isLeapYear(year)) {
					daysInMonth = 29;
				} else {
					daysInMonth = 28;
				}
				break;
			case 3:
			case 5:
			case 8:
			case 10:
				daysInMonth = 30;
				break;
		}
		// A new calendar replaces the shared one, and after the loop it rests on the last day of
		// the built month.
		selectedCalendar = new GregorianCalendar();
		CalendarDay calendarDay; // for the list of labels that have text
		// days that have entries
		ArrayList<CalendarDay> list = new ArrayList<>();
		int dayNumber;
		String shortDate;
		
		for (dayNumber = 0; dayNumber < daysInMonth; dayNumber++) {
			shortDate = String.valueOf(dayNumber + 1);
			// Calendar only recomputes its fields on get, so the order of these three set calls
			// does not change the resolved date.
			selectedCalendar.set(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(shortDate));
			selectedCalendar.set(GregorianCalendar.MONTH, month);
			selectedCalendar.set(GregorianCalendar.YEAR, year);
			int dayOfWeek = selectedCalendar.get(GregorianCalendar.DAY_OF_WEEK);

			switch (dayOfWeek) {
				case Calendar.MONDAY: // 2
					weekdayName = getString(R.string.mon);
					break;
				case Calendar.TUESDAY: // 3
					weekdayName = getString(R.string.tue);
					break;
				case Calendar.WEDNESDAY: // 4
					weekdayName = getString(R.string.wed);
					break;
				case Calendar.THURSDAY: // 5
					weekdayName = getString(R.string.thu);
					break;
				case Calendar.FRIDAY: // 6
					weekdayName = getString(R.string.fri);
					break;
				case Calendar.SATURDAY: // 7
					weekdayName = getString(R.string.sat);
					break;
				case Calendar.SUNDAY: // 1
					weekdayName = getString(R.string.sun);
					break;
			}

			// add the month's name
			switch (selectedCalendar.get(Calendar.MONTH)) {
				case 0:
					monthName = getString(R.string.jan);
					break;
				case 1:
					monthName = getString(R.string.feb);
					break;
				case 2:
					monthName = getString(R.string.mar);
					break;
				case 3:
					monthName = getString(R.string.apr);
					break;
				case 4:
					monthName = getString(R.string.ma);
					break;
				case 5:
					monthName = getString(R.string.jun);
					break;
				case 6:
					monthName = getString(R.string.jul);
					break;
				case 7:
					monthName = getString(R.string.aug);
					break;
				case 8:
					monthName = getString(R.string.sep);
					break;
				case 9:
					monthName = getString(R.string.oct);
					break;
				case 10:
					monthName = getString(R.string.nov);
					break;
				case 11:
					monthName = getString(R.string.dec);
					break;
			}
			
			// only days with a non-empty bullet text are listed
			if (!BulletTextUtils.getDateDescription(dayNumber + 1, month, year, getContext()).equals(new SpannableString(""))) {
				// The description is fetched again for the label, so BulletTextUtils is called
				// twice for each listed day.
				calendarDay = new CalendarDay(
						"" + (dayNumber + 1),
						"" + weekdayName,
						BulletTextUtils.getDateDescription(dayNumber + 1, month, year, getContext()),
						"" + monthName,
						selectedCalendar.get(GregorianCalendar.YEAR),
						month);
				list.add(calendarDay);
			}
		}
		// position of today's entry, used to scroll to it; the top when today has none
		todayPosition = 0;
		int k = 0;
		for (CalendarDay item : list) {
			// Here only the day number is matched against today; refreshCalendarView checks
			// whether the shown month and year are today's before it scrolls. For example, with
			// entries for days 3, 10, 15 and 20 and today the 15th, todayPosition becomes 2.
			if (item.getMonth() == selectedCalendar.get(Calendar.MONTH) && Integer.parseInt(item.getDayNumber()) == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
				todayPosition = k;
				break;
			} else {
				k++;
			}
		}
		return list;
	}
	// ============================	================================================
	
	private void scrollToToday() {
		// Runs through recyclerView.post, so it comes after the new adapter is attached.
		recyclerView.scrollToPosition(todayPosition);
	}
	// ============================	================================================
	
	public PagkosmiesFragment() {
		// Mark this fragment as one that has its own static menu resource
		setHasOptionsMenu(true);
	}
	
	// ================================  setup
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize
		selectedCalendar = Calendar.getInstance();
		PreferenceManager.getDefaultSharedPreferences(getContext());
		selectedYear = selectedCalendar.get(Calendar.YEAR);
		selectedMonth = selectedCalendar.get(Calendar.MONTH);
		
		// Fill list with current month
		context = getContext();
		// Built before the view exists, so buildMonthDays must not touch any views.
		adapter = new CalendarAdapter(buildMonthDays(selectedMonth, selectedYear));
		
		// double tap on the title returns to the current year
		gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true keeps the gesture going. With false, the touch listener would
				// report the down event as unhandled, the view would get no later events, and no
				// double tap would be seen.
				return true;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Only the year returns to the current one; selectedMonth is kept, so the same
				// month of the current year is shown.
				selectedCalendar = Calendar.getInstance();
				selectedYear = selectedCalendar.get(Calendar.YEAR);
				currentYear = selectedYear;
				adapter = new CalendarAdapter(buildMonthDays(selectedMonth, selectedYear));
				refreshCalendarView();
				return super.onDoubleTap(e);
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	// ================================  view
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_argies, container, false);
		titleView = rootView.findViewById(R.id.txtyear);
		prevButton = rootView.findViewById(R.id.prev);
		nextButton = rootView.findViewById(R.id.next);
		prevButton.setOnClickListener(this::showPreviousMonth);
		nextButton.setOnClickListener(this::showNextMonth);
		// Touches go to the gestureDetector built in onCreate, which has to run before this.
		titleView.setOnTouchListener(this::onTitleTouch);
		
		recyclerView = rootView.findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		
		triimeraSumView = rootView.findViewById(R.id.triimera_sum);
		// Hidden here; onCreateOptionsMenu also hides the triimera and xores menu items.
		triimeraSumView.setVisibility(View.GONE);
		
		// Needs titleView and rootView, so it comes after the lookups above.
		refreshCalendarView();
		return rootView;
	}
	
	// ================================      prev button
	private void showPreviousMonth(View view) {
		// Moves the shared calendar that buildMonthDays has just rebuilt. Calendar.add rolls
		// the year over, for example January 2024 minus one month gives December 2023.
		selectedCalendar.add(GregorianCalendar.MONTH, -1);
		selectedYear = selectedCalendar.get(Calendar.YEAR);
		selectedMonth = selectedCalendar.get(Calendar.MONTH);
		adapter = new CalendarAdapter(buildMonthDays(selectedMonth, selectedYear));
		refreshCalendarView();
	}
	
	// ================================         next button
	private void showNextMonth(View view) {
		// selectedCalendar rests on the month's last day, and add clamps the day, so 31 January
		// plus one month becomes 28 or 29 February and no month is skipped.
		selectedCalendar.add(GregorianCalendar.MONTH, 1);
		selectedYear = selectedCalendar.get(Calendar.YEAR);
		selectedMonth = selectedCalendar.get(Calendar.MONTH);
		adapter = new CalendarAdapter(buildMonthDays(selectedMonth, selectedYear));
		refreshCalendarView();
	}
	
	// ================================       gesture for title double tap
	private boolean onTitleTouch(final View view, MotionEvent event) {
		// Returns the detector's result, which onDown keeps true for down events.
		return gestureDetector.onTouchEvent(event);
	}
	
	// ===================================  month and year dialog buttons
	private void onMonthYearConfirmed(NumberPicker npYear, NumberPicker npMonth, DialogInterface dialogInterface, int i) {
		// The picker limits years to 1900 through 2200 and months to 0 through 11.
		selectedYear = npYear.getValue();
		selectedMonthPicked = npMonth.getValue();
		selectedMonth = selectedMonthPicked;
		// Building the list also moves selectedCalendar to the picked month and year, and
		// refreshCalendarView reads it for the title.
		adapter = new CalendarAdapter(buildMonthDays(selectedMonthPicked, selectedYear));
		selectedCalendar.set(Calendar.YEAR, selectedYear);
		// refreshCalendarView below replaces this text with the "<month> <year>" form.
		titleView.setText(String.valueOf(npYear.getValue()));
		refreshCalendarView();
	}
	
	private void onMonthYearCancelled(DialogInterface dialogInterface, int i) {
		// getHostActivity throws if the fragment is no longer attached.
		getHostActivity().removeDialog(0);
	}
	// ===================================
	// ===================================
	
	// ===================================  menu item
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.menu_argies) {
			// =================================
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(getHostActivity());
			View dialogView = View.inflate(getContext(), R.layout.dialogmonthyear, null);
			final NumberPicker npMonth = dialogView.findViewById(R.id.npicker1);
			final NumberPicker npYear = dialogView.findViewById(R.id.npicker2);
			// Blocking descendant focus keeps the pickers' text fields from taking focus, so
			// values change by scrolling.
			npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			
			npMonth.setMinValue(0);
			npMonth.setMaxValue(11);
			String[] months = new String[12];
			months[0] = getString(R.string.january);
			months[1] = getString(R.string.february);
			months[2] = getString(R.string.march);
			months[3] = getString(R.string.april);
			months[4] = getString(R.string.may);
			months[5] = getString(R.string.june);
			months[6] = getString(R.string.july);
			months[7] = getString(R.string.august);
			months[8] = getString(R.string.september);
			months[9] = getString(R.string.october);
			months[10] = getString(R.string.november);
			months[11] = getString(R.string.december);
			// the title reads "<month> <year>"
			selectedYear = Integer.parseInt(String.valueOf(titleView.getText()).substring(titleView.getText().length() - 4));
			selectedMonthPicked = Arrays.asList(months).indexOf(String.valueOf(titleView.getText()).substring(0, titleView.getText().length() - 5));
			
			// NumberPicker needs the displayed array to cover min through max, here 12 names for 0
			// to 11.
			npMonth.setDisplayedValues(months);
			npYear.setMaxValue(2200);
			npYear.setMinValue(1900);
			
			npMonth.setValue(selectedMonthPicked);
			npYear.setValue(selectedYear);
			
			// The lambdas capture both pickers, so the confirm handler reads their values when OK
			// is pressed.
			builderSingle.setTitle(getResources().getString(R.string.month_and_year))
					.setView(dialogView)
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok, (di, ii) -> onMonthYearConfirmed(npYear, npMonth, di, ii))
					.setNegativeButton(android.R.string.cancel, (di, ii) -> onMonthYearCancelled(di, ii))
					.show();
			
			// ==========================
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// ======================= menu button
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_argies, menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_argies);
		Drawable drawable = menuItem.getIcon();
		// mutate gives this item its own drawable state, so the white tint does not change other
		// users of the same icon; SRC_IN keeps the icon's shape and replaces its colours.
		drawable.mutate().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_IN);
		menuItem.setIcon(drawable);
		// These items are hidden on this screen.
		menu.findItem(R.id.menu_triimera).setVisible(false);
		menu.findItem(R.id.menu_xores).setVisible(false);
	}
	
	// ======================= show month, year and list
	@SuppressLint("SetTextI18n")
	public void refreshCalendarView() {
		// get current month name
		int month = selectedCalendar.get(Calendar.MONTH);
		if (month == 0) {
			titleView.setText(getString(R.string.january));
		} else if (month == 1) {
			titleView.setText(getString(R.string.february));
		} else if (month == 2) {
			titleView.setText(getString(R.string.march));
		} else if (month == 3) {
			titleView.setText(getString(R.string.april));
		} else if (month == 4) {
			titleView.setText(getString(R.string.may));
		} else if (month == 5) {
			titleView.setText(getString(R.string.june));
		} else if (month == 6) {
			titleView.setText(getString(R.string.july));
		} else if (month == 7) {
			titleView.setText(getString(R.string.august));
		} else if (month == 8) {
			titleView.setText(getString(R.string.september));
		} else if (month == 9) {
			titleView.setText(getString(R.string.october));
		} else if (month == 10) {
			titleView.setText(getString(R.string.november));
		} else if (month == 11) {
			titleView.setText(getString(R.string.december));
		}
		// Appends the year to the month name just set, giving the "<month> <year>" form that the menu handler
		// parses back.
		titleView.setText(titleView.getText() + " " + String.valueOf(selectedCalendar.get(Calendar.YEAR)));
		
		// Recycler view
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
		
		// On every refresh the view is looked up again, given a new layout manager and handed the
		// current adapter.
		recyclerView = rootView.findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);
		
		// Scroll to today position
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Scrolls only when the shown month and year are today's and the badge_pagkosmies
		// preference is on; the preference counts as off when it is unset. post delays the scroll
		// until the list has been handed its adapter.
		if (todayCalendar.get(Calendar.YEAR) == selectedYear &&
				todayCalendar.get(Calendar.MONTH) == selectedMonth &&
				sharedPref.getBoolean("badge_pagkosmies", false)) {
			recyclerView.post(this::scrollToToday);
		}
	}
	
	/**
	 * Throws a RuntimeException when the fragment is not attached, instead of returning null to
	 * the dialog builder or removeDialog.
	 */
	protected FragmentActivity getHostActivity() {
		if (super.getActivity() == null) {
			throw new RuntimeException("null returned from getActivity()");
		}
		return super.getActivity();
	}
}

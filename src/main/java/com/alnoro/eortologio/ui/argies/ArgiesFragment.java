/*
 * Builds and shows a year's list of public holidays, sorted by date, with a summary of how many
 * long weekends (three, four or five days) the year holds. buildDays does the work: it adds
 * fixed-date entries and Easter-derived entries, adds the country-specific ones when the stored
 * "country" preference is 357, and sets the counters, the summary text and the positions of
 * today's entries. onCreate builds the first list. The year buttons, the year dialog, the country
 * dialog and a double tap on the year text each change the year or the preference, rebuild through
 * buildDays and redraw through refreshView. buildDays reads the static yearCalendar and the prefs
 * field, so both must be set before it runs.
 */
package com.alnoro.eortologio.ui.argies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.calendar.CalendarUtils;
import app.calendar.EasterUtils;

import adapter.DayAdapter;

import androidx.core.content.ContextCompat;

/**
 * Public holidays calendar for a given year.
 * Country-aware: shows national days for the selected country only.
 */
public class ArgiesFragment extends Fragment {

    // displayed year; its month and day mark today's entries
    public static Calendar yearCalendar;

    /**
     * Bound in onCreateView; refreshView gives it a fresh layout manager and the current adapter
     * each time.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced with a new DayAdapter on every rebuild rather than updated in place, so refreshView
     * must run afterwards to attach it.
     */
    private DayAdapter adapter;
    /**
     * Year being displayed; also the year the country dialog rebuilds with, so it must track
     * yearCalendar.
     */
    int year;
    /**
     * Set on double tap to the current year.
     */
    int savedYear;
    /**
     * Reused by buildDays as a moving cursor over the Easter-derived dates; setTime resets it at
     * the start of each build, so nothing carries over between builds.
     */
    Calendar dateCalendar = Calendar.getInstance();
    /**
     * Captured when the fragment is created; refreshView compares its year with yearCalendar's to
     * decide whether to scroll to today's entries.
     */
    Calendar currentCalendar = Calendar.getInstance();

    /**
     * Indices, in the sorted list, of entries whose month and day match yearCalendar's; null until
     * the first buildDays, which refreshView relies on having run.
     */
    List<Integer> highlightPositions = null;
    /**
     * Long-weekend counters; buildDays zeroes them first, so each build counts only its own year.
     */
    int threeDayCount = 0;
    int fourDayCount = 0;
    int fiveDayCount = 0;
    /**
     * Summary line written by buildDays and shown by refreshView; it lags until the next
     * refreshView call.
     */
    String summaryText = "";
    View rootView;
    /**
     * Context taken in onCreate and passed to buildDays by most rebuild paths; onYearPicked passes
     * getContext() instead.
     */
    Context context;

    /**
     * Default shared preferences, set in onCreate; "country" defaults to 30 and "triimera" to true
     * wherever they are read.
     */
    SharedPreferences prefs;

    ImageButton prevButton, nextButton;
    TextView yearText, triimeraSumText;
    /**
     * Feeds touch events from the year text so a double tap returns to the current date.
     */
    GestureDetector gestureDetector;

    /**
     * Enables the options menu, without which onCreateOptionsMenu and onOptionsItemSelected are
     * never called.
     */
    public ArgiesFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Unlike getActivity(), fails fast with a RuntimeException when the fragment is detached, so
     * theme lookups and dialogs never get a null activity.
     */
    protected FragmentActivity requireHostActivity() {
        FragmentActivity activity = super.getActivity();
        if (activity == null) throw new RuntimeException("null returned from getActivity()");
        return activity;
    }

    /**
     * Builds the holiday list for year {@code y} and updates the long-weekend summary.
     */
    private ArrayList<DayEntry> buildDays(int y, Context c) {
        // Counters are reset here because the same fragment rebuilds many years; without this a
        // new year would add to the old totals.
        threeDayCount = 0;
        fourDayCount = 0;
        fiveDayCount = 0;

        // The primary theme color marks days that form part of a long weekend; entries that are
        // not highlighted get the gray systemGray4 color.
        TypedValue color = new TypedValue();
        requireHostActivity().getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
        int clr1 = color.data; // highlight color

        ArrayList<DayEntry> days = new ArrayList<>();

        // 1: Πρωτοχρονιά — common to both countries
        days.add(new DayEntry("\u03a0\u03c1\u03c9\u03c4\u03bf\u03c7\u03c1\u03bf\u03bd\u03b9\u03ac", "1",
                CalendarUtils.getWeekdayShortName(1, 0, y, getContext()),
                CalendarUtils.getMonthShortName(0, getContext()), 0, 1,
                false, true,
                0,
                ContextCompat.getColor(c, R.color.systemGray4),
                weekendColor(1, 0, y, c),
                isMonday(1, 0, y),
                isFriday(1, 0, y),
                c.getString(R.string.weekend_short),
                yearCalendar.get(Calendar.YEAR)));
        // A fixed holiday on a Monday or Friday joins a Saturday and Sunday to make a three-day
        // weekend; for example 1 January 2024 was a Monday, so it counts.
        if (isMonday(1, 0, y) || isFriday(1, 0, y)) { threeDayCount++; }

        // 6: Θεοφάνεια — common to both countries
        days.add(new DayEntry("\u0398\u03b5\u03bf\u03c6\u03ac\u03bd\u03b5\u03b9\u03b1", "6",
                CalendarUtils.getWeekdayShortName(6, 0, y, getContext()),
                CalendarUtils.getMonthShortName(0, getContext()), 0, 6,
                true, true,
                ContextCompat.getColor(c, R.color.systemGray4),
                ContextCompat.getColor(c, R.color.systemGray4),
                weekendColor(6, 0, y, c),
                isMonday(6, 0, y),
                isFriday(6, 0, y),
                c.getString(R.string.weekend_short),
                yearCalendar.get(Calendar.YEAR)));
        // Same three-day rule as above, applied to 6 January.
        if (isMonday(6, 0, y) || isFriday(6, 0, y)) { threeDayCount++; }

        // Καθαρά Δευτέρα and other Easter-derived dates.
        // The Easter date comes as a d/M string.
        String easterStr = EasterUtils.formatEaster(y, 1, getContext());
        // The pattern has no year, so a successful parse yields a date in 1970; the year is
        // overwritten with y just after.
        SimpleDateFormat fmt = new SimpleDateFormat("d/M", Locale.getDefault());
        Date dt = new Date();
        // If parsing throws, dt keeps the current date, so every movable entry is then computed
        // from today's day and month in year y.
        try {
            dt = fmt.parse(easterStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // parse either returns a date or throws, and the fallback above is non-null, so this check
        // holds in both cases.
        Objects.requireNonNull(dt);
        // Worked example: for a string "20/4" and y = 2025, setTime gives 20 April 1970, setting
        // YEAR gives 20 April 2025, and subtracting 48 days gives 3 March 2025.
        dateCalendar.setTime(dt);
        dateCalendar.set(Calendar.YEAR, y);
        // If the parsed date is a Sunday, 48 days earlier (seven weeks minus one day) is a Monday,
        // which is why the next entry hard-codes its weekday label and always counts as a
        // three-day weekend.
        dateCalendar.add(Calendar.DAY_OF_MONTH, -48);
        days.add(new DayEntry("\u039a\u03b1\u03b8\u03b1\u03c1\u03ac \u0394\u03b5\u03c5\u03c4\u03ad\u03c1\u03b1",
                String.valueOf(dateCalendar.get(Calendar.DAY_OF_MONTH)),
                "ΔΕΥ",
                CalendarUtils.getMonthShortName(dateCalendar.get(Calendar.MONTH), getContext()),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH),
                true, true,
                ContextCompat.getColor(c, R.color.systemGray4),
                ContextCompat.getColor(c, R.color.systemGray4),
                clr1, true, false, c.getString(R.string.weekend_short), yearCalendar.get(Calendar.YEAR)));
        // Counted every year without a weekday check, since the offset above always lands on a
        // Monday when the parsed date is a Sunday.
        threeDayCount++;

        // 25/3: Ευαγγελισμός — common
        days.add(new DayEntry("\u0395\u03c5\u03b1\u03b3\u03b3\u03b5\u03bb\u03b9\u03c3\u03bc\u03cc\u03c2 \u03c4\u03b7\u03c2 \u0398\u03b5\u03bf\u03c4\u03cc\u03ba\u03bf\u03c5", "25",
                CalendarUtils.getWeekdayShortName(25, 2, y, getContext()),
                CalendarUtils.getMonthShortName(2, getContext()), 2, 25,
                true, true,
                ContextCompat.getColor(c, R.color.systemGray4),
                ContextCompat.getColor(c, R.color.systemGray4),
                weekendColor(25, 2, y, c),
                isMonday(25, 2, y),
                isFriday(25, 2, y),
                c.getString(R.string.weekend_short),
                yearCalendar.get(Calendar.YEAR)));
        if (isMonday(25, 2, y) || isFriday(25, 2, y)) { threeDayCount++; }

        // 1/4: Εναρξη Απελευθερωτικού Αγώνα 55-59 — Cyprus only
        if (prefs.getInt("country", 30) == 357) {
            // Entry for 1 April, added only when the stored country is 357, the value the country
            // dialog stores for the cyprus radio button.
            days.add(new DayEntry("\u0388\u03bd\u03b1\u03c1\u03be\u03b7 \u0391\u03c0\u03b5\u03bb\u03b5\u03c5\u03b8\u03b5\u03c1\u03c9\u03c4\u03b9\u03ba\u03bf\u03cd \u0391\u03b3\u03ce\u03bd\u03b1 55-59",
                    "1", CalendarUtils.getWeekdayShortName(1, 3, y, getContext()),
                    CalendarUtils.getMonthShortName(3, getContext()), 3, 1,
                    true, true,
                    ContextCompat.getColor(c, R.color.systemGray4),
                    ContextCompat.getColor(c, R.color.systemGray4),
                    weekendColor(1, 3, y, c),
                    isMonday(1, 3, y),
                    isFriday(1, 3, y),
                    c.getString(R.string.weekend_short),
                    yearCalendar.get(Calendar.YEAR)));
        }
        // Repeats the country test so the three-day count is added only when the 1 April entry was
        // added.
        if (prefs.getInt("country", 30) == 357 && (isMonday(1, 3, y) || isFriday(1, 3, y))) {
            threeDayCount++;
        }

        // Two days before Easter Sunday and dependent holidays.
        dateCalendar.add(Calendar.DAY_OF_MONTH, 46);

        // The cursor now sits 46 days after the Monday above, that is two days before the parsed
        // date; in the example, 3 March + 46 = 18 April. Each flag picks primary or gray for one
        // color of the Good Friday, Easter Monday or May Day entries: nc for Good Friday, ne for
        // Easter Monday, nm, nf and nrm for May Day.
        boolean nrm, nm, nf, nc, ne; // flags
        boolean mayDayMonday, mayDayFriday;
        nrm = nm = nf = nc = ne = false;
        mayDayMonday = mayDayFriday = false;
        // May Day is compared with the Friday now held in dateCalendar, because when they fall
        // close together the Easter days and 1 May merge into one longer break.
        Calendar dg = new GregorianCalendar(y, Calendar.MAY, 1);

        // The cases are chosen by the value CalendarUtils.daysBetween returns for 1 May against
        // that Friday: 1 gives a five-day count, 0, -1 or -2 a four-day count, -3 a four-day and
        // -4 a five-day count, and any other value the separate handling below.
        if (CalendarUtils.daysBetween(dg, dateCalendar) == 1) {
            fiveDayCount++;
            nf = true;
            nrm = true;
            nc = true;
        } else if (CalendarUtils.daysBetween(dg, dateCalendar) == 0 || CalendarUtils.daysBetween(dg, dateCalendar) == -1 || CalendarUtils.daysBetween(dg, dateCalendar) == -2) {
            fourDayCount++;
            nf = true;
            nm = true;
            nrm = true;
        } else if (CalendarUtils.daysBetween(dg, dateCalendar) == -3 || CalendarUtils.daysBetween(dg, dateCalendar) == -4) {
            // Within this branch, -3 and -4 both set nm, nrm and ne and differ only in which
            // counter rises.
            nm = true;
            if (CalendarUtils.daysBetween(dg, dateCalendar) == -3) {
                fourDayCount++;
            } else if (CalendarUtils.daysBetween(dg, dateCalendar) == -4) {
                fiveDayCount++;
            }
            nrm = true;
            ne = true;
        } else {
            // Here May Day stands apart from the Easter days, so its own weekday decides its
            // highlight and the Monday and Friday flags passed to its entry.
            switch (dg.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                case Calendar.FRIDAY:
                    nrm = true;
                    break;
            }
            // 1 May on a Monday or Friday adds a three-day weekend; the Easter Friday to Monday
            // span itself is counted as a four-day weekend on the next step either way.
            mayDayFriday = isFriday(1, 4, y);
            mayDayMonday = isMonday(1, 4, y);
            if (isFriday(1, 4, y) || isMonday(1, 4, y)) {
                threeDayCount++;
            }
            fourDayCount++;
        }

        // Turns each flag into a color: primary when set, gray otherwise.
        int colorRM = nrm ? clr1 : ContextCompat.getColor(c, R.color.systemGray4);
        int colorE = ne ? clr1 : ContextCompat.getColor(c, R.color.systemGray4);
        int colorF = nf ? clr1 : ContextCompat.getColor(c, R.color.systemGray4);
        int colorM = nm ? clr1 : ContextCompat.getColor(c, R.color.systemGray4);
        int colorC = nc ? clr1 : ContextCompat.getColor(c, R.color.systemGray4);

        // Good Friday, dated from the cursor; its weekday label is a fixed literal, so it relies
        // on the parsed date being a Sunday.
        days.add(new DayEntry("\u039c\u03b5\u03b3\u03ac\u03bb\u03b7 \u03a0\u03b1\u03c1\u03b1\u03c3\u03ba\u03b5\u03c5\u03ae",
                String.valueOf(dateCalendar.get(Calendar.DAY_OF_MONTH)),
                "ΠΑΡ",
                CalendarUtils.getMonthShortName(dateCalendar.get(Calendar.MONTH), getContext()),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH),
                true, true,
                colorC, clr1, clr1, false, false, c.getString(R.string.weekend_short), yearCalendar.get(Calendar.YEAR)));

        // Moves the cursor from Friday to Sunday; in the example, 18 April becomes 20 April.
        dateCalendar.add(Calendar.DAY_OF_MONTH, 2);

        days.add(new DayEntry("\u039a\u03c5\u03c1\u03b9\u03b1\u03ba\u03ae \u03c4\u03bf\u03c5 \u03a0\u03ac\u03c3\u03c7\u03b1",
                String.valueOf(dateCalendar.get(Calendar.DAY_OF_MONTH)),
                "ΚΥΡ",
                CalendarUtils.getMonthShortName(dateCalendar.get(Calendar.MONTH), getContext()),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH),
                true, true,
                clr1, clr1, clr1, false, false, c.getString(R.string.weekend_short), yearCalendar.get(Calendar.YEAR)));

        // Sunday to Monday; in the example, 21 April.
        dateCalendar.add(Calendar.DAY_OF_MONTH, 1);

        days.add(new DayEntry("\u0394\u03b5\u03c5\u03c4\u03ad\u03c1\u03b1 \u03c4\u03bf\u03c5 \u03a0\u03ac\u03c3\u03c7\u03b1",
                String.valueOf(dateCalendar.get(Calendar.DAY_OF_MONTH)),
                "ΔΕΥ",
                CalendarUtils.getMonthShortName(dateCalendar.get(Calendar.MONTH), getContext()),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH),
                true, true,
                clr1, colorE, clr1, false, false, c.getString(R.string.weekend_short), yearCalendar.get(Calendar.YEAR)));

        // May Day keeps its calendar weekday name, while its colors and flags come from the branch
        // above.
        days.add(new DayEntry("\u03a0\u03c1\u03c9\u03c4\u03bf\u03bc\u03b1\u03b3\u03b9\u03ac", "1",
                CalendarUtils.getWeekdayShortName(1, 4, y, getContext()),
                CalendarUtils.getMonthShortName(4, getContext()), 4, 1,
                true, true,
                colorM, colorF, colorRM, mayDayMonday, mayDayFriday, c.getString(R.string.weekend_short), yearCalendar.get(Calendar.YEAR)));

        // In the example, 21 April + 49 days = 9 June, a Monday, 50 days after the parsed date.
        dateCalendar.add(Calendar.DAY_OF_MONTH, 49); // 7 weeks after Easter Monday

        days.add(new DayEntry("\u0391\u03b3\u03af\u03bf\u03c5 \u03a0\u03bd\u03b5\u03cd\u03bc\u03b1\u03c4\u03bf\u03c2",
                String.valueOf(dateCalendar.get(Calendar.DAY_OF_MONTH)),
                "ΔΕΥ",
                CalendarUtils.getMonthShortName(dateCalendar.get(Calendar.MONTH), getContext()),
                dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH),
                true, true,
                ContextCompat.getColor(c, R.color.systemGray4),
                ContextCompat.getColor(c, R.color.systemGray4),
                clr1, true, false, c.getString(R.string.weekend_short), yearCalendar.get(Calendar.YEAR)));
        // Always counted, for the same reason as the Monday 48 days before the parsed date.
        threeDayCount++;

        // 15 August; month 7 is zero-based, as in all the month arguments here (0 = January, 11 =
        // December).
        days.add(new DayEntry("\u039a\u03bf\u03af\u03bc\u03b7\u03c3\u03b7 \u03c4\u03b7\u03c2 \u0398\u03b5\u03bf\u03c4\u03cc\u03ba\u03bf\u03c5", "15",
                CalendarUtils.getWeekdayShortName(15, 7, y, getContext()),
                CalendarUtils.getMonthShortName(7, getContext()), 7, 15,
                true, true,
                ContextCompat.getColor(c, R.color.systemGray4),
                ContextCompat.getColor(c, R.color.systemGray4),
                weekendColor(15, 7, y, c),
                isMonday(15, 7, y),
                isFriday(15, 7, y),
                c.getString(R.string.weekend_short),
                yearCalendar.get(Calendar.YEAR)));
        // Same three-day rule as the other fixed dates.
        if (isMonday(15, 7, y) || isFriday(15, 7, y)) {
            threeDayCount++;
        }

        // 1/10: Cyprus Independence Day — Cyprus only
        if (prefs.getInt("country", 30) == 357) {
            // 1 October entry, added and counted only for country 357.
            days.add(new DayEntry("\u0397\u03bc\u03ad\u03c1\u03b1 \u03c4\u03b7\u03c2 \u0391\u03bd\u03b5\u03be\u03b1\u03c1\u03c4\u03b7\u03c3\u03af\u03b1\u03c2 \u03c4\u03b7\u03c2 \u039a\u03cd\u03c0\u03c1\u03bf\u03c5",
                    "1", CalendarUtils.getWeekdayShortName(1, 9, y, getContext()),
                    CalendarUtils.getMonthShortName(9, getContext()), 9, 1,
                    true, true,
                    ContextCompat.getColor(c, R.color.systemGray4),
                    ContextCompat.getColor(c, R.color.systemGray4),
                    weekendColor(1, 9, y, c),
                    isMonday(1, 9, y),
                    isFriday(1, 9, y),
                    c.getString(R.string.weekend_short),
                    yearCalendar.get(Calendar.YEAR)));
            if (isMonday(1, 9, y) || isFriday(1, 9, y)) { threeDayCount++; }
        }

        // 28/10: Oχι Day — common
        days.add(new DayEntry("\u0395\u03c0\u03ad\u03c4\u03b5\u03b9\u03bf\u03c2 \u03c4\u03bf\u03c5 \u038c\u03c7\u03b9",
                "28", CalendarUtils.getWeekdayShortName(28, 9, y, getContext()),
                CalendarUtils.getMonthShortName(9, getContext()), 9, 28,
                true, true,
                ContextCompat.getColor(c, R.color.systemGray4),
                ContextCompat.getColor(c, R.color.systemGray4),
                weekendColor(28, 9, y, c),
                isMonday(28, 9, y),
                isFriday(28, 9, y),
                c.getString(R.string.weekend_short),
                yearCalendar.get(Calendar.YEAR)));
        if (isMonday(28, 9, y) || isFriday(28, 9, y)) { threeDayCount++; }

        // Label and flag for 24 December: a Monday gets the weekend_short label, a Sunday gets the
        // saturday_short label, and any other day gets an empty label with the flag false.
        String dec24StartLabel = isMonday(24, 11, y) ? c.getString(R.string.weekend_short) : (isSundayInDecember(24, y) ? c.getString(R.string.saturday_short) : "");
        boolean dec24End = isMonday(24, 11, y);
        if (!dec24End) {
            dec24End = isSundayInDecember(24, y);
        }

        // 24/12: Παραμονή Χριστουγέννων — Cyprus only
        if (prefs.getInt("country", 30) == 357) {
            // Only for country 357: 24, 25 and 26 December are all shown here, so the three days
            // can join a weekend.
            days.add(new DayEntry("\u03a0\u03b1\u03c1\u03b1\u03bc\u03bf\u03bd\u03ae \u03a7\u03c1\u03b9\u03c3\u03c4\u03bf\u03c5\u03b3\u03ad\u03bd\u03bd\u03c9\u03bd",
                    "24", CalendarUtils.getWeekdayShortName(24, 11, y, getContext()),
                    CalendarUtils.getMonthShortName(11, getContext()), 11, 24,
                    true, true,
                    ContextCompat.getColor(c, R.color.systemGray4),
                    clr1, clr1, dec24End, false, dec24StartLabel, yearCalendar.get(Calendar.YEAR)));
            // Worked cases: 24 December on a Monday (as in 2018) or 26 December on a Friday gives
            // five days; 24 December on a Sunday or 26 December on a Saturday gives four; any
            // other weekday, such as 2024's Tuesday, counts as three.
            if (isMonday(24, 11, y) || isFriday(26, 11, y)) {
                fiveDayCount++;
            } else if (isSundayInDecember(24, y) || isDec26Saturday(y)) {
                fourDayCount++;
            } else {
                threeDayCount++;
            }
        } else {
            // Other countries: count the Christmas long weekend
            if (isMonday(25, 11, y) || isFriday(26, 11, y)) {
                // For any other country only 25 and 26 December are holidays: 25 December on a
                // Monday or 26 December on a Friday joins a full weekend for four days. 25
                // December on a Sunday or 26 December on a Saturday overlaps the weekend and gives
                // three days.
                fourDayCount++;
            } else if (isSundayInDecember(25, y) || isDec26Saturday(y)) {
                threeDayCount++;
            }
        }

        // 25/12: Χριστουγεννα — common
        boolean dec25Weekend = false;
        // Defaults used for any country other than 30: no flag, no label and the primary color.
        String dec25StartLabel = "";
        boolean dec25End = true;
        // For country 30, 25 December is drawn gray, and its flag and label show when it sits next
        // to a weekend: a Monday gets weekend_short, a Sunday gets saturday_short.
        if (prefs.getInt("country", 30) == 30) {
            dec25Weekend = isMonday(25, 11, y);
            if (!dec25Weekend) {
                dec25Weekend = isSundayInDecember(25, y);
            }
            dec25End = false;
            if (isMonday(25, 11, y)) {
                dec25StartLabel = c.getString(R.string.weekend_short);
            } else if (isSundayInDecember(25, y)) {
                dec25StartLabel = c.getString(R.string.saturday_short);
            }
        }
        // dec25End only decides between primary and gray for the first color of the 25 December
        // entry.
        int december25Color = dec25End ? clr1 : ContextCompat.getColor(c, R.color.systemGray4);
        days.add(new DayEntry("\u03a7\u03c1\u03b9\u03c3\u03c4\u03bf\u03cd\u03b3\u03b5\u03bd\u03bd\u03b1",
                "25", CalendarUtils.getWeekdayShortName(25, 11, y, getContext()),
                CalendarUtils.getMonthShortName(11, getContext()), 11, 25,
                true, true,
                december25Color, clr1, clr1, dec25Weekend, false, dec25StartLabel, yearCalendar.get(Calendar.YEAR)));

        // 26 December is flagged when it falls on a Friday (with the weekend_short label) or on a
        // Saturday (with the sunday_short label).
        boolean dec26Weekend = isFriday(26, 11, y);
        if (!dec26Weekend) {
            dec26Weekend = isDec26Saturday(y);
        }
        String dec26StartLabel = isFriday(26, 11, y) ? c.getString(R.string.weekend_short) : (isDec26Saturday(y) ? c.getString(R.string.sunday_short) : "");
        // Unlike the other entries, this one passes false as its second boolean and 0 as its
        // second color.
        days.add(new DayEntry("\u03a3\u03cd\u03bd\u03b1\u03be\u03b7 \u03c4\u03b7\u03c2 \u0398\u03b5\u03bf\u03c4\u03cc\u03ba\u03bf\u03c5",
                "26", CalendarUtils.getWeekdayShortName(26, 11, y, getContext()),
                CalendarUtils.getMonthShortName(11, getContext()), 11, 26,
                true, false,
                clr1, 0, clr1, false, dec26Weekend, dec26StartLabel, yearCalendar.get(Calendar.YEAR)));

        // Entries were added grouped by kind rather than by date, so this puts them in calendar
        // order; Collections.sort is stable, so entries with the same month and day keep their
        // insertion order.
        Collections.sort(days, (day1, day2) -> compareEntries(day1, day2));

        // Positions are taken after sorting so they index the list the adapter will show.
        highlightPositions = new ArrayList<>();
        int i = 0;
        for (DayEntry d : days) {
            // Matches against yearCalendar's month and day, which keep today's values when only
            // the year changes, so this finds today's date within whichever year is shown.
            if ((d.getMonth() == yearCalendar.get(Calendar.MONTH)) && (d.getDay() == yearCalendar.get(Calendar.DAY_OF_MONTH))) {
                highlightPositions.add(i);
            }
            i++;
        }
        // The three-day part always appears, even at zero; the four- and five-day parts appear
        // only when nonzero, for example "…: 6, …: 1".
        summaryText = getString(R.string.three_days) + ": " + threeDayCount;
        if (fourDayCount != 0) {
            summaryText = summaryText + ", " + getString(R.string.four_days) + ": " + fourDayCount;
        }
        if (fiveDayCount != 0) {
            summaryText = summaryText + ", " + getString(R.string.five_days) + ": " + fiveDayCount;
        }
        return days;
    }

    /**
     * item indexes highlightPositions, not the adapter; the stored value is the adapter position.
     */
    private void scrollToItem(int item) {
        recyclerView.scrollToPosition(highlightPositions.get(item));
    }

    /**
     * Orders by zero-based month, then by day; for example 21 April (month 3) comes before 1 May
     * (month 4).
     */
    private static int compareEntries(DayEntry lhs, DayEntry rhs) {
        int monthComparison = Integer.valueOf(lhs.getMonth()).compareTo(rhs.getMonth());
        if (monthComparison != 0) {
            return monthComparison;
        }
        return Integer.valueOf(lhs.getDay()).compareTo(rhs.getDay());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // yearCalendar and prefs must be set before buildDays, which reads both; the static field
        // is shared by every instance of this fragment.
        yearCalendar = Calendar.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        year = yearCalendar.get(Calendar.YEAR);
        context = getContext();
        // Builds the first list before any view exists; refreshView in onCreateView later attaches
        // this adapter.
        adapter = new DayAdapter(buildDays(year, context));

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            // Returning true on the first touch makes onYearTouch report the event as handled, so
            // the view keeps sending the later events a double tap needs.
            @Override
            public boolean onDown(MotionEvent arg0) {
                return true;
            }

            // Resets to today's date in the current year and rebuilds; because yearCalendar is
            // today again, refreshView can scroll to today's entries.
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                Calendar calendar = Calendar.getInstance();
                yearCalendar = calendar;
                year = calendar.get(Calendar.YEAR);
                savedYear = year;
                adapter = new DayAdapter(buildDays(year, context));
                refreshView();
                return super.onDoubleTap(ev);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_argies, menu);
        MenuItem item = menu.findItem(R.id.menu_argies);
        Drawable icon = item.getIcon();
        // mutate keeps the white SRC_IN tint on this icon instance only, not on other users of the
        // same drawable.
        icon.mutate().setColorFilter(Color.argb(0xFF, 0xFF, 0xFF, 0xFF),
                PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);

        // The menu check mirrors the stored "triimera" preference, default true, as the summary
        // visibility in onCreateView does.
        MenuItem item2 = menu.findItem(R.id.menu_triimera);
        boolean checked = prefs.getBoolean("triimera", true);
        item2.setChecked(checked);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view refreshView touches is looked up here before it is called at the end.
        rootView = inflater.inflate(R.layout.fragment_argies, container, false);

        yearText = rootView.findViewById(R.id.txtyear);
        prevButton = rootView.findViewById(R.id.prev);
        nextButton = rootView.findViewById(R.id.next);

        prevButton.setOnClickListener(this::showPreviousYear);
        nextButton.setOnClickListener(this::showNextYear);
        // Only double taps act on the year text; the gesture detector decides what the touch
        // means.
        yearText.setOnTouchListener((v, event) -> onYearTouch(v, event));

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        recyclerView.setNestedScrollingEnabled(false);

        triimeraSumText = rootView.findViewById(R.id.triimera_sum);

        // Shows or hides the long-weekend summary from the stored preference, default true.
        boolean checked = prefs.getBoolean("triimera", true);

        if (checked) {
            triimeraSumText.setVisibility(View.VISIBLE);
        } else {
            triimeraSumText.setVisibility(View.GONE);
        }

        // Fills the year text, the summary and the list from the state built in onCreate.
        refreshView();

        return rootView;
    }

    /**
     * Moves back one year and rebuilds; Calendar.add keeps the month and day, except that 29
     * February turns into 28 February in a non-leap year.
     */
    private void showPreviousYear(View v) {
        yearCalendar.add(Calendar.YEAR, -1);
        year = yearCalendar.get(Calendar.YEAR);
        adapter = new DayAdapter(buildDays(year, context));
        refreshView();
    }

    /**
     * Moves forward one year, the same way as the previous-year button.
     */
    private void showNextYear(View v) {
        yearCalendar.add(Calendar.YEAR, 1);
        year = yearCalendar.get(Calendar.YEAR);
        adapter = new DayAdapter(buildDays(year, context));
        refreshView();
    }

    /**
     * Hands every touch to the gesture detector and returns its result as the listener's result.
     */
    private boolean onYearTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
    public boolean onOptionsItemSelected(MenuItem item) {
        // One editor serves both the "triimera" toggle and the country dialog's OK handler, which
        // captures it and applies later.
        final SharedPreferences.Editor editor = prefs.edit();

        switch (item.getItemId()) {
            case R.id.menu_argies:
                AlertDialog.Builder builder = new AlertDialog.Builder(requireHostActivity());
                final android.view.View dialogView = android.view.View.inflate(getContext(),
                        R.layout.dialogyear, null);

                // Year picker dialog; the picked value is applied only through the OK button.
                NumberPicker yearPicker = dialogView.findViewById(R.id.npicker2);

                // Blocking descendant focus stops the picker's text field from taking keyboard
                // input, so only scrolling changes the value.
                yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                // The starting value is read back from the year text that refreshView wrote.
                year = Integer.parseInt(yearText.getText() + "");

                // Limits the choice to 1900–2200; setValue clamps a year outside this range to the
                // nearest bound.
                yearPicker.setMaxValue(2200);
                yearPicker.setMinValue(1900);
                yearPicker.setValue(year);

                builder.setTitle(getResources().getString(R.string.year))
                        .setView(dialogView)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> onYearPicked(yearPicker, dialog, whichButton))
                        .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> onYearPickCancelled(dialog, whichButton))
                        .show();

                return true;

            case R.id.menu_triimera:
                // Flips the stored flag, the menu check and the summary visibility together, then
                // redraws the list.
                if (item.isChecked()) {
                    item.setChecked(false);
                    editor.putBoolean("triimera", false);
                    triimeraSumText.setVisibility(View.GONE);
                } else {
                    item.setChecked(true);
                    editor.putBoolean("triimera", true);
                    triimeraSumText.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
                editor.apply();

                return true;

            case R.id.menu_xores:

                // Country dialog: the OK handler reads the two radio buttons and stores 30 or 357.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(requireHostActivity());

                View dialogView2 = android.view.View.inflate(getContext(), R.layout.dialog_argies, null);
                builder2.setView(dialogView2);

                RadioButton gr = dialogView2.findViewById(R.id.greece);
                RadioButton cy = dialogView2.findViewById(R.id.cyprus);

                // Pre-checks the radio button for the stored value; a value that is neither 30 nor
                // 357 leaves both unchecked.
                if (prefs.getInt("country", 30) == 30) {
                    gr.setChecked(true);
                } else if (prefs.getInt("country", 30) == 357) {
                    cy.setChecked(true);
                }

                builder2
                        .setTitle(getResources().getString(R.string.country))
                        .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> onCountryPicked(gr, editor, cy, dialog, which))
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> doNothing(dialog, which))
                        .setCancelable(true)
                        .create()
                        .show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets yearCalendar and year from the picker, rebuilds the list and redraws.
     */
    private void onYearPicked(NumberPicker yearPicker, android.content.DialogInterface dialog, int whichButton) {
        year = yearPicker.getValue();
        // yearCalendar gets the new year before buildDays, so the entries carry the picked year.
        yearCalendar.set(Calendar.YEAR, year);
        adapter = new DayAdapter(buildDays(year, getContext()));
        // refreshView writes the same year text again from yearCalendar.
        yearText.setText(String.valueOf(yearPicker.getValue()));
        refreshView();
    }

    /**
     * The dialog closes itself on cancel; this also asks the activity to remove its managed dialog
     * with id 0.
     */
    private void onYearPickCancelled(android.content.DialogInterface dialog, int whichButton) {
        requireHostActivity().removeDialog(0);
    }

    /**
     * If neither button is checked, no value is written and the stored country stays the same; the
     * list is rebuilt either way.
     */
    private void onCountryPicked(RadioButton gr, SharedPreferences.Editor editor, RadioButton cy, android.content.DialogInterface dialog, int which) {
        if (gr.isChecked()) {
            editor.putInt("country", 30);
        } else if (cy.isChecked()) {
            editor.putInt("country", 357);
        }
        editor.apply();
        // Rebuilds with the year field and the context captured in onCreate, so the new country's
        // entries appear at once.
        adapter = new DayAdapter(buildDays(year, context));
        refreshView();
    }

    /**
     * Writes the year and summary from the current state, then attaches a new vertical layout
     * manager and the current adapter.
     */
    public void refreshView() {
        yearText.setText(String.valueOf(yearCalendar.get(Calendar.YEAR)));

        triimeraSumText.setText(summaryText);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Scrolling happens only when the displayed year is the year the fragment was created in
        // and "badge_argies" is true.
        if (currentCalendar.get(Calendar.YEAR) == yearCalendar.get(Calendar.YEAR)) {
            for (int i = 0; i < highlightPositions.size(); i++) {
                final int index = i;
                // One scroll is posted for each of today's entries; they run in order, so the last
                // one decides the final position.
                if (sharedPrefs.getBoolean("badge_argies", false)) {
                    recyclerView.post(() -> scrollToItem(index));
                }
            }
        }
    }

    /**
     * Resolves the primary color from c's theme each call (0 if the attribute is missing) and
     * returns it for a Monday or Friday; the other weekdays get gray.
     */
    private int weekendColor(int day, int month, int year, Context c) {
        int primaryColor = 0;
        TypedValue color = new TypedValue();
        Resources.Theme theme = c.getTheme();
        if (theme.resolveAttribute(R.attr.colorPrimary, color, true)) {
            primaryColor = color.data;
        }
        int clr1 = primaryColor; // highlight color

        // Starts from the current time and overwrites day, month and year; fields are recomputed
        // when DAY_OF_WEEK is read, so the order of the sets does not matter for valid dates.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        // The default case returns 0, though DAY_OF_WEEK only yields the seven days listed.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
            case Calendar.FRIDAY:
                return clr1;
            case Calendar.SUNDAY:
            case Calendar.SATURDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
                return ContextCompat.getColor(c, R.color.systemGray4);
            default:
                return 0;
        }
    }

    /**
     * True when the given zero-based month, day and year fall on a Friday; for example
     * isFriday(26, 11, 2025) is true.
     */
    private boolean isFriday(int day, int month, int year) {
        boolean nf = false;

        // Same date construction as weekendColor, with the time of day left from now.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.FRIDAY:
                nf = true;
                break;
        }
        return nf;
    }

    /**
     * True for a Monday; for example isMonday(1, 0, 2024) is true, since 1 January 2024 was a
     * Monday.
     */
    private boolean isMonday(int day, int month, int year) {
        boolean nm = false;

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                nm = true;
                break;
        }
        return nm;
    }

    /**
     * True when 26 December of the given year is a Saturday; the Christmas counts use it to detect
     * a holiday overlapping the weekend.
     */
    private boolean isDec26Saturday(int year) {
        boolean sat = false;

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, 26);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.YEAR, year);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                sat = true;
                break;
        }
        return sat;
    }

    /**
     * Checks whether a December day falls on a Sunday; called with 24 and 25.
     */
    private boolean isSundayInDecember(int day, int year) {
        boolean sun = false;

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.YEAR, year);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                sun = true;
                break;
        }
        return sun;
    }

    /**
     * The country dialog's cancel handler; the dialog closes without any change to preferences or
     * the list.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }
}

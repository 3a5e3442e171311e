/*
 * Counts, for one calendar day, the entries in five bottom-navigation tabs and shows each total as
 * a badge. Holiday and international-day counts come from date arithmetic alone: fixed days,
 * weekday-of-month ranges and day offsets from the date returned by EasterUtils.formatEaster.
 * Anniversary, birthday and nameday counts combine contact data from ContactsContract with stored
 * records, per-contact settings and the day's name and feast lists. Each AsyncTask subclass takes
 * day, zero-based month and year as its params, counts in doInBackground, and in onPostExecute
 * passes the total to updateBadge, which draws on the static MainActivity.bottomNav. State is
 * shared through static fields on MainActivity and through the default SharedPreferences.
 */
package com.alnoro.eortologio;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.DateFormat;

import anniversary.AnniversaryRecord;

import com.google.android.material.badge.BadgeDrawable;

import birthday.BirthdayLoader;
import v3.BirthdayRecord;

import app.calendar.BulletTextUtils;
import app.calendar.CalendarUtils;
import app.calendar.EasterUtils;
import app.calendar.GreeklishConverter;

import androidx.core.content.ContextCompat;

import app.data.Feast;
import app.data.NameDayItem;

import com.alnoro.eortologio.ui.eortologio.EortologioFragment;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper for calculating and displaying the bottom navigation badges
 * for holidays, international days, namedays, birthdays and anniversaries.
 */
public class FeastBadgeHelper {

    // -------------------------------------------------------------------------
    // Badge update
    // -------------------------------------------------------------------------

    public static void updateBadge(final int menuId, int number, Context context) {
        // getOrCreateBadge returns the badge already attached to menuId, or attaches a new one, so
        // repeated calls update the same badge in place. MainActivity.bottomNav is a static field
        // and must be assigned before any task reaches onPostExecute, because every task ends
        // here.
        BadgeDrawable badge = MainActivity.bottomNav.getOrCreateBadge(menuId);
        // A zero count hides the badge and clears its number, so the tab shows nothing instead of
        // a 0.
        if (number == 0) {
            badge.setVisible(false);
            badge.clearNumber();
        } else {
            // Background and text colours are set again on every non-zero update. A change in the
            // colour returned by CalendarUtils.getPrimaryColor therefore shows up the next time a
            // count arrives.
            badge.setVisible(true);
            badge.setNumber(number);
            badge.setBackgroundColor(CalendarUtils.getPrimaryColor(context));
            badge.setBadgeTextColor(context.getResources().getColor(R.color.white));
            // The badge shows at most 10 characters; BadgeDrawable caps a longer count.
            badge.setMaxCharacterCount(10);
        }
    }

    // -------------------------------------------------------------------------
    // Count methods
    // -------------------------------------------------------------------------

    public static int countHolidays(Context context, int mDay, int mMonth, int mYear) {
        // Only the "country" key is read from these preferences. It is used in the April, October
        // and December branches, with 30 as its default.
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        Calendar calendar = Calendar.getInstance();
        // formatEaster returns a day/month string. When it is parsed with "d/M" the result has the
        // default year 1970, so the year has to be replaced after setTime.
        String easter = EasterUtils.formatEaster(mYear, 1, context);
        Date mDatePascha = new Date();
        SimpleDateFormat dateFormatEaster = new SimpleDateFormat("d/M", Locale.getDefault());
        // If parsing fails, the stack trace is printed and mDatePascha keeps the current moment
        // from new Date(). All the offsets below are then counted from today.
        try {
            mDatePascha = dateFormatEaster.parse(easter);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Objects.requireNonNull(mDatePascha);
        calendar.setTime(mDatePascha);
        // The year must be set before the offsets are applied. Forty-eight days back from a March
        // or April date crosses the end of February. Whether 29 February exists depends on mYear,
        // so keeping 1970 would shift that result by a day in leap years.
        calendar.set(Calendar.YEAR, mYear);
        // Each rule that matches adds one. A date hit by both an offset and a fixed entry
        // therefore counts two.
        int number = 0;

        // The calendar moves step by step and is never reset. After -48 it is 48 days before the
        // parsed date; +46 brings it to -2, +2 to 0, +1 to +1, and +49 to +50. Editing one step
        // shifts every later check, so the offsets are running sums.
        calendar.add(Calendar.DATE, -48);
        // Only the day of month and the zero-based month are compared. mMonth must therefore use
        // the Calendar month constants, for example 0 for January.
        if ((calendar.get(Calendar.DATE) == mDay) && (calendar.get(Calendar.MONTH) == mMonth))
            number++;
        calendar.add(Calendar.DATE, 46);
        if ((calendar.get(Calendar.DATE) == mDay) && (calendar.get(Calendar.MONTH) == mMonth))
            number++;
        calendar.add(Calendar.DATE, 2);
        if ((calendar.get(Calendar.DATE) == mDay) && (calendar.get(Calendar.MONTH) == mMonth))
            number++;
        calendar.add(Calendar.DATE, 1);
        if ((calendar.get(Calendar.DATE) == mDay) && (calendar.get(Calendar.MONTH) == mMonth))
            number++;
        calendar.add(Calendar.DATE, 49);
        if ((calendar.get(Calendar.DATE) == mDay) && (calendar.get(Calendar.MONTH) == mMonth))
            number++;

        // Fixed-date entries follow, one branch per zero-based month. Apart from the country test
        // they do not depend on mYear or on any setting.
        if (mMonth == Calendar.JANUARY) {
            if (mDay == 1 || mDay == 6) number++;
        } else if (mMonth == Calendar.MARCH) {
            if (mDay == 25) number++;
        } else if (mMonth == Calendar.APRIL) {
            // This entry counts only when the stored "country" value equals 357; with the default
            // 30 it is skipped. The same test gates the 1 October and 24 December entries.
            if (settings.getInt("country", 30) == 357 && mDay == 1) number++;
        } else if (mMonth == Calendar.MAY) {
            if (mDay == 1) number++;
        } else if (mMonth == Calendar.AUGUST) {
            if (mDay == 15) number++;
        } else if (mMonth == Calendar.OCTOBER) {
            if (settings.getInt("country", 30) == 357 && mDay == 1) number++;
            // The two October tests are independent and cover different days, so no October day
            // gets more than one from this block.
            if (mDay == 28) number++;
        } else if (mMonth == Calendar.DECEMBER) {
            if (settings.getInt("country", 30) == 357 && mDay == 24) number++;
            // With the country test passing, 24, 25 and 26 December each count once; otherwise
            // only the 25th and 26th count.
            if (mDay == 25 || mDay == 26) number++;
        }

        return number;
    }

    /**
     * Returns the number of entries for the date, built the same way in each month. A fixed-day
     * table adds 1 or more per listed day. Then, in every month except December, weekday-of-month
     * rules are taken from a GregorianCalendar for the date. A month value outside 0 to 11 matches
     * no branch and returns 0.
     */
    public static int countInternationalDays(Context context, int mDay, int mMonth, int mYear) {
        int number = 0;

        if (mMonth == Calendar.JANUARY) {
            if (mDay == 21 || mDay == 26 || mDay == 27 || mDay == 28) number++;
            // The calendar is built only to find the weekday. For any valid day of the month, day
            // equals mDay.
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // A Sunday on days 16 to 22 is the third Sunday of January, and one on days 25 to 31
            // is the last. A Sunday on the 23rd or 24th matches neither range.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 15 && day < 23) number++;
                else if (day > 24) number++;
            }
        } else if (mMonth == Calendar.FEBRUARY) {
            if (mDay == 2 || mDay == 4 || mDay == 6 || mDay == 9 || mDay == 11 || mDay == 12 || mDay == 13 || mDay == 14 || mDay == 15 || mDay == 20 || mDay == 22) number++;
            // The 21st adds two in one step, so its February total is 2 before the weekday rules.
            if (mDay == 21) number += 2;
            // Together these two tests place one entry on the last day of February: the 28th in
            // common years and the 29th in leap years, as decided by CalendarUtils.isLeapYear.
            if (mDay == 28 && !CalendarUtils.isLeapYear(mYear)) number++;
            if (mDay == 29 && CalendarUtils.isLeapYear(mYear)) number++;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // A Sunday on days 8 to 14 is the second Sunday of February.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 7 && day < 15) number++;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                // The parsed date is loaded only for February Saturdays. One is added when
                // BulletTextUtils.daysBetween from this Saturday to that date returns exactly 56,
                // eight whole weeks. If parsing fails, the calendar keeps the current time and the
                // comparison is made against today.
                Calendar mDatePasxa = Calendar.getInstance();
                String easter = EasterUtils.formatEaster(mYear, 1, context) + "/" + mYear;
                // Appending "/" and mYear and parsing with "d/M/yyyy" places the date in the
                // requested year directly, rather than overwriting the year afterwards as
                // countHolidays does.
                SimpleDateFormat dateFormatEaster = new SimpleDateFormat("d/M/yyyy", Locale.US);
                try {
                    Date d = dateFormatEaster.parse(easter);
                    Objects.requireNonNull(d);
                    mDatePasxa.setTime(d);
                } catch (ParseException ignored) {
                }
                if (BulletTextUtils.daysBetween(cal, mDatePasxa) == 56) number++;
            }
        } else if (mMonth == Calendar.MARCH) {
            // Days with several entries add their count in one step. For example, 20 March adds 9
            // and 21 March adds 5, and the Thursday and Friday rules below may add one more.
            if (mDay == 3 || mDay == 8 || mDay == 11 || mDay == 12 || mDay == 14 || mDay == 23 || mDay == 24 || mDay == 31) number++;
            if (mDay == 1 || mDay == 15 || mDay == 22 || mDay == 27) number += 2;
            if (mDay == 25) number += 3;
            if (mDay == 6) number += 4;
            if (mDay == 21) number += 5;
            if (mDay == 20) number += 9;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // A Thursday on days 8 to 14 is the second Thursday of March; a Friday on days 15 to
            // 21 is the third Friday.
            if (dayOfWeek == Calendar.THURSDAY) {
                if (day > 7 && day < 15) number++;
            } else if (dayOfWeek == Calendar.FRIDAY) {
                if (day > 14 && day < 22) number++;
            }
        } else if (mMonth == Calendar.APRIL) {
            // Each April day appears in at most one of these four tables, so a day's base count is
            // 0, 1, 2, 3 or 4 before the weekday rules.
            if (mDay == 1 || mDay == 6 || mDay == 8 || mDay == 11 || mDay == 15 || mDay == 16 || mDay == 18 || mDay == 19 || mDay == 20 || mDay == 21 || mDay == 27 || mDay == 28 || mDay == 30) number++;
            if (mDay == 2 || mDay == 4 || mDay == 5 || mDay == 7 || mDay == 12 || mDay == 17 || mDay == 26) number += 2;
            if (mDay == 22 || mDay == 23 || mDay == 24 || mDay == 29) number += 3;
            if (mDay == 25) number += 4;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // April has 30 days, so a Wednesday after the 23rd falls on days 24 to 30, the last
            // Wednesday. A Saturday on days 15 to 21 is the third Saturday.
            if (dayOfWeek == Calendar.WEDNESDAY) {
                if (day > 23) number++;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day > 14 && day < 22) number++;
            }
        } else if (mMonth == Calendar.MAY) {
            if (mDay == 1 || mDay == 2 || mDay == 3 || mDay == 4 || mDay == 9 || mDay == 12 || mDay == 19 || mDay == 21 || mDay == 22 || mDay == 23 || mDay == 25 || mDay == 29 || mDay == 31) number++;
            if (mDay == 6 || mDay == 18 || mDay == 24) number += 2;
            if (mDay == 8 || mDay == 15 || mDay == 17 || mDay == 20) number += 3;
            if (mDay == 5) number += 4;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // In May a first Sunday (days 1 to 7) adds one and a second Sunday (days 8 to 14) adds
            // two. A second Saturday also adds two, a first Tuesday one, and a Wednesday on days
            // 25 to 31 is the last Wednesday.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day < 8) number++;
                if (day > 7 && day < 15) number += 2;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day > 7 && day < 15) number += 2;
            } else if (dayOfWeek == Calendar.TUESDAY) {
                if (day < 8) number++;
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                if (day > 24) number++;
            }
        } else if (mMonth == Calendar.JUNE) {
            if (mDay == 4 || mDay == 5 || mDay == 6 || mDay == 12 || mDay == 13 || mDay == 14 || mDay == 17 || mDay == 19 || mDay == 22 || mDay == 25 || mDay == 27) number++;
            if (mDay == 1 || mDay == 8 || mDay == 26) number += 2;
            if (mDay == 15 || mDay == 23) number += 3;
            // The 20th and 21st shift one entry between them depending on the year. In a leap year
            // the 20th gets 2 and the 21st 3; otherwise the 20th gets 1 and the 21st 4. The two
            // days always sum to 5.
            if (mDay == 20) {
                if (CalendarUtils.isLeapYear(mYear)) number += 2; else number++;
            }
            if (mDay == 21) {
                if (CalendarUtils.isLeapYear(mYear)) number += 3; else number += 4;
            }
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // A Sunday on days 15 to 21 is the third Sunday of June.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 14 && day < 22) number++;
            }
        } else if (mMonth == Calendar.JULY) {
            if (mDay == 2 || mDay == 11 || mDay == 17 || mDay == 18 || mDay == 28 || mDay == 29 || mDay == 30) number++;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // A Friday on days 25 to 31 is the last Friday of July; a Saturday on days 1 to 7 is
            // the first Saturday.
            if (dayOfWeek == Calendar.FRIDAY) {
                if (day > 24) number++;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day < 8) number++;
            }
        } else if (mMonth == Calendar.AUGUST) {
            if (mDay == 1 || mDay == 2 || mDay == 7 || mDay == 8 || mDay == 9 || mDay == 12 || mDay == 13 || mDay == 19 || mDay == 20 || mDay == 29 || mDay == 30) number++;
            if (mDay == 23) number += 2;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // The third Sunday (days 15 to 21) and the first Friday (days 1 to 7) of August each
            // add one.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 14 && day < 22) number++;
            } else if (dayOfWeek == Calendar.FRIDAY) {
                if (day < 8) number++;
            }
        } else if (mMonth == Calendar.SEPTEMBER) {
            if (mDay == 10 || mDay == 13 || mDay == 14 || mDay == 16 || mDay == 22 || mDay == 23 || mDay == 27 || mDay == 28) number++;
            if (mDay == 26 || mDay == 30) number += 2;
            if (mDay == 8 || mDay == 15 || mDay == 21) number += 3;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // September has 30 days, so day above 23 covers the last seven days, 24 to 30, where a
            // Sunday or Friday adds two. A Saturday adds one on days 8 to 14, two on 15 to 21 and
            // one on 24 to 30.
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.FRIDAY) {
                if (day > 23) number += 2;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day > 7 && day < 15) number++;
                if (day > 14 && day < 22) number += 2;
                if (day > 23) number++;
            }
        } else if (mMonth == Calendar.OCTOBER) {
            if (mDay == 2 || mDay == 3 || mDay == 6 || mDay == 8 || mDay == 11 || mDay == 12 || mDay == 13 || mDay == 14 || mDay == 22 || mDay == 25 || mDay == 28 || mDay == 30 || mDay == 31) number++;
            if (mDay == 1 || mDay == 4 || mDay == 7 || mDay == 9 || mDay == 17 || mDay == 18 || mDay == 20 || mDay == 27) number += 2;
            if (mDay == 5 || mDay == 10 || mDay == 15 || mDay == 16 || mDay == 24 || mDay == 29) number += 3;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // The second Sunday test reads mDay rather than day, which is the same value for a
            // valid date. So a Sunday on days 1 to 7 adds one, and a Sunday on days 14 to 20 adds
            // one.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day < 8) number++;
                if (mDay > 13 && mDay < 21) number++;
            } else if (dayOfWeek == Calendar.MONDAY) {
                // A first Monday of October adds three at once. A Thursday or Friday on days 8 to
                // 14 adds one. A Saturday adds one on any of days 1 to 21 and one on days 25 to
                // 31.
                if (day < 8) number += 3;
            } else if (dayOfWeek == Calendar.THURSDAY || dayOfWeek == Calendar.FRIDAY) {
                if (day > 7 && day < 15) number++;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day < 22) number++;
                if (day > 24) number++;
            }
        } else if (mMonth == Calendar.NOVEMBER) {
            // November's tables do not overlap: the 29th adds one, each day in the long list two,
            // the 6th and 8th three, and the 1st and 17th four.
            if (mDay == 29) number++;
            if (mDay == 2 || mDay == 3 || mDay == 4 || mDay == 5 || mDay == 7 || mDay == 9 || mDay == 10 || mDay == 11 || mDay == 12 || mDay == 13 || mDay == 14 || mDay == 15 || mDay == 16 || mDay == 18 || mDay == 19 || mDay == 20 || mDay == 21 || mDay == 25) number += 2;
            if (mDay == 6 || mDay == 8) number += 3;
            if (mDay == 1 || mDay == 17) number += 4;
            Calendar cal = new GregorianCalendar(mYear, mMonth, mDay);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int day = cal.get(Calendar.DATE);
            // Sundays on days 8 to 14 and on days 15 to 21 each add one. A Saturday after the 23rd
            // is the last Saturday of the 30-day month, and a Wednesday or Thursday on days 15 to
            // 21 adds one.
            if (dayOfWeek == Calendar.SUNDAY) {
                if (day > 7 && day < 15) number++;
                if (day > 14 && day < 22) number++;
            } else if (dayOfWeek == Calendar.SATURDAY) {
                if (day > 23) number++;
            } else if (dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.THURSDAY) {
                if (day > 14 && day < 22) number++;
            }
        } else if (mMonth == Calendar.DECEMBER) {
            // December uses only fixed days, so its count never depends on mYear.
            if (mDay == 1 || mDay == 2 || mDay == 5 || mDay == 7 || mDay == 20) number++;
            if (mDay == 3 || mDay == 9 || mDay == 10 || mDay == 11 || mDay == 18) number += 2;
        }

        return number;
    }

    // -------------------------------------------------------------------------
    // AsyncTask classes
    // Each holds a WeakReference to the Context.
    // -------------------------------------------------------------------------

    public static class HolidayCountTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The Context is held weakly and fetched again in each callback with get(), so the task
         * itself keeps no strong reference to it.
         */
        private final WeakReference<Context> contextRef;

        /**
         * The task expects three Integer params in the order day, zero-based month, year, because
         * doInBackground reads them by index. Fewer values make params[2] throw
         * ArrayIndexOutOfBoundsException.
         */
        public HolidayCountTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // doInBackground runs on a worker thread, so countHolidays and its preference read
            // stay off the main thread.
            Context context = contextRef.get();
            return countHolidays(context, params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer number) {
            // onPostExecute runs on the main thread, which updateBadge needs because it changes
            // the navigation view. The "badge_argies" flag records whether the count was above
            // zero, and apply writes it without waiting.
            Context context = contextRef.get();
            updateBadge(R.id.navigation_holidays, number, context);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putBoolean("badge_argies", number > 0);
            edit.apply();
        }
    }

    /**
     * Same flow as HolidayCountTask, but the count comes from countInternationalDays and the flag
     * is stored under "badge_pagkosmies".
     */
    public static class InternationalCountTask extends AsyncTask<Integer, Integer, Integer> {
        private final WeakReference<Context> contextRef;

        public InternationalCountTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Context context = contextRef.get();
            // countInternationalDays uses the context only on February Saturdays, to load the
            // parsed date.
            return countInternationalDays(context, params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Integer number) {
            // The international badge and its "badge_pagkosmies" flag are written together, so the
            // flag always matches the badge's visibility after this call.
            Context context = contextRef.get();
            updateBadge(R.id.navigation_international, number, context);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putBoolean("badge_pagkosmies", number > 0);
            edit.apply();
        }
    }

    /**
     * Counts contact anniversary events and stored anniversary records whose day and month match
     * params[0] and params[1].
     */
    public static class AnniversaryCountTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Counting adds to this instance field. An AsyncTask instance can be executed only once,
         * so each run starts from zero.
         */
        int number = 0;
        private final WeakReference<Context> contextRef;

        public AnniversaryCountTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Context context = contextRef.get();
            // Only day and zero-based month are read; any year in params[2] is ignored. A date
            // stored with any year, or with none, matches every year on that day and month.
            int day = params[0];
            int month = params[1];
            // Contact events are read only when both contact permissions are granted. Without them
            // this step is skipped and only the stored records below are counted.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // The cursor comes from ContactDateReader.queryAnniversaries. The getCount check
                // stops the do-while from reading an empty cursor, and moveToFirst places it on
                // the first row before the loop.
                Cursor cur = ContactDateReader.queryAnniversaries(context);
                try {
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        do {
                            String bdDate = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                            // Dates may carry a year or not. parseDateWithYear tries both format
                            // lists, and only day and month are compared afterwards.
                            Date mDate = ContactDateReader.parseDateWithYear(CalendarUtils.dateFormatsWithYear, CalendarUtils.dateFormatsWithoutYear, bdDate).date;
                            // Each contact row is guarded on its own, so one unparsable date
                            // skips only that row.
                            try {
                                // Formatting the Date as "dd" and "MM" and parsing the strings
                                // back gives the day and a 1-based month. Subtracting one matches
                                // Calendar's zero-based month: "03" becomes 2, which is
                                // Calendar.MARCH.
                                String dayBD = DateFormat.format("dd", mDate).toString();
                                String monthBD = DateFormat.format("MM", mDate).toString();
                                int d = Integer.parseInt(dayBD);
                                int m = Integer.parseInt(monthBD) - 1;
                                if ((m == month) && (d == day))
                                    number++;
                            } catch (Exception ignored) {
                            }
                        } while (cur.moveToNext());
                    }
                } catch (Exception ignored) {
                }
                // The close sits after the outer try, so a failure inside the loop still reaches
                // it, and the count gathered before the failure is kept.
                cur.close();
            }
            // Stored records are added to the same total as contact events. Nothing links the two
            // sources, so a date present in both counts twice.
            List<BirthdayRecord> records;
            try {
                // Records come from anniversaryStore if available. Any exception from it falls back
                // to loading them directly through AnniversaryRecord.
                records = MainActivity.anniversaryStore.getAll();
            } catch (Exception e) {
                // The fallback builds a fresh AnniversaryRecord on every run in which the store
                // call throws, including when the static anniversaryStore is still null.
                AnniversaryRecord u = new AnniversaryRecord(context);
                records = u.getAll();
            }
            // Each stored record is matched the same way as a contact row, with its own try, so
            // one unreadable date skips only that record.
            for (BirthdayRecord record : records) {
                String bdDate = record.getDate();
                Date mDate = ContactDateReader.parseDateWithYear(CalendarUtils.dateFormatsWithYear, CalendarUtils.dateFormatsWithoutYear, bdDate).date;
                try {
                    String dayBD = DateFormat.format("dd", mDate).toString();
                    String monthBD = DateFormat.format("MM", mDate).toString();
                    int d = Integer.parseInt(dayBD);
                    int m = Integer.parseInt(monthBD) - 1;
                    if ((m == month) && (d == day))
                        number++;
                } catch (Exception ignored) {
                }
            }
            // The combined total is returned, and AsyncTask delivers it to onPostExecute on the
            // main thread.
            return number;
        }

        @Override
        protected void onPostExecute(Integer number) {
            Context context = contextRef.get();
            // Unlike the holiday and international tasks, this task stores no preference flag;
            // only the badge changes.
            updateBadge(R.id.navigation_anniv, number, context);
        }
    }

    /**
     * Same structure as AnniversaryCountTask, using contact birthday events and stored birthday
     * records instead.
     */
    public static class BirthdayCountTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * A per-run accumulator, reset by the one-execution rule of AsyncTask, as in the
         * anniversary task.
         */
        int number = 0;
        private final WeakReference<Context> contextRef;

        public BirthdayCountTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Context context = contextRef.get();
            int day = params[0];
            int month = params[1];
            // The same permission gate applies. Without both permissions only the records from
            // birthdayStore or BirthdayLoader are counted.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // ContactDateReader.queryBirthdays supplies the birthday rows. The walk, the date
                // parsing and the day/month test mirror the anniversary task.
                Cursor cur = ContactDateReader.queryBirthdays(context);
                try {
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        do {
                            String bdDate = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                            Date mDate = ContactDateReader.parseDateWithYear(CalendarUtils.dateFormatsWithYear, CalendarUtils.dateFormatsWithoutYear, bdDate).date;
                            // Each contact row is guarded on its own, as in the anniversary task.
                            try {
                                String dayBD = DateFormat.format("dd", mDate).toString();
                                String monthBD = DateFormat.format("MM", mDate).toString();
                                int d = Integer.parseInt(dayBD);
                                // The month is moved from 1-based to zero-based before it is
                                // compared with params[1].
                                int m = Integer.parseInt(monthBD) - 1;
                                if ((m == month) && (d == day))
                                    number++;
                            } catch (Exception ignored) {
                            }
                        } while (cur.moveToNext());
                    }
                } catch (Exception ignored) {
                }
                // As in the anniversary task, the cursor is closed whether or not the loop ended
                // early on an exception.
                cur.close();
            }
            // Stored birthdays are added to the contact count, with the year ignored here too.
            List<BirthdayRecord> records;
            try {
                // Falls back to BirthdayLoader when birthdayStore throws.
                records = MainActivity.birthdayStore.getAll();
            } catch (Exception e) {
                // BirthdayLoader reads the records directly when the static birthdayStore call
                // fails, for example because it has not been set.
                BirthdayLoader u = new BirthdayLoader(context);
                records = u.getAll();
            }
            for (BirthdayRecord record : records) {
                String bdDate = record.getDate();
                Date mDate = ContactDateReader.parseDateWithYear(CalendarUtils.dateFormatsWithYear, CalendarUtils.dateFormatsWithoutYear, bdDate).date;
                try {
                    String dayBD = DateFormat.format("dd", mDate).toString();
                    String monthBD = DateFormat.format("MM", mDate).toString();
                    int d = Integer.parseInt(dayBD);
                    int m = Integer.parseInt(monthBD) - 1;
                    if ((m == month) && (d == day))
                        number++;
                } catch (Exception ignored) {
                }
            }
            return number;
        }

        @Override
        protected void onPostExecute(Integer number) {
            Context context = contextRef.get();
            // Only the birthday badge is updated; no flag is written.
            updateBadge(R.id.navigation_birthday, number, context);
        }
    }

    /**
     * Counts contacts celebrating on the given day, zero-based month and year. Each contact is
     * matched either by a stored per-contact custom date or by comparing its name words against
     * the day's names and feasts. One contact adds at most 1, however many of its words match.
     */
    public static class NamedayCountTask extends AsyncTask<Integer, Integer, Integer> {
        int number = 0;
        private final WeakReference<Context> contextRef;

        public NamedayCountTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Every piece of data below depends on this context. The per-contact "eorti_*" keys
            // and the "greeklish" switch are read from its default preferences, while "fullname"
            // comes from MainActivity.prefs.
            Context context = contextRef.get();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            int mDay = params[0];
            int mMonth = params[1];
            int mYear = params[2];
            // Builds the "dd/MM" key with a 1-based month. For example, mDay 5 and mMonth 0 give
            // day "05" and month 1, so the key is "05/01".
            String day = mDay < 10 ? "0" + mDay : "" + mDay;
            int month = mMonth + 1;
            String dateKey = day + "/" + (month < 10 ? "0" + month : "" + month);

            // Names for the date, read again from the source if the loaded entries fail
            JSONArray namedays;
            // The lookup throws when MainActivity.dateEntries is null, and the catch rebuilds the
            // table with CalendarUtils.loadHolidays. A date missing from the table gives null, and
            // eortazei then stays empty apart from user events.
            try {
                namedays = MainActivity.dateEntries.get(dateKey);
            } catch (Exception e) {
                namedays = CalendarUtils.loadHolidays(context).get(dateKey);
            }
            List<String> eortazei = new ArrayList<>();
            List<String> epafes = new ArrayList<>();
            // eortazei gathers the date's names and the user events; epafes gathers feast names.
            // The two lists use different converter pairs when compared further down.
            if (namedays != null) {
                // An element that throws JSONException is skipped with a stack trace, and the
                // other names are still added.
                for (int j = 0; j < namedays.length(); j++) {
                    try {
                        eortazei.add(namedays.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Feasts for the day, if they are loaded
            List<Feast> feasts = MainActivity.fragmentItems;
            // When MainActivity.fragmentItems is null, no feast names are added and only eortazei
            // can match.
            if (feasts != null) {
                List<Feast> feastsList = EortologioFragment.getCelebrationsForDate(feasts, mDay, mMonth, mYear, context);
                for (Feast um : feastsList) {
                    String feast = um.getName();
                    epafes.add(feast);
                }
            }

            // User events for the date
            {
                // getUserEventsForDate receives only day and zero-based month; mYear is not
                // passed.
                List<NameDayItem> c_events = EortologioFragment.getUserEventsForDate(mDay, mMonth, context);
                for (NameDayItem um : c_events) {
                    String userfeast = um.getName();
                    eortazei.add(userfeast);
                }
            }

            // Calculation of dates
            String easter = EasterUtils.formatEaster(mYear, 1, context) + "/" + mYear;
            // If parsing fails, mDatePasxa keeps the current time. All the moveable rules below
            // read this one calendar, each moving it and then moving it back.
            Calendar mDatePasxa = Calendar.getInstance();
            SimpleDateFormat dateFormatEaster = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
            try {
                Date d = dateFormatEaster.parse(easter);
                Objects.requireNonNull(d);
                mDatePasxa.setTime(d);
            } catch (ParseException ignored) {
            }

            // 23 April, moved to the day after Easter depending on the Easter date
            Calendar date_ev = new GregorianCalendar(mYear, Calendar.APRIL, 23);
            // dpr and mpr start as 23 April with a zero-based month, and are replaced only when
            // the test below passes.
            int dpr = date_ev.get(Calendar.DATE);
            int mpr = date_ev.get(Calendar.MONTH);
            // The move applies when CalendarUtils.daysBetween from 23 April to the parsed date is
            // zero or more. dpr and mpr then take the day after that date. Subtracting one
            // afterwards returns mDatePasxa to the parsed date, which every later offset relies
            // on.
            if (CalendarUtils.daysBetween(date_ev, mDatePasxa) >= 0) {
                mDatePasxa.add(Calendar.DATE, 1);
                dpr = mDatePasxa.get(Calendar.DATE);
                mpr = mDatePasxa.get(Calendar.MONTH);
                mDatePasxa.add(Calendar.DATE, -1);
            }

            // 25 April, moved to the second day after Easter depending on the Easter date
            Calendar date_ev2 = new GregorianCalendar(mYear, Calendar.APRIL, 25);
            int dpr2 = date_ev2.get(Calendar.DATE);
            int mpr2 = date_ev2.get(Calendar.MONTH);
            // The same test against 25 April. When it passes, dpr2 and mpr2 take the second day
            // after the parsed date, and the -2 step restores the calendar.
            if (CalendarUtils.daysBetween(date_ev2, mDatePasxa) >= 0) {
                mDatePasxa.add(Calendar.DATE, 2);
                dpr2 = mDatePasxa.get(Calendar.DATE);
                mpr2 = mDatePasxa.get(Calendar.MONTH);
                mDatePasxa.add(Calendar.DATE, -2);
            }

            // Sunday between 11 and 17 December
            Calendar mum = Calendar.getInstance();
            // Seven consecutive days, 11 to 17, always contain exactly one Sunday, so the loop
            // always replaces the 0 start value. adv_month fixes December, so the "p" rule below
            // can match only in December.
            int not_cr_sun = 0;
            int adv_month = Calendar.DECEMBER;
            mum.set(Calendar.YEAR, mYear);
            mum.set(Calendar.MONTH, adv_month);
            for (int i = 11; i <= 17; i++) {
                mum.set(Calendar.DAY_OF_MONTH, i);
                if (mum.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    not_cr_sun = i;
            }
            // Contacts
            ContentResolver cr = context.getContentResolver();
            // fullname chooses which name is split into words: the display name when true, or the
            // name kept in mHashMap when false. metatrope chooses the converter for the eortazei
            // comparisons.
            boolean fullname = MainActivity.prefs.getBoolean("fullname", false);
            boolean metatrope = settings.getBoolean("greeklish", false);
            // FIELDS serves the structured-name query on Data, and COLS serves the fallback query
            // on Contacts.
            final String[] FIELDS = {
                    ContactsContract.Data.IN_VISIBLE_GROUP,
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            };
            String ORDER_BY = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
            final String[] COLS = {
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts._ID
            };
            // The whole contact pass needs both permissions. number changes only inside this
            // block, so without them the task returns 0.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The first query reads structured-name data rows from visible groups only,
                    // ordered by given name. One contact can have several such rows, which is why
                    // names are gathered into maps keyed by contact id.
                    Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, FIELDS,
                            ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'" + " AND " + ContactsContract.Data.IN_VISIBLE_GROUP + " = 1",
                            null, ORDER_BY);
                    // A null cursor becomes an exception here, which the outer catch absorbs,
                    // leaving the count at zero.
                    Objects.requireNonNull(cur);
                    // When no structured-name rows come back, the cursor is closed and the
                    // Contacts table is read instead. Each contact's name is then looked up
                    // through CalendarUtils.getContactName.
                    if (cur.getCount() == 0) {
                        cur.close();
                        Cursor cursor = cr.query(
                                ContactsContract.Contacts.CONTENT_URI, COLS, null, null, null);
                        Objects.requireNonNull(cursor);
                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 0) {
                                // mHashMap keeps, per contact id, the longest non-empty name seen;
                                // a later name replaces it only if it is longer, so names "A" then
                                // "AB" leave "AB". mHashMap2 keeps the display name, and the last
                                // non-empty one wins.
                                Map<Integer, String> mHashMap = new HashMap<>();
                                Map<Integer, String> mHashMap2 = new HashMap<>();
                                do {
                                    int cid = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                                    String bkname = CalendarUtils.getContactName(cid, context);
                                    String xname = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                                    if (mHashMap.containsKey(cid)) {
                                        if (bkname != null && !bkname.isEmpty() && mHashMap.get(cid) != null) {
                                            String v = mHashMap.get(cid);
                                            Objects.requireNonNull(v);
                                            if ((!v.isEmpty()) && (bkname.length() > mHashMap.get(cid).length())) {
                                                mHashMap.remove(cid);
                                                mHashMap.put(cid, bkname);
                                            }
                                        }
                                    } else {
                                        if (bkname != null && !bkname.isEmpty())
                                            mHashMap.put(cid, bkname);
                                    }
                                    if (xname != null && !xname.isEmpty())
                                        mHashMap2.put(cid, xname);
                                } while (cursor.moveToNext());
                                // Only ids that have a display name are iterated, so a contact
                                // with a name in mHashMap but none in mHashMap2 is never counted.
                                for (int cid : mHashMap2.keySet()) {
                                    // numberBefore saves the total so that the clamp at the end of
                                    // this iteration can limit the contact to adding one.
                                    int numberBefore = number;
                                    String fname = mHashMap2.get(cid);
                                    String mname = mHashMap.get(cid);
                                    // The per-contact keys are built from the contact id.
                                    // "eorti_type_<id>" picks the rule, and "eorti_d_<id>" and
                                    // "eorti_m_<id>" hold a fixed day and a zero-based month.
                                    String d_type = "eorti_type_" + cid;
                                    String d_d = "eorti_d_" + cid;
                                    String d_m = "eorti_m_" + cid;

                                    final String type = settings.getString(d_type, "default");
                                    Objects.requireNonNull(type);
                                    // A "fixed" contact matches only its stored day and month,
                                    // with defaults 1 and 0 when the keys are missing. Such a
                                    // contact is never name-matched, even on other days.
                                    if (type.equals("fixed")) {
                                        int c_d = settings.getInt(d_d, 1);
                                        int c_m = settings.getInt(d_m, 0);
                                        if ((c_m == mMonth) && (c_d == mDay)) {
                                            number += 1;
                                        }
                                    } else {
                                        // Any type other than "fixed" reads the key again.
                                        // "moveable" picks an offset rule from
                                        // "eorti_kin_type_<id>", which defaults to "prin". Any
                                        // other type, including the default "default", goes to
                                        // name matching.
                                        final String d2_type = settings.getString(d_type, "default");
                                        Objects.requireNonNull(d2_type);
                                        if (d2_type.equals("moveable")) {
                                            String i_type = "eorti_kin_type_" + cid;
                                            String it = settings.getString(i_type, "prin");
                                            Objects.requireNonNull(it);
                                            if (it.equals("prin")) {
                                                String diff_p = "eorti_diff_p_" + cid;
                                                // "prin" stores the number of days before the parsed
                                                // date as a positive value, which is negated here. A
                                                // stored 7 becomes -7, and the test checks the date
                                                // 7 days earlier.
                                                int days_p = (-1) * settings.getInt(diff_p, 0);
                                                mDatePasxa.add(Calendar.DATE, days_p);
                                                int d_p2 = mDatePasxa.get(Calendar.DATE);
                                                int m_p2 = mDatePasxa.get(Calendar.MONTH);
                                                if ((m_p2 == mMonth) && (d_p2 == mDay)) {
                                                    number += 1;
                                                }
                                                // The reverse move restores mDatePasxa before the
                                                // next contact. Without it, each contact's offset
                                                // would add to the one after it in the loop.
                                                mDatePasxa.add(Calendar.DATE, (-1) * days_p);
                                            } else {
                                                final String it3 = settings.getString(i_type, "prin");
                                                Objects.requireNonNull(it3);
                                                if (it3.equals("meta")) {
                                                    String diff_p = "eorti_diff_m_" + cid;
                                                    // "meta" stores days after the parsed date under
                                                    // "eorti_diff_m_<id>", so a stored 3 tests the date
                                                    // 3 days later, and the calendar is moved back after
                                                    // the read.
                                                    int days_p = settings.getInt(diff_p, 0);
                                                    mDatePasxa.add(Calendar.DATE, days_p);
                                                    int d_p2 = mDatePasxa.get(Calendar.DATE);
                                                    int m_p2 = mDatePasxa.get(Calendar.MONTH);
                                                    if ((m_p2 == mMonth) && (d_p2 == mDay)) {
                                                        number += 1;
                                                    }
                                                    mDatePasxa.add(Calendar.DATE, (-1) * days_p);
                                                } else {
                                                    final String it4 = settings.getString(i_type, "prin");
                                                    Objects.requireNonNull(it4);
                                                    if (it4.equals("g")) {
                                                        // "g" matches the day computed from 23 April above,
                                                        // either that date itself or the day after the
                                                        // parsed date.
                                                        if ((mpr == mMonth) && (dpr == mDay)) {
                                                            number += 1;
                                                        }
                                                    } else {
                                                        final String it5 = settings.getString(i_type, "prin");
                                                        Objects.requireNonNull(it5);
                                                        if (it5.equals("m")) {
                                                            // "m" matches the day computed from 25 April, either
                                                            // that date itself or the second day after the
                                                            // parsed date.
                                                            if ((mpr2 == mMonth) && (dpr2 == mDay)) {
                                                                number += 1;
                                                            }
                                                        } else {
                                                            final String it6 = settings.getString(i_type, "prin");
                                                            Objects.requireNonNull(it6);
                                                            if (it6.equals("p")) {
                                                                // "p" matches only the December Sunday found in the
                                                                // loop above.
                                                                if ((adv_month == mMonth) && (not_cr_sun == mDay)) {
                                                                    number += 1;
                                                                }
                                                            } else {
                                                                final String it7 = settings.getString(i_type, "prin");
                                                                Objects.requireNonNull(it7);
                                                                if (it7.equals("agp")) {
                                                                    // "agp" tests the date 56 days after the parsed date
                                                                    // and moves the calendar back. A kin type other than
                                                                    // these six adds nothing.
                                                                    mDatePasxa.add(Calendar.DATE, 56);
                                                                    int d_p2 = mDatePasxa.get(Calendar.DATE);
                                                                    int m_p2 = mDatePasxa.get(Calendar.MONTH);
                                                                    if ((m_p2 == mMonth) && (d_p2 == mDay)) {
                                                                        number += 1;
                                                                    }
                                                                    mDatePasxa.add(Calendar.DATE, -56);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (fullname) {
                                                try {
                                                    Objects.requireNonNull(fname);
                                                    // Hyphens and both parentheses become spaces before
                                                    // splitting on single spaces. For example, "A-B (C)"
                                                    // yields the words "A", "B", "" and "C", since the
                                                    // double space leaves an empty entry.
                                                    fname = fname.replace("-", " ");
                                                    fname = fname.replace("(", " ");
                                                    String[] all = fname.replace(")", " ").split(" ");
                                                    // With metatrope on, both sides of every comparison
                                                    // go through toGreekVariant. With it off, eortazei
                                                    // comparisons use toGreekBasic on both sides, while
                                                    // epafes comparisons use toGreekVariant in either
                                                    // case.
                                                    if (metatrope) {
                                                        for (String s : all) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(eortaz);
                                                                // Each equal pair adds one, so a word matching two
                                                                // entries adds two. The clamp after the rule chain
                                                                // brings the contact back to one.
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        for (String s : all) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekBasic(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekBasic(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            } else {
                                                try {
                                                    // With fullname off, a contact with no entry in
                                                    // mHashMap throws here. The catch skips it, so it
                                                    // can only count through a "fixed" or "moveable"
                                                    // rule.
                                                    Objects.requireNonNull(mname);
                                                    mname = mname.replace("-", " ");
                                                    mname = mname.replace("(", " ");
                                                    String[] all2 = mname.replace(")", " ").split(" ");
                                                    if (metatrope) {
                                                        for (String s : all2) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        for (String s : all2) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekBasic(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekBasic(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }
                                    // A contact counts once, however many of the day's names it matches.
                                    number = Math.min(number, numberBefore + 1);
                                }
                            }
                        }
                        // This close is reached only when the fallback pass finishes without an
                        // exception.
                        cursor.close();
                    } else {
                        // In the main path the Data rows give contact id, given name and display
                        // name directly, with no lookup per contact.
                        if (cur.moveToFirst()) {
                            if (cur.getCount() > 0) {
                                Map<Integer, String> mHashMap = new HashMap<>();
                                Map<Integer, String> mHashMap2 = new HashMap<>();
                                do {
                                    // The contact id arrives as a string and is parsed to int. A
                                    // row whose id fails to parse throws to the outer catch and
                                    // ends the whole pass.
                                    int cid = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                                    String bkname = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    String xname = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                                    if (mHashMap.containsKey(cid)) {
                                        if (bkname != null && !bkname.isEmpty() && mHashMap.get(cid) != null) {
                                            String v = mHashMap.get(cid);
                                            Objects.requireNonNull(v);
                                            if ((!v.isEmpty()) && (bkname.length() > mHashMap.get(cid).length())) {
                                                mHashMap.remove(cid);
                                                mHashMap.put(cid, bkname);
                                            }
                                        }
                                    } else {
                                        if (bkname != null && !bkname.isEmpty())
                                            mHashMap.put(cid, bkname);
                                    }
                                    if (xname != null && !xname.isEmpty())
                                        mHashMap2.put(cid, xname);
                                } while (cur.moveToNext());
                                // The cursor is closed before matching, because every value needed
                                // below is already held in the two maps.
                                cur.close();
                                // The per-contact rules repeat those of the fallback branch. A
                                // change to one branch needs the same change in the other, or the
                                // two data sources will count differently.
                                for (int cid : mHashMap2.keySet()) {
                                    int numberBefore = number;
                                    String fname = mHashMap2.get(cid);
                                    String mname = mHashMap.get(cid);
                                    String d_type = "eorti_type_" + cid;
                                    String d_d = "eorti_d_" + cid;
                                    String d_m = "eorti_m_" + cid;

                                    final String type = settings.getString(d_type, "default");
                                    Objects.requireNonNull(type);
                                    // Same fixed-date rule: the stored day and zero-based month
                                    // are compared, and name matching is bypassed.
                                    if (type.equals("fixed")) {
                                        int c_d = settings.getInt(d_d, 1);
                                        int c_m = settings.getInt(d_m, 0);
                                        if ((c_m == mMonth) && (c_d == mDay)) {
                                            number += 1;
                                        }
                                    } else {
                                        final String d2_type = settings.getString(d_type, "default");
                                        Objects.requireNonNull(d2_type);
                                        if (d2_type.equals("moveable")) {
                                            String i_type = "eorti_kin_type_" + cid;
                                            String it = settings.getString(i_type, "prin");
                                            Objects.requireNonNull(it);
                                            if (it.equals("prin")) {
                                                String diff_p = "eorti_diff_p_" + cid;
                                                // Same sign rule as above: the stored count of days
                                                // before the parsed date is negated, and the
                                                // calendar is restored after the read.
                                                int days_p = (-1) * settings.getInt(diff_p, 0);
                                                mDatePasxa.add(Calendar.DATE, days_p);
                                                int d_p2 = mDatePasxa.get(Calendar.DATE);
                                                int m_p2 = mDatePasxa.get(Calendar.MONTH);
                                                if ((m_p2 == mMonth) && (d_p2 == mDay)) {
                                                    number += 1;
                                                }
                                                mDatePasxa.add(Calendar.DATE, (-1) * days_p);
                                            } else {
                                                final String it2 = settings.getString(i_type, "prin");
                                                Objects.requireNonNull(it2);
                                                if (it2.equals("meta")) {
                                                    String diff_p = "eorti_diff_m_" + cid;
                                                    int days_p = settings.getInt(diff_p, 0);
                                                    mDatePasxa.add(Calendar.DATE, days_p);
                                                    int d_p2 = mDatePasxa.get(Calendar.DATE);
                                                    int m_p2 = mDatePasxa.get(Calendar.MONTH);
                                                    if ((m_p2 == mMonth) && (d_p2 == mDay)) {
                                                        number += 1;
                                                    }
                                                    mDatePasxa.add(Calendar.DATE, (-1) * days_p);
                                                } else {
                                                    final String it3 = settings.getString(i_type, "prin");
                                                    Objects.requireNonNull(it3);
                                                    if (it3.equals("g")) {
                                                        if ((mpr == mMonth) && (dpr == mDay)) {
                                                            number += 1;
                                                        }
                                                    } else {
                                                        final String it4 = settings.getString(i_type, "prin");
                                                        Objects.requireNonNull(it4);
                                                        if (it4.equals("m")) {
                                                            if ((mpr2 == mMonth) && (dpr2 == mDay)) {
                                                                number += 1;
                                                            }
                                                        } else {
                                                            final String it5 = settings.getString(i_type, "prin");
                                                            Objects.requireNonNull(it5);
                                                            if (it5.equals("p")) {
                                                                if ((adv_month == mMonth) && (not_cr_sun == mDay)) {
                                                                    number += 1;
                                                                }
                                                            } else {
                                                                final String it6 = settings.getString(i_type, "prin");
                                                                Objects.requireNonNull(it6);
                                                                if (it6.equals("agp")) {
                                                                    // Same 56-day offset rule, with the calendar moved
                                                                    // back so that later contacts start from the parsed
                                                                    // date.
                                                                    mDatePasxa.add(Calendar.DATE, 56);
                                                                    int d_p2 = mDatePasxa.get(Calendar.DATE);
                                                                    int m_p2 = mDatePasxa.get(Calendar.MONTH);
                                                                    if ((m_p2 == mMonth) && (d_p2 == mDay)) {
                                                                        number += 1;
                                                                    }
                                                                    mDatePasxa.add(Calendar.DATE, -56);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (fullname) {
                                                try {
                                                    Objects.requireNonNull(fname);
                                                    fname = fname.replace("-", " ");
                                                    fname = fname.replace("(", " ");
                                                    // The same separator handling applies to display
                                                    // names in the main path.
                                                    String[] all = fname.replace(")", " ").split(" ");
                                                    if (metatrope) {
                                                        for (String s : all) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        for (String s : all) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekBasic(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekBasic(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            } else {
                                                try {
                                                    // A contact without a kept name throws here and is
                                                    // skipped, as in the fallback branch.
                                                    Objects.requireNonNull(mname);
                                                    mname = mname.replace("-", " ");
                                                    mname = mname.replace("(", " ");
                                                    String[] all2 = mname.replace(")", " ").split(" ");

                                                    if (metatrope) {
                                                        for (String s : all2) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        for (String s : all2) {
                                                            for (String eortaz : eortazei) {
                                                                final String clearWord = GreeklishConverter.toGreekBasic(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekBasic(eortaz);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                            for (String epaf : epafes) {
                                                                final String clearWord = GreeklishConverter.toGreekVariant(s);
                                                                final String clearWord2 = GreeklishConverter.toGreekVariant(epaf);
                                                                if (clearWord.equals(clearWord2)) {
                                                                    number += 1;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }
                                    // A contact counts once, however many of the day's names it matches.
                                    number = Math.min(number, numberBefore + 1);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Returns the clamped total. If an exception reaches the outer catch, the contacts
            // processed before it stay counted and the rest are not.
            return number;
        }

        @Override
        protected void onPostExecute(Integer n) {
            Context context = contextRef.get();
            // The nameday badge is the only output; no preference flag is written.
            updateBadge(R.id.navigation_namedays, n, context);
        }
    }
}

/*
 * Static helpers for a calendar screen: they turn Calendar fields into localized weekday and month
 * strings from app resources, count calendar days between two dates, and label a date with a Greek
 * moon-phase name or the moon's age. loadHolidays builds a date-keyed map from the JSON text
 * returned by HolidayJsonLoader. The remaining methods read device state: a contact's given name,
 * whether the app is debuggable, whether a network is connected, and the theme's primary colour.
 * Apart from the two public arrays of date patterns the class keeps no state, and no method needs
 * another to be called first.
 */
package app.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.util.TypedValue;

import com.alnoro.eortologio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.HolidayJsonLoader;
import androidx.core.content.ContextCompat;

public class CalendarUtils {

    /**
     * Ten patterns that carry a year, with four-digit forms listed before two-digit ones. A caller
     * walking the array in order meets the month-first "MM/dd/yyyy" before "dd/MM/yyyy", so that
     * order decides ambiguous slash dates. All use the default locale as it was when the class
     * loaded.
     */
    public static SimpleDateFormat[] dateFormatsWithYear = {
            new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            new SimpleDateFormat("yyyyMMdd", Locale.getDefault()), new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()),
            new SimpleDateFormat("yy-MM-dd", Locale.getDefault()), new SimpleDateFormat("yyMMdd", Locale.getDefault()),
            new SimpleDateFormat("yy.MM.dd", Locale.getDefault()), new SimpleDateFormat("yy/MM/dd", Locale.getDefault())};
    /**
     * Five month-and-day patterns with no year, starting with the "--MM-dd" form in which two
     * dashes stand where the year would be. A date parsed with any of them carries no real year.
     */
    public static SimpleDateFormat[] dateFormatsWithoutYear = {
            new SimpleDateFormat("--MM-dd", Locale.getDefault()), new SimpleDateFormat("MM-dd", Locale.getDefault()),
            new SimpleDateFormat("MMdd", Locale.getDefault()), new SimpleDateFormat("MM.dd", Locale.getDefault()),
            new SimpleDateFormat("MM/dd", Locale.getDefault())};

    /**
     * Returns a map from each entry's "date" string to its list of names. The JSON must be an
     * object with a "data" array whose elements hold "date" and "names". The "names" value is a
     * string that itself contains a JSON array, so it is parsed a second time. When two entries
     * share a date, the later one replaces the earlier.
     */
    public static HashMap<String, JSONArray> loadHolidays(Context context) {
        HashMap<String, JSONArray> holidays = new HashMap<>();
        try {
            String json = HolidayJsonLoader.load(context);
            // A null from the loader throws NullPointerException here. The catch below handles
            // only JSONException, so this reaches the caller.
            Objects.requireNonNull(json);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject holiday = jsonArray.getJSONObject(i);
                String date = holiday.getString("date");
                String names = holiday.getString("names");
                JSONArray namesArray = new JSONArray(names);
                holidays.put(date, namesArray);
            }
        } catch (JSONException e) {
            // On a malformed entry the loop stops and the trace is printed. The map returned below
            // then holds only the entries read before the failure.
            e.printStackTrace();
        }
        return holidays;
    }

    /**
     * Counts calendar days from startDate to endDate, negative when endDate is earlier. The first
     * guess divides by 86,400,000 ms, which is off by one across a daylight-saving change. For
     * example, a 23-hour day truncates to 0. The loop then steps one day at a time until the times
     * match exactly; the end date is taken at the start's time of day, so they always do.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Cloning keeps startDate's time zone and time of day, and only the date fields are then
        // replaced. As a result endDay and startDate differ by whole calendar days.
        Calendar endDay = (Calendar) startDate.clone();
        endDay.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        long end = endDay.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        // 1000*60*60*24 is 86,400,000 and fits in an int, and the division truncates toward zero.
        // With no clock change, 3 Mar 10:00 to 6 Mar 10:00 gives 259,200,000 / 86,400,000 = 3, and
        // the check below returns at once; the reverse span gives -3.
        int daysDiff = (int) ((end - start) / (1000 * 60 * 60 * 24));
        Calendar cursor = (Calendar) startDate.clone();
        // Adding days through the calendar, rather than adding milliseconds, keeps the same
        // wall-clock time across a daylight-saving change. That is what lets the exact comparison
        // with end succeed.
        cursor.add(Calendar.DAY_OF_YEAR, daysDiff);
        long instantPlusDays = cursor.getTimeInMillis(); // normalize
        if (instantPlusDays == end) {
            return daysDiff;
        }
        // The loop ends only on an exact millisecond match, which endDay, at the start's time of
        // day, gives.
        int extraDays = (instantPlusDays < end) ? 1 : -1;
        // Each pass moves cursor one calendar day in the chosen direction and counts it in
        // daysDiff. The returned count therefore always equals the days actually added to
        // startDate.
        do {
            daysDiff += extraDays;
            cursor.add(Calendar.DAY_OF_MONTH, extraDays);
        } while (cursor.getTimeInMillis() != end);
        return daysDiff;
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, to the matching
     * capitalised weekday string. Any other number returns null.
     */
    public static String getWeekdayNameCaps(int day, Context context) {
        String date;
        if (day == 2) {
            date = context.getResources().getString(R.string.monday_cont_caps);
        } else if (day == 3) {
            date = context.getResources().getString(R.string.tuesday_cont_caps);
        } else if (day == 4) {
            date = context.getResources().getString(R.string.wednesday_cont_caps);
        } else if (day == 5) {
            date = context.getResources().getString(R.string.thursday_cont_caps);
        } else if (day == 6) {
            date = context.getResources().getString(R.string.friday_cont_caps);
        } else if (day == 7) {
            date = context.getResources().getString(R.string.saturday_cont_caps);
        } else if (day == 1) {
            date = context.getResources().getString(R.string.sunday_cont_caps);
        } else {
            date = null;
        }
        return date;
    }

    /**
     * Returns the short weekday name for a date whose month is 0-based, as Calendar.MONTH uses.
     * The calendar starts at the current moment and only its date fields are set. Because the
     * default calendar is lenient, an out-of-range day rolls over: day 30 of month 1 (February) in
     * 2023 is read as 2 March.
     */
    public static String getWeekdayShortName(int monthDay, int month, int year, Context context) {
        String date = null;
        Calendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.DAY_OF_MONTH, monthDay);
        calendar.set(GregorianCalendar.MONTH, month);
        calendar.set(GregorianCalendar.YEAR, year);
        // The fields set above are resolved only on this read, so the order of the three set calls
        // does not matter.
        int day = calendar.get(GregorianCalendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is always one of the seven constants below, so date never stays null here.
        switch (day) {
            case Calendar.SUNDAY:
                date = context.getResources().getString(R.string.sun);
                break;
            case Calendar.MONDAY:
                date = context.getResources().getString(R.string.mon);
                break;
            case Calendar.TUESDAY:
                date = context.getResources().getString(R.string.tue);
                break;
            case Calendar.WEDNESDAY:
                date = context.getResources().getString(R.string.wed);
                break;
            case Calendar.THURSDAY:
                date = context.getResources().getString(R.string.thu);
                break;
            case Calendar.FRIDAY:
                date = context.getResources().getString(R.string.fri);
                break;
            case Calendar.SATURDAY:
                date = context.getResources().getString(R.string.sat);
                break;
        }
        return date;
    }

    /**
     * Returns the given name from the contact's structured-name data row. Like any
     * ContactsContract query, it needs the contacts read permission. When there are several name
     * rows, sorting by given name makes the alphabetically first one win.
     */
    public static String getContactName(int id, Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME};
            String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
            String[] selectionArgs = new String[2];
            selectionArgs[0] = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            selectionArgs[1] = String.valueOf(id);
            String sortOrder = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            // A null cursor throws here; the finally block still runs but has nothing to close.
            Objects.requireNonNull(cursor);
            // If no row matched, moveToFirst returns false and the getString call below throws. A
            // matched row with no given name returns null.
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            return cursor.getString(column);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Maps a 0-based month constant to its short-name resource, with May using R.string.ma. Values
     * outside JANUARY..DECEMBER return null.
     */
    public static String getMonthShortName(int month, Context context) {
        String date = null;
        if (month == Calendar.JANUARY) {
            date = context.getResources().getString(R.string.jan);
        } else if (month == Calendar.FEBRUARY) {
            date = context.getResources().getString(R.string.feb);
        } else if (month == Calendar.MARCH) {
            date = context.getResources().getString(R.string.mar);
        } else if (month == Calendar.APRIL) {
            date = context.getResources().getString(R.string.apr);
        } else if (month == Calendar.MAY) {
            date = context.getResources().getString(R.string.ma);
        } else if (month == Calendar.JUNE) {
            date = context.getResources().getString(R.string.jun);
        } else if (month == Calendar.JULY) {
            date = context.getResources().getString(R.string.jul);
        } else if (month == Calendar.AUGUST) {
            date = context.getResources().getString(R.string.aug);
        } else if (month == Calendar.SEPTEMBER) {
            date = context.getResources().getString(R.string.sep);
        } else if (month == Calendar.OCTOBER) {
            date = context.getResources().getString(R.string.oct);
        } else if (month == Calendar.NOVEMBER) {
            date = context.getResources().getString(R.string.nov);
        } else if (month == Calendar.DECEMBER) {
            date = context.getResources().getString(R.string.dec);
        }
        return date;
    }

    /**
     * Same mapping, but to the "_of" resource for each month; an out-of-range month returns null.
     */
    public static String getMonthGenitiveName(int month, Context context) {
        String dateName = null;
        if (month == Calendar.JANUARY) {
            dateName = context.getResources().getString(R.string.january_of);
        } else if (month == Calendar.FEBRUARY) {
            dateName = context.getResources().getString(R.string.february_of);
        } else if (month == Calendar.MARCH) {
            dateName = context.getResources().getString(R.string.march_of);
        } else if (month == Calendar.APRIL) {
            dateName = context.getResources().getString(R.string.april_of);
        } else if (month == Calendar.MAY) {
            dateName = context.getResources().getString(R.string.may_of);
        } else if (month == Calendar.JUNE) {
            dateName = context.getResources().getString(R.string.june_of);
        } else if (month == Calendar.JULY) {
            dateName = context.getResources().getString(R.string.july_of);
        } else if (month == Calendar.AUGUST) {
            dateName = context.getResources().getString(R.string.august_of);
        } else if (month == Calendar.SEPTEMBER) {
            dateName = context.getResources().getString(R.string.september_of);
        } else if (month == Calendar.OCTOBER) {
            dateName = context.getResources().getString(R.string.october_of);
        } else if (month == Calendar.NOVEMBER) {
            dateName = context.getResources().getString(R.string.november_of);
        } else if (month == Calendar.DECEMBER) {
            dateName = context.getResources().getString(R.string.december_of);
        }
        return dateName;
    }

    /**
     * Same mapping, to the full month name; an out-of-range month returns null.
     */
    public static String getMonthName(int month, Context context) {
        String dateName = null;
        if (month == Calendar.JANUARY) {
            dateName = context.getResources().getString(R.string.january);
        } else if (month == Calendar.FEBRUARY) {
            dateName = context.getResources().getString(R.string.february);
        } else if (month == Calendar.MARCH) {
            dateName = context.getResources().getString(R.string.march);
        } else if (month == Calendar.APRIL) {
            dateName = context.getResources().getString(R.string.april);
        } else if (month == Calendar.MAY) {
            dateName = context.getResources().getString(R.string.may);
        } else if (month == Calendar.JUNE) {
            dateName = context.getResources().getString(R.string.june);
        } else if (month == Calendar.JULY) {
            dateName = context.getResources().getString(R.string.july);
        } else if (month == Calendar.AUGUST) {
            dateName = context.getResources().getString(R.string.august);
        } else if (month == Calendar.SEPTEMBER) {
            dateName = context.getResources().getString(R.string.september);
        } else if (month == Calendar.OCTOBER) {
            dateName = context.getResources().getString(R.string.october);
        } else if (month == Calendar.NOVEMBER) {
            dateName = context.getResources().getString(R.string.november);
        } else if (month == Calendar.DECEMBER) {
            dateName = context.getResources().getString(R.string.december);
        }
        return dateName;
    }

    public static boolean isDebuggable(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // Masking with the single debuggable bit gives non-zero only when that bit is on,
            // whatever other flags are set.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
        }
        return debuggable;
    }

    /**
     * Applies the Gregorian rule: divisible by 4, except centuries, unless divisible by 400. For
     * example, 2024 gives true, 1900 fails the century test and gives false, and 2000 passes the
     * 400 test and gives true. The 400 test has to come before the 100 test, because every
     * multiple of 400 is also a multiple of 100.
     */
    public static boolean isLeapYear(int year) {
        boolean result;
        if (year % 4 == 0) {
            if (year % 400 == 0)
                result = true;
            else result = year % 100 != 0;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when a default network exists and reports itself connected. A missing
     * network gives null below, and the short-circuit turns that into false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Labels a date with a Greek phase name on the day a principal phase falls, and otherwise with
     * the moon's age in days. All values come from MoonPhaseCalc at noon of the date, with the
     * month passed 0-based as Calendar.MONTH gives it.
     */
    public static String getMoonPhaseName(Calendar calendar) {
        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        String dayName;

        double JDN = MoonPhaseCalc.julianDay(year, month, day, 12, 0, 0);
        double[] moonPhases = MoonPhaseCalc.getMoonPhaseTimes(MoonPhaseCalc.julianDay(year, month, day, 12, 0, 0));
        String[] values = MoonPhaseCalc.computeSunMoonInfo(MoonPhaseCalc.julianDay(year, month, day, 12, 0, 0));
        // The second string from computeSunMoonInfo is read as the age; a non-numeric value throws
        // NumberFormatException.
        double moonAge = Double.parseDouble(values[1]);

        // Math.round rounds halves up, so an age of 14.5 becomes 15.
        int ageInt = (int) Math.round(moonAge);

        // Casting to int drops the fraction. The checks below then add one when the dropped
        // fraction is above 0.5, so 2460000.73 becomes 2460001 while 2460000.5 stays 2460000.
        int moonPh0 = (int) moonPhases[0];
        int moonPh4 = (int) moonPhases[4];
        int moonPh1 = (int) moonPhases[1];
        int moonPh2 = (int) moonPhases[2];
        int moonPh3 = (int) moonPhases[3];

        double moonPh0rounded = moonPh0;
        double moonPh4rounded = moonPh4;
        double moonPh1rounded = moonPh1;
        double moonPh2rounded = moonPh2;
        double moonPh3rounded = moonPh3;

        double moonPh0dec = moonPhases[0] - moonPh0rounded;
        double moonPh4dec = moonPhases[4] - moonPh4rounded;
        double moonPh1dec = moonPhases[1] - moonPh1rounded;
        double moonPh2dec = moonPhases[2] - moonPh2rounded;
        double moonPh3dec = moonPhases[3] - moonPh3rounded;

        if (moonPh0dec > 0.5)
            moonPh0rounded += 1.0;
        if (moonPh4dec > 0.5)
            moonPh4rounded += 1.0;
        if (moonPh1dec > 0.5)
            moonPh1rounded += 1.0;
        if (moonPh2dec > 0.5)
            moonPh2rounded += 1.0;
        if (moonPh3dec > 0.5)
            moonPh3rounded += 1.0;

        // An age of exactly 1 takes the singular word for day; every other age, 0 included, takes
        // the plural.
        if (ageInt == 1) {
            dayName = "Σελήνη " + ageInt + " ημέρας";
        } else {
            dayName = "Σελήνη " + ageInt + " ημερών";
        }

        // A phase label replaces the age label only when JDN exactly equals a rounded phase time,
        // so JDN must itself be a whole number for any phase to show. Slots 0 and 4 both give the
        // new-moon label and are tested first, then slots 1, 2 and 3 in turn.
        if (JDN == moonPh0rounded || JDN == moonPh4rounded)
            dayName = "Νέα Σελήνη";
        else if (JDN == moonPh1rounded)
            dayName = "Πρώτο Τέταρτο";
        else if (JDN == moonPh2rounded)
            dayName = "Πανσέληνος";
        else if (JDN == moonPh3rounded)
            dayName = "Τελευταίο Τέταρτο";
        return dayName;
    }

    /**
     * Same phase test as getMoonPhaseName, but on ordinary days it returns only the rounded age as
     * a bare number string.
     */
    public static String getMoonPhaseOrAge(Calendar calendar) {
        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        String dayName;

        double JDN = MoonPhaseCalc.julianDay(year, month, day, 12, 0, 0);
        double[] moonPhases = MoonPhaseCalc.getMoonPhaseTimes(MoonPhaseCalc.julianDay(year, month, day, 12, 0, 0));
        String[] values = MoonPhaseCalc.computeSunMoonInfo(MoonPhaseCalc.julianDay(year, month, day, 12, 0, 0));
        double moonAge = Double.parseDouble(values[1]);

        int ageInt = (int) Math.round(moonAge);

        int moonPh0 = (int) moonPhases[0];
        int moonPh4 = (int) moonPhases[4];
        int moonPh1 = (int) moonPhases[1];
        int moonPh2 = (int) moonPhases[2];
        int moonPh3 = (int) moonPhases[3];

        double moonPh0rounded = moonPh0;
        double moonPh4rounded = moonPh4;
        double moonPh1rounded = moonPh1;
        double moonPh2rounded = moonPh2;
        double moonPh3rounded = moonPh3;

        double moonPh0dec = moonPhases[0] - moonPh0rounded;
        double moonPh4dec = moonPhases[4] - moonPh4rounded;
        double moonPh1dec = moonPhases[1] - moonPh1rounded;
        double moonPh2dec = moonPhases[2] - moonPh2rounded;
        double moonPh3dec = moonPhases[3] - moonPh3rounded;

        if (moonPh0dec > 0.5)
            moonPh0rounded += 1.0;
        if (moonPh4dec > 0.5)
            moonPh4rounded += 1.0;
        if (moonPh1dec > 0.5)
            moonPh1rounded += 1.0;
        if (moonPh2dec > 0.5)
            moonPh2rounded += 1.0;
        if (moonPh3dec > 0.5)
            moonPh3rounded += 1.0;

        // Starts from the rounded age as text, for example "15" for an age of 14.6. Any matching
        // phase below replaces it.
        dayName = String.valueOf(ageInt);

        if (JDN == moonPh0rounded || JDN == moonPh4rounded)
            dayName = "Νέα Σελήνη";
        else if (JDN == moonPh1rounded)
            dayName = "Πρώτο Τέταρτο";
        else if (JDN == moonPh2rounded)
            dayName = "Πανσέληνος";
        else if (JDN == moonPh3rounded)
            dayName = "Τελευταίο Τέταρτο";
        return dayName;
    }

    /**
     * Resolves the theme's colorPrimary attribute, following references, and loads the colour by
     * its resource id. The attribute must point to a colour resource: a literal colour value
     * leaves resourceId at 0, and the lookup then throws Resources.NotFoundException.
     */
    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }
}

/*
 * Computes Easter Sunday for a year using whole-number Julian or Gregorian formulas carried in
 * floats, and formats its day and month by the stored "dateformat" preference. computeEaster takes
 * computus 1 for a Julian-calendar date, 2 for the Julian feast as a Gregorian date and 3 for
 * Gregorian Easter.
 */
package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Objects;

public class EasterUtils {

    public static Calendar computeEaster(int year, int computus) {

        float a, d, e, shift, x;

        a = year % 19;
        d = 0;

        if (computus == 1 || computus == 2) { // Julian Easter

            // For 2024, a is 10, d is 205 % 30 = 25 and e is (506 + 2024 + 25) % 7 = 0, so x is
            // 25, which gives April 22.
            d = (19 * a + 15) % 30;
            e = (year / 4 + year + d) % 7;
            shift = 0;

            if (computus == 2) { // Julian Easter as a Gregorian date

                if (year <= 1600) {
                    shift = 10;
                } else {
                    int b = year / 100;
                    // For 2024, b is 20 and shift is 20 + 10 - 16 - 1 = 13, which moves x to 38
                    // and the date to May 5.
                    shift = b + 10 - 16 - (b - 16) / 4;
                }
            }

        } else if (computus == 3) { // Gregorian Easter

            float b, p, h;
            int q;

            b = year / 100;
            p = (int) (b / 4);
            h = (b - p - (int) (8 * b + 13) / 25 + 19 * a + 15) % 30;
            q = (int) (h / 28);
            d = h - q * (1 - (int) (29 / (h + 1)) * q * ((int) (21 - a) / 11));
            e = (year / 4 + year + d + 2 - b + p) % 7;
            shift = 0;

        } else {
            e = 0;
            shift = 0;
        }

        // days after March 21st
        x = d - e + shift;
        // For Gregorian 2024, x is 4 - 1 = 3, so day is 30 % 31 + 1 = 31 and month is 3, giving
        // March 31. Any other computus leaves x at 0, which gives March 28.
        int day = (int) ((27 + x + (int) ((6 + x) / 40)) % 31 + 1);
        int month = (int) ((x + 26) / 30) + 3;

        // The returned Calendar keeps the current time of day; only year, month and day are set.
        Calendar c1 = Calendar.getInstance();
        try {
            c1.set(Calendar.YEAR, year);
            c1.set(Calendar.MONTH, month - 1);
            c1.set(Calendar.DAY_OF_MONTH, day);
            return c1;
        } catch (ArithmeticException e1) {
            return null;
        }
    }

    public static String formatEaster(int year, int computus, Context context) {
        // Renumbers the caller's choice before computing: 1 becomes 2, 2 becomes 3 and 3 becomes
        // 1.
        if (computus == 1) {
            computus = 2;
        } else if (computus == 2) {
            computus = 3;
        } else if (computus == 3) {
            computus = 1;
        }

        Calendar easterCalendar = computeEaster(year, computus);
        String result = "";
        int day = easterCalendar.get(Calendar.DAY_OF_MONTH);
        int month = easterCalendar.get(Calendar.MONTH) + 1;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String dateFormat = sharedPref.getString("dateformat", "dd/MM/yyyy");
        // Only day and month are written, in the order and with the separator of the chosen
        // format; a format not listed here leaves the result empty.
        switch (Objects.requireNonNull(dateFormat)) {
            case "dd/MM/yyyy":
                result = day + "/" + month;
                break;
            case "MM-dd-yyyy":
            case "yyyy-MM-dd":
                result = month + "-" + day;
                break;
            case "MM/dd/yyyy":
            case "yyyy/MM/dd":
                result = month + "/" + day;
                break;
            case "MM.dd.yyyy":
            case "yyyy.MM.dd":
                result = month + "." + day;
                break;
            case "dd-MM-yyyy":
                result = day + "-" + month;
                break;
            case "dd.MM.yyyy":
                result = day + "." + month;
        }

        return result;

    }


}

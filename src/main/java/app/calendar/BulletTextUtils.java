package app.calendar;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import java.util.Calendar;

public class BulletTextUtils {

    static SpannableString sharedText;

    /**
     * Counts whole calendar days from startDate to endDate; the result is negative when endDate is
     * earlier. The loop below only stops on an exact millisecond match, so both dates should share
     * a time of day.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        // 86,400,000 ms fits in an int. A day length of 23 or 25 hours is left to the correction
        // loop.
        int oneDay = 1000 * 60 * 60 * 24;
        // Truncating division gives a first estimate. For example, 2 days and 23 hours is
        // 255,600,000 ms, which yields 2. The int cast limits the estimate to about 2.1 billion
        // days.
        int daysBetween = (int) ((end - start) / (oneDay));
        // Cloned so that startDate itself is never moved by the add calls.
        Calendar currentDate = (Calendar) startDate.clone();
        currentDate.add(Calendar.DAY_OF_YEAR, daysBetween);

        long currentTime = currentDate.getTimeInMillis();

        if (currentTime == end) return daysBetween;

        // The millisecond estimate can be off (e.g. across DST changes); step day by day until the dates match.
        int diff = currentTime < end ? 1 : -1;

        long current;
        do {
            // Each step moves by one calendar day in the direction of endDate. daysBetween is kept
            // equal to the number of days added so far.
            currentDate.add(Calendar.DAY_OF_MONTH, diff);
            daysBetween = daysBetween + diff;
            current = currentDate.getTimeInMillis();
        } while (current != end);

        return daysBetween;
    }

    /**
     * Joins two strings into bulleted lines separated by "\n". Every bullet uses a 15-pixel gap.
     */
    private static SpannableString twoBulletLines(String string1, String string2) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);

        int stringRadius = 15;
        // The leading lines use SPAN_EXCLUSIVE_EXCLUSIVE. With this flag, text inserted at either
        // edge stays outside the bullet.
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last line passes flag 0 instead of an explicit flag. TextUtils.concat copies each
        // span along with its line's text into the joined result.
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), 0);

        // BulletSpan is a paragraph span. Each span must cover exactly one "\n"-separated line, or
        // the bullet will not line up with its paragraph.
        CharSequence sequence = TextUtils.concat(line1, "\n", line2);

        // Wrapped in a new SpannableString so callers get a Spannable rather than a plain
        // CharSequence.
        return new SpannableString(sequence);
    }

    /**
     * Same layout as twoBulletLines, with three lines and only the last one using flag 0.
     */
    private static SpannableString threeBulletLines(String string1, String string2, String string3) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n", line2, "\n", line3);

        return new SpannableString(sequence);
    }

    /**
     * Same layout, with four lines.
     */
    private static SpannableString fourBulletLines(String string1, String string2, String string3, String string4) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);
        SpannableString line4 = new SpannableString(string4);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line4.setSpan(new BulletSpan(stringRadius), 0, string4.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n", line2, "\n", line3, "\n", line4);

        return new SpannableString(sequence);
    }

    /**
     * Same layout, with five lines.
     */
    private static SpannableString fiveBulletLines(String string1, String string2, String string3, String string4, String string5) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);
        SpannableString line4 = new SpannableString(string4);
        SpannableString line5 = new SpannableString(string5);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line4.setSpan(new BulletSpan(stringRadius), 0, string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line5.setSpan(new BulletSpan(stringRadius), 0, string5.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n", line2, "\n", line3, "\n", line4, "\n", line5);

        return new SpannableString(sequence);
    }

    /**
     * Same layout, with nine lines. The order of the arguments is the order of the lines.
     */
    private static SpannableString nineBulletLines(String string1, String string2, String string3, String string4, String string5, String string6, String string7, String string8, String string9) {

        SpannableString line1 = new SpannableString(string1);
        SpannableString line2 = new SpannableString(string2);
        SpannableString line3 = new SpannableString(string3);
        SpannableString line4 = new SpannableString(string4);
        SpannableString line5 = new SpannableString(string5);
        SpannableString line6 = new SpannableString(string6);
        SpannableString line7 = new SpannableString(string7);
        SpannableString line8 = new SpannableString(string8);
        SpannableString line9 = new SpannableString(string9);

        int stringRadius = 15;
        line1.setSpan(new BulletSpan(stringRadius), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line2.setSpan(new BulletSpan(stringRadius), 0, string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line3.setSpan(new BulletSpan(stringRadius), 0, string3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line4.setSpan(new BulletSpan(stringRadius), 0, string4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line5.setSpan(new BulletSpan(stringRadius), 0, string5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line6.setSpan(new BulletSpan(stringRadius), 0, string6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line7.setSpan(new BulletSpan(stringRadius), 0, string7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line8.setSpan(new BulletSpan(stringRadius), 0, string8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        line9.setSpan(new BulletSpan(stringRadius), 0, string9.length(), 0);

        CharSequence sequence = TextUtils.concat(line1, "\n",
                line2, "\n",
                line3, "\n",
                line4, "\n",
                line5, "\n",
                line6, "\n",
                line7, "\n",
                line8, "\n",
                line9);

        return new SpannableString(sequence);
    }

    /**
     * Adds one bulleted line after the existing spannable. Spans already present in spannable are
     * carried into the new copy, and the input itself is left unchanged.
     */
    private static SpannableString appendBullet(SpannableString spannable, String text) {

        SpannableString line = new SpannableString(text);
        line.setSpan(new BulletSpan(15), 0, text.length(), 0);

        CharSequence sequence = TextUtils.concat(spannable, "\n", line);

        return new SpannableString(sequence);
    }

    /**
     * Adds two bulleted lines after spannable, each preceded by "\n".
     */
    private static SpannableString appendTwoBullets(SpannableString spannable, String line1, String line2) {

        SpannableString sopan1 = new SpannableString(line1);
        SpannableString sopan2 = new SpannableString(line2);
        sopan1.setSpan(new BulletSpan(15), 0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sopan2.setSpan(new BulletSpan(15), 0, line2.length(), 0);

        CharSequence sequence = TextUtils.concat(spannable, "\n", sopan1, "\n", sopan2);

        return new SpannableString(sequence);
    }

    /**
     * Adds three bulleted lines after spannable, each preceded by "\n".
     */
    private static SpannableString appendThreeBullets(SpannableString spannable, String line1, String line2, String line3) {

        SpannableString sopan1 = new SpannableString(line1);
        SpannableString sopan2 = new SpannableString(line2);
        SpannableString sopan3 = new SpannableString(line3);

        sopan1.setSpan(new BulletSpan(15), 0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sopan2.setSpan(new BulletSpan(15), 0, line2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sopan3.setSpan(new BulletSpan(15), 0, line3.length(), 0);

        CharSequence sequence = TextUtils.concat(spannable, "\n", sopan1, "\n", sopan2, "\n", sopan3);

        return new SpannableString(sequence);
    }

    /**
     * A single bulleted line with no newline. It is returned as is, not copied.
     */
    private static SpannableString singleBullet(String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new BulletSpan(15), 0, text.length(), 0);

        return string;
    }
}

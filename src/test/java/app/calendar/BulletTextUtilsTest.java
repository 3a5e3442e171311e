package app.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;

import com.alnoro.eortologio.FeastBadgeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BulletTextUtilsTest {

    // Every date of a leap and a common year has as many lines as countInternationalDays counts
    // (fixed dates, nth-weekday rules, the leap-year ones); a date without any gives the empty text.
    @Test
    public void linesMatchInternationalDayCount() {
        Context context = RuntimeEnvironment.getApplication();
        // 1 January 2025 has no international day, so the description is an empty SpannableString
        // rather than a single blank line.
        assertEquals(new SpannableString(""), BulletTextUtils.getDateDescription(1, Calendar.JANUARY, 2025, context));
        for (Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 1); c.get(Calendar.YEAR) < 2026; c.add(Calendar.DATE, 1)) {
            int d = c.get(Calendar.DATE), m = c.get(Calendar.MONTH), y = c.get(Calendar.YEAR);
            String text = BulletTextUtils.getDateDescription(d, m, y, context).toString();
            // The message names the failing date with a 1-based month. The split limit of -1 keeps
            // trailing empty strings, so a description ending in a newline counts one line more
            // than it shows.
            assertEquals(d + "/" + (m + 1) + "/" + y, FeastBadgeHelper.countInternationalDays(context, d, m, y),
                    text.isEmpty() ? 0 : text.split("\n", -1).length);
        }
    }

    // A start with a time of day still counts the calendar days to a midnight end date. The count
    // runs on its own thread, so a count that never ends fails the test instead of the whole run.
    @Test
    public void daysBetweenCountsDaysWhenTheTimesOfDayDiffer() throws Exception {
        Calendar start = new GregorianCalendar(2025, Calendar.MARCH, 1, 15, 30);
        // From 15:30 on 1 March to midnight on 4 March is 2 days 8.5 hours, yet the expected 3 is
        // the count of calendar dates.
        Future<Long> days = Executors.newSingleThreadExecutor().submit(() -> BulletTextUtils.daysBetween(start, new GregorianCalendar(2025, Calendar.MARCH, 4)));
        assertEquals(3L, (long) days.get(10, TimeUnit.SECONDS));
    }
}

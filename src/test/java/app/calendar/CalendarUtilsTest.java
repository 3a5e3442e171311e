/*
 * Checks two CalendarUtils helpers under Robolectric: that loadHolidays reads the name-day data
 * into a map keyed by day/month strings, and that daysBetween counts calendar days when the start
 * carries a time of day.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {
    @Test
    public void loadHolidaysReadsEveryDateOfTheNameDayData() throws Exception {
        HashMap<String, JSONArray> holidays = CalendarUtils.loadHolidays(RuntimeEnvironment.getApplication());
        // 366 keys means one entry for each day of a leap year, 29 February included, so a date
        // missing from the data changes the size.
        assertEquals(366, holidays.size());
        assertTrue(holidays.containsKey("29/02"));

        JSONArray names = holidays.get("21/05");
        boolean found = false;
        for (int i = 0; i < names.length(); i++) {
            // The |= keeps found true once any entry matches; the loop does not stop early.
            found |= names.getString(i).equals("Κωνσταντίνος");
        }
        assertTrue(found);
    }

    // As in BulletTextUtilsTest: on its own thread, so a count that never ends fails the test.
    @Test
    public void daysBetweenCountsDaysWhenTheTimesOfDayDiffer() throws Exception {
        Calendar start = new GregorianCalendar(2025, Calendar.MARCH, 1, 15, 30);
        // Start is 1 March 15:30 and end 4 March at midnight, so the answer is 3 days although the
        // span is only 2 days 8.5 hours.
        Future<Long> days = Executors.newSingleThreadExecutor().submit(() -> CalendarUtils.daysBetween(start, new GregorianCalendar(2025, Calendar.MARCH, 4)));
        assertEquals(3L, (long) days.get(10, TimeUnit.SECONDS));
    }
}

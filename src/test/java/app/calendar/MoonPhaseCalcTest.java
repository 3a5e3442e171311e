package app.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The moon label the name-day screen shows, computed by MoonPhaseCalc. */
public class MoonPhaseCalcTest {
    private TimeZone savedZone;

    @Before
    public void useUtc() {
        // The phase times are shifted by the default zone's current offset.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        // Restored after every test, so later tests in the same JVM keep their own default zone.
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void phaseLabelsForKnownDates() {
        // Full moon 23 April 2024 23:49 UTC, new moon 8 April 2024 18:21 UTC.
        assertEquals("Πανσέληνος", CalendarUtils.getMoonPhaseName(new GregorianCalendar(2024, Calendar.APRIL, 23)));
        // Midnight of 8 April is about 18 hours before the exact new moon and still takes its
        // label. Midnight of 12 April, 3 days 5h39m after it, reads 4 days.
        assertEquals("Νέα Σελήνη", CalendarUtils.getMoonPhaseName(new GregorianCalendar(2024, Calendar.APRIL, 8)));
        // Other days give the moon's age.
        assertEquals("Σελήνη 4 ημερών", CalendarUtils.getMoonPhaseName(new GregorianCalendar(2024, Calendar.APRIL, 12)));
    }
}

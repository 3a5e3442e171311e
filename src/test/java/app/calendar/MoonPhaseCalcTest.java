package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void fullAndNewMoonFallOnTheirDays() {
        // Full moon 23 April 2024 23:49 UTC: index 2 rounds to that day, almost fully lit.
        double fullDay = MoonPhaseCalc.julianDay(2024, 3, 23, 12, 0, 0);
        assertEquals(fullDay, MoonPhaseCalc.getMoonPhaseTimes(fullDay)[2], 0.5);
        assertTrue(Double.parseDouble(MoonPhaseCalc.computeSunMoonInfo(fullDay)[0]) > 0.99);

        // New moon 8 April 2024 18:21 UTC: index 4 (the next new moon) rounds to that day, unlit.
        double newDay = MoonPhaseCalc.julianDay(2024, 3, 8, 12, 0, 0);
        assertEquals(newDay, MoonPhaseCalc.getMoonPhaseTimes(newDay)[4], 0.5);
        assertTrue(Double.parseDouble(MoonPhaseCalc.computeSunMoonInfo(newDay)[0]) < 0.01);
    }
}

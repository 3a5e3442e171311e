package app.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BulletTextUtilsTest {

    private static int lines(int day, int month0, int year) {
        Context context = RuntimeEnvironment.getApplication();
        String text = BulletTextUtils.getDateDescription(day, month0, year, context).toString();
        return text.isEmpty() ? 0 : text.split("\n", -1).length;
    }

    // Expected counts are those of FeastBadgeHelper.countInternationalDays for the same dates.
    @Test
    public void linesMatchInternationalDayCount() {
        Context context = RuntimeEnvironment.getApplication();
        // 1 January: no fixed date, no January Sunday rule -> 0, the empty text callers test for.
        assertEquals(new SpannableString(""), BulletTextUtils.getDateDescription(1, 0, 2025, context));
        // 23 March: fixed date "number++" -> 1.
        assertEquals(1, lines(23, 2, 2025));
        // 20 March: fixed date "number += 9" -> 9.
        assertEquals(9, lines(20, 2, 2025));
    }

    @Test
    public void weekdayAndLeapYearRules() {
        // 13/3/2025 is a Thursday in 8..14 (second Thursday of March) -> 1.
        assertEquals(1, lines(13, 2, 2025));
        // 20/3/2026 is a Friday in 15..21: 9 fixed + 1 -> 10.
        assertEquals(10, lines(20, 2, 2026));
        // The 29 February observance falls on 28 February in common years only.
        assertEquals(1, lines(28, 1, 2025));
        assertEquals(0, lines(28, 1, 2024));
        // 20 June adds 2 in leap years, 1 otherwise.
        assertEquals(2, lines(20, 5, 2024));
        assertEquals(1, lines(20, 5, 2025));
    }
}

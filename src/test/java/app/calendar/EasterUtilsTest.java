/*
 * Checks that EasterUtils.formatEaster, given 1 as its second argument, renders Orthodox Easter as
 * day/month without zero padding: 5/5, 20/4 and 12/4 for three years.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EasterUtilsTest {
    @Test
    public void orthodoxEasterAsDayAndMonth() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("5/5", EasterUtils.formatEaster(2024, 1, context));
        assertEquals("20/4", EasterUtils.formatEaster(2025, 1, context));
        assertEquals("12/4", EasterUtils.formatEaster(2026, 1, context));
    }
}

/*
 * Checks that TimePreference splits an "HH:mm" string into hour and minute as ints, dropping
 * leading zeros and reaching the top of each range: "07:05" gives 7 and 5, "23:59" gives 23 and
 * 59.
 */
package com.alnoro.eortologio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The "HH:mm" parsing of the notification time. */
public class TimePreferenceTest {
    @Test
    public void parsesHourAndMinute() {
        assertEquals(9, TimePreference.getHour("09:00"));
        assertEquals(0, TimePreference.getMinute("09:00"));
        assertEquals(23, TimePreference.getHour("23:59"));
        assertEquals(59, TimePreference.getMinute("23:59"));
        assertEquals(7, TimePreference.getHour("07:05"));
        assertEquals(5, TimePreference.getMinute("07:05"));
    }
}

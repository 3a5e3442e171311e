/*
 * Checks that PreferenceDatabase.putPref keeps one value per key: two writes to notif_time and one
 * to alter_notif leave two entries, with the later notif_time value. Booleans are stored as
 * strings too.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDatabaseTest {
    @Test
    public void putPrefInsertsThenUpdatesOneRowPerKey() {
        PreferenceDatabase db = new PreferenceDatabase(RuntimeEnvironment.getApplication());
        db.putPref("notif_time", "09:00");
        db.putPref("alter_notif", "true");
        db.putPref("notif_time", "21:30");

        HashMap<String, String> prefs = db.getAllPrefs();
        assertEquals(2, prefs.size());
        assertEquals("21:30", prefs.get("notif_time"));
        assertEquals("true", prefs.get("alter_notif"));
    }
}

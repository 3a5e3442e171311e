/*
 * Runs one DatabaseHelper through add, list, save and delete on a fresh Robolectric database.
 * getAllRecords is expected in insertion order. save and delete act on the id a record carries
 * once read back, so the edits go through records taken from getAllRecords.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void addSaveDeleteRoundTrip() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addName(new NameRecord("Άρης", 8, 11));
        db.addName(new NameRecord("Ίρις", 29, 5));

        ArrayList<NameRecord> all = db.getAllRecords();
        assertEquals(2, all.size());
        assertEquals("Άρης", all.get(0).getName());
        assertEquals(11, all.get(0).getMonth());

        NameRecord first = all.get(0);
        first.setName("Άρις");
        first.setDay(9);
        // save writes the new name and day to the stored row matched by the record's id.
        db.save(first);
        // A record that was never stored has no id: saving it changes nothing and adds nothing.
        db.save(new NameRecord("Κανείς", 1, 1));
        all = db.getAllRecords();
        assertEquals(2, all.size());
        assertEquals("Άρις", all.get(0).getName());
        assertEquals(9, all.get(0).getDay());
        assertEquals("Ίρις", all.get(1).getName());

        db.delete(all.get(0));
        all = db.getAllRecords();
        assertEquals(1, all.size());
        assertEquals("Ίρις", all.get(0).getName());
    }
}

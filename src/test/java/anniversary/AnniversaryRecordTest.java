/*
 * Runs the database helper for anniversaries under Robolectric, using the test application
 * context. It adds two records, reads one back by id, and updates the other with save. It then
 * deletes that record and checks the row count and newestId after each change.
 */
package anniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v3.BirthdayRecord;

@RunWith(RobolectricTestRunner.class)
public class AnniversaryRecordTest {
    @Test
    public void addSaveDeleteAndNewestId() {
        AnniversaryRecord db = new AnniversaryRecord(RuntimeEnvironment.getApplication());
        db.addRecord(new BirthdayRecord("Γάμος", "2010-6-12", "1", ""));
        // Captures the id the store gave the first row. The save and delete calls later address
        // the row by this value.
        int first = db.newestId();
        db.addRecord(new BirthdayRecord("Γνωριμία", "0000-9-1", "0", "Πρώτο ραντεβού"));
        int second = db.newestId();

        // getById takes the id as a string, so the int from newestId is converted with
        // String.valueOf first.
        BirthdayRecord read = db.getById(String.valueOf(second));
        assertEquals("Γνωριμία", read.getName());
        assertEquals("0", read.getCategory());
        assertEquals("Πρώτο ραντεβού", read.getLabel());
        assertEquals(2, db.getAll().size());

        // Reuses the first row's id so that save overwrites that row. The getById checks that
        // follow confirm the new name, date and category.
        db.save(new BirthdayRecord(first, "Γάμος Νίκου", "2011-6-12", "2", "x"));
        BirthdayRecord saved = db.getById(String.valueOf(first));
        assertEquals("Γάμος Νίκου", saved.getName());
        assertEquals("2011-6-12", saved.getDate());
        assertEquals("2", saved.getCategory());

        // newestId() is the newest row's id, not the number of rows ("db1_" + newestId() keys the new row).
        db.delete(new BirthdayRecord(first, "Γάμος Νίκου", "2011-6-12"));
        // A missing id reads back as null rather than throwing.
        assertNull(db.getById(String.valueOf(first)));
        assertEquals(1, db.getAll().size());
        // The remaining row keeps its own id, so newestId still returns second after the older row
        // is gone.
        assertEquals(second, db.newestId());
    }
}

/*
 * Drives BirthdayLoader through insert, update and delete, tracking ids with newestId. Records
 * built from four strings carry no id and are inserted as new rows. Records built with an id
 * address an existing row for updateRecord and deleteRecord. Dates come back exactly as given,
 * even one with year 0000.
 */
package birthday;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import v3.BirthdayRecord;

@RunWith(RobolectricTestRunner.class)
public class BirthdayLoaderTest {
    @Test
    public void insertUpdateDeleteAndNewestId() {
        BirthdayLoader db = new BirthdayLoader(RuntimeEnvironment.getApplication());
        db.insert(new BirthdayRecord("Νίκος", "1990-3-7", "", ""));
        int first = db.newestId();
        db.insert(new BirthdayRecord("Μαρία", "0000-12-25", "", ""));
        int second = db.newestId();

        List<BirthdayRecord> all = db.getAll();
        assertEquals(2, all.size());
        assertEquals(first, all.get(0).id);
        assertEquals(second, all.get(1).id);
        assertEquals("0000-12-25", all.get(1).getDate());

        // The record built with id first targets the first row, which keeps its place at the head
        // of getAll.
        db.updateRecord(new BirthdayRecord(first, "Νικόλαος", "1991-4-8"));
        assertEquals("Νικόλαος", db.getAll().get(0).getName());
        assertEquals("1991-4-8", db.getAll().get(0).getDate());

        // newestId() is the newest row's id, not the number of rows ("db_" + newestId() keys the new row).
        db.deleteRecord(new BirthdayRecord(first, "Νικόλαος", "1991-4-8"));
        assertEquals(1, db.getAll().size());
        assertEquals(second, db.newestId());
        db.insert(new BirthdayRecord("Ελένη", "2000-5-21", "", ""));
        assertEquals("Ελένη", db.getAll().get(1).getName());
        assertEquals(db.getAll().get(1).id, db.newestId());
    }
}

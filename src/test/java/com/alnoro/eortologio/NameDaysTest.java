/*
 * Drives the app's main activity and its name-day screens under Robolectric, then checks what they
 * show against the app's own data sources and date rules. The fields capture today once, so
 * expectations and screens agree; m is zero-based, as Calendar.MONTH gives it. Each start() builds
 * a fresh MainActivity into a, and later helpers read views from it. Background loading is awaited
 * by polling with waitFor, and the day-of-year text txt_passed marks that a screen has finished
 * updating. The own-names helpers act on list, which must be built before add or rowAction is
 * called.
 */
package com.alnoro.eortologio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.ui.eortologio.EortologioDBList;
import com.alnoro.eortologio.ui.eortologio.EortologioEntry;
import com.alnoro.eortologio.ui.eortologio.EortologioFragment;
import com.alnoro.eortologio.ui.eortologio.EortologioListAdapter;
import com.alnoro.eortologio.ui.eortologio.EortologioSByName;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.calendar.CalendarUtils;
import app.data.DatabaseHelper;
import app.data.Feast;
import app.data.NameDayItem;
import app.data.NameRecord;
import contacts.ContactsProviderStandIn;

/** The name-days tab and its screens (start, day change, search, own names, badges) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class NameDaysTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final Calendar c = Calendar.getInstance();
    /**
     * Zero-based month: March is 2, so formats and stored records use m + 1.
     */
    final int d = c.get(Calendar.DAY_OF_MONTH), m = c.get(Calendar.MONTH), y = c.get(Calendar.YEAR);
    MainActivity a;
    EortologioDBList list;

    /**
     * Runs the tasks queued on Robolectric's main looper, so posted UI work and dialogs take
     * effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 1500 times with a 20 ms sleep, about 30 seconds in all. The sleep lets
     * background threads progress and idle() delivers what they post; on timeout the final
     * assertion fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads from whichever activity start() last built; the id must belong to a TextView in it.
     */
    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the host setup TestHost.install
        // provides.
        TestHost.install();
    }

    /**
     * Builds and resumes a new MainActivity, replacing a, and returns only once the day-of-year
     * text is filled, i.e. once loading has finished.
     */
    BottomNavigationView start() throws InterruptedException {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !text(R.id.txt_passed).isEmpty());
        return a.findViewById(R.id.nav_view);
    }

    /**
     * The expected day-of-year doubles as the sign that the click's reload is done.
     */
    void click(int id, String passedAfter) throws InterruptedException {
        a.findViewById(id).performClick();
        waitFor(() -> text(R.id.txt_passed).equals(passedAfter));
    }

    /**
     * Idles first so a dialog shown by a posted task is already the latest one.
     */
    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTodaysNames() throws Exception {
        // The bottom navigation carries five tabs, the same five whose badges
        // badgesAndNameMatching checks.
        assertEquals(5, start().getMenu().size());
        assertEquals(CalendarUtils.getMonthName(m, a) + " " + y, a.getSupportActionBar().getTitle());
        // Keys are day/month with a one-based month, e.g. 7 March gives "07/03".
        JSONArray data = MainActivity.dateEntries.get(String.format("%02d/%02d", d, m + 1));
        for (int i = 0; i < data.length(); i++) {
            assertTrue(text(R.id.txteortologio).contains(data.getString(i)));
        }
        for (Feast f : EortologioFragment.getCelebrationsForDate(MainActivity.fragmentItems, d, m, y, a)) {
            assertTrue(text(R.id.txteortologio).contains(f.getName()));
        }
        // Joined into one string so a failure shows week and day of year together.
        assertEquals(c.get(Calendar.WEEK_OF_YEAR) + "/" + c.get(Calendar.DAY_OF_YEAR), text(R.id.txt_week) + "/" + text(R.id.txt_passed));
        assertFalse(text(R.id.txt_year).isEmpty());
    }

    @Test
    public void pickerAndArrowsChangeTheDay() throws Exception {
        start();
        a.findViewById(R.id.card_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 30 April 2025 is day 31 + 28 + 31 + 30 = 120 of a non-leap year, hence the awaited
        // "120".
        picker.updateDate(2025, Calendar.APRIL, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.txt_passed).equals("120"));
        // One step right crosses into May: day 121, title month changes, date shows 1.
        click(R.id.rlright, "121");
        assertEquals("Μάιος 2025 1", a.getSupportActionBar().getTitle() + " " + text(R.id.txt_date));
        // Two steps left pass back through April 30 to 29 April, day 119.
        click(R.id.rlleft, "120");
        click(R.id.rlleft, "119");
        assertEquals("Απρίλιος 2025 29", a.getSupportActionBar().getTitle() + " " + text(R.id.txt_date));
    }

    @Test
    public void searchFiltersNamesAndFeasts() throws Exception {
        start();
        // Stored with month 3; the search item below reports it as Calendar.MARCH (2).
        MainActivity.dataLoader.addName(new NameRecord("Ζαφείρης", 5, 3));
        a.findViewById(R.id.searchcard).performClick();
        // The click only records an intent under Robolectric, so the search activity is built from
        // that recorded intent.
        EortologioSByName s = Robolectric.buildActivity(EortologioSByName.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView names = s.findViewById(R.id.list1), feasts = s.findViewById(R.id.list2);
        // Before filtering the list holds the full name catalogue plus the added name.
        assertTrue(names.getCount() > 700);
        ((EditText) s.findViewById(R.id.search)).setText("ΖΑΦ");
        // The upper-case prefix matches only the added name and no feast.
        assertEquals("1 0", names.getCount() + " " + feasts.getCount());
        assertEquals(Calendar.MARCH, ((NameDayItem) names.getItemAtPosition(0)).getMonth());
        ((EditText) s.findViewById(R.id.search)).setText("γεώργ");
        // A lower-case query still finds the feast and name spelled with a capital letter.
        assertEquals(1, feasts.getCount());
        assertEquals("Γεώργιος", ((Feast) feasts.getItemAtPosition(0)).getName());
        assertTrue(((NameDayItem) names.getItemAtPosition(0)).getName().startsWith("Γεώργ"));
    }

    /**
     * The month picker takes a zero-based month and the day picker the day; the positive button
     * saves.
     */
    void add(String name, int day, int month0) {
        list.findViewById(R.id.floatingActionButton).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.txtname)).setText(name);
        ((NumberPicker) add.findViewById(R.id.npicker2)).setValue(month0);
        ((NumberPicker) add.findViewById(R.id.npicker1)).setValue(day);
        add.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A row click opens a sheet; its action button then opens the dialog returned here.
     */
    AlertDialog rowAction(int row, int action) {
        ((RecyclerView) list.findViewById(R.id.my_recycler_view)).getChildAt(row).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        return dialog();
    }

    @Test
    public void ownNamesAddEditDelete() throws Exception {
        start();
        list = Robolectric.buildActivity(EortologioDBList.class).setup().get();
        // An empty name must leave the dialog open and raise exactly one toast.
        add("", 1, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        // Dismissed so the next dialog() call finds the next add dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        add("Κλειώ", 2, Calendar.MARCH);
        // Added for today so the restarted main screen must list it.
        add("Ζαφείρης", d, m);
        List<NameRecord> all = MainActivity.dataLoader.getAllRecords();
        // Records keep one-based months: Calendar.MARCH from the picker reads back as 3.
        assertEquals("3 " + (m + 1), all.get(0).getMonth() + " " + all.get(1).getMonth());
        start();
        assertTrue(text(R.id.txteortologio).contains("Ζαφείρης"));

        // edits the row appended to the list (not reloaded), deletes the first
        AlertDialog edit = rowAction(1, R.id.edit);
        ((EditText) edit.findViewById(R.id.txtname)).setText("Ζαφειρία");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Row 0 is Κλειώ, so only the edited record remains, still on day d.
        rowAction(0, R.id.delete).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        all = MainActivity.dataLoader.getAllRecords();
        assertEquals(1, all.size());
        assertEquals("Ζαφειρία " + d, all.get(0).getName() + " " + all.get(0).getDay());

        // The last row gives way to the placeholder and a first row takes its place; a row added
        // while a sheet is open gets a new holder.
        rowAction(0, R.id.delete).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView rv = list.findViewById(R.id.my_recycler_view);
        // View type 10 is the placeholder row once no entry is left.
        assertEquals(10, rv.findViewHolderForAdapterPosition(0).getItemViewType());
        EortologioListAdapter adapter = (EortologioListAdapter) rv.getAdapter();
        adapter.addItem(new EortologioEntry("Κλειώ", 2, 3, "Μαρ"), 0);
        idle();
        // Opens the row's sheet so the next add happens while it is shown.
        rv.getChildAt(0).performClick();
        // Emptying the pool means the added row cannot reuse a recycled holder.
        rv.getRecycledViewPool().clear();
        adapter.addItem(new EortologioEntry("Νίκος", 6, 12, "Δεκ"), 1);
        idle();
        for (int i = 0; i < 2; i++) {
            TextView name = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView3);
            assertEquals(i == 0 ? "Κλειώ" : "Νίκος", name.getText().toString());
        }
    }

    @Test
    public void badgesAndNameMatching() throws Exception {
        // Written straight to the database before any activity starts, with a one-based month.
        new DatabaseHelper(ctx).addName(new NameRecord("Ζαφείρης", d, m + 1));
        TestHost.grantContacts();
        // Contact dates end in "-MM-dd" for today, e.g. 7 March gives "-03-07".
        String mmdd = String.format("-%02d-%02d", m + 1, d);
        ContactsProviderStandIn.addContact(ctx, "Ζαφείρης Π", "Ζαφείρης", "Π", "1990" + mmdd, Event.TYPE_BIRTHDAY, null, null, null);
        ContactsProviderStandIn.addContact(ctx, "Κλειώ Π", "Κλειώ", "Π", "2010" + mmdd, Event.TYPE_ANNIVERSARY, null, null, null);
        // name day by Greeklish given name / by display name: counted only with "greeklish" / "fullname"
        ContactsProviderStandIn.addContact(ctx, "Zafiris K", "Zafiris", "K", null, 0, null, null, null);
        ContactsProviderStandIn.addContact(ctx, "Ζαφείρης Β", "Κλειώ", "Β", null, 0, null, null, null);
        int[] tabs = {R.id.navigation_namedays, R.id.navigation_birthday, R.id.navigation_anniv, R.id.navigation_holidays, R.id.navigation_international};
        // Birthday and anniversary each count one contact; holiday counts come from the helper for
        // the same day.
        int[] counts = {1, 1, 1, FeastBadgeHelper.countHolidays(ctx, d, m, y), FeastBadgeHelper.countInternationalDays(ctx, d, m, y)};
        for (int on = 0; on < 2; on++) {
            // commit() writes synchronously, so the activity started next reads the new switches.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("fullname", on == 1).putBoolean("greeklish", on == 1).commit();
            // With both switches off only the stored own name counts; on adds Zafiris and Ζαφείρης
            // Β, giving 3.
            counts[0] = 1 + 2 * on;
            BottomNavigationView nav = start();
            for (int i = 0; i < 5; i++) {
                int tab = tabs[i], n = counts[i];
                // A zero count only waits for the badge to exist; its number is not checked.
                waitFor(() -> nav.getBadge(tab) != null && (n == 0 || nav.getBadge(tab).getNumber() == n));
                assertEquals(n > 0, nav.getBadge(tab).isVisible());
            }
            // The counter text is read only after its progress indicator is no longer visible.
            waitFor(() -> a.findViewById(R.id.progresscounter).getVisibility() != View.VISIBLE);
            assertEquals(String.valueOf(counts[0]), text(R.id.counter));
        }
        // With "counters" off no tab gets a badge at all.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("counters", false).commit();
        BottomNavigationView off = start();
        for (int tab : tabs) {
            assertNull(off.getBadge(tab));
        }
    }

    /**
     * Takes a one-based month and passes m - 1; returns how many celebrations on that date carry
     * exactly that name.
     */
    static long feast(String name, int y, int m, int d) {
        return EortologioFragment.getCelebrationsForDate(EortologioFragment.buildCelebrationList(), d, m - 1, y,
                RuntimeEnvironment.getApplication()).stream().map(Feast::getName).filter(name::equals).count();
    }

    @Test
    public void movableFeastsAndSundayRules() {
        // Easter 2024 is 5 May: Lazarus -8, Thomas +7, Holy Spirit +50; 23/25 April before Easter move to Easter +1/+2.
        assertEquals(4, feast("Αναστασία", 2024, 5, 5) + feast("Λάζαρος", 2024, 4, 27) + feast("Θωμάς", 2024, 5, 12) + feast("Τριάδα", 2024, 6, 24));
        // In 2024 both fall before Easter, so they appear on 6 and 7 May and not on 23 and 25
        // April: two hits of four.
        assertEquals(2, feast("Γεώργιος", 2024, 5, 6) + feast("Μάρκος", 2024, 5, 7) + feast("Γεώργιος", 2024, 4, 23) + feast("Μάρκος", 2024, 4, 25));
        // Easter 20 April 2025: they stay; Easter on 23 April (2006): George moves to the Monday, once.
        assertEquals(2, feast("Γεώργιος", 2025, 4, 23) + feast("Μάρκος", 2025, 4, 25) + feast("Γεώργιος", 2025, 4, 21));
        assertEquals(2, feast("Γεώργιος", 2006, 4, 24) + feast("Μάρκος", 2006, 4, 25) + feast("Γεώργιος", 2006, 4, 23));
        // 500: the Sunday of 11-17 December; 600: the Sunday of 13-19 February.
        assertEquals(2, feast("Αδάμ", 2026, 12, 13) + feast("Χλόη", 2026, 2, 15));
        // 20 December and 22 February are the following Sundays and 14 December a Monday, so none
        // match.
        assertEquals(0, feast("Αδάμ", 2026, 12, 20) + feast("Αδάμ", 2026, 12, 14) + feast("Χλόη", 2026, 2, 22));
    }
}

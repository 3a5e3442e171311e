/*
 * Tests the name-days tab's contacts card and the two contact screens it leads to:
 * EpafesActivityImer for one day and Epafes for every contact, over contacts that setUp adds
 * through ContactsProviderStandIn. Loading runs off the main thread, so waitFor polls a condition,
 * sleeping and idling the main looper between checks. startOn opens MainActivity, waits for its
 * first load, then sets the day through the date picker and waits until the day-of-year field
 * shows the new day. Per-contact name-day rules live in default SharedPreferences under keys
 * ending in the contact id; matchingAndCustomRules passes the same keys in a map to
 * EortologioUtils.getNameDayContacts.
 */
package com.alnoro.eortologio.ui.eortologio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.FeastBadgeHelper;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.data.ContactEvent;
import contacts.ContactsProviderStandIn;

/** The contacts card of the name-days tab, its day list, and the contacts screen (Epafes). */
@RunWith(RobolectricTestRunner.class)
public class ContactsNameDaysTest {
    /**
     * Has no given or family name, so it can only match through a rule stored for its id.
     */
    static final String GARAGE = "Συνεργείο Αυτοκινήτων";
    Context ctx;
    SharedPreferences prefs;
    /**
     * Ids returned by addContact, used as the suffix of rule keys and to find a contact's row in
     * Epafes.
     */
    int michalis, mixalis, garage;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // 8 November has Μιχάλης and Αγγελής: Mixalis matches only in Greeklish, Αγγελής only as the full name.
        michalis = (int) ContactsProviderStandIn.addContact(ctx, "Μιχάλης Παπάς", "Μιχάλης", "Παπάς", null, 0, null, "6900000001", null);
        mixalis = (int) ContactsProviderStandIn.addContact(ctx, "Mixalis Georgiou", "Mixalis", "Georgiou", null, 0, null, null, null);
        ContactsProviderStandIn.addContact(ctx, "Νίκος Αγγελής", "Νίκος", "Αγγελής", null, 0, null, null, null);
        garage = (int) ContactsProviderStandIn.addContact(ctx, GARAGE, null, null, null, 0, null, null, null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of 20 ms, about 30 seconds; the final assertion then fails the test
        // instead of letting it hang.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean idle(MainActivity a) {
        // The screen counts as loaded once txt_passed has text and the progress counter is gone.
        return !text(a, R.id.txt_passed).isEmpty() && a.findViewById(R.id.progresscounter).getVisibility() == View.GONE;
    }

    /** Starts the app and shows the given day through the date picker. */
    static MainActivity startOn(int y, int m, int d) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> idle(a));
        a.findViewById(R.id.card_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The expected day-of-year text, e.g. 8 November 2025 gives 304 + 8 = 312; waiting for it
        // separates the picked day's load from the start day's.
        String doy = String.valueOf(new GregorianCalendar(y, m, d).get(Calendar.DAY_OF_YEAR));
        waitFor(() -> text(a, R.id.txt_passed).equals(doy) && idle(a));
        return a;
    }

    /** Taps the card, starts the day's list with the intent the app gives, and returns its contacts. */
    static List<String> dayList(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.card_epafes).performClick();
        // The intent MainActivity started is replayed to build the day list, so the list gets the
        // same extras the app sends.
        EpafesActivityImer imer = Robolectric.buildActivity(EpafesActivityImer.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> imer.adapter != null && imer.findViewById(R.id.rel1prog).getVisibility() == View.GONE);
        // The list's counter must match the card's, and its title must start with the card's date
        // followed by a space.
        assertEquals(text(a, R.id.counter), text(imer, R.id.counter));
        assertTrue(imer.getTitle().toString().startsWith(text(a, R.id.txt_date) + " "));
        // The contacts are read from the static results field, sorted by name.
        return names(EpafesActivityImer.results);
    }

    static List<String> names(List<ContactEvent> events) {
        // Sorting by name makes comparisons independent of the order the provider or the loader
        // returns.
        return events.stream().map(ContactEvent::getName).sorted().collect(Collectors.toList());
    }

    /** The contact's first row in Epafes: "day/month0", or its category when it has no date. */
    static String row(Epafes e, int id) {
        ContactEntry c = e.items.stream().filter(x -> x.getId() == id).findFirst().get();
        // A negative month marks a contact without a date; otherwise month is the 0-based value,
        // so 8 November reads "8/10".
        return c.getMonth() < 0 ? c.getCategory() : c.getDayText() + "/" + c.getMonth();
    }

    @Test
    public void cardCountsTheDaysContactsAndListsThem() throws Exception {
        TestHost.grantContacts();
        // A fixed rule for the garage on day 8 of 0-based month 10, i.e. 8 November, applied
        // before the app loads.
        prefs.edit().putString("eorti_type_" + garage, "fixed").putInt("eorti_d_" + garage, 8).putInt("eorti_m_" + garage, 10).apply();
        // Two of the day's names in one given name: counted and listed once.
        ContactsProviderStandIn.addContact(ctx, "Μιχάλης-Άγγελος Ρήγας", "Μιχάλης-Άγγελος", "Ρήγας", null, 0, null, null, null);
        MainActivity a = startOn(2025, Calendar.NOVEMBER, 8);
        // Three: Μιχάλης Παπάς by given name, the hyphenated contact once, and the garage by its
        // rule; Mixalis and Νίκος Αγγελής are not counted here.
        assertEquals("3", text(a, R.id.counter));
        assertTrue(a.findViewById(R.id.card_epafes).isEnabled());
        assertEquals(List.of("Μιχάλης Παπάς", "Μιχάλης-Άγγελος Ρήγας", GARAGE), dayList(a));
        // The bottom bar's name-day badge counts the same contacts.
        assertEquals(3, (int) new FeastBadgeHelper.NamedayCountTask(a).execute(8, Calendar.NOVEMBER, 2025).get());
    }

    @Test
    public void cardStaysZeroWithoutContactsPermission() throws Exception {
        // Without granting contacts permission the card keeps 0 and stays disabled.
        MainActivity a = startOn(2025, Calendar.NOVEMBER, 8);
        assertEquals("0", text(a, R.id.counter));
        assertFalse(a.findViewById(R.id.card_epafes).isEnabled());
    }

    @Test
    public void epafesListsSearchesFiltersAndTakesARule() throws Exception {
        TestHost.grantContacts();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.card_list).performClick();
        Epafes e = Robolectric.buildActivity(Epafes.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> e.adapter != null);
        assertEquals(e.items.size(), e.adapter.getItemCount());
        // Μιχάλης shows its 8 November name day; Mixalis and the garage have none and show the
        // "xoris" category.
        assertEquals("8/10", row(e, michalis));
        assertEquals("xoris", row(e, mixalis));
        assertEquals("xoris", row(e, garage));

        Menu menu = ((Toolbar) e.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // The query matches regardless of case; only Μιχάλης Παπάς matches "μιχ", clearing it
        // restores every row, and "συνεργ" finds the garage.
        search.setQuery("μιχ", false);
        waitFor(() -> e.adapter.getItemCount() == 1);
        search.setQuery("", false);
        waitFor(() -> e.adapter.getItemCount() == e.items.size());
        search.setQuery("συνεργ", false);
        waitFor(() -> e.adapter.getItemCount() == 1);

        // The contact's sheet, then its rule dialog: a fixed name day on 8 November.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) e.findViewById(R.id.recyclereortes)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rule = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) rule.findViewById(R.id.eorti_type)).check(R.id.type_fixed);
        ((NumberPicker) rule.findViewById(R.id.eorti_month)).setValue(10);
        ((NumberPicker) rule.findViewById(R.id.eorti_day)).setValue(8);
        // Saving stores a fixed 8 November rule, which moves the garage's row to "8/10" and pins
        // it.
        rule.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "8/10".equals(row(e, garage)));
        assertTrue(e.items.stream().anyMatch(c -> c.getId() == garage && c.isPinned()));

        // "Without name day" off: the rows without one are dropped.
        menu.performIdentifierAction(R.id.filter, 0);
        // With the filter off only Mixalis still lacks a name day, so one row fewer remains.
        waitFor(() -> e.adapter.getItemCount() == e.items.size() - 1);
        assertFalse(prefs.getBoolean("filter_without", true));
    }

    @Test
    public void epafesTakesInputBeforeItsListAndShowsOneBanner() throws Exception {
        TestHost.grantContacts();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.card_list).performClick();
        // The list is held back while a query is submitted and the filter switched; it then takes both.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        ActivityController<Epafes> c = Robolectric.buildActivity(Epafes.class, shadowOf(a).getNextStartedActivity()).setup();
        Epafes e = c.get();
        Menu menu = ((Toolbar) e.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("μιχ", true);
        menu.performIdentifierAction(R.id.filter, 0);
        // A null adapter proves the list had not loaded when the input arrived.
        assertNull(e.adapter);
        loader.runAll();
        // After the load both inputs apply at once: the "μιχ" query and the filter leave one row.
        waitFor(() -> e.adapter != null && e.adapter.getItemCount() == 1);
        assertFalse(prefs.getBoolean("filter_without", true));

        // Each resume shows the ad banner; a second one is not stacked on the first.
        c.pause().resume();
        // After pause and resume the ad container holds a single child.
        assertEquals(1, ((FrameLayout) e.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void matchingAndCustomRules() throws Exception {
        TestHost.grantContacts();
        // "p", the Sunday of 11-17 December, in a shown year: 14 December 2025.
        prefs.edit().putString("eorti_type_" + garage, "moveable").putString("eorti_kin_type_" + garage, "p").apply();
        // The garage's movable rule is "p", and 14 December 2025 is the day it must match, alone
        // among this day's contacts.
        MainActivity a = startOn(2025, Calendar.DECEMBER, 14);
        assertEquals("1", text(a, R.id.counter));
        assertEquals(List.of(GARAGE), dayList(a));

        // The notifications' matching: given or full name, Greeklish off or on, movable feasts.
        ContactsProviderStandIn.addContact(ctx, "Λάμπρος", "Λάμπρος", null, null, 0, null, null, null);
        // Settings come from this map, not from the preferences; an empty map matches by given
        // name only, without Greeklish.
        Map<String, String> s = new HashMap<>();
        Calendar nov8 = new GregorianCalendar(2025, Calendar.NOVEMBER, 8);
        assertEquals(List.of("Μιχάλης Παπάς"), contacts(s, nov8));
        s.put("fullname", "true");
        // With fullname on, Νίκος Αγγελής also matches through his family name.
        assertEquals(List.of("Μιχάλης Παπάς", "Νίκος Αγγελής"), contacts(s, nov8));
        s.put("fullname", "false");
        s.put("greeklish", "true");
        // With Greeklish on, Mixalis Georgiou matches; in the sorted list the Latin name comes
        // before the Greek one.
        assertEquals(List.of("Mixalis Georgiou", "Μιχάλης Παπάς"), contacts(s, nov8));
        // 2 May 2027 is Easter, and Λάμπρος matches through that movable feast.
        assertEquals(List.of("Λάμπρος"), contacts(s, new GregorianCalendar(2027, Calendar.MAY, 2)));

        // The custom rules in 2027 (Easter 2 May): each gives its day and not the day before.
        int[][] rules = {{25, 4}, {9, 5}, {3, 5}, {4, 5}, {12, 12}, {27, 6}};
        String[] kin = {"prin", "meta", "g", "m", "p", "agp"};
        s.put("eorti_type_" + garage, "moveable");
        s.put("eorti_diff_p_" + garage, "7");
        s.put("eorti_diff_m_" + garage, "7");
        for (int i = 0; i < kin.length; i++) {
            s.put("eorti_kin_type_" + garage, kin[i]);
            // The 1-based month is lowered by one for GregorianCalendar.
            Calendar day = new GregorianCalendar(2027, rules[i][1] - 1, rules[i][0]);
            assertTrue(kin[i], contacts(s, day).contains(GARAGE));
            // Checking the day before rules out a rule that matches a whole span of days instead
            // of one.
            day.add(Calendar.DATE, -1);
            assertFalse(kin[i], contacts(s, day).contains(GARAGE));
        }
        // A fixed rule on day 8 of 0-based month 10 must match 8 November, the same encoding as
        // the stored preferences.
        s.put("eorti_type_" + garage, "fixed");
        s.put("eorti_d_" + garage, "8");
        s.put("eorti_m_" + garage, "10");
        assertTrue(contacts(s, nov8).contains(GARAGE));
    }

    List<String> contacts(Map<String, String> settings, Calendar day) {
        // The contacts for the day under the given settings, with the list from
        // buildCelebrationList, reduced to sorted names.
        return names(EortologioUtils.getNameDayContacts(ctx, settings, day, EortologioFragment.buildCelebrationList()));
    }
}

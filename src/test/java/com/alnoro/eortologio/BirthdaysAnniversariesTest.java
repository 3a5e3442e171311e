/*
 * Drives the Birthdays and Anniversaries tabs of a fresh MainActivity in each test. It seeds
 * contacts through ContactsProviderStandIn.addContact and the app's own records through
 * BirthdayLoader and AnniversaryRecord. It then reads RecyclerView rows, dialogs, toasts, started
 * intents and bottom-navigation badges. Most helpers act on the latest dialog from ShadowDialog,
 * so menu, sheet, type, set and ok must follow the order in which dialogs open. Lists and badges
 * update in later callbacks, so waitFor polls while idling the looper. The last tests call
 * ContactDateReader directly.
 */
package com.alnoro.eortologio;

import static android.provider.ContactsContract.CommonDataKinds.Event.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import anniversary.AnniversaryRecord;
import app.calendar.CalendarUtils;
import birthday.BirthdayLoader;
import contacts.ContactsProviderStandIn;
import v3.BirthdayEntry;
import v3.BirthdayRecord;

/** The Birthdays and Anniversaries tabs, hosted in MainActivity, over the contacts stand-in; then their date rules. */
@RunWith(RobolectricTestRunner.class)
public class BirthdaysAnniversariesTest {
    private static final int BDAY = R.id.navigation_birthday, ANNIV = R.id.navigation_anniv;
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Taken once for each test instance; every expected date and day count below is built from it.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * a and f are replaced by each open(): the activity and the fragment of the selected tab.
     */
    private MainActivity a;
    private Fragment f;

    @Before
    public void setUp() {
        TestHost.install();
        TestHost.grantContacts();
    }

    @Test
    public void birthdaysShowDateDaysLeftAgeZodiacSortedWithTodayFlagged() throws Exception {
        // Born exactly 28 years ago today, so the row shows the today text in place of a day
        // count, with age 28.
        contact("Σήμερα", today.minusYears(28).toString(), TYPE_BIRTHDAY, null, null);
        contact("Μαρία", "1990-08-15", TYPE_BIRTHDAY, null, null);
        contact("Γιώργος", "--03-05", TYPE_BIRTHDAY, null, null);
        // A record from the app's own table is mixed with contacts, and both appear in the same
        // list.
        new BirthdayLoader(c).insert(new BirthdayRecord("Νίκος", "1985-12-1", "", ""));
        open(BDAY);
        Map<String, View> rows = rows();
        assertEquals(s(R.string.today_is_birthday) + " 28", t(rows.get("Σήμερα"), R.id.textView3, R.id.age));
        // A row joins date, days left, age at the next birthday and zodiac. The age is the next
        // occurrence's year minus the birth year: if the next 15 August falls in 2026, it reads
        // 36.
        assertEquals("15/08/1990 " + days(8, 15) + " " + (next(8, 15).getYear() - 1990) + " " + s(R.string.leo), row(rows.get("Μαρία")));
        assertEquals("01/12/1985 " + days(12, 1) + " " + (next(12, 1).getYear() - 1985) + " " + s(R.string.sagittarius), row(rows.get("Νίκος")));
        // A contact date of --03-05 has no year, so the age reads -1 and its layout is hidden.
        assertEquals("05/03 " + days(3, 5) + " -1 " + s(R.string.pisces), row(rows.get("Γιώργος")));
        assertEquals(View.GONE, rows.get("Γιώργος").findViewById(R.id.agelayout).getVisibility());
        int last = -1;
        for (View r : rows.values()) {
            String d = t(r, R.id.textView3);
            // Rows must come in ascending days left, with the today row counting as 0. The left
            // operand is read before the assignment moves last to this row.
            assertTrue(last <= (last = d.equals(s(R.string.today_is_birthday)) ? 0 : Integer.parseInt(d)));
        }
    }

    @Test
    public void addBirthdayWithoutAndToAContactRefusingNoNameOrNoContact() throws Exception {
        // A contact with no event date, to be picked later.
        long id = contact("Ελένη", null, 0, null, null);
        open(BDAY);
        menu(R.id.btnxoris);
        ok();
        // Confirming with an empty name is refused with the no-name toast.
        assertEquals(s(R.string.no_name_error), ShadowToast.getTextOfLatestToast());
        type(R.id.txtname, "Άννα");
        // The new record is added without a contact, so it lands in BirthdayLoader's own table.
        pickToday();
        assertEquals("Άννα", new BirthdayLoader(c).getAll().get(0).getName());
        assertEquals(s(R.string.today_is_birthday), t(rows().get("Άννα"), R.id.textView3));
        // The badge counts the listed birthdays that fall today.
        badge(BDAY, 1);

        menu(R.id.btnme);
        ok();
        // Confirming before any contact is chosen is refused.
        assertEquals(s(R.string.contact_not_selected), ShadowToast.getTextOfLatestToast());
        // Delivers a RESULT_OK pick of that contact for request code 2, and the name field fills
        // from the contact.
        picked(2, id);
        assertEquals("Ελένη", ((TextView) in(R.id.txtname)).getText().toString());
        pickToday();
        // Added to a contact, the date is written as that contact's event in yyyy-MM-dd form.
        assertEquals(today.minusYears(28).toString(), event("Ελένη")[0]);
        assertTrue(rows().containsKey("Ελένη"));
        badge(BDAY, 2);
    }

    @Test
    public void editAndDeleteBirthdaysFollowInStoresListAndBadge() throws Exception {
        // These dates land roughly 100, 200 and 150 days ahead on fixed days of the month; none
        // falls today, while Βήτα below is born 28 years ago today.
        LocalDate al = today.plusDays(100).withDayOfMonth(10), to = today.plusDays(200), ga = today.plusDays(150).withDayOfMonth(5);
        BirthdayLoader db = new BirthdayLoader(c);
        db.insert(new BirthdayRecord("Άλφα", "1981-" + al.getMonthValue() + "-10", "", ""));
        db.insert(new BirthdayRecord("Βήτα", today.getYear() - 28 + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), "", ""));
        contact("Γάμμα", ga.withYear(1990).toString(), TYPE_BIRTHDAY, null, null);
        open(BDAY);
        // Only Βήτα falls today, so the badge shows 1.
        badge(BDAY, 1);
        sheet("Άλφα", R.id.edit);
        type(R.id.edit_name, "Άλφα Νέα");
        set(R.id.npicker2, to.getMonthValue() - 1);
        // The month picker above is zero-based, hence the month value minus one.
        ok();
        // Editing an own record keeps its place and year and writes the month unpadded, for
        // example 1981-7-10.
        assertEquals("Άλφα Νέα 1981-" + to.getMonthValue() + "-10 Βήτα", db.getAll().get(0).getName() + " " + db.getAll().get(0).getDate() + " " + db.getAll().get(1).getName());
        // The row shows the date padded as dd/MM/yyyy and the sign for the new date.
        assertEquals(String.format("10/%02d/1981 ", to.getMonthValue()) + ContactDateReader.getZodiacNameForDate(10, to.getMonthValue(), c),
                t(rows().get("Άλφα Νέα"), R.id.textView2, R.id.zodio));
        sheet("Γάμμα", R.id.edit);
        set(R.id.npicker3, 1991);
        ok();
        // Editing a contact's date writes the new year back to its event.
        assertEquals(ga.withYear(1991).toString(), event("Γάμμα")[0]);
        sheet("Γάμμα", R.id.delete);
        ok();
        // Deleting a contact's birthday removes the event row itself.
        assertNull(event("Γάμμα"));
        sheet("Βήτα", R.id.delete);
        ok();
        assertEquals(1, db.getAll().size());
        assertEquals("[Άλφα Νέα]", rows().keySet().toString());
        // With Βήτα gone nothing falls today, so the badge must be absent or hidden.
        badge(BDAY, 0);
    }

    @Test
    public void searchFiltersByNameGreeklishAware() throws Exception {
        contact("Μαρία", "1990-08-15", TYPE_BIRTHDAY, null, null);
        contact("Γιώργος", "--03-05", TYPE_BIRTHDAY, null, null);
        open(BDAY);
        // Latin letters find Greek names, and case and accents are ignored.
        search("maria", "[Μαρία]");
        search("ΓΙΩΡΓ", "[Γιώργος]");
    }

    @Test
    public void tappingARowOffersCallSmsEmailAndContactAsAvailable() throws Exception {
        long maria = contact("Μαρία", "1990-08-15", TYPE_BIRTHDAY, null, "6900000001");
        contact("Ελένη", "1985-08-15", TYPE_BIRTHDAY, null, "6900000002");
        contact("Γιώργος", "--03-05", TYPE_BIRTHDAY, null, null);
        new BirthdayLoader(c).insert(new BirthdayRecord("Νίκος", "1985-12-1", "", ""));
        open(BDAY);
        // Letters run call, SMS, e-mail, contact for each row. A contact without a phone offers
        // only its contact, an own record offers nothing, and a contact with a phone offers all
        // four.
        assertEquals("GGGV GGGG VVVV", actions("Γιώργος") + " " + actions("Νίκος") + " " + actions("Μαρία"));
        sheet("Μαρία", R.id.llcall);
        assertEquals("tel:6900000001", started(Intent.ACTION_DIAL).getDataString());
        sheet("Μαρία", R.id.llemail);
        assertEquals("Μαρία@x.gr", started(Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        sheet("Μαρία", R.id.llcontact);
        assertEquals(Contacts.CONTENT_URI + "/" + maria, started(Intent.ACTION_VIEW).getDataString());
        sheet("Μαρία", R.id.llsms);
        // Ticking multi_check lists further recipients later on, so the test waits until Ελένη's
        // number appears before ticking it.
        in(R.id.multi_check).performClick();
        ArrayList<View> other = new ArrayList<>();
        waitFor(() -> {
            in(R.id.others).findViewsWithText(other, "6900000002", View.FIND_VIEWS_WITH_TEXT);
            return !other.isEmpty();
        });
        ((CheckBox) other.get(0)).setChecked(true);
        ok();
        // Both numbers go into one smsto URI, separated by a comma.
        assertEquals("smsto:6900000001,6900000002", started(Intent.ACTION_SENDTO).getDataString());
    }

    @Test
    public void withoutContactsPermissionAMessageAndOnlyOwnRecords() throws Exception {
        // Registered under the com.android.contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(GuardedContacts.class, "com.android.contacts");
        contact("Μαρία", "1990-08-15", TYPE_BIRTHDAY, null, null);
        contact("Ελένη", "2000-06-10", TYPE_ANNIVERSARY, null, null);
        new BirthdayLoader(c).insert(new BirthdayRecord("Νίκος", "1985-12-1", "", ""));
        new AnniversaryRecord(c).addRecord(new BirthdayRecord("Γάμος", "2010-5-5", "1", ""));
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Permissions are denied before the tabs open, so each tab asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        for (int tab : new int[]{BDAY, ANNIV}) {
            open(tab);
            // Delivers a refusal for both permissions (-1 each) to the tab's own request code. The
            // tab then shows a toast and lists only the app's own records.
            a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, perms, new int[]{-1, -1});
            assertEquals(s(R.string.contacts_not_allowed), ShadowToast.getTextOfLatestToast());
            waitFor(() -> adapter() != null);
            assertEquals(tab == BDAY ? "[Νίκος]" : "[Γάμος]", rows().keySet().toString());
        }
    }

    @Test
    public void anniversariesTheSameWithCategoriesAndCustomLabels() throws Exception {
        LocalDate ar = today.plusDays(40).withDayOfMonth(5);
        contact("Άρης", ar.withYear(2000).toString(), TYPE_ANNIVERSARY, null, null);
        // A TYPE_CUSTOM event shows its own label, Γνωριμία, as its category.
        contact("Γιάννα", today.plusDays(80).withYear(2010).toString(), TYPE_CUSTOM, "Γνωριμία", null);
        long id = contact("Ελένη", null, 0, null, null);
        AnniversaryRecord db = new AnniversaryRecord(c);
        // An own anniversary with year 0000 and category "2", which the row shows as other.
        db.addRecord(new BirthdayRecord("Νίκος", "0000-" + ar.getMonthValue() + "-6", "2", ""));
        open(ANNIV);
        // In this tab the zodio view holds the category text.
        assertEquals(s(R.string.anniversary) + " Γνωριμία " + s(R.string.other), t(rows().get("Άρης"), R.id.zodio) + " "
                + t(rows().get("Γιάννα"), R.id.zodio) + " " + t(rows().get("Νίκος"), R.id.zodio));
        // Anniversary rows show days left, the years counted at the next date, and the
        // years-will-have-passed text.
        assertEquals(ChronoUnit.DAYS.between(today, ar) + " " + (ar.getYear() - 2000) + " " + s(R.string.years_will_have_passed),
                t(rows().get("Άρης"), R.id.textView3, R.id.age, R.id.turns));

        menu(R.id.btnxoris);
        type(R.id.txtname, "Γάμος");
        category(2);
        type(R.id.edittext, "Αρραβώνας");
        pickToday();
        // Spinner position 2 with a typed label is stored as category "0" plus that label, a
        // different scale from the stored "2" that reads other.
        assertEquals("0 Αρραβώνας", db.getById("2").getCategory() + " " + db.getById("2").getLabel());
        badge(ANNIV, 1);
        menu(R.id.btnme);
        picked(4, id);
        category(1);
        pickToday();
        // Spinner position 1 on a contact writes a TYPE_OTHER event dated 28 years ago today.
        assertArrayEquals(new String[]{today.minusYears(28).toString(), "" + TYPE_OTHER}, event("Ελένη"));
        assertEquals("Αρραβώνας " + s(R.string.other), t(rows().get("Γάμος"), R.id.zodio) + " " + t(rows().get("Ελένη"), R.id.zodio));
        badge(ANNIV, 2);

        sheet("Νίκος", R.id.edit);
        category(2);
        type(R.id.edittext, "Βάφτιση");
        ok();
        // Changing to a custom label stores category "0" and shows the label in the row.
        assertEquals("0 Βάφτιση Βάφτιση", db.getById("1").getCategory() + " " + db.getById("1").getLabel() + " " + t(rows().get("Νίκος"), R.id.zodio));
        sheet("Άρης", R.id.edit);
        set(R.id.npicker3, 2001);
        ok();
        assertEquals(ar.withYear(2001).toString(), event("Άρης")[0]);
        sheet("Άρης", R.id.delete);
        ok();
        assertNull(event("Άρης"));
        sheet("Γάμος", R.id.delete);
        ok();
        // Deleting an own anniversary removes it from AnniversaryRecord, and only Ελένη's date
        // today keeps the badge at 1.
        assertNull(db.getById("2"));
        badge(ANNIV, 1);
        search("nik", "[Νίκος]");
    }

    @Test
    public void daysBetweenCountsWholeDaysAcrossTheSpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // Athens moves its clocks forward at the end of March, so 1 March to 1 April next year
        // spans a 23-hour day, yet the count must still be 31.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
        int y = today.getYear() + 1;
        // A start in 2000 still gives 60 for a target 60 days from today, so the count is not
        // taken from the start's own year.
        String fromPast = ContactDateReader.daysBetween("01/01/2000", today.plusDays(60).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        String spring = ContactDateReader.daysBetween("01/03/" + y, "01/04/" + y);
        // Restored before asserting, so a failure cannot leave Athens as the default zone for
        // later tests.
        TimeZone.setDefault(zone);
        assertEquals("60 31", fromPast + " " + spring);
    }

    @Test
    public void birthOn29FebruaryCountsTo1MarchInCommonYears() {
        ContactDateReader.YearDatePair<String, Date> p = ContactDateReader.parseDateWithYear(
                CalendarUtils.dateFormatsWithYear, CalendarUtils.dateFormatsWithoutYear, "2000-2-29");
        BirthdayEntry e = ContactDateReader.createRecordEntry(p.date, p.year, "1", new BirthdayRecord(1, "Νίκος", "2000-2-29"), c, true);
        // Next year once past February, otherwise this year; that year's 29 February, or 1 March
        // in a common year, is the target. After February 2025 that means 1 March 2026 and age 26.
        int y = today.getYear() + (today.getMonthValue() > 2 ? 1 : 0);
        LocalDate day = Year.isLeap(y) ? LocalDate.of(y, 2, 29) : LocalDate.of(y, 3, 1);
        // The shown date stays 29/02/2000 even when the count targets 1 March.
        assertEquals("29/02/2000 " + ChronoUnit.DAYS.between(today, day) + " " + (y - 2000), e.getDate() + " " + e.getDaysLeft() + " " + e.getYears());
    }

    @Test
    public void zodiacTurnsOnItsCuspsAndEverySignHasItsIcon() {
        // The cusps: 19 January is Capricorn, 20 January Aquarius, 20 March Pisces and 21 March
        // Aries.
        assertEquals(s(R.string.capricorn) + s(R.string.aquarius) + s(R.string.pisces) + s(R.string.aries),
                ContactDateReader.getZodiacNameForDate(19, 1, c) + ContactDateReader.getZodiacNameForDate(20, 1, c)
                        + ContactDateReader.getZodiacNameForDate(20, 3, c) + ContactDateReader.getZodiacNameForDate(21, 3, c));
        Set<Integer> icons = new HashSet<>();
        // Each position 1 to 12 maps to a name and then an icon id. Dropping 0 and counting 12
        // distinct ids shows that every sign has its own icon.
        for (int pos = 1; pos <= 12; pos++) icons.add(ContactDateReader.getZodiacDrawableId(ContactDateReader.getZodiacName(pos, c), c));
        icons.remove(0);
        assertEquals(12, icons.size());
    }

    @Test
    public void editAndDeleteUnderASearchReachTheWholeList() {
        new BirthdayLoader(c).insert(new BirthdayRecord("Άλφα", "1981-5-10", "", ""));
        new BirthdayLoader(c).insert(new BirthdayRecord("Βήτα", "1982-6-11", "", ""));
        new AnniversaryRecord(c).addRecord(new BirthdayRecord("Άλφα", "2010-5-10", "1", ""));
        new AnniversaryRecord(c).addRecord(new BirthdayRecord("Βήτα", "2011-6-11", "1", ""));
        for (int tab : new int[]{BDAY, ANNIV}) {
            open(tab);
            // An edit and a delete made while the list is filtered must reach the full list, which
            // shows once the query is cleared.
            search("Άλφα", "[Άλφα]");
            sheet("Άλφα", R.id.edit);
            type(R.id.edit_name, "Άλφα Νέα");
            ok();
            search("Βήτα", "[Βήτα]");
            sheet("Βήτα", R.id.delete);
            ok();
            search("", "[Άλφα Νέα]");
        }
    }

    @Test
    public void aRecreatedViewLoadsEachEntryOnce() {
        new BirthdayLoader(c).insert(new BirthdayRecord("Νίκος", "1985-12-1", "", ""));
        new AnniversaryRecord(c).addRecord(new BirthdayRecord("Γάμος", "2010-5-5", "1", ""));
        for (int tab : new int[]{BDAY, ANNIV}) {
            open(tab);
            // Detach and attach rebuild the fragment's view; reloading must not append to the
            // entries already there, so one record gives one item.
            f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
            f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
            waitFor(() -> adapter() != null);
            assertEquals(1, adapter().getItemCount());
        }
    }

    @Test
    public void aSearchSubmittedBeforeTheListLoadsIsHarmless() {
        // With contacts refused, open() returns on the permission request while the tab has no
        // adapter.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        for (int tab : new int[]{BDAY, ANNIV}) {
            open(tab);
            MenuBuilder m = new MenuBuilder(a);
            // Submitting a query with no adapter must neither fail nor create one.
            f.onCreateOptionsMenu(m, a.getMenuInflater());
            ((SearchView) m.findItem(R.id.search).getActionView()).setQuery("nik", true);
            assertNull(adapter());
        }
    }

    @Test
    public void aContactDateWithoutYearIsWrittenPaddedInAnyDateFormat() throws Exception {
        // A month-first display format must not change how a contact date is written.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("dateformat", "MM/dd/yyyy").commit();
        long[] ids = {contact("Ελένη", null, 0, null, null), contact("Άννα", null, 0, null, null)};
        for (int i = 0; i < 2; i++) {
            open(i == 0 ? BDAY : ANNIV);
            menu(R.id.btnme);
            // Request code 2 is the birthday contact pick and 4 the anniversary one.
            picked(i == 0 ? 2 : 4, ids[i]);
            ((CheckBox) in(R.id.checkBox)).setChecked(true);
            set(R.id.npicker2, 2);
            set(R.id.npicker1, 5);
            // With checkBox ticked the date has no year, so month index 2 and day 5 are written
            // zero-padded as --03-05.
            ok();
            assertEquals("--03-05", event(i == 0 ? "Ελένη" : "Άννα")[0]);
        }
    }

    @Test
    public void deletingAContactDateChangedElsewhereKeepsItsRow() throws Exception {
        contact("Μαρία", "1990-08-15", TYPE_BIRTHDAY, null, null);
        contact("Ελένη", "2000-06-10", TYPE_ANNIVERSARY, null, null);
        for (String name : new String[]{"Μαρία", "Ελένη"}) {
            open(name.equals("Μαρία") ? BDAY : ANNIV);
            ContentValues moved = new ContentValues();
            moved.put(START_DATE, "1999-01-01");
            // Changes the event's date outside the app, so the shown row still holds the old date.
            c.getContentResolver().update(Data.CONTENT_URI, moved, START_DATE + "=?", new String[]{event(name)[0]});
            sheet(name, R.id.delete);
            ok();
            // The delete matches on the old date, so the changed event survives and the row stays.
            assertEquals("1999-01-01", event(name)[0]);
            assertTrue(rows().containsKey(name));
        }
    }

    /** The contacts provider as the system guards it: no reads without READ_CONTACTS. */
    public static class GuardedContacts extends ContactsProviderStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // 0 is PERMISSION_GRANTED; any other result makes the query throw.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != 0) throw new SecurityException();
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** A contact with an event when date is set; with a phone, also the e-mail name@x.gr. */
    private long contact(String name, String date, int type, String label, String phone) throws Exception {
        return ContactsProviderStandIn.addContact(c, name, name, null, date, type, label, phone, phone == null ? null : name + "@x.gr");
    }

    private String[] event(String name) {
        // Reads the start date and type of the first event of the contact with this display name,
        // or returns null when it has none; the cursor closes either way.
        try (Cursor k = c.getContentResolver().query(Data.CONTENT_URI, new String[]{START_DATE, TYPE},
                Data.MIMETYPE + "=? AND display_name=?", new String[]{CONTENT_ITEM_TYPE, name}, null)) {
            return k.moveToFirst() ? new String[]{k.getString(0), k.getString(1)} : null;
        }
    }

    private void open(int tab) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        idle();
        // The tab's fragment is the first child of the navigation host fragment.
        f = a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
        // Returns once the list has an adapter or the tab has asked for contacts permission,
        // whichever comes first.
        waitFor(() -> adapter() != null || shadowOf(a).getLastRequestedPermission() != null);
    }

    private RecyclerView.Adapter<?> adapter() {
        return ((RecyclerView) f.getView().findViewById(R.id.my_recycler_view)).getAdapter();
    }

    private Map<String, View> rows() {
        RecyclerView rv = f.getView().findViewById(R.id.my_recycler_view);
        // A 1080 by 5000 layout is tall enough for every row of these short lists to be bound as a
        // child.
        rv.measure(View.MeasureSpec.EXACTLY | 1080, View.MeasureSpec.EXACTLY | 5000);
        rv.layout(0, 0, 1080, 5000);
        // Keyed by name in display order, so two rows with the same name keep only the later one.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.textView1);
            if (name != null) rows.put(name.getText().toString(), rv.getChildAt(i));
        }
        return rows;
    }

    private String row(View r) {
        // Date, days left, age and zodiac, joined by spaces.
        return t(r, R.id.textView2, R.id.textView3, R.id.age, R.id.zodio);
    }

    private LocalDate next(int month, int day) {
        LocalDate d = LocalDate.of(today.getYear(), month, day);
        // A date equal to today stays in this year, so a birthday today gives 0 days.
        return d.isBefore(today) ? d.plusYears(1) : d;
    }

    private String days(int month, int day) {
        long n = ChronoUnit.DAYS.between(today, next(month, day));
        // Returns 0 as the today text, the way the row shows it.
        return n == 0 ? s(R.string.today_is_birthday) : "" + n;
    }

    private void menu(int button) {
        // Opens the add dialog from the menu, then presses one of its buttons.
        shadowOf(a).clickMenuItem(R.id.menu_genethlia);
        in(button).performClick();
        idle();
    }

    private void picked(int request, long id) {
        // -1 is RESULT_OK; the data is the picked contact's URI.
        f.onActivityResult(request, -1, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "" + id)));
    }

    private void category(int position) {
        ((Spinner) in(R.id.spinner)).setSelection(position, false);
        // Selects without animation, then idles so the selection listener runs.
        idle();
    }

    /**
     * Sets the year to 28 years back, the zero-based month and the day to today, then confirms.
     */
    private void pickToday() {
        set(R.id.npicker3, today.getYear() - 28);
        set(R.id.npicker2, today.getMonthValue() - 1);
        set(R.id.npicker1, today.getDayOfMonth());
        ok();
    }

    private void search(String query, String shown) {
        MenuBuilder m = new MenuBuilder(a);
        // Inflates a fresh menu from the fragment each time to reach its SearchView.
        f.onCreateOptionsMenu(m, a.getMenuInflater());
        ((SearchView) m.findItem(R.id.search).getActionView()).setQuery(query, false);
        // Waits until the shown names, in order, print exactly as expected, such as [Μαρία].
        waitFor(() -> rows().keySet().toString().equals(shown));
    }

    private void sheet(String name, int action) {
        // Tapping a row opens its sheet, and the second click presses a button in that sheet.
        rows().get(name).performClick();
        idle();
        in(action).performClick();
        idle();
    }

    /** Call, SMS, email and open contact in the row's sheet: V shown, G gone. */
    private String actions(String name) {
        rows().get(name).performClick();
        String v = "";
        for (int id : new int[]{R.id.llcall, R.id.llsms, R.id.llemail, R.id.llcontact}) v += in(id).getVisibility() == View.VISIBLE ? "V" : "G";
        // Closes the sheet so the next row's tap opens a new latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        return v;
    }

    private Intent started(String action) {
        // Takes the next started intent in order and checks its action before returning it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(action, i.getAction());
        idle();
        return i;
    }

    private View in(int id) {
        // Every lookup goes to the most recently shown dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) in(id)).setText(text);
    }

    private void set(int picker, int value) {
        ((NumberPicker) in(picker)).setValue(value);
    }

    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the positive button so the save and the list refresh run.
        idle();
    }

    private void badge(int tab, int n) {
        waitFor(() -> {
            BadgeDrawable b = ((BottomNavigationView) a.findViewById(R.id.nav_view)).getBadge(tab);
            // For n = 0 an absent or hidden badge passes; otherwise it must be visible with
            // exactly that number.
            return n == 0 ? b == null || !b.isVisible() : b != null && b.isVisible() && b.getNumber() == n;
        });
    }

    private String s(int id) {
        return c.getString(id);
    }

    private static String t(View row, int... ids) {
        StringJoiner j = new StringJoiner(" ");
        for (int id : ids) j.add(((TextView) row.findViewById(id)).getText());
        return j.toString();
    }

    private static void idle() {
        // Advances the main looper clock by 20 ms, running the delayed tasks due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 250 tries 20 ms apart, about five seconds of real waiting, before the final
        // assertion fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

/*
 * Exercises the holidays tab inside a running MainActivity: the year's holiday list, the country
 * choice, the long-weekend summary and its on/off menu item, year navigation, and the flash on
 * today's row. Each test opens the tab in openTab, then acts through the toolbar menu, its dialogs
 * and the prev/next buttons, idling the main looper after each step so posted work and dialog
 * callbacks finish before views are read. Rows are read straight from the RecyclerView's children,
 * which works only because the 3000dp-tall screen binds every item; dates() asserts that the child
 * count equals the adapter's count.
 */
package com.alnoro.eortologio.ui.argies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.TestHost;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapter.DayAdapter;

/** The holidays tab (ArgiesFragment in MainActivity); the tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ArgiesFragmentTest {
    private MainActivity a;

    @Before
    public void openTab() {
        TestHost.install();
        TestHost.grantContacts();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_holidays);
        shadowOf(getMainLooper()).idle();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows as shown, "day month". */
    private List<String> dates() {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        List<String> dates = new ArrayList<>();
        // Each row's day number and month abbreviation are joined with a space, giving strings
        // such as "18 Απρ".
        for (int i = 0; i < rv.getChildCount(); i++) {
            dates.add(text(rv.getChildAt(i), R.id.textView2) + " " + text(rv.getChildAt(i), R.id.txt_month));
        }
        // Fails here if fewer rows were laid out than the adapter holds, rather than comparing a
        // partial list.
        assertEquals(rv.getAdapter().getItemCount(), dates.size());
        return dates;
    }

    private String name(String date) {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        // A date not in the list gives index -1, and getChildAt(-1) returns null, so the lookup
        // throws a NullPointerException.
        return text(rv.getChildAt(dates().indexOf(date)), R.id.textView1);
    }

    /** The side column of the first row. */
    private int column() {
        // The first row stands for the whole long-weekend column; the summary test expects every
        // row to follow the same toggle.
        return ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getChildAt(0).findViewById(R.id.triimera).getVisibility();
    }

    private void menu(int id) {
        ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    private void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void pickYear(int year) {
        // The year menu item opens the dialog holding the npicker2 NumberPicker.
        menu(R.id.menu_argies);
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.npicker2)).setValue(year);
        ok(d);
    }

    @Test
    public void greekHolidaysFromOrthodoxEasterAndCyprusExtras() {
        pickYear(2025);
        // With Easter on 20 April 2025, Clean Monday falls 48 days earlier on 3 March, Good Friday
        // on 18 April, Easter Monday on 21 April and the Holy Spirit Monday 50 days after Easter
        // on 9 June.
        assertEquals("[1 Ιαν, 6 Ιαν, 3 Μαρ, 25 Μαρ, 18 Απρ, 20 Απρ, 21 Απρ, 1 Μαΐ, 9 Ιουν, 15 Αυγ, 28 Οκτ, 25 Δεκ, 26 Δεκ]",
                dates().toString());
        assertEquals("Καθαρά Δευτέρα", name("3 Μαρ"));
        assertEquals("Μεγάλη Παρασκευή", name("18 Απρ"));
        assertEquals("Αγίου Πνεύματος", name("9 Ιουν"));

        menu(R.id.menu_xores);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.cyprus)).setChecked(true);
        ok(d);
        assertEquals("[1 Ιαν, 6 Ιαν, 3 Μαρ, 25 Μαρ, 1 Απρ, 18 Απρ, 20 Απρ, 21 Απρ, 1 Μαΐ, 9 Ιουν, 15 Αυγ, 1 Οκτ, 28 Οκτ, 24 Δεκ, 25 Δεκ, 26 Δεκ]",
                dates().toString());
    }

    @Test
    public void longWeekendSummaryOnAndOff() {
        pickYear(2025);
        TextView sum = a.findViewById(R.id.triimera_sum);
        // In 2025, 6 January, 3 March, 9 June (Mondays) and 15 August (a Friday) each make three
        // days, while Good Friday to Easter Monday and Christmas Thursday to Sunday make four; the
        // Tuesday holidays add nothing.
        assertEquals("Τριήμερα: 4, Τετραήμερα: 2", sum.getText().toString());
        assertEquals(View.VISIBLE, sum.getVisibility());
        assertEquals(View.VISIBLE, column());

        menu(R.id.menu_triimera);
        // One tap hides both the summary and the row column and stores "triimera" as false; the
        // second tap shows them again.
        assertEquals(View.GONE, sum.getVisibility());
        assertEquals(View.GONE, column());
        // The default passed is true, so reading false proves the toggle wrote the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("triimera", true));

        menu(R.id.menu_triimera);
        assertEquals(View.VISIBLE, sum.getVisibility());
        assertEquals(View.VISIBLE, column());
    }

    @Test
    public void previousNextYearAndYearPicker() {
        TextView year = a.findViewById(R.id.txtyear);
        // Before any pick the tab shows the current year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getText().toString());
        pickYear(2025);
        assertEquals("2025", year.getText().toString());
        // prev moves back one year to 2024, where Easter on 5 May puts Clean Monday 48 days
        // earlier on 18 March.
        a.findViewById(R.id.prev).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2024", year.getText().toString());
        assertEquals("Καθαρά Δευτέρα", name("18 Μαρ"));
        a.findViewById(R.id.next).performClick();
        // Two taps on next go from 2024 to 2026, where Easter on 12 April puts Clean Monday on 23
        // February.
        a.findViewById(R.id.next).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2026", year.getText().toString());
        assertEquals("Καθαρά Δευτέρα", name("23 Φεβ"));
    }

    // The entries carry the picked year, so with today pinned to Good Friday 2025 only its row flashes.
    @Test
    public void todayFlagged() throws Exception {
        pickYear(2025);
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        // The adapter's private today Calendar is pinned to 18 April 2025 by reflection, and
        // notifyDataSetChanged rebinds the rows against it.
        Field today = DayAdapter.class.getDeclaredField("today");
        today.setAccessible(true);
        ((Calendar) today.get(rv.getAdapter())).set(2025, Calendar.APRIL, 18);
        rv.getAdapter().notifyDataSetChanged();
        List<String> flagged = new ArrayList<>();
        // Runs the main looper one task at a time, up to 100 tasks, and stops at the first step
        // where any row's background colour is non-zero, catching the flash while it runs.
        for (int n = 0; n < 100 && flagged.isEmpty(); n++) {
            shadowOf(getMainLooper()).runOneTask();
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (((ColorDrawable) rv.getChildAt(i).getBackground()).getColor() != 0) flagged.add(dates().get(i));
            }
        }
        assertEquals("[18 Απρ]", flagged.toString());

        // A holder bound to today's row, twice, and then reused for another day keeps no flash
        // running.
        DayAdapter adapter = (DayAdapter) rv.getAdapter();
        // A holder created straight from the adapter, outside the RecyclerView, so only these
        // binds touch it.
        DayAdapter.DayViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        // Counting running ValueAnimators before and after shows that binding today's row twice
        // and then row 0 leaves no extra animation running.
        int running = ValueAnimator.getCurrentAnimationsCount();
        adapter.onBindViewHolder(holder, dates().indexOf("18 Απρ"));
        adapter.onBindViewHolder(holder, dates().indexOf("18 Απρ"));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount());
    }

    // Monday/Friday holidays make three days; May 1 on the Thursday before Good Friday (2059) or on
    // Easter Tuesday (2035) five, on Easter Monday four (2000); Christmas on a Monday four (2000);
    // Cyprus's 1 October on a Monday three and 24 December on a Monday five (2018).
    @Test
    public void longWeekendRule() {
        // Each case holds a "country" preference value, a year and the expected summary; the value
        // is written with commit before pickYear so the reload reads it, and the year is the
        // failure message.
        Object[][] cases = {{30, 2059, "Τριήμερα: 4, Τετραήμερα: 1, Πενθήμερα: 1"}, {30, 2035, "Τριήμερα: 3, Πενθήμερα: 1"},
                {30, 2000, "Τριήμερα: 2, Τετραήμερα: 2"}, {357, 2018, "Τριήμερα: 4, Τετραήμερα: 1, Πενθήμερα: 1"}};
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("country", (Integer) c[0]).commit();
            pickYear((Integer) c[1]);
            assertEquals(c[1] + "", c[2], ((TextView) a.findViewById(R.id.triimera_sum)).getText().toString());
        }
    }
}

/*
 * Robolectric tests of the international days tab: each test builds MainActivity after TestHost
 * setup, switches the bottom navigation to that tab, and then reads the month title and the rows
 * that the RecyclerView has laid out. The helpers drive the screen as a user would, through the
 * menu's month and year picker dialog, the prev and next buttons and a double tap on the title.
 * Each helper idles the main looper afterwards, so posted work finishes before anything is
 * asserted. The expected days come from FeastBadgeHelper.countInternationalDays, so the list is
 * checked day by day against that count.
 */
package com.alnoro.eortologio.ui.pagkosmies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.FeastBadgeHelper;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The international days tab (PagkosmiesFragment in MainActivity); the tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp")
public class PagkosmiesFragmentTest {
    private MainActivity a;
    private TextView title;

    @Before
    public void openTab() {
        TestHost.install();
        TestHost.grantContacts();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the tab is switched.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_international);
        // Idling runs the work posted by the tab change, so the tab's views exist before the title
        // is looked up.
        shadowOf(getMainLooper()).idle();
        title = a.findViewById(R.id.txtyear);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows as shown: "day weekday month: lines". */
    private List<String> rows() {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        List<String> rows = new ArrayList<>();
        // Only children that are laid out are read here, not adapter items.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            rows.add(text(r, R.id.txt_day_number) + " " + text(r, R.id.txt_weekday) + " " + text(r, R.id.txt_month) + ": " + text(r, R.id.txt_label));
        }
        // This fails if any adapter item has no laid-out child, so every caller sees every row
        // rather than just the visible ones.
        assertEquals(rv.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    /**
     * month0 is zero-based (0 is January) and goes straight into the dialog's first picker, and
     * year into the second; the positive button applies both, and idling lets the title and list
     * refresh.
     */
    private void pick(int month0, int year) {
        ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_argies, 0);
        shadowOf(getMainLooper()).idle();
        // The latest dialog is the picker that the menu action just above opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.npicker1)).setValue(month0);
        ((NumberPicker) d.findViewById(R.id.npicker2)).setValue(year);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Two taps at the same point, each 50 ms long and starting 150 ms apart, fall well inside
     * Android's default 300 ms double-tap timeout.
     */
    private void doubleTapTitle() {
        long t = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
    }

    // The tab opens on the current month: exactly its days with observances, each with one line per observance.
    @Test
    public void monthDaysWithTheirObservances() {
        // The expectation is built from the same clock as the screen, so it follows whichever
        // month the test runs in.
        int m = Calendar.getInstance().get(Calendar.MONTH), y = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(title.getText().toString().endsWith(" " + y));
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        // The loop walks from day 1 to the last day of month m; add rolls past the month end, for
        // example 31 January to 1 February, which ends the loop.
        for (Calendar c = new GregorianCalendar(y, m, 1); c.get(Calendar.MONTH) == m; c.add(Calendar.DATE, 1)) {
            int n = FeastBadgeHelper.countInternationalDays(a, c.get(Calendar.DATE), m, y);
            if (n > 0) expected.add(c.get(Calendar.DATE) + ": " + n);
        }
        // Each row is reduced to its day number and line count: "22 Σάβ Μαρ: A\nB" becomes "22:
        // 2", which matches a count of 2 observances that day.
        for (String r : rows()) shown.add(r.substring(0, r.indexOf(' ')) + ": " + r.split("\n").length);
        assertEquals(expected, shown);
    }

    @Test
    public void previousNextMonthAndMonthYearPicker() {
        // Months are zero-based, so 0 picks January.
        pick(0, 2025);
        assertEquals("Ιανουάριος 2025", title.getText().toString());
        // prev from January crosses back into December of the year before.
        click(R.id.prev);
        assertEquals("Δεκέμβριος 2024", title.getText().toString());
        // Two steps forward from December 2024 cross the year again and land on February 2025.
        click(R.id.next);
        click(R.id.next);
        assertEquals("Φεβρουάριος 2025", title.getText().toString());
        pick(2, 2025);
        assertEquals("Μάρτιος 2025", title.getText().toString());
        assertTrue(rows().contains("22 Σάβ Μαρ: Παγκόσμια Ημέρα Νερού\nΗμέρα Προστασίας της Βαλτικής Θάλασσας"));
        // The picked month is kept: a double tap on the title shows it in the current year.
        doubleTapTitle();
        assertEquals("Μάρτιος " + Calendar.getInstance().get(Calendar.YEAR), title.getText().toString());
    }

    // February has 29 days in leap years only; in common years the 29 February observance is on the 28th.
    @Test
    public void februaryLength() {
        // 1 is February; in 2024 its last row is the 29th, a Thursday.
        pick(1, 2024);
        // The last element of rows() is the last day listed for the month.
        assertEquals("29 Πέμ Φεβ: Παγκόσμια Ημέρα Σπάνιων Παθήσεων", rows().get(rows().size() - 1));
        pick(1, 2025);
        // In 2025 the same observance shows on the 28th, a Friday.
        assertEquals("28 Παρ Φεβ: Παγκόσμια Ημέρα Σπάνιων Παθήσεων", rows().get(rows().size() - 1));
    }
}

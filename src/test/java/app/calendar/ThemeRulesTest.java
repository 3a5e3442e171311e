/*
 * Checks ThemeHelper's colour rules against the default shared preferences and the theme of a
 * SettingsActivity that is built but never created. getPrimaryColor reads the "color" preference,
 * and the three overlay methods change the activity's theme by index, which the test reads back
 * through resolved attributes.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import androidx.preference.PreferenceManager;

import com.alnoro.eortologio.R;
import com.alnoro.eortologio.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colour index rules of ThemeHelper: colour → overlay and primary colour. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Resolves the attribute through the activity's current theme, following references, and
     * returns the raw colour; an unresolved attribute leaves data at 0.
     */
    static int attr(SettingsActivity a, int attr) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }

    @Test
    public void colourIndexPicksOverlayAndPrimaryColour() {
        // With no "color" preference written yet, the default primary colour is expected.
        assertEquals(context.getColor(R.color.Pomegranate), ThemeHelper.getPrimaryColor(context));
        prefs.edit().putString("color", "1").commit();
        assertEquals(context.getColor(R.color.Greensea), ThemeHelper.getPrimaryColor(context));
        // Indexes 0 and 9 fall outside the mapped ones and give 0, not a default colour.
        for (String outside : new String[]{"0", "9"}) {
            prefs.edit().putString("color", outside).commit();
            assertEquals(0, ThemeHelper.getPrimaryColor(context));
        }

        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).get();
        ThemeHelper helper = new ThemeHelper();
        helper.applyColorOverlay(a, "3");
        // Applying 0 after 3 must leave the colours of 3 in place, so 0 overrides nothing.
        helper.applyColorOverlay(a, "0");
        assertEquals(context.getColor(R.color.Belizehole), attr(a, R.attr.colorPrimary));
        assertEquals(context.getColor(R.color.Belizehole), attr(a, R.attr.colorPrimaryDark));
        helper.applyDarkColorOverlay(a, "5");
        assertEquals(context.getColor(R.color.Midnightblue), attr(a, R.attr.colorPrimary));
        // For index 5 the dark overlay keeps the index's primary colour but sets the dark variant
        // to the dark background.
        assertEquals(context.getColor(R.color.darkBackground), attr(a, R.attr.colorPrimaryDark));
        helper.applyBlackOverlay(a, "5");
        assertEquals(context.getColor(R.color.black), attr(a, android.R.attr.colorBackground));
    }

    @Test
    public void darkModeSetsTheDarkBaseThemeOnTheActivity() {
        prefs.edit().putString("theme_mode", "dark").commit();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).get();
        // applyTheme reads theme_mode itself; the dark base theme shows through the dark value of
        // the arrows attribute.
        ThemeHelper.applyTheme(a);
        assertEquals(context.getColor(R.color.arrowsDark), attr(a, R.attr.arrows));
    }
}

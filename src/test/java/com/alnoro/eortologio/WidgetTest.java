/*
 * Drives the today widget under Robolectric from placement to display: the config screen
 * WidgetTodayConfig, the rendering done by WidgetTodayNonANRService, and the refreshes started
 * when MainActivity pauses or when the midnight alarm fires. Each widget's settings are strings in
 * PreferenceDatabase under keys ending in the widget id, so tests write them with putPref before a
 * screen or the service reads them. A refresh counts as requested when JobScheduler holds pending
 * job 4545400 for WidgetTodayNonANRService. The service's work is run by calling onHandleWork
 * directly, so its views can be read on the next line.
 */
package com.alnoro.eortologio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import app.calendar.CalendarUtils;
import app.calendar.PreferenceDatabase;
import app.data.DatabaseHelper;
import app.data.NameRecord;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private PreferenceDatabase store;
    private ShadowAppWidgetManager widgets;
    private JobScheduler jobs;
    /**
     * Both are taken once, when the test instance is built; shortDate is day/month/year without
     * zero padding and with the 0-based Calendar month raised by one, so 5 March 2025 gives
     * "5/3/2025", the text the widget shows for date format "1".
     */
    private final Calendar now = Calendar.getInstance();
    private final String shortDate = now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);

    @Before
    public void setUp() {
        // Registers the providers and the notification sound before anything in the app can reach
        // them.
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        store = new PreferenceDatabase(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        jobs = app.getSystemService(JobScheduler.class);
        // JobIntentService keeps its enqueuer (and so an earlier test's JobScheduler) in a static map.
        try {
            // Clearing the map makes JobIntentService build a new enqueuer bound to this test's
            // JobScheduler, so enqueued work lands where updateEnqueued looks for it.
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A failed reflective lookup fails setUp outright instead of running with an earlier
            // test's enqueuer.
            throw new AssertionError(e);
        }
    }

    private int placeWidget() {
        // createWidget binds a WidgetProviderToday instance to a new id and inflates
        // R.layout.widget_today for it.
        int id = widgets.createWidget(WidgetProviderToday.class, R.layout.widget_today);
        // Drops any job that placing the widget scheduled, so updateEnqueued afterwards sees only
        // jobs started by the test's own steps.
        jobs.cancelAll();
        return id;
    }

    private boolean updateEnqueued() {
        // The null check comes first because getPendingJob returns null when no job with that id
        // is pending.
        return jobs.getPendingJob(4545400) != null && WidgetTodayNonANRService.class.getName()
                .equals(jobs.getPendingJob(4545400).getService().getClassName());
    }

    private void runUpdate(Intent work) {
        // create() runs the service's onCreate; calling onHandleWork on it runs the update on the
        // test thread instead of through the job queue.
        WidgetTodayNonANRService service = Robolectric.buildService(WidgetTodayNonANRService.class).create().get();
        service.onHandleWork(work);
    }

    private WidgetTodayConfig configure(int id) {
        Intent launch = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The launch intent carries the widget id as the launcher's configure request would;
        // setup() runs create, start and resume so the views already hold the stored values.
        return Robolectric.buildActivity(WidgetTodayConfig.class, launch).setup().get();
    }

    private float slider(Activity a, int id) {
        return ((Slider) a.findViewById(id)).getValue();
    }

    @Test
    public void placeAndConfigureWidget() {
        // Stored settings are shown, with the date sample in the stored format.
        int id = placeWidget();
        // Stored values are strings even for numbers; the config screen turns them into slider
        // positions, so "100" reads back as 100f.
        store.putPref("transparency_" + id, "100");
        store.putPref("txtSize_" + id, "20");
        store.putPref("dateFormat_" + id, "1");
        // A stored background of "ffffffff" shows the theme switch unchecked.
        store.putPref("bg_" + id, "ffffffff");
        store.putPref("config_" + id, "false");
        WidgetTodayConfig config = configure(id);
        assertEquals(100f, slider(config, R.id.seekBar), 0);
        assertEquals(20f, slider(config, R.id.seekBar_size), 0);
        assertEquals(1f, slider(config, R.id.seekBar_dateformat), 0);
        assertFalse(((SwitchMaterial) config.findViewById(R.id.switch_theme)).isChecked());
        assertFalse(((SwitchMaterial) config.findViewById(R.id.switch_config)).isChecked());
        assertEquals(shortDate, ((TextView) config.findViewById(R.id.date_sample)).getText().toString());

        // OK stores the screen's values and updates the widget.
        ((Slider) config.findViewById(R.id.seekBar_size)).setValue(22);
        ((SwitchMaterial) config.findViewById(R.id.switch_theme)).setChecked(true);
        // OK reads the controls, not the stored values: the size was moved to 22, while
        // transparency and date format keep the values read from the store.
        config.findViewById(R.id.okconfig).performClick();
        assertEquals("22", store.getAllPrefs().get("txtSize_" + id));
        assertEquals("100", store.getAllPrefs().get("transparency_" + id));
        assertEquals("1", store.getAllPrefs().get("dateFormat_" + id));
        // With the theme switch checked, OK stores a background of "ff000000" and a text colour of
        // "ffffffff".
        assertEquals("ff000000", store.getAllPrefs().get("bg_" + id));
        assertEquals("ffffffff", store.getAllPrefs().get("color_" + id));
        assertEquals("false", store.getAllPrefs().get("config_" + id));
        // The widget host reads a RESULT_OK result carrying the same id as the widget's
        // confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
        assertTrue(updateEnqueued());

        // A new widget shows the defaults; Back cancels and stores nothing.
        int other = placeWidget();
        WidgetTodayConfig fresh = configure(other);
        // With nothing stored for this id the screen falls back to its defaults: transparency 50,
        // size 14, date format 5 and both switches checked.
        assertEquals(50f, slider(fresh, R.id.seekBar), 0);
        assertEquals(14f, slider(fresh, R.id.seekBar_size), 0);
        assertEquals(5f, slider(fresh, R.id.seekBar_dateformat), 0);
        assertTrue(((SwitchMaterial) fresh.findViewById(R.id.switch_theme)).isChecked());
        assertTrue(((SwitchMaterial) fresh.findViewById(R.id.switch_config)).isChecked());
        // The sample for format 5 ends with a space, the day, the month's genitive name from
        // CalendarUtils and the year, which is compared here as a suffix.
        String genitive = " " + now.get(Calendar.DATE) + " " + CalendarUtils.getMonthGenitiveName(now.get(Calendar.MONTH), app) + " " + now.get(Calendar.YEAR);
        assertTrue(((TextView) fresh.findViewById(R.id.date_sample)).getText().toString().endsWith(genitive));
        fresh.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fresh).getResultCode());
        assertTrue(fresh.isFinishing());
        // Back leaves no config_ key and no pending job, unlike OK above.
        assertNull(store.getAllPrefs().get("config_" + other));
        assertFalse(updateEnqueued());
    }

    @Test
    public void widgetShowsTodayAndOpensTheApp() {
        int id = placeWidget();
        store.putPref("dateFormat_" + id, "1");
        store.putPref("txtSize_" + id, "20");
        store.putPref("transparency_" + id, "100");
        store.putPref("bg_" + id, "ffffffff");
        store.putPref("color_" + id, "ff000000");
        store.putPref("config_" + id, "false");
        // NameRecord takes a 1-based month, hence MONTH + 1; the own name added for today must
        // appear in the widget's name text.
        new DatabaseHelper(app).addName(new NameRecord("Ωρίων", now.get(Calendar.DATE), now.get(Calendar.MONTH) + 1));

        // The ids go in as an int array under EXTRA_APPWIDGET_IDS; namesAndUpdateRules also sends
        // a single int under the same key.
        runUpdate(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        View view = widgets.getViewFor(id);
        TextView date = view.findViewById(R.id.txtdate);
        TextView names = view.findViewById(R.id.eortaz);
        assertEquals(shortDate, date.getText().toString());
        assertTrue(names.getText().toString().contains("Ωρίων"));
        // The stored colour "ff000000" applies to the date, the names and the divider line alike.
        assertEquals(0xff000000, date.getCurrentTextColor());
        assertEquals(0xff000000, names.getCurrentTextColor());
        assertEquals(0xff000000, ((ColorDrawable) view.findViewById(R.id.line).getBackground()).getColor());
        assertEquals(20f, names.getTextSize(), 0);
        // The stored transparency of "100" becomes the background image's alpha of 100.
        assertEquals(100, ((ImageView) view.findViewById(R.id.bg)).getImageAlpha());
        // With config_ stored as "false" the settings icon has no drawable; namesAndUpdateRules
        // stores no config_ and sees one.
        assertNull(((ImageView) view.findViewById(R.id.settings)).getDrawable());

        // The click on the root layout fires the widget's pending intent, which starts
        // MainActivity.
        view.findViewById(R.id.rl).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void leavingTheAppOrMidnightRefreshes() {
        TestHost.grantContacts();
        int id = placeWidget();
        // Pausing MainActivity is the step that sends the widget update broadcasts.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        // Runs what the pause posted to the main looper, so every broadcast is recorded before the
        // loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric registers no manifest receivers: the explicit broadcasts are handed to their classes.
        int sent = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.alnoro.imerologion.widgets.update".equals(i.getAction())) {
                String target = i.getComponent().getClassName();
                // Today counts 1 and List counts 2, so the expected 3 is what one broadcast to
                // each provider gives; other actions and other targets add nothing.
                sent += target.equals(WidgetProviderToday.class.getName()) ? 1 : target.equals(WidgetProviderList.class.getName()) ? 2 : 0;
                if (target.equals(WidgetProviderToday.class.getName())) {
                    // Only Today's broadcast is replayed, so the pending job checked next comes
                    // from WidgetProviderToday.onReceive.
                    new WidgetProviderToday().onReceive(app, i);
                }
            }
        }
        assertEquals(3, sent);
        assertTrue(updateEnqueued());

        // The update arms the widget alarm for the next midnight; when it fires, the widgets refresh.
        jobs.cancelAll();
        runUpdate(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // The next local midnight after now: at 14:30 on 5 March the expected trigger is 6 March
        // at 00:00:00.000.
        Calendar midnight = (Calendar) now.clone();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keeps the alarm whose PendingIntent targets WidgetReceiver; if several match, the
            // last one listed wins.
            if (WidgetReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = a;
            }
        }
        assertNotNull(alarm);
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Delivers the alarm's saved intent to WidgetReceiver by hand, as the alarm firing would.
        new WidgetReceiver().onReceive(app, fired);
        assertTrue(updateEnqueued());
    }

    @Test
    public void namesAndUpdateRules() {
        // Easter 2025 (20 April): data names, movable feasts and own names, sorted together.
        DatabaseHelper own = new DatabaseHelper(app);
        // NameRecord months are 1-based, so these fall on 20 and 21 April; only the first should
        // join the names for 20 April.
        own.addName(new NameRecord("άλφα", 20, 4));
        own.addName(new NameRecord("Όχι", 21, 4));
        // buildNamesText takes the 0-based Calendar month, unlike NameRecord.
        String names = WidgetTodayNonANRService.buildNamesText(20, Calendar.APRIL, 2025, app);
        // The first argument is the failure message, so a failing check prints the whole names
        // text.
        assertTrue(names, names.startsWith("άλφα, Ανέστης, Αναστάσης, Αναστάσιος, Αναστασία, Ζακχαίος, Λάμπρος"));
        assertFalse(names.contains("Όχι"));
        // A day without names.
        assertEquals(app.getString(R.string.no_important_name_day), WidgetTodayNonANRService.buildNamesText(15, Calendar.JANUARY, 2025, app));

        // The config screen sends a single id as an int; a taller widget shows more lines.
        int id = placeWidget();
        store.putPref("dateFormat_" + id, "1");
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 130);
        // A minimum height of 130 is stored as "5" in lines_<id>, which the next update uses as
        // the names' maximum line count.
        widgets.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, options);
        assertEquals("5", store.getAllPrefs().get("lines_" + id));
        // Sends the id as a single int rather than an array, as the config screen does, and the
        // service still updates this widget.
        runUpdate(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, id));
        View view = widgets.getViewFor(id);
        assertEquals(shortDate, ((TextView) view.findViewById(R.id.txtdate)).getText().toString());
        assertEquals(5, ((TextView) view.findViewById(R.id.eortaz)).getMaxLines());
        // No config_ value is stored for this widget, and the settings icon has a drawable.
        assertNotNull(((ImageView) view.findViewById(R.id.settings)).getDrawable());
    }
}

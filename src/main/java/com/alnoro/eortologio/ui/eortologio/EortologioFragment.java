/*
 * Shows one selected day of a Greek name-day calendar and counts the device contacts who celebrate
 * on that day. Names for the day come from three sources: a date-keyed JSON map of fixed name
 * days, a list of Easter-relative and rule-based feasts matched by getCelebrationsForDate, and the
 * user's own records in the database. Tapping the previous-day or next-day area, or choosing a
 * date in the picker, changes the static selectedDate and starts DayInfoLoadTask and, if contacts
 * permission is granted, NameDayCountTask. Each task clears its own ready flag while it runs, and
 * navigation is ignored until both flags are set again.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.card.MaterialCardView;
import com.alnoro.eortologio.BillingActivity;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.SettingsActivity;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import app.calendar.CalendarUtils;
import app.calendar.EasterUtils;
import app.calendar.GreeklishConverter;
import app.calendar.ThemeHelper;

import app.data.DatabaseHelper;
import app.data.DatePickerFragment;
import app.data.Feast;
import app.data.NameDayItem;
import app.data.NameRecord;

/**
 * Fragment for the main calendar screen. Its view fields are bound in onCreateView and filled by
 * the two nested AsyncTasks, which reach the fragment through a WeakReference and also read the
 * static fields directly.
 */
public class EortologioFragment extends Fragment {

    /**
     * Inflated layout. It is kept only so that views can be looked up from it in onCreateView.
     */
    public View rootView;
    /**
     * Static, so the static task classes can read it without a fragment reference. onCreate resets
     * it to now, and navigation changes it in place before any task is started, because the tasks
     * take the week, day of the year and moon data from it.
     */
    public static Calendar selectedDate;
    /**
     * Kept after inflation so onCreateView's menu handling can hide the remove_ads item once the
     * "unlocked" preference is true.
     */
    public static Menu optionsMenu;
    /**
     * Default shared preferences, set in onCreate. NameDayCountTask reads the per-contact name-day
     * settings and the "greeklish" flag from here.
     */
    static SharedPreferences preferences;
    /**
     * NameDayCountTask appends one display name here and the matching contact id to contactIds for
     * each contact it checks, so the entries at the same index in the two lists belong to the same
     * contact.
     */
    List<String> contactNames = new ArrayList<>();
    List<Integer> contactIds = new ArrayList<>();

    /**
     * Date and day-name views that both onCreateView and DayInfoLoadTask.onPostExecute write to.
     */
    TextView dateView;
    TextView dayNameView;
    /**
     * Shows the comma-joined names for the day, or a fallback message when the day has none.
     */
    TextView namesView;
    TextView yearView;
    TextView monthNumView;
    TextView passedView;
    TextView weekView;

    /**
     * Tap targets for stepping one day back (left) and one day forward (right).
     */
    RelativeLayout leftLayout;
    RelativeLayout rightLayout;

    /**
     * Visible only while NameDayCountTask runs; its onPreExecute shows it and its onPostExecute
     * hides it.
     */
    ProgressBar progressBar;
    private TextView counterView;
    /**
     * Static so the static NameDayCountTask can recolour and enable it without going through the
     * fragment. It stays disabled while the count is 0, so the per-day contacts screen cannot be
     * opened with nothing in it.
     */
    private static MaterialCardView epafesCard;
    /**
     * Used only as a shared-element source in openImerActivity, together with epafesSubView.
     */
    View epafesSubView2;
    TextView epafesSubView;

    /**
     * Navigation guards. Both start true in onCreate, and each one is cleared only by its own
     * task's start-up. If contacts permission is missing, NameDayCountTask never runs, so
     * countReady stays true and only dayInfoReady gates navigation.
     */
    boolean dayInfoReady;
    boolean countReady;

    /**
     * Last result from the date picker (request code 10), with a zero-based month.
     */
    int pickedDay;
    int pickedMonth;
    int pickedYear;
    /**
     * Captured once in onCreate. onCreateView compares selectedDate against it to decide whether
     * to start a count.
     */
    Calendar todayCalendar;
    /**
     * Application context. The tasks use it for resources and the content resolver, so they never
     * hold the activity itself.
     */
    Context appContext;

    /**
     * Registers for menu callbacks so that onCreateOptionsMenu and onOptionsItemSelected are
     * called for this fragment.
     */
    public EortologioFragment() {
        setHasOptionsMenu(true);
    }


    /**
     * Builds a new list on each call. Each Feast holds a name, a description and an offset.
     * getCelebrationsForDate keeps a Feast when daysBetween(selected date, Easter) equals its
     * offset. The values 500, 600, 700 and 800 are group codes that special rules in that method
     * handle instead.
     */
    public static ArrayList<Feast> buildCelebrationList() {
        // Offset 0 matches Easter day itself. Positive offsets fall before Easter (for example, 7
        // is the Sunday one week earlier), and negative offsets fall after it (for example, -7 is
        // one week later).
        Feast feast0 = new Feast("Αναστάσιος", "Πάσχα", 0);
        Feast feast1 = new Feast("Αναστασία", "Πάσχα", 0);
        Feast feast3 = new Feast("Τάσος", "Πάσχα", 0);
        Feast feast4 = new Feast("Αναστάσης", "Πάσχα", 0);
        Feast feast5 = new Feast("Ανέστης", "Πάσχα", 0);
        Feast feast6 = new Feast("Πασχάλης", "Πάσχα", 0);
        Feast feast7 = new Feast("Τασία", "Πάσχα", 0);
        Feast feast8 = new Feast("Σία", "Πάσχα", 0);
        Feast feast9 = new Feast("Νατάσα", "Πάσχα", 0);
        Feast feast10 = new Feast("Νατάσσα", "Πάσχα", 0);
        Feast feast11 = new Feast("Τασούλα", "Πάσχα", 0);
        Feast feast12 = new Feast("Πασχαλίνα", "Πάσχα", 0);
        Feast feast13 = new Feast("Λίνα", "Πάσχα", 0);
        Feast feast14 = new Feast("Λάμπρος", "Πάσχα", 0);
        Feast feast15 = new Feast("Λαμπρινή", "Πάσχα", 0);
        Feast feast16 = new Feast("Λαμπρίνα", "Πάσχα", 0);
        Feast feast17 = new Feast("Στασινός", "Πάσχα", 0);
        Feast feast18 = new Feast("Στασινή", "Πάσχα", 0);
        Feast feast19 = new Feast("Στάσα", "Πάσχα", 0);
        Feast feast20 = new Feast("Στασίνα", "Πάσχα", 0);
        // Offset 43 puts this feast 43 days before Easter. The Orthodoxy Sunday entries that
        // follow use 42, one day later.
        Feast feast21 = new Feast("Θεόδωρος", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast22 = new Feast("Θεοδώρα", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast23 = new Feast("Δώρα", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast24 = new Feast("Ντόρα", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast25 = new Feast("Θοδώρα", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast26 = new Feast("Θόδωρος", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast27 = new Feast("Θοδωρής", "Το δια κολλύβων θαύμα του Αγ. Θεοδώρου του Τήρωνος", 43);
        Feast feast28 = new Feast("Άξια", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast29 = new Feast("Άξιος", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast30 = new Feast("Λωξάνδρα", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast31 = new Feast("Λωξάντρα", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast32 = new Feast("Ορθοδόξης", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast33 = new Feast("Δόξης", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast34 = new Feast("Ορθοδοξία", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast35 = new Feast("Δόξα", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast36 = new Feast("Ορθούλα", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast37 = new Feast("Ρωξάνη", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast38 = new Feast("Ρωξάνα", "Κυριακή της Ορθοδοξίας", 42);
        Feast feast39 = new Feast("Λάζαρος", "Σάββατο του Λαζάρου", 8);
        Feast feast40 = new Feast("Λάζος", "Σάββατο του Λαζάρου", 8);
        Feast feast41 = new Feast("Βάιος", "Κυριακή των Βαΐων", 7);
        Feast feast42 = new Feast("Βάια", "Κυριακή των Βαΐων", 7);
        Feast feast43 = new Feast("Βάγια", "Κυριακή των Βαΐων", 7);
        Feast feast44 = new Feast("Βαία", "Κυριακή των Βαΐων", 7);
        Feast feast45 = new Feast("Γιούλη", "Κυριακή των Βαΐων", 7);
        Feast feast46 = new Feast("Δάφνη", "Κυριακή των Βαΐων", 7);
        Feast feast47 = new Feast("Δάφνης", "Κυριακή των Βαΐων", 7);
        Feast feast48 = new Feast("Πάγκαλος", "Μεγάλη Δευτέρα - Ιωσήφ του Παγκάλου", 6);
        Feast feast49 = new Feast("Αλήθεια", "Μεγάλη Πέμπτη - Μυστικός Δείπνος", 3);
        // Offset -2 is the second day after Easter. This is the same day the 25 April group (800)
        // moves to when 25 April is not after Easter.
        Feast feast50 = new Feast("Ειρήνη", "Τρίτη Διακαινησίμου", -2);
        Feast feast51 = new Feast("Ειρήνα", "Τρίτη Διακαινησίμου", -2);
        Feast feast52 = new Feast("Ρένα", "Τρίτη Διακαινησίμου", -2);
        Feast feast53 = new Feast("Ρένια", "Τρίτη Διακαινησίμου", -2);
        Feast feast54 = new Feast("Ραφαήλ", "Τρίτη Διακαινησίμου", -2);
        Feast feast55 = new Feast("Ραφαήλος", "Τρίτη Διακαινησίμου", -2);
        Feast feast56 = new Feast("Ραφαέλος", "Τρίτη Διακαινησίμου", -2);
        Feast feast57 = new Feast("Ραφαέλα", "Τρίτη Διακαινησίμου", -2);
        Feast feast58 = new Feast("Ραφαήλα", "Τρίτη Διακαινησίμου", -2);
        Feast feast59 = new Feast("Θεοχάρης", "Κυριακή των Μυροφόρων", -14);
        Feast feast60 = new Feast("Θεοχαρούλα", "Κυριακή των Μυροφόρων", -14);
        Feast feast61 = new Feast("Χαρούλα", "Κυριακή των Μυροφόρων", -14);
        Feast feast62 = new Feast("Βηθεσδά", "Κυριακή του Παραλύτου", -21);
        Feast feast63 = new Feast("Βερσεβέ", "Κυριακή του Παραλύτου", -21);
        Feast feast64 = new Feast("Ζήσης", "Ζωοδόχος Πηγή", -5);
        Feast feast65 = new Feast("Ζησούλα", "Ζωοδόχος Πηγή", -5);
        Feast feast66 = new Feast("Ζήσιμος", "Ζωοδόχος Πηγή", -5);
        Feast feast67 = new Feast("Ζωή", "Ζωοδόχος Πηγή", -5);
        Feast feast68 = new Feast("Ζώης", "Ζωοδόχος Πηγή", -5);
        Feast feast69 = new Feast("Ζωΐτσα", "Ζωοδόχος Πηγή", -5);
        Feast feast70 = new Feast("Ζωούλα", "Ζωοδόχος Πηγή", -5);
        Feast feast71 = new Feast("Ζωζώ", "Ζωοδόχος Πηγή", -5);
        Feast feast72 = new Feast("Πηγή", "Ζωοδόχος Πηγή", -5);
        Feast feast73 = new Feast("Πολυζώης", "Ζωοδόχος Πηγή", -5);
        Feast feast74 = new Feast("Κρήνη", "Ζωοδόχος Πηγή", -5);
        Feast feast75 = new Feast("Κρηνιώ", "Ζωοδόχος Πηγή", -5);
        Feast feast76 = new Feast("Μαρούλα", "Ζωοδόχος Πηγή", -5);
        Feast feast77 = new Feast("Θωμάς", "Κυριακή του Θωμά", -7);
        Feast feast78 = new Feast("Θωμαή", "Κυριακή του Θωμά", -7);
        Feast feast79 = new Feast("Νεφέλη", "Της Αναλήψεως", -39);
        Feast feast80 = new Feast("Μυροφόρα", "Κυριακή των Μυροφόρων", -14);
        Feast feast81 = new Feast("Τριάδα", "Αγίου Πνεύματος", -50);
        Feast feast82 = new Feast("Τριάς", "Αγίου Πνεύματος", -50);
        Feast feast83 = new Feast("Κορίνος", "Αγίου Πνεύματος", -50);
        Feast feast84 = new Feast("Κορίνα", "Αγίου Πνεύματος", -50);
        Feast feast85 = new Feast("Κόρη", "Αγίου Πνεύματος", -50);
        // Code 500 marks the Sunday in 11–17 December. A day difference inside one calendar year
        // stays well below 500 in size, so the offset loop does not match these entries, and only
        // the December Sunday branch adds them.
        Feast feast86 = new Feast("Δαβίδ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast87 = new Feast("Δαυίδ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast88 = new Feast("Αδάμ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast89 = new Feast("Αδάμος", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast90 = new Feast("Αδάμας", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast91 = new Feast("Αδαμάντιος", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast92 = new Feast("Διαμαντής", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast93 = new Feast("Αδαμαντία", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast94 = new Feast("Δεβόρα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast95 = new Feast("Δεβώρα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast96 = new Feast("Ντέμπορα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast97 = new Feast("Δανάη", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast98 = new Feast("Δάν", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast99 = new Feast("Αβραάμ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast100 = new Feast("Ααρών", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast101 = new Feast("Εύα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast102 = new Feast("Εσθήρ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast103 = new Feast("Ισαάκ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast104 = new Feast("Ιώβ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast105 = new Feast("Ιωβία", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast106 = new Feast("Μελχισεδέχ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast107 = new Feast("Μελχής", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast108 = new Feast("Νώε", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast109 = new Feast("Ραχήλ", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast110 = new Feast("Ρεβέκκα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast111 = new Feast("Ρουμπίνι", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast112 = new Feast("Ρουμπίνη", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast113 = new Feast("Σάρα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        Feast feast114 = new Feast("Σάρρα", "Εορτάζει την 'Κυριακή των Προπατόρων', την πρώτη Κυριακή μετά την 11η Δεκεμβρίου", 500);
        // Code 600 is matched only by the February branch, which looks for a Sunday between 13 and
        // 19 February.
        Feast feast115 = new Feast("Χλόη", "Εορτάζει την πρώτη Κυριακή μετά την 13η Φεβρουαρίου", 600);
        // Code 700 groups the 23 April names. getCelebrationsForDate adds them on 23 April when
        // that date is after Easter, and otherwise on the day after Easter.
        Feast feast116 = new Feast("Γεωργία", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast117 = new Feast("Γωγώ", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast118 = new Feast("Ζωρζέττα", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast119 = new Feast("Ζέτα", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast120 = new Feast("Ζέττα", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast121 = new Feast("Γεώργιος", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast122 = new Feast("Γιώργος", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        Feast feast123 = new Feast("Γιώργης", "Εορτάζει 23 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται τη Δευτέρα της Διακαινησίμου.", 700);
        // Code 800 groups the 25 April names. They follow the same rule as 700, but move to the
        // second day after Easter.
        Feast feast124 = new Feast("Μάρκος", "Εορτάζει 25 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται την Τρίτη της Διακαινησίμου.", 800);
        Feast feast125 = new Feast("Μαρκία", "Εορτάζει 25 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται την Τρίτη της Διακαινησίμου.", 800);
        Feast feast126 = new Feast("Μαρκούλα", "Εορτάζει 25 Απριλίου, εάν η ημέρα συμπέσει πριν την Ανάσταση, μετατίθεται την Τρίτη της Διακαινησίμου.", 800);
        // List order only affects the order in which matches are found. DayInfoLoadTask sorts the
        // names before showing them, and NameDayCountTask only compares them.
        ArrayList<Feast> feastList = new ArrayList<>();
        feastList.add(feast0);
        feastList.add(feast1);
        feastList.add(feast3);
        feastList.add(feast4);
        feastList.add(feast5);
        feastList.add(feast6);
        feastList.add(feast7);
        feastList.add(feast8);
        feastList.add(feast9);
        feastList.add(feast11);
        feastList.add(feast12);
        feastList.add(feast13);
        feastList.add(feast14);
        feastList.add(feast15);
        feastList.add(feast16);
        feastList.add(feast17);
        feastList.add(feast18);
        feastList.add(feast19);
        feastList.add(feast20);
        feastList.add(feast21);
        feastList.add(feast22);
        feastList.add(feast23);
        feastList.add(feast24);
        feastList.add(feast25);
        feastList.add(feast26);
        feastList.add(feast27);
        feastList.add(feast28);
        feastList.add(feast29);
        feastList.add(feast30);
        feastList.add(feast31);
        feastList.add(feast32);
        feastList.add(feast33);
        feastList.add(feast34);
        feastList.add(feast35);
        feastList.add(feast36);
        feastList.add(feast37);
        feastList.add(feast38);
        feastList.add(feast39);
        feastList.add(feast40);
        feastList.add(feast41);
        feastList.add(feast42);
        feastList.add(feast43);
        feastList.add(feast44);
        feastList.add(feast45);
        feastList.add(feast46);
        feastList.add(feast47);
        feastList.add(feast48);
        feastList.add(feast49);
        feastList.add(feast50);
        feastList.add(feast51);
        feastList.add(feast52);
        feastList.add(feast53);
        feastList.add(feast54);
        feastList.add(feast55);
        feastList.add(feast56);
        feastList.add(feast57);
        feastList.add(feast58);
        feastList.add(feast59);
        feastList.add(feast60);
        feastList.add(feast61);
        feastList.add(feast62);
        feastList.add(feast63);
        feastList.add(feast64);
        feastList.add(feast65);
        feastList.add(feast66);
        feastList.add(feast67);
        feastList.add(feast68);
        feastList.add(feast69);
        feastList.add(feast70);
        feastList.add(feast71);
        feastList.add(feast72);
        feastList.add(feast73);
        feastList.add(feast74);
        feastList.add(feast75);
        feastList.add(feast77);
        feastList.add(feast78);
        feastList.add(feast79);
        feastList.add(feast80);
        feastList.add(feast81);
        feastList.add(feast82);
        feastList.add(feast83);
        feastList.add(feast84);
        feastList.add(feast85);
        feastList.add(feast86);
        feastList.add(feast87);
        feastList.add(feast88);
        feastList.add(feast89);
        feastList.add(feast90);
        feastList.add(feast91);
        feastList.add(feast92);
        feastList.add(feast93);
        feastList.add(feast94);
        feastList.add(feast95);
        feastList.add(feast96);
        feastList.add(feast97);
        feastList.add(feast98);
        feastList.add(feast99);
        feastList.add(feast100);
        feastList.add(feast101);
        feastList.add(feast102);
        feastList.add(feast103);
        feastList.add(feast104);
        feastList.add(feast105);
        feastList.add(feast106);
        feastList.add(feast107);
        feastList.add(feast108);
        feastList.add(feast109);
        feastList.add(feast110);
        feastList.add(feast111);
        feastList.add(feast112);
        feastList.add(feast113);
        feastList.add(feast114);
        feastList.add(feast115);
        feastList.add(feast116);
        feastList.add(feast117);
        feastList.add(feast118);
        feastList.add(feast119);
        feastList.add(feast120);
        feastList.add(feast121);
        feastList.add(feast122);
        feastList.add(feast123);
        feastList.add(feast124);
        feastList.add(feast125);
        feastList.add(feast126);

        // These two entries are appended after all the others, so they come last when matches are
        // collected.
        feastList.add(feast76);
        feastList.add(feast10);

        return feastList;
    }

    /**
     * Collects the user's stored records whose day and month equal the arguments. month is
     * zero-based like Calendar.MONTH, for example 15 August is (15, 7).
     */
    public static ArrayList<NameDayItem> getUserEventsForDate(int day, int month, Context context) {
        ArrayList<NameDayItem> list = new ArrayList<>();
        List<NameRecord> items;

        DatabaseHelper databaseHelper;
        try {
            // If MainActivity.dataLoader is null, getAllRecords throws a NullPointerException. The
            // catch below then opens a new DatabaseHelper on the given context, and it does the
            // same for any other exception from the shared loader.
            databaseHelper = MainActivity.dataLoader;
            items = databaseHelper.getAllRecords();
        } catch (Exception e) {
            databaseHelper = new DatabaseHelper(context);
            items = databaseHelper.getAllRecords();
        }
        for (NameRecord nameRecord : items) {

            NameDayItem nameDayItem;
            String name = nameRecord.getName();
            int cDay = nameRecord.getDay();
            // Stored months are one-based, so one is subtracted before comparing. A record saved
            // as 15/8 becomes month 7 and matches (15, Calendar.AUGUST).
            int cMonth = nameRecord.getMonth() - 1;
            if (day == cDay && month == cMonth) {
                // The item is built with the caller's day, which equals the record's day at this
                // point, and with the converted zero-based month.
                nameDayItem = new NameDayItem(name, day, cMonth);
                list.add(nameDayItem);
            }
        }
        return list;
    }

    /**
     * Returns every user record with a zero-based month. It returns an empty list, without a
     * fallback, while MainActivity.dataLoader is null.
     */
    public static ArrayList<NameDayItem> getAllUserEvents(Context context) {
        ArrayList<NameDayItem> list = new ArrayList<>();
        // The null check means the fallback in the catch block runs only if the shared loader
        // exists but its getAllRecords throws.
        if (MainActivity.dataLoader != null) {
            List<NameRecord> items;
            DatabaseHelper databaseHelper;
            try {
                databaseHelper = MainActivity.dataLoader;
                items = databaseHelper.getAllRecords();
            } catch (Exception e) {
                databaseHelper = new DatabaseHelper(context);
                items = databaseHelper.getAllRecords();
            }
            for (NameRecord nameRecord : items) {
                NameDayItem nameDayItem;
                String name = nameRecord.getName();
                int cDay = nameRecord.getDay();
                int cMonth = nameRecord.getMonth() - 1;
                nameDayItem = new NameDayItem(name, cDay, cMonth);
                list.add(nameDayItem);
            }
        }
        return list;
    }

    /**
     * Returns the feasts from feastList that fall on the given date. month is zero-based. The
     * method applies three rules in order: a match on offset from Easter, a Sunday window in
     * December and in February, and the moved 23 April and 25 April groups. One feast can be added
     * by more than one rule.
     */
    public static ArrayList<Feast> getCelebrationsForDate(List<Feast> feastList, int day, int month, int year, Context context) {
        // GregorianCalendar takes a zero-based month, the same convention the caller uses.
        GregorianCalendar gregCal = new GregorianCalendar(year, month, day);
        // Appends the year so the text can be parsed by the "d/M/yyyy" pattern below.
        String easterDate = EasterUtils.formatEaster(year, 1, context) + "/" + year;
        Calendar easterCal = Calendar.getInstance();

        // If parsing fails, the ParseException is swallowed and easterCal keeps the current moment
        // from Calendar.getInstance(). Every Easter-relative comparison then uses today instead.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
            Date date = sdf.parse(easterDate);
            Objects.requireNonNull(date);
            easterCal.setTime(date);
        } catch (ParseException e) {
        }

        // Difference in days between the selected date and Easter. It is compared to each Feast
        // offset, so a date one week before Easter gives 7 and matches the Palm Sunday entries.
        long daysDiff = CalendarUtils.daysBetween(gregCal, easterCal);
        ArrayList<Feast> matched = new ArrayList<>();
        for (Feast feast : feastList) {
            if (daysDiff == feast.getDayOffset()) {
                matched.add(feast);
            }
        }
        // Both window rules apply only when the selected date itself is a Sunday. Any seven
        // consecutive days contain exactly one Sunday, so each window matches exactly once a year.
        if (gregCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

            if (month == Calendar.DECEMBER) {
                // Accepts the Sunday that falls on any day from 11 to 17 December.
                // NameDayCountTask's decemberSunday search uses the same window.
                if (day == 11 || day == 12 || day == 13 || day == 14 || day == 15 || day == 16 || day == 17) {
                    for (Feast feast : feastList) {
                        if (500 == feast.getDayOffset()) {
                            matched.add(feast);
                        }
                    }
                }
            } else if (month == Calendar.FEBRUARY) {
                // Same Sunday rule for 13 to 19 February, applied to code 600.
                if (day == 13 || day == 14 || day == 15 || day == 16 || day == 17 || day == 18 || day == 19) {
                    for (Feast feast : feastList) {
                        if (600 == feast.getDayOffset()) {
                            matched.add(feast);
                        }
                    }
                }
            }
        }
        daysDiff = CalendarUtils.daysBetween(gregCal, easterCal);
        // 23 April feasts move to the day after Easter when they fall before it
        GregorianCalendar gregorianCalendarFeast = new GregorianCalendar(year, Calendar.APRIL, 23);
        // Example: if Easter is 16 April, 23 April is 7 days after it, the difference is negative,
        // and the names stay on 23 April. If Easter is on 23 April itself or later, the difference
        // is 0 or more, and the names are given on the date where daysDiff is -1.
        long daysDiffFeast = CalendarUtils.daysBetween(gregorianCalendarFeast, easterCal);
        // When 23 April is after Easter, the feast is matched only on that calendar date.
        if (daysDiffFeast < 0) {

            if (month == Calendar.APRIL && day == 23) {
                for (Feast feast : feastList) {
                    if (700 == feast.getDayOffset()) {
                        matched.add(feast);
                    }
                }
            }
        } else if (daysDiff == -1) {
            for (Feast feast : feastList) {
                if (700 == feast.getDayOffset()) {
                    matched.add(feast);
                }
            }
        }

        // 25 April feasts move to the second day after Easter when they fall before it
        GregorianCalendar gregorianCalendarFeast1 = new GregorianCalendar(year, Calendar.APRIL, 25);
        // Same test for 25 April. For example, if Easter falls on 1 May, the difference is
        // positive, and the 800 group is matched where daysDiff is -2, on 3 May.
        long daysDiffFeast1 = CalendarUtils.daysBetween(gregorianCalendarFeast1, easterCal);

        if (daysDiffFeast1 < 0) {

            if (month == Calendar.APRIL && day == 25) {
                for (Feast feast : feastList) {
                    if (800 == feast.getDayOffset()) {
                        matched.add(feast);
                    }
                }
            }
        } else if (daysDiff == -2) {
            for (Feast feast : feastList) {
                if (800 == feast.getDayOffset()) {
                    matched.add(feast);
                }
            }
        }

        return matched;
    }

    /**
     * Steps back one day when neither task is running. selectedDate is changed first, because
     * DayInfoLoadTask reads the week, day of the year and moon data from it, not only from the
     * arguments it is given. The count is refreshed only when both contacts permissions are
     * granted.
     */
    private void onPreviousDayClick(View v) {
        if (dayInfoReady && countReady) {
            // Calendar.add carries across month and year boundaries, so stepping back from 1
            // January gives 31 December of the previous year. The title below then shows the new
            // year.
            selectedDate.add(Calendar.DATE, -1);

            new DayInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));
            String monthName = CalendarUtils.getMonthName(selectedDate.get(Calendar.MONTH), appContext);

            ((MainActivity) requireActivity()).setActionBarTitle(monthName + " " + selectedDate.get(Calendar.YEAR));

            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat
                    .checkSelfPermission(appContext,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                new NameDayCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));
            }
        }
    }

    /**
     * Same as onPreviousDayClick but one day forward. From 31 December it moves to 1 January, and
     * the action bar title changes to the next year.
     */
    private void onNextDayClick(View v) {
        if (dayInfoReady && countReady) {
            selectedDate.add(Calendar.DATE, 1);
            new DayInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));
            String monthName = CalendarUtils.getMonthName(selectedDate.get(Calendar.MONTH), appContext);
            ((MainActivity) requireActivity()).setActionBarTitle(monthName + " " + selectedDate.get(Calendar.YEAR));
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat
                    .checkSelfPermission(appContext,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                new NameDayCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));
            }
        }
    }

    /**
     * Shows the date picker as a dialog. Its result returns through onActivityResult with request
     * code 10 and the extras "d", "m" and "y".
     */
    private void showDatePicker(FragmentManager fragmentManager, View v) {
        DatePickerFragment datePicker = new DatePickerFragment();
        // Request code 10 is what onActivityResult expects for the date chosen in the picker.
        datePicker.setTargetFragment(this, 10);

        datePicker.show(fragmentManager, "datePicker");
    }

    /**
     * With both contacts permissions granted, it opens the contacts screen through the host
     * activity. Request code 100 is not one of the codes this fragment's onActivityResult handles.
     */
    private void openEpafesActivity(View v) {
        Intent intent;
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(appContext,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            intent = new Intent(getContext(), Epafes.class);
            requireHostActivity().startActivityForResult(intent, 100);

        } else {
            // Without permission, it only shows a toast, and only when Android reports that a
            // rationale should be shown. Otherwise the tap does nothing, and no permission request
            // is made here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireHostActivity(),
                    Manifest.permission.READ_CONTACTS)) {

                Toast.makeText(getActivity(), appContext.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the search-by-name screen. The card is the shared element, matched by its transition
     * name, so the target screen needs a view with the same transition name.
     */
    private void openSearchByName(CardView card, View v) {
        CardView cardView = card;
        FragmentActivity activity = getActivity();
        ActivityOptions activityOptions;
        activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(cardView, cardView.getTransitionName()));
        Intent i = new Intent(activity, EortologioSByName.class);
        startActivity(i, activityOptions.toBundle());
    }

    /**
     * Same destination and the same card transition as openSearchByName. It is attached to the
     * card's own click listener.
     */
    private void openCardByName(CardView card, View iv) {

        CardView cardView = card;
        FragmentActivity activity = getActivity();
        ActivityOptions activityOptions;
        activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity,
                Pair.create(cardView, cardView.getTransitionName()));
        Intent i = new Intent(activity, EortologioSByName.class);
        startActivity(i, activityOptions.toBundle());
    }

    /**
     * Hands the counter text, the label, the shown day number and the zero-based month and year to
     * the day's contacts screen. Request code 20 brings back an updated count, which onActivityResult handles.
     */
    private void openImerActivity(final View iv) {

        final FragmentActivity activity = getActivity();
        ActivityOptions activityOptions;
        // Three shared elements: the label, the second label view and the tapped view. Each is
        // matched by its transition name in the target screen.
        activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity,
                Pair.create(epafesSubView, epafesSubView.getTransitionName()),
                Pair.create(epafesSubView2, epafesSubView2.getTransitionName()),
                Pair.create(iv, iv.getTransitionName()));

        Intent i = new Intent(activity, EpafesActivityImer.class);
        i.putExtra("counter", counterView.getText().toString());
        i.putExtra("epafes", epafesSubView.getText().toString());
        // "d" is the text currently in dateView, so it is sent as a String. "m" and "y" are the
        // zero-based month and the year from selectedDate, sent as ints.
        i.putExtra("d", dateView.getText().toString());
        i.putExtra("m", selectedDate.get(Calendar.MONTH));
        i.putExtra("y", selectedDate.get(Calendar.YEAR));
        i.putExtra("month", CalendarUtils.getMonthGenitiveName(selectedDate.get(Calendar.MONTH), appContext));
        startActivityForResult(i, 20, activityOptions.toBundle());
    }

    /**
     * Attached to the read-only search field, so tapping it opens the same search screen with the
     * card transition.
     */
    private void openSearchFieldByName(final CardView cardView, View iv) {

        FragmentActivity activity = getActivity();
        ActivityOptions activityOptions;
        activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity,
                Pair.create(cardView, cardView.getTransitionName()));

        Intent i = new Intent(activity, EortologioSByName.class);
        startActivity(i, activityOptions.toBundle());
    }

    /**
     * Both items are started from the host activity with codes 200 and 300, so their results do
     * not reach this fragment's onActivityResult branches. The method returns true for every item,
     * including ones it does not recognise, which marks them all as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_settings) {
            Intent intent;
            intent = new Intent(getContext(), SettingsActivity.class);
            requireHostActivity().startActivityForResult(intent, 200);
            return true;
        } else if (item.getItemId() == R.id.remove_ads) {
            Intent intent;
            intent = new Intent(getContext(), BillingActivity.class);
            requireHostActivity().startActivityForResult(intent, 300);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request that onCreateView makes for READ_CONTACTS and WRITE_CONTACTS.
        switch (requestCode) {
            case 1: {

                // Only the first result, READ_CONTACTS, is checked before the count for the
                // currently selected date is started.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new NameDayCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));
                } else {

                    Toast.makeText(getActivity(), appContext.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }


    /**
     * Like requireActivity, but throws a plain RuntimeException with its own message when the
     * fragment is not attached.
     */
    protected FragmentActivity requireHostActivity() {
        FragmentActivity activity = super.getActivity();
        if (activity == null) {
            throw new RuntimeException("null returned from getActivity()");
        }
        return activity;
    }

    /**
     * Handles code 10 from the date picker and code 20 from the per-day contacts screen. Only the
     * picker branch requires RESULT_OK. The code 20 branch reads "count" from data whatever the
     * result code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // Each missing extra defaults to the current selection, so a partial result changes
            // only the fields that are present.
            pickedDay = data.getIntExtra("d", selectedDate.get(Calendar.DAY_OF_MONTH));
            pickedMonth = data.getIntExtra("m", selectedDate.get(Calendar.MONTH));
            pickedYear = data.getIntExtra("y", selectedDate.get(Calendar.YEAR));
            // Calendar applies pending set calls together at the next get. Moving from 31 January
            // to 28 February therefore lands on 28 February and does not pass through an
            // out-of-range 31 February.
            selectedDate.set(Calendar.DAY_OF_MONTH, pickedDay);
            selectedDate.set(Calendar.MONTH, pickedMonth);
            selectedDate.set(Calendar.YEAR, pickedYear);
            // The picked values are passed as arguments, and selectedDate was already updated, so
            // the task's own reads of selectedDate agree with them.
            new DayInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pickedDay, pickedMonth, pickedYear);

            String monthName = CalendarUtils.getMonthName(selectedDate.get(Calendar.MONTH), appContext);

            ((MainActivity) requireActivity()).setActionBarTitle(monthName + " " + selectedDate.get(Calendar.YEAR));
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat
                    .checkSelfPermission(appContext,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                new NameDayCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pickedDay, pickedMonth, pickedYear);
            }
        } else if (requestCode == 20) {
            // The count comes back as a String. It is shown as-is, then parsed for the label
            // choice and the card state. A value that does not parse throws NumberFormatException.
            String cnt = data.getStringExtra("count");
            counterView.setText(String.valueOf(cnt));
            Objects.requireNonNull(cnt);

            // A count of exactly 1 uses the singular label, and every other value, including 0,
            // uses the plural one.
            if (Integer.parseInt(cnt) == 1) {
                epafesSubView.setText(getResources().getString(R.string.contact));
            } else {
                epafesSubView.setText(getResources().getString(R.string.contacts));
            }
            // These are the same card rules as in NameDayCountTask.onPostExecute: a zero count
            // disables the card and gives it the theme colour, and any other count enables it with
            // the primary colour.
            if (Integer.parseInt(cnt) == 0) {
                epafesCard.setCardBackgroundColor(ThemeHelper.getThemeColor(appContext));
                epafesCard.setEnabled(false);
            } else {
                epafesCard.setCardBackgroundColor(ThemeHelper.getPrimaryColor(appContext));
                epafesCard.setEnabled(true);
            }
        }
    }

    /**
     * Runs once per fragment instance. The static selectedDate is reset to now here, so a new
     * instance always starts on today. Both ready flags start true so the first navigation is
     * accepted before any task has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDate = Calendar.getInstance();
        appContext = requireHostActivity().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        todayCalendar = Calendar.getInstance();

        dayInfoReady = true;
        countReady = true;
    }

    /**
     * Keeps the inflated menu in the static optionsMenu and hides remove_ads when the "unlocked"
     * preference is true.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_eortologio, menu);
        optionsMenu = menu;
        if (preferences.getBoolean("unlocked", false)) {
            MenuItem item = optionsMenu.findItem(R.id.remove_ads);
            item.setVisible(false);
        }
    }

    /**
     * Binds the views and shows the day name and date at once, then starts the day load. It checks
     * contacts permission, starting the count, showing a message or requesting permission, wires
     * the click handlers and sets the action bar title to month and year.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_eortologio, container, false);
        namesView = rootView.findViewById(R.id.txteortologio);
        dateView = rootView.findViewById(R.id.txt_date);
        dayNameView = rootView.findViewById(R.id.txt_day);
        yearView = rootView.findViewById(R.id.txt_year);
        monthNumView = rootView.findViewById(R.id.txt_month_num);
        passedView = rootView.findViewById(R.id.txt_passed);
        weekView = rootView.findViewById(R.id.txt_week);
        leftLayout = rootView.findViewById(R.id.rlleft);
        rightLayout = rootView.findViewById(R.id.rlright);
        progressBar = rootView.findViewById(R.id.progresscounter);
        counterView = rootView.findViewById(R.id.counter);
        epafesCard = rootView.findViewById(R.id.card_epafes);
        epafesSubView = rootView.findViewById(R.id.sub_epafes1);

        // The card starts disabled with the theme colour until NameDayCountTask reports a count
        // above zero.
        epafesCard.setCardBackgroundColor(ThemeHelper.getThemeColor(appContext));

        epafesCard.setEnabled(false);


        // MainActivity.landscapeEnabled switches the names text to 20sp.
        if (MainActivity.landscapeEnabled) {
            namesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        leftLayout.setOnClickListener(this::onPreviousDayClick);
        rightLayout.setOnClickListener(this::onNextDayClick);

        // Lets a long list of names scroll inside its own TextView.
        namesView.setMovementMethod(new ScrollingMovementMethod());
        // The day name and date are written now, so they are visible before DayInfoLoadTask
        // finishes. Its onPostExecute writes the same values again.
        int weekDay = selectedDate.get(Calendar.DAY_OF_WEEK);
        String dayName = CalendarUtils.getWeekdayNameCaps(weekDay, appContext);
        dayNameView.setText(dayName);
        dateView.setText(String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH)));
        new DayInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(appContext,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The count starts here only while selectedDate still equals today. If the view is
            // recreated after the user has moved to another day, no count is restarted for that
            // day.
            if (selectedDate.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && selectedDate.get(
                    Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                    && selectedDate.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
                new NameDayCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.YEAR));
            }
        } else {


            // When the rationale should be shown, only a message is displayed, and only for today.
            // Otherwise both permissions are requested with code 1, and the result arrives in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireHostActivity(),
                    Manifest.permission.READ_CONTACTS)) {


                if (selectedDate.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && selectedDate.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                        && selectedDate.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
                    Toast.makeText(getActivity(), appContext.getResources().getString(R.string.contacts_not_allowed), Toast.LENGTH_SHORT).show();
                }
            } else {

                // Requests both permissions with code 1. onRequestPermissionsResult starts the
                // count if READ_CONTACTS is granted.
                String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                requestPermissions(permissions, 1);
            }
        }

        // The date picker dialog is shown through the parent fragment manager.
        final FragmentManager fragmentManager = getParentFragmentManager();
        ImageView searchIcon = rootView.findViewById(R.id.searchcard);
        final CardView card = rootView.findViewById(R.id.card);
        final EditText search = rootView.findViewById(R.id.search);
        FrameLayout datePickerCard = rootView.findViewById(R.id.card_date);
        FrameLayout epafesListCard = rootView.findViewById(R.id.card_list);


        datePickerCard.setOnClickListener(iv -> showDatePicker(fragmentManager, iv));
        epafesListCard.setOnClickListener(iv -> openEpafesActivity(iv));

        searchIcon.setOnClickListener(iv -> openSearchByName(card, iv));

        card.setOnClickListener(iv -> openCardByName(card, iv));

        epafesSubView2 = rootView.findViewById(R.id.sub_epafes2);
        epafesCard.getWidth();
        epafesCard.setOnClickListener(iv -> openImerActivity(iv));


        // The EditText cannot take focus or typing, so tapping it only runs the click listener.
        search.setClickable(true);
        search.setFocusable(false);
        search.setInputType(InputType.TYPE_NULL);
        search.setOnClickListener(iv -> openSearchFieldByName(card, iv));


        // Sets the action bar title, for example "<month name> 2024", to match the initial
        // selectedDate.
        String monthName = CalendarUtils.getMonthName(selectedDate.get(Calendar.MONTH), getContext());
        ((MainActivity) requireActivity()).setActionBarTitle(monthName + " " + selectedDate.get(Calendar.YEAR));

        return rootView;
    }

    /**
     * Collects everything shown for one day in the background and writes it to the views on the UI
     * thread. It holds the fragment only weakly, and returns without changes if the fragment has
     * been collected.
     */
    public static class DayInfoLoadTask extends AsyncTask<Integer, String, List<String>> {

        /**
         * Copies of the day, zero-based month and year passed to executeOnExecutor.
         */
        int day;
        int month;
        int year;
        private final WeakReference<EortologioFragment> fragmentRef;

        public DayInfoLoadTask(EortologioFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Cleared before the click handler returns, so a second tap cannot start another load
            // before this one runs.
            fragmentRef.get().dayInfoReady = false;
        }

        @Override
        protected List<String> doInBackground(Integer... params) {

            // The fragment may have been collected while the task was queued. In that case it
            // returns null and onPostExecute exits at its own null check.
            EortologioFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }

            day = params[0];
            month = params[1];
            year = params[2];


            ArrayList<String> eorti_list = new ArrayList<>();
            StringBuilder sumNames = new StringBuilder();
            JSONArray aArray;
            List<String> names = new ArrayList<>();


            String dbSDay;
            String dbSMonth;

            // Zero-pads the day and the one-based month. Day 5 of month 0 becomes "05" and "01".
            if (day < 10) {
                dbSDay = "0" + day;
            } else {
                dbSDay = "" + day;
            }
            if (month + 1 < 10) {
                dbSMonth = "0" + (month + 1);
            } else {
                dbSMonth = "" + (month + 1);
            }


            // Key format "dd/MM" for the holiday map, for example "05/01" for 5 January.
            String dbFullName = dbSDay + "/" + dbSMonth;
            try {

                // A null MainActivity.dateEntries makes get throw a NullPointerException. The
                // catch then loads the map again with CalendarUtils.loadHolidays.
                HashMap<String, JSONArray> dictionary = MainActivity.dateEntries;
                aArray = dictionary.get(dbFullName);
            } catch (Exception e) {

                HashMap<String, JSONArray> map = CalendarUtils.loadHolidays(fragment.appContext);
                aArray = map.get(dbFullName);
            }
            if (aArray != null) {

                // A JSON entry that cannot be read as a string is logged and skipped, so the other
                // names still appear.
                for (int j = 0; j < aArray.length(); j++) {
                    try {
                        names.add(aArray.getString(j));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Easter-relative feasts are added only when MainActivity.fragmentItems is not null.
            // Otherwise the day shows only fixed and user names.
            List<Feast> feasts = MainActivity.fragmentItems;


            if (feasts != null) {
                ArrayList<Feast> matched = getCelebrationsForDate(feasts, day, month, year, fragment.appContext);
                for (Feast feast : matched) {

                    names.add(feast.getName());
                }

            }


            List<NameDayItem> listUser = getUserEventsForDate(day, month, fragment.appContext);
            for (NameDayItem nameDayItem : listUser) {


                names.add(nameDayItem.getName());
            }
            // Sorted ignoring case. If all three sources are empty, sumNames stays empty and
            // onPostExecute shows the no-name-day message.
            Collections.sort(names, new CaseInsensitiveComparator());
            if (names.size() > 0) {
                for (String name : names) {

                    // The first name is appended without a separator and each later one gets ", "
                    // before it. ["Anna", "Eleni"] becomes "Anna, Eleni".
                    if (sumNames.toString().equals("")) {
                        sumNames.append(name);
                    } else {
                        sumNames.append(", ");
                        sumNames.append(name);
                    }
                }

            }
            int intMonth = month + 1;
            // Day of the year and week come from the static selectedDate, not from the arguments.
            // Every caller changes selectedDate before starting the task, so the two agree. The
            // week number follows the first-day-of-week rules of the default Calendar.
            int intPassed = selectedDate.get(Calendar.DAY_OF_YEAR);
            int intWeek = selectedDate.get(Calendar.WEEK_OF_YEAR);
            String strYear = "" + year;
            String strMonth = "" + intMonth;
            String strPassed = "" + intPassed;
            String strWeek = "" + intWeek;
            String strSumNames;
            strSumNames = sumNames.toString();
            // Output positions: 0 is the joined names, 1 the year, 2 the month 1–12, 3 the week, 4
            // the day of the year, 5 the phase name from getMoonPhaseName, and 6 the phase name or
            // moon age from getMoonPhaseOrAge. onPostExecute reads them by index.
            eorti_list.add(strSumNames);
            eorti_list.add(strYear);
            eorti_list.add(strMonth);
            eorti_list.add(strWeek);
            eorti_list.add(strPassed);
            // Both moon values are derived from selectedDate, so they also depend on it having
            // been updated first.
            String strMoonGreekDay = CalendarUtils.getMoonPhaseName(selectedDate);
            eorti_list.add(strMoonGreekDay);
            String strMoonDate = CalendarUtils.getMoonPhaseOrAge(selectedDate);
            eorti_list.add(strMoonDate);


            // The flag is set from the background thread just before returning, so navigation can
            // be accepted before onPostExecute has updated the views.
            fragment.dayInfoReady = true;
            return eorti_list;
        }

        /**
         * No progress is ever published, so this is not called.
         */
        @Override
        protected void onProgressUpdate(String... s) {

        }

        /**
         * Reads the list from doInBackground by index: 0 for names, 2 for month, 3 for week, 4 for
         * day of the year and 6 for moon text. The day name and date are refreshed from
         * selectedDate.
         */
        @Override
        protected void onPostExecute(List<String> string) {

            EortologioFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String dayNameText = CalendarUtils.getWeekdayNameCaps(selectedDate.get(Calendar.DAY_OF_WEEK), fragment.appContext);
            fragment.dayNameView.setText(dayNameText);
            fragment.dateView.setText(String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH)));

            // yearView first gets the moon text at index 6. The switch below then replaces it with
            // an emoji for the four named phases and leaves the text for any other value.
            fragment.yearView.setText(string.get(6));
            fragment.monthNumView.setText(string.get(2));
            fragment.weekView.setText(string.get(3));
            fragment.passedView.setText(string.get(4));
            // Moon phases are shown as emoji
            switch (string.get(6)) {
                case "Πρώτο Τέταρτο":
                    fragment.yearView.setText("\uD83C\uDF13");
                    break;
                case "Πανσέληνος":
                    fragment.yearView.setText("\uD83C\uDF15");
                    break;
                case "Νέα Σελήνη":
                    fragment.yearView.setText("\uD83C\uDF11");
                    break;
                case "Τελευταίο Τέταρτο":
                    fragment.yearView.setText("\uD83C\uDF17");
                    break;
                default:
                    fragment.yearView.setText(string.get(6));
                    break;
            }


            // An empty joined string means no names were found for the day.
            if (string.get(0).equals("")) {

                fragment.namesView.setText(fragment.appContext.getString(R.string.no_important_name_day));

            } else {
                fragment.namesView.setText(string.get(0));
            }

        }

    }

    /**
     * Orders names with String.compareToIgnoreCase, which folds case one character at a time and
     * compares in code-point order.
     */
    public static class CaseInsensitiveComparator implements Comparator<String> {

        @Override
        public int compare(String o1, String o2) {
            return o1.compareToIgnoreCase(o2);
        }

    }

    /**
     * Counts the contacts whose name day is the given date. A contact's own stored rule (fixed, or
     * one of the moveable kinds) decides it when present; otherwise parts of the contact's name
     * are compared with the day's names. Each contact adds at most one. It disables navigation and
     * shows the progress bar while running.
     */
    public static class NameDayCountTask extends AsyncTask<Integer, String, Integer> {

        int day, month, year;
        /**
         * Running total. The outer catch lets the partial value be returned if a contact query
         * fails midway.
         */
        int count = 0;
        private final WeakReference<EortologioFragment> fragmentRef;

        public NameDayCountTask(EortologioFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        protected void onPreExecute() {
            // Clears countReady before the task runs, so navigation stays blocked until
            // onPostExecute sets it back. Also shows the progress bar and gives the card its theme
            // colour while counting.
            EortologioFragment fragment = fragmentRef.get();
            fragment.countReady = false;
            fragment.progressBar.setVisibility(View.VISIBLE);
            epafesCard.setCardBackgroundColor(ThemeHelper.getThemeColor(fragment.appContext));


        }

        @Override
        protected Integer doInBackground(Integer... params) {


            // With no fragment left, it returns the initial count of 0 without querying contacts.
            EortologioFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return count;
            }
            day = params[0];
            month = params[1];
            year = params[2];


            String dbSDay;
            String dbSMonth;


            // Builds the same "dd/MM" key as DayInfoLoadTask, for example "09/12" for 9 December.
            if (day < 10) {
                dbSDay = "0" + day;
            } else {
                dbSDay = "" + day;
            }
            if (month + 1 < 10) {
                dbSMonth = "0" + (month + 1);
            } else {
                dbSMonth = "" + (month + 1);
            }


            String dbFullName = dbSDay + "/" + dbSMonth;
            JSONArray aArray;
            try {

                HashMap<String, JSONArray> dictionary = MainActivity.dateEntries;
                aArray = dictionary.get(dbFullName);
            } catch (Exception e) {
                HashMap<String, JSONArray> map = CalendarUtils.loadHolidays(fragment.appContext);
                aArray = map.get(dbFullName);
            }
            // names holds fixed-date and user names, which are matched with either toGreekVariant
            // or toGreekBasic depending on the "greeklish" flag. nScientific holds Easter-relative
            // feast names, which are always matched with toGreekVariant.
            List<String> names = new ArrayList<>();
            List<String> nScientific = new ArrayList<>();
            if (aArray != null) {

                for (int j = 0; j < aArray.length(); j++) {
                    try {
                        names.add(aArray.getString(j));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            List<Feast> feasts = MainActivity.fragmentItems;


            if (feasts != null) {
                ArrayList<Feast> matched = getCelebrationsForDate(feasts, day, month, year, fragment.appContext);

                for (Feast feast : matched) {

                    nScientific.add(feast.getName());

                }
            }


            List<NameDayItem> listUser = getUserEventsForDate(day, month, fragment.appContext);
            for (NameDayItem nameDayItem : listUser) {


                names.add(nameDayItem.getName());
            }


            // As in getCelebrationsForDate, a parse failure leaves easterCal at the current
            // moment, and every Easter-based rule below then uses today.
            String easterDate = EasterUtils.formatEaster(year, 1, fragment.appContext) + "/" + year;

            Calendar easterCal = Calendar.getInstance();
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
                Date eDate = sdf.parse(easterDate);
                Objects.requireNonNull(eDate);
                easterCal.setTime(eDate);

            } catch (ParseException e) {
            }
            // Dates on which the 23 April and 25 April groups are celebrated this year. They start
            // as the calendar dates and are moved below if Easter is on or after them.
            int springDayAgia23, springMonthAgia23;
            int springDayAgia25, springMonthAgia25;
            int decemberSunday = 0;
            GregorianCalendar g23 = new GregorianCalendar(year, Calendar.APRIL, 23);
            springDayAgia23 = g23.get(Calendar.DAY_OF_MONTH);
            springMonthAgia23 = g23.get(Calendar.MONTH);
            GregorianCalendar g25 = new GregorianCalendar(year, Calendar.APRIL, 25);
            springDayAgia25 = g25.get(Calendar.DAY_OF_MONTH);
            springMonthAgia25 = g25.get(Calendar.MONTH);

            // If Easter is on or after 23 April, the date becomes the day after Easter. For
            // example, Easter on 1 May gives 2 May. easterCal is moved and then moved back, so it
            // still holds Easter for the per-contact checks.
            if (CalendarUtils.daysBetween(g23, easterCal) >= 0) {
                easterCal.add(Calendar.DATE, 1);
                springDayAgia23 = easterCal.get(Calendar.DAY_OF_MONTH);
                springMonthAgia23 = easterCal.get(Calendar.MONTH);
                easterCal.add(Calendar.DATE, -1);
            }
            // The same rule for 25 April, using the second day after Easter. With Easter on 25
            // April, the result is 27 April.
            if (CalendarUtils.daysBetween(g25, easterCal) >= 0) {
                easterCal.add(Calendar.DATE, 2);
                springDayAgia25 = easterCal.get(Calendar.DAY_OF_MONTH);
                springMonthAgia25 = easterCal.get(Calendar.MONTH);
                easterCal.add(Calendar.DATE, -2);
            }

            // Sunday between 11 and 17 December of the selected year
            Calendar cal = Calendar.getInstance();
            // The other fields keep the current time, but only the day of the week is read, so the
            // time of day does not affect the result.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, Calendar.DECEMBER);

            // Finds the Sunday among 11–17 December of the selected year. Seven consecutive days
            // always contain one, so decemberSunday is never left at 0.
            for (int day = 11; day <= 17; day++) {
                cal.set(Calendar.DAY_OF_MONTH, day);
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    decemberSunday = day;
                }
            }
            // nameCheck chooses which name is compared: the display name when true, the given name
            // when false. Contacts without a given name then contribute nothing.
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(fragment.appContext);
            ContentResolver cr = fragment.appContext.getContentResolver();

            boolean nameCheck = sPref.getBoolean("fullname", false);
            boolean azbyGreekCheck = preferences.getBoolean("greeklish", false);


            // Columns for the structured-name rows. Several rows can share one CONTACT_ID, which
            // is why the loops below merge by id.
            String[] projection = {ContactsContract.Data.IN_VISIBLE_GROUP, ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};

            String[] mContactsSummaryProjection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};

            Cursor fCursor, cursor;
            try {

                // Queries name rows in visible groups only, sorted by given name. If this query
                // returns zero rows, the branch below falls back to the Contacts table.
                fCursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/name'" + " AND " + ContactsContract.Data.IN_VISIBLE_GROUP + " = 1", null, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                Objects.requireNonNull(fCursor);
                // Fallback path. It reads each contact's id and display name from the Contacts
                // table and looks up the given name separately through
                // CalendarUtils.getContactName.
                if (fCursor.getCount() == 0) {

                    fCursor.close();
                    cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, mContactsSummaryProjection, null, null, null);
                    Objects.requireNonNull(cursor);
                    // An empty table only closes the cursor, and the count stays 0.
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {

                        Map<Integer, String> displayNames = new HashMap<>();
                        Map<Integer, String> givenNames = new HashMap<>();

                        do {
                            // _ID is read as a string and parsed, so a non-numeric value would
                            // throw and end the whole count through the outer catch.
                            int contactId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                            // One extra lookup per contact row. Contacts are processed one after
                            // another on the background thread.
                            String fullNameGiven = CalendarUtils.getContactName(contactId, fragment.appContext);
                            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // Keeps the longest non-empty given name seen for an id. For example,
                            // "Nick" followed by "Nikolaos" is replaced, but "Nikos" after
                            // "Nikolaos" is not.
                            if (givenNames.containsKey(contactId)) {
                                if (fullNameGiven != null && !fullNameGiven.isEmpty() && givenNames.get(contactId) != null) {
                                    if (!givenNames.get(contactId).isEmpty() && fullNameGiven.length() > Objects.requireNonNull(givenNames.get(contactId)).length()) {
                                        givenNames.remove(contactId);
                                        givenNames.put(contactId, fullNameGiven);
                                    }
                                }
                            } else {
                                if (fullNameGiven != null && !fullNameGiven.isEmpty()) {
                                    givenNames.put(contactId, fullNameGiven);
                                }
                            }

                            // For display names, the last non-empty value for an id is kept.
                            if (displayName != null && !displayName.isEmpty()) {
                                displayNames.put(contactId, displayName);
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                        // Only contacts with a non-empty display name are checked, even when
                        // nameCheck selects the given name.
                        for (Integer k : displayNames.keySet()) {

                            // Snapshot used by the cap after the checks, so one contact raises the
                            // count by at most 1.
                            int countBefore = count;
                            String contactNickname = displayNames.get(k);
                            String contactRealnamegreek = givenNames.get(k);

                            fragment.contactNames.add(contactNickname);
                            fragment.contactIds.add(k);

                            // Per-contact preference keys use the contact id as suffix: the kind
                            // of rule, and for fixed rules the day and the zero-based month.
                            String calendarState = "eorti_type_" + k;
                            String calendarDay = "eorti_d_" + k;
                            String calendarMonth = "eorti_m_" + k;
                            String entry_cal_type = preferences.getString(calendarState, "default");
                            Objects.requireNonNull(entry_cal_type);
                            // A fixed rule compares the stored day and month with the selected
                            // date. If those values are missing, the defaults 1 and 0 mean 1
                            // January.
                            if (entry_cal_type.equals("fixed")) {

                                int cDay = preferences.getInt(calendarDay, 1);
                                int cMonth = preferences.getInt(calendarMonth, 0);
                                if (cMonth == month && cDay == day) {
                                    count = count + 1;
                                }
                            } else {

                                // Any value other than "fixed" or "moveable", including the
                                // default "default", falls through to name matching.
                                String entry_moveable_view = preferences.getString(calendarState, "default");
                                Objects.requireNonNull(entry_moveable_view);
                                if (entry_moveable_view.equals("moveable")) {

                                    String entry_moveable_type = "eorti_kin_type_" + k;
                                    String entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                    Objects.requireNonNull(entry_eort_type);

                                    // "prin" (the default subtype) means a stored number of days
                                    // before Easter, read from "eorti_diff_p_<id>".
                                    if (entry_eort_type.equals("prin")) {

                                        String entry_cal_diff_días = "eorti_diff_p_" + k;
                                        int mod = preferences.getInt(entry_cal_diff_días, 0);
                                        mod = mod * (-1);
                                        // Example: a stored 10 gives mod -10, so easterCal moves
                                        // 10 days earlier for the comparison. The following add of
                                        // -mod restores Easter for the next contact.
                                        easterCal.add(Calendar.DATE, mod);
                                        int dateCh = easterCal.get(Calendar.DAY_OF_MONTH);

                                        if (easterCal.get(Calendar.MONTH) == month && dateCh == day) {
                                            count = count + 1;
                                        }
                                        easterCal.add(Calendar.DATE, -mod);
                                    } else {

                                        entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                        Objects.requireNonNull(entry_eort_type);
                                        // "meta" means a stored number of days after Easter, read
                                        // from "eorti_diff_m_<id>", and applied and undone the
                                        // same way.
                                        if (entry_eort_type.equals("meta")) {
                                            String entry_cal_diff_días = "eorti_diff_m_" + k;
                                            int mod = preferences.getInt(entry_cal_diff_días, 0);
                                            easterCal.add(Calendar.DATE, mod);
                                            int dateCh = easterCal.get(Calendar.DAY_OF_MONTH);

                                            if (easterCal.get(Calendar.MONTH) == month && dateCh == day) {
                                                count = count + 1;
                                            }
                                            easterCal.add(Calendar.DATE, -mod);
                                        } else {
                                            entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                            Objects.requireNonNull(entry_eort_type);
                                            // "g" uses the 23 April date as moved above.
                                            if (entry_eort_type.equals("g")) {
                                                if (springMonthAgia23 == month && springDayAgia23 == day) {
                                                    count = count + 1;
                                                }
                                            } else {
                                                entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                                Objects.requireNonNull(entry_eort_type);
                                                // "m" uses the 25 April date as moved above.
                                                if (entry_eort_type.equals("m")) {
                                                    if (springMonthAgia25 == month && springDayAgia25 == day) {
                                                        count = count + 1;
                                                    }
                                                } else {
                                                    entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                                    Objects.requireNonNull(entry_eort_type);
                                                    // "p" matches the December Sunday found earlier, in
                                                    // the same 11–17 window that getCelebrationsForDate
                                                    // uses.
                                                    if (entry_eort_type.equals("p")) {

                                                        if (Calendar.DECEMBER == month && decemberSunday == day) {
                                                            count = count + 1;
                                                        }
                                                    } else {

                                                        entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                                        Objects.requireNonNull(entry_eort_type);
                                                        // "agp" matches 56 days after Easter, and easterCal
                                                        // is restored afterwards. Any other subtype adds
                                                        // nothing.
                                                        if (entry_eort_type.equals("agp")) {

                                                            easterCal.add(Calendar.DATE, 56);
                                                            int dateAgp = easterCal.get(Calendar.DAY_OF_MONTH);

                                                            if (easterCal.get(Calendar.MONTH) == month && dateAgp == day) {
                                                                count = count + 1;
                                                            }
                                                            easterCal.add(Calendar.DATE, -56);
                                                        }

                                                    }
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    // Name matching. The chosen name is split, and each part is
                                    // compared with every name for the day. One part can match
                                    // several entries, and the cap after the checks brings the
                                    // total back to one per contact.
                                    if (nameCheck) {
                                        try {

                                            Objects.requireNonNull(contactNickname);
                                            // The name is split on spaces, hyphens and
                                            // parentheses, and each part is compared with the
                                            // day's names.
                                            String[] eorti_split_each = contactNickname.replace("-", " ").replace("(", " ").replace(")", " ").split(" ");
                                            // When "greeklish" is set, both sides are normalised
                                            // with toGreekVariant. When it is not, names in the
                                            // names list are compared through toGreekBasic
                                            // instead.
                                            if (azbyGreekCheck) {
                                                for (String eorti_split_object : eorti_split_each) {
                                                    for (String name : names) {
                                                        String azbyGreek = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String azbyName = GreeklishConverter.toGreekVariant(name);
                                                        if (azbyGreek.equals(azbyName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    // Easter-relative feast names are compared through
                                                    // toGreekVariant whatever the flag says.
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Same comparisons as above, with toGreekBasic on
                                                // the names list only.
                                                for (String eorti_split_object : eorti_split_each) {
                                                    for (String name : names) {
                                                        String azbyGreek = GreeklishConverter.toGreekBasic(eorti_split_object);
                                                        String azbyName = GreeklishConverter.toGreekBasic(name);
                                                        if (azbyGreek.equals(azbyName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // skip this contact
                                        }
                                    } else {
                                        try {

                                            // A contact without a given name fails this check. The
                                            // catch skips it, so it adds nothing.
                                            Objects.requireNonNull(contactRealnamegreek);
                                            String[] eorti_split_each = contactRealnamegreek.replace("-", " ").replace("(", " ").replace(")", " ").split(" ");
                                            if (azbyGreekCheck) {
                                                for (String eorti_split_object : eorti_split_each) {

                                                    for (String name : names) {

                                                        if (GreeklishConverter.toGreekVariant(eorti_split_object).equals(GreeklishConverter.toGreekVariant(name))) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }

                                                }
                                            } else {

                                                for (String eorti_split_object : eorti_split_each) {

                                                    for (String name : names) {

                                                        if (GreeklishConverter.toGreekBasic(eorti_split_object).equals(GreeklishConverter.toGreekBasic(name))) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // skip this contact
                                        }
                                    }
                                }
                            }
                            // A contact counts once, however many of the day's names it matches.
                            count = Math.min(count, countBefore + 1);

                        }

                    } else {
                        // The fallback query found no contacts, so the cursor is closed and the
                        // count stays 0.
                        cursor.close();
                    }

                } else {
                    // Main path. Each name row gives the contact id, given name and display name
                    // directly, so no per-contact lookup is needed.
                    if (fCursor.moveToFirst() && fCursor.getCount() > 0) {

                        Map<Integer, String> displayNames = new HashMap<>();
                        Map<Integer, String> givenNames = new HashMap<>();

                        do {
                            // CONTACT_ID is parsed from its string form, so a failure here also
                            // ends the count through the outer catch.
                            int contactId = Integer.parseInt(fCursor.getString(fCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                            String fullNameGiven = fCursor.getString(fCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            String displayName = fCursor.getString(fCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

                            // Merges rows of the same contact in the same way: the longest given
                            // name wins, and the last non-empty display name wins.
                            if (givenNames.containsKey(contactId)) {
                                if (fullNameGiven != null && !fullNameGiven.isEmpty() && givenNames.get(contactId) != null) {
                                    if (!givenNames.get(contactId).isEmpty() && fullNameGiven.length() > Objects.requireNonNull(givenNames.get(contactId)).length()) {
                                        givenNames.remove(contactId);
                                        givenNames.put(contactId, fullNameGiven);
                                    }
                                }
                            } else {
                                if (fullNameGiven != null && !fullNameGiven.isEmpty()) {
                                    givenNames.put(contactId, fullNameGiven);
                                }
                            }

                            if (displayName != null && !displayName.isEmpty()) {
                                displayNames.put(contactId, displayName);
                            }
                        } while (fCursor.moveToNext());
                        // Closed after the merge is complete. The per-contact checks below use
                        // only the two maps.
                        fCursor.close();
                        // The rules from here on match the fallback path: the stored fixed rule,
                        // then the moveable subtypes, then name matching, capped at one per
                        // contact.
                        for (Integer k : displayNames.keySet()) {

                            int countBefore = count;
                            String contactNickname = displayNames.get(k);
                            String contactRealnamegreek = givenNames.get(k);

                            fragment.contactNames.add(contactNickname);
                            fragment.contactIds.add(k);

                            String calendarState = "eorti_type_" + k;
                            String calendarDay = "eorti_d_" + k;
                            String calendarMonth = "eorti_m_" + k;
                            String entry_cal_type = preferences.getString(calendarState, "default");
                            Objects.requireNonNull(entry_cal_type);
                            // A fixed stored date, with the same 1 January defaults as in the
                            // fallback path.
                            if (entry_cal_type.equals("fixed")) {

                                int cDay = preferences.getInt(calendarDay, 1);
                                int cMonth = preferences.getInt(calendarMonth, 0);
                                if (cMonth == month && cDay == day) {
                                    count = count + 1;
                                }
                            } else {

                                String entry_moveable_view = preferences.getString(calendarState, "default");
                                Objects.requireNonNull(entry_moveable_view);
                                if (entry_moveable_view.equals("moveable")) {

                                    String entry_moveable_type = "eorti_kin_type_" + k;
                                    String entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                    Objects.requireNonNull(entry_eort_type);

                                    // Days before Easter. easterCal is shifted and restored, so
                                    // later contacts still see Easter.
                                    if (entry_eort_type.equals("prin")) {

                                        String entry_cal_diff_días = "eorti_diff_p_" + k;
                                        int mod = preferences.getInt(entry_cal_diff_días, 0);
                                        mod = mod * (-1);
                                        easterCal.add(Calendar.DATE, mod);
                                        int dateCh = easterCal.get(Calendar.DAY_OF_MONTH);

                                        if (easterCal.get(Calendar.MONTH) == month && dateCh == day) {
                                            count = count + 1;
                                        }
                                        easterCal.add(Calendar.DATE, -mod);
                                    } else {

                                        entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                        Objects.requireNonNull(entry_eort_type);
                                        // Days after Easter, undone after the comparison.
                                        if (entry_eort_type.equals("meta")) {
                                            String entry_cal_diff_días = "eorti_diff_m_" + k;
                                            int mod = preferences.getInt(entry_cal_diff_días, 0);
                                            easterCal.add(Calendar.DATE, mod);
                                            int dateCh = easterCal.get(Calendar.DAY_OF_MONTH);

                                            if (easterCal.get(Calendar.MONTH) == month && dateCh == day) {
                                                count = count + 1;
                                            }
                                            easterCal.add(Calendar.DATE, -mod);
                                        } else {
                                            entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                            Objects.requireNonNull(entry_eort_type);
                                            // The moved 23 April date.
                                            if (entry_eort_type.equals("g")) {
                                                if (springMonthAgia23 == month && springDayAgia23 == day) {
                                                    count = count + 1;
                                                }
                                            } else {
                                                entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                                Objects.requireNonNull(entry_eort_type);
                                                // The moved 25 April date.
                                                if (entry_eort_type.equals("m")) {
                                                    if (springMonthAgia25 == month && springDayAgia25 == day) {
                                                        count = count + 1;
                                                    }
                                                } else {
                                                    entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                                    Objects.requireNonNull(entry_eort_type);
                                                    // The Sunday between 11 and 17 December.
                                                    if (entry_eort_type.equals("p")) {

                                                        if (Calendar.DECEMBER == month && decemberSunday == day) {
                                                            count = count + 1;
                                                        }
                                                    } else {

                                                        entry_eort_type = preferences.getString(entry_moveable_type, "prin");
                                                        Objects.requireNonNull(entry_eort_type);
                                                        // The day 56 days after Easter.
                                                        if (entry_eort_type.equals("agp")) {

                                                            easterCal.add(Calendar.DATE, 56);
                                                            int dateAgp = easterCal.get(Calendar.DAY_OF_MONTH);

                                                            if (easterCal.get(Calendar.MONTH) == month && dateAgp == day) {
                                                                count = count + 1;
                                                            }
                                                            easterCal.add(Calendar.DATE, -56);
                                                        }

                                                    }
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    // Name matching on the display name or the given name,
                                    // depending on nameCheck. A contact that throws here is
                                    // skipped and adds nothing.
                                    if (nameCheck) {
                                        try {

                                            Objects.requireNonNull(contactNickname);
                                            String[] eorti_split_each = contactNickname.replace("-", " ").replace("(", " ").replace(")", " ").split(" ");
                                            // With "greeklish" set, toGreekVariant is used on both
                                            // lists.
                                            if (azbyGreekCheck) {
                                                for (String eorti_split_object : eorti_split_each) {
                                                    for (String name : names) {
                                                        String azbyGreek = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String azbyName = GreeklishConverter.toGreekVariant(name);
                                                        if (azbyGreek.equals(azbyName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Without it, toGreekBasic is used on the names
                                                // list, and nScientific still uses toGreekVariant.
                                                for (String eorti_split_object : eorti_split_each) {
                                                    for (String name : names) {
                                                        String azbyGreek = GreeklishConverter.toGreekBasic(eorti_split_object);
                                                        String azbyName = GreeklishConverter.toGreekBasic(name);
                                                        if (azbyGreek.equals(azbyName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // skip this contact
                                        }
                                    } else {
                                        try {

                                            // A missing given name throws here and the contact is
                                            // skipped.
                                            Objects.requireNonNull(contactRealnamegreek);
                                            String[] eorti_split_each = contactRealnamegreek.replace("-", " ").replace("(", " ").replace(")", " ").split(" ");
                                            // The same normalisation choices as for display names,
                                            // applied to the given name.
                                            if (azbyGreekCheck) {
                                                for (String eorti_split_object : eorti_split_each) {

                                                    for (String name : names) {

                                                        if (GreeklishConverter.toGreekVariant(eorti_split_object).equals(GreeklishConverter.toGreekVariant(name))) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }

                                                }
                                            } else {

                                                for (String eorti_split_object : eorti_split_each) {

                                                    for (String name : names) {

                                                        if (GreeklishConverter.toGreekBasic(eorti_split_object).equals(GreeklishConverter.toGreekBasic(name))) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                    for (String n : nScientific) {
                                                        String eortiSplit = GreeklishConverter.toGreekVariant(eorti_split_object);
                                                        String nName = GreeklishConverter.toGreekVariant(n);
                                                        if (eortiSplit.equals(nName)) {
                                                            count = count + 1;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // skip this contact
                                        }
                                    }
                                }
                            }
                            // A contact counts once, however many of the day's names it matches.
                            count = Math.min(count, countBefore + 1);

                        }


                    }

                }
            } catch (Exception e) {
                // stop counting and report what was found so far
            }


            // Returns the total so far. Any exception from the queries or parsing ends the loops
            // early, and the partial count is still returned here.
            return count;
        }

        /**
         * Shows the count, sets the card colour and enabled state, and picks the label. countReady
         * is set back to true last, so navigation resumes only after the views are updated.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        protected void onPostExecute(Integer result) {


            EortologioFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.progressBar.setVisibility(View.GONE);
            fragment.counterView.setText(String.valueOf(result));

            // A count of 0 disables the card, so the per-day contacts screen cannot be opened for
            // a day with no matches.
            if (result == 0) {
                epafesCard.setCardBackgroundColor(ThemeHelper.getThemeColor(fragment.appContext));
                epafesCard.setEnabled(false);
            } else {
                epafesCard.setCardBackgroundColor(ThemeHelper.getPrimaryColor(fragment.appContext));
                epafesCard.setEnabled(true);
            }
            // The singular label is used only for exactly one contact.
            if (result == 1) {

                fragment.epafesSubView.setText(fragment.appContext.getString(R.string.contact));
            } else {

                fragment.epafesSubView.setText(fragment.appContext.getString(R.string.contacts));
            }
            // Navigation resumes here. If the fragment was collected first, this line is never
            // reached and countReady stays false on that instance.
            fragment.countReady = true;

        }


    }

}

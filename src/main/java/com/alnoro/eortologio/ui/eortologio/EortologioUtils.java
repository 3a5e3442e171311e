/*
 * Static helpers for the contact screens and the daily notification. createBottomDialog and
 * createPhotoView build dialogs for one contact, and setupNameDayView edits a contact's name-day
 * rule, writing it both to default SharedPreferences and to MainActivity.store. findNameDays lists
 * a contact's default dates. getNameDayContacts reads the rule back from the store's key/value
 * map, so the two copies must be written together. The date-key and name-list helpers feed the
 * notification text.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.alnoro.eortologio.ContactDateReader;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import app.calendar.CalendarUtils;
import app.calendar.CircleCropTransformation;
import app.calendar.ContactDialogs;
import app.calendar.EasterUtils;
import app.calendar.GreeklishConverter;
import app.data.ContactEvent;
import app.data.Feast;
import app.data.NameDayItem;

/**
 * Shared helpers of the two contact lists (EpafesActivityImer's day list and Epafes): the bottom
 * menu, the per-contact name-day rule dialog, the photo choice, and the name-day lookups the daily
 * notifications use.
 */
public class EortologioUtils {

    /**
     * The bottom menu for one contact. The tapped card stays disabled while the menu shows. The
     * other contacts of the same day are offered in the SMS dialog.
     */
    public static Dialog createBottomDialog(Context context, View sheet, View itemView, int id, String name, ArrayList<ContactEvent> events, ArrayList<ContactEntry> entries, int year, int month, String dayText) {
        Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.setContentView(sheet);
        dialog.setCancelable(true);
        // Stretches the sheet to full width, with the height of its content.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // A transparent 50-pixel inset leaves a margin on every side of the sheet.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 50));
        // Re-enabled on dismiss, so the card cannot open a second menu while this one shows.
        itemView.setEnabled(false);
        dialog.setOnDismissListener(d -> itemView.setEnabled(true));

        LinearLayout llSms = sheet.findViewById(R.id.llsms);
        LinearLayout llCall = sheet.findViewById(R.id.llcall);
        LinearLayout llEmail = sheet.findViewById(R.id.llemail);

        // Ids are kept as strings and checked before adding, so a contact found in both lists, or
        // twice in one, is offered once. The contact the menu is for is left out.
        final ArrayList<String> sameDayIds = new ArrayList<>();
        final ArrayList<String> sameDayNames = new ArrayList<>();
        if (events != null) {
            for (ContactEvent e : events) {
                if (e.getId() != id && !sameDayIds.contains(String.valueOf(e.getId()))) {
                    sameDayIds.add(String.valueOf(e.getId()));
                    sameDayNames.add(e.getName());
                }
            }
        }
        if (entries != null) {
            for (ContactEntry e : entries) {
                // Entries are narrowed to the same year, month and day text, while events are
                // taken as they are.
                if (e.getId() != id && e.getYear() == year && e.getMonth() == month && Objects.equals(e.getDayText(), dayText)
                        && !sameDayIds.contains(String.valueOf(e.getId()))) {
                    sameDayIds.add(String.valueOf(e.getId()));
                    sameDayNames.add(e.getName());
                }
            }
        }

        final ArrayList<String> phones = new ArrayList<>();
        final ArrayList<String> emails = new ArrayList<>();
        // Both permissions are required; without them the lists stay empty and the call, SMS and
        // email rows are all hidden.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Reads the phone rows of this contact id; spaces are stripped from each number, so
            // "12 34" becomes "1234".
            Cursor pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (pCur != null) {
                while (pCur.moveToNext()) {
                    phones.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", ""));
                }
                pCur.close();
            }
            Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (emailCursor != null) {
                while (emailCursor.moveToNext()) {
                    emails.add(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                }
                emailCursor.close();
            }
        }

        // SMS uses the phone list too, so it shows exactly when calling does.
        llCall.setVisibility(phones.size() == 0 ? View.GONE : View.VISIBLE);
        llSms.setVisibility(phones.size() == 0 ? View.GONE : View.VISIBLE);
        llEmail.setVisibility(emails.size() == 0 ? View.GONE : View.VISIBLE);

        llCall.setOnClickListener(v -> ContactDialogs.dialNumber(v, context, phones, dialog));
        // The SMS dialog also receives the other same-day contacts collected above.
        llSms.setOnClickListener(v -> ContactDialogs.showSmsDialog(v, context, phones, dialog, name, sameDayIds, sameDayNames));
        llEmail.setOnClickListener(v -> ContactDialogs.emailAddress(v, context, emails, dialog));
        return dialog;
    }

    /**
     * Shows dialog_epafes for one contact: the default name days (filled into dates by the
     * caller's task) and the choice default / fixed date / moveable feast. OK stores the rule
     * under the eorti_* keys, mirrors it into PreferenceDatabase and reloads the list it came
     * from (the day's list when daySide, else Epafes).
     */
    public static void setupNameDayView(View dlg, Context context, TextView dates, int id, String name, boolean daySide) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RadioGroup typeGroup = dlg.findViewById(R.id.eorti_type);
        LinearLayout fixedLayout = dlg.findViewById(R.id.fixed_layout);
        LinearLayout moveableLayout = dlg.findViewById(R.id.moveable_layout);
        NumberPicker dayPicker = dlg.findViewById(R.id.eorti_day);
        NumberPicker monthPicker = dlg.findViewById(R.id.eorti_month);
        RadioGroup kinGroup = dlg.findViewById(R.id.eorti_kin_type);
        LinearLayout diffLayout = dlg.findViewById(R.id.diff_layout);
        NumberPicker diffPicker = dlg.findViewById(R.id.eorti_diff);

        // Month names for the picker, indexed 0–11 like Calendar.MONTH and the stored eorti_m_
        // value.
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = CalendarUtils.getMonthShortName(i, context);
        }
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(months);
        // Stored values prefill the pickers; a contact without a rule opens at 1 January.
        monthPicker.setValue(prefs.getInt("eorti_m_" + id, 0));
        dayPicker.setMinValue(1);
        // Leap year 2000 is used so February offers 29 days; for example, month 1 gives a maximum
        // of 29 and month 3 gives 30.
        dayPicker.setMaxValue(new GregorianCalendar(2000, monthPicker.getValue(), 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(prefs.getInt("eorti_d_" + id, 1));
        // Changing the month resets the day range, so 31 cannot be picked for a 30-day month.
        monthPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                dayPicker.setMaxValue(new GregorianCalendar(2000, newVal, 1).getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The offset from Easter runs from 0 to 100 days.
        diffPicker.setMinValue(0);
        diffPicker.setMaxValue(100);

        // Without a stored kind the choice is "prin"; a stored value not in kinTypes leaves no
        // kind checked.
        String kin = prefs.getString("eorti_kin_type_" + id, "prin");
        String[] kinTypes = {"prin", "meta", "g", "m", "p", "agp"};
        int[] kinIds = {R.id.kin_prin, R.id.kin_meta, R.id.kin_g, R.id.kin_m, R.id.kin_p, R.id.kin_agp};
        for (int i = 0; i < kinTypes.length; i++) {
            if (kinTypes[i].equals(kin)) {
                kinGroup.check(kinIds[i]);
            }
        }
        // One picker shows the offset of the stored kind: eorti_diff_m_ for "meta", eorti_diff_p_
        // for every other kind.
        diffPicker.setValue(prefs.getInt("meta".equals(kin) ? "eorti_diff_m_" + id : "eorti_diff_p_" + id, 0));

        String type = prefs.getString("eorti_type_" + id, "default");
        // Any stored type other than "fixed" or "moveable" shows as default.
        typeGroup.check("fixed".equals(type) ? R.id.type_fixed : "moveable".equals(type) ? R.id.type_moveable : R.id.type_default);

        // Keeps the layout in step with the two radio groups. The default dates are enabled only
        // for the default type, each sub-layout shows only with its own type, and the offset
        // picker shows only for "prin" and "meta". It runs once now and again on every change.
        Runnable update = () -> {
            int checked = typeGroup.getCheckedRadioButtonId();
            dates.setEnabled(checked == R.id.type_default);
            fixedLayout.setVisibility(checked == R.id.type_fixed ? View.VISIBLE : View.GONE);
            moveableLayout.setVisibility(checked == R.id.type_moveable ? View.VISIBLE : View.GONE);
            int kinChecked = kinGroup.getCheckedRadioButtonId();
            diffLayout.setVisibility(kinChecked == R.id.kin_prin || kinChecked == R.id.kin_meta ? View.VISIBLE : View.GONE);
        };
        update.run();
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> update.run());
        kinGroup.setOnCheckedChangeListener((group, checkedId) -> update.run());

        // OK saves the rule; Cancel or a tap outside closes the dialog without writing anything.
        new AlertDialog.Builder(context)
                .setTitle(name)
                .setView(dlg)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int checked = typeGroup.getCheckedRadioButtonId();
                    // Any other choice is saved as "default", and then only the type is written.
                    // The old day, month, kind and offsets stay stored and still prefill this
                    // dialog next time, but getNameDayContacts ignores them.
                    String newType = checked == R.id.type_fixed ? "fixed" : checked == R.id.type_moveable ? "moveable" : "default";
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("eorti_type_" + id, newType);
                    // Each value goes to SharedPreferences and, as a string, to
                    // MainActivity.store, which getNameDayContacts reads for the notifications.
                    MainActivity.store.putPref("eorti_type_" + id, newType);
                    if (newType.equals("fixed")) {
                        editor.putInt("eorti_d_" + id, dayPicker.getValue());
                        // The month is stored zero-based, as the picker holds it.
                        editor.putInt("eorti_m_" + id, monthPicker.getValue());
                        MainActivity.store.putPref("eorti_d_" + id, String.valueOf(dayPicker.getValue()));
                        MainActivity.store.putPref("eorti_m_" + id, String.valueOf(monthPicker.getValue()));
                    } else if (newType.equals("moveable")) {
                        String kinType = "prin";
                        // When no kind is checked, "prin" is kept.
                        for (int i = 0; i < kinIds.length; i++) {
                            if (kinIds[i] == kinGroup.getCheckedRadioButtonId()) {
                                kinType = kinTypes[i];
                            }
                        }
                        editor.putString("eorti_kin_type_" + id, kinType);
                        MainActivity.store.putPref("eorti_kin_type_" + id, kinType);
                        // Only the offset of the chosen kind is written. For example, "prin" with
                        // 7 stores 7 under eorti_diff_p_, and getNameDayContacts then counts 7
                        // days before Easter.
                        if (kinType.equals("prin") || kinType.equals("meta")) {
                            String diffKey = kinType.equals("prin") ? "eorti_diff_p_" + id : "eorti_diff_m_" + id;
                            editor.putInt(diffKey, diffPicker.getValue());
                            MainActivity.store.putPref(diffKey, String.valueOf(diffPicker.getValue()));
                        }
                    }
                    // apply() updates the in-memory preferences at once, so the reload started
                    // below already sees the new rule.
                    editor.apply();
                    if (daySide) {
                        // The day list reloads for the date in EpafesActivityImer's static day,
                        // month and year; the adapter's context provider must hold an
                        // EpafesActivityImer.
                        EpafesActivityImer activity = (EpafesActivityImer) EortologioAdapter.contextProvider.getContext();
                        // The thread-pool executor lets this reload run alongside other tasks
                        // instead of queueing behind them.
                        new EpafesActivityImer.ContactsLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                EpafesActivityImer.day, EpafesActivityImer.month, EpafesActivityImer.year);
                    } else {
                        new Epafes.ContactsLoader((Epafes) EortologioSearchAdapter.contextProvider.getContext())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The default name days of a contact, one line each: "day month" for the fixed dates and the
     * user's own names, the feast for movable ones. The name is matched as the lists match it:
     * the display name or the given name (fullname), Greeklish or not (greeklish).
     */
    public static StringBuilder findNameDays(int id, String name, Context context) {
        StringBuilder result = new StringBuilder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean fullname = prefs.getBoolean("fullname", false);
        boolean greeklish = prefs.getBoolean("greeklish", false);
        String source = name;
        // With fullname off, the name passed in is replaced by the contact's given name looked up
        // by id. A failed lookup ends with an empty result.
        if (!fullname) {
            try {
                source = CalendarUtils.getContactName(id, context);
            } catch (Exception e) {
                source = null;
            }
        }
        if (source == null) {
            return result;
        }
        // Hyphens and parentheses become spaces. For example, "Anna-Maria (Mary)" splits into
        // "Anna", "Maria", "" and "Mary".
        String[] parts = source.replace("-", " ").replace("(", " ").replace(")", " ").split(" ");

        // Reuses the data MainActivity already loaded, and reads it from storage only when that is
        // null.
        HashMap<String, JSONArray> holidays = MainActivity.dateEntries;
        if (holidays == null) {
            holidays = CalendarUtils.loadHolidays(context);
        }
        // Keys are ordered by month, then day: "05/01" compares as "0105" and "25/12" as "1225",
        // so January comes first.
        List<String> keys = new ArrayList<>(holidays.keySet());
        // "dd/MM" keys in calendar order
        keys.sort((a, b) -> (a.substring(a.length() - 2) + a.substring(0, 2)).compareTo(b.substring(b.length() - 2) + b.substring(0, 2)));
        List<String> lines = new ArrayList<>();
        for (String key : keys) {
            JSONArray array = holidays.get(key);
            for (int i = 0; i < Objects.requireNonNull(array).length(); i++) {
                try {
                    if (matchesName(parts, array.getString(i), greeklish)) {
                        // The key's day is parsed, which drops a leading zero, and its month
                        // becomes a zero-based index; "05/01" gives day 5 and month index 0.
                        String line = Integer.parseInt(key.substring(0, 2)) + " " + CalendarUtils.getMonthGenitiveName(Integer.parseInt(key.substring(key.length() - 2)) - 1, context);
                        // A date is listed once, even if several of its names match.
                        if (!lines.contains(line)) {
                            lines.add(line);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        // The user's own names already carry a zero-based month, so it goes to
        // getMonthGenitiveName unchanged.
        for (NameDayItem item : EortologioFragment.getAllUserEvents(context)) {
            if (matchesName(parts, item.getName(), greeklish)) {
                String line = item.getDay() + " " + CalendarUtils.getMonthGenitiveName(item.getMonth(), context);
                if (!lines.contains(line)) {
                    lines.add(line);
                }
            }
        }
        // Movable feasts add their description rather than a date, and are matched with the
        // Greeklish variant whatever the greeklish setting.
        List<Feast> feasts = MainActivity.fragmentItems != null ? MainActivity.fragmentItems : EortologioFragment.buildCelebrationList();
        for (Feast feast : feasts) {
            for (String part : parts) {
                if (GreeklishConverter.toGreekVariant(part).equals(GreeklishConverter.toGreekVariant(feast.getName()))
                        && !lines.contains(feast.getDescription())) {
                    lines.add(feast.getDescription());
                }
            }
        }
        // Lines keep the order they were found in: fixed dates in calendar order, then the user's
        // names, then feasts.
        for (String line : lines) {
            if (result.length() > 0) {
                result.append("\n");
            }
            result.append(line);
        }
        return result;
    }

    /**
     * True as soon as one part equals the day's name; greeklish applies toGreekVariant to both
     * sides, otherwise toGreekBasic.
     */
    private static boolean matchesName(String[] parts, String dayName, boolean greeklish) {
        for (String part : parts) {
            if (greeklish ? GreeklishConverter.toGreekVariant(part).equals(GreeklishConverter.toGreekVariant(dayName))
                    : GreeklishConverter.toGreekBasic(part).equals(GreeklishConverter.toGreekBasic(dayName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The photo shown in the photo dialog, chosen by photo_mode_<id> (2 the contact's photo, 1 the
     * saved uri, 3 none). A tap opens the photo choice of the list it came from.
     */
    public static View createPhotoView(Context context, int id, Uri photo, SharedPreferences prefs, boolean daySide) {
        View view = View.inflate(context, R.layout.dialog_photo_imer, null);
        ImageView iv = view.findViewById(R.id.photo_preview);
        // Mode 2 is the default, so a contact never set shows the photo passed in.
        int mode = prefs.getInt("photo_mode_" + id, 2);
        Uri uri = photo;
        if (mode == 1) {
            uri = Uri.parse(prefs.getString("photo_uri_" + id, ""));
        } else if (mode == 3) {
            // With no uri, Picasso loads nothing and the avatar placeholder stays.
            uri = null;
        }
        // Fits and centre-crops the image to the view, then crops it to a circle.
        Picasso.get()
                .load(uri)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .transform(new CircleCropTransformation())
                .into(iv);
        // The tap goes to the listener of the list the dialog came from, with the id as a string.
        iv.setOnClickListener(v -> {
            if (daySide) {
                EortologioAdapter.photoListener.onPhotoSelected(iv, "" + id);
            } else {
                EortologioSearchAdapter.imageLoader.loadImage(iv, "" + id);
            }
        });
        return view;
    }

    /**
     * Stores the chosen photo: no uri gives mode 3, the contact's own photo mode 2, anything else
     * mode 1 with the uri. Both keys are mirrored into MainActivity.store for the notifications.
     */
    public static void savePhoto(int id, Uri uri, SharedPreferences.Editor editor) {
        int mode;
        if (uri == null) {
            mode = 3;
        } else if (uri.equals(ContactDateReader.contactPhotoUri((long) id))) {
            mode = 2;
        } else {
            mode = 1;
        }
        // With no uri an empty string is stored, so both keys are always written.
        String uriText = uri == null ? "" : uri.toString();
        editor.putInt("photo_mode_" + id, mode);
        editor.putString("photo_uri_" + id, uriText);
        // The editor is applied here, so callers need not apply it themselves.
        editor.apply();
        MainActivity.store.putPref("photo_mode_" + id, String.valueOf(mode));
        MainActivity.store.putPref("photo_uri_" + id, uriText);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    /**
     * The "dd/MM" key of the name-day data.
     */
    public static String getDateKey(Calendar calendar) {
        // Locale.US keeps ASCII digits. For example, 5 January gives "05/01", since Calendar.MONTH
        // is zero-based and the key's month is not.
        return String.format(Locale.US, "%02d/%02d", getDayOfMonth(calendar), getMonth(calendar) + 1);
    }

    public static List<String> getNamesForDate(String key, Context context) {
        List<String> names = new ArrayList<>();
        // Loads the holiday data on each call. A date without names gives an empty list, and the
        // returned list can be added to, as getNameDayContacts does.
        JSONArray array = CalendarUtils.loadHolidays(context).get(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    names.add(array.getString(i));
                } catch (JSONException ignored) {
                }
            }
        }
        return names;
    }

    /**
     * Names only, in the feasts' order; descriptions and offsets are dropped.
     */
    public static List<String> getFeastNames(List<Feast> feasts) {
        List<String> names = new ArrayList<>();
        for (Feast feast : feasts) {
            names.add(feast.getName());
        }
        return names;
    }

    public static List<String> mergeNames(List<String> names, List<String> more) {
        // A new list, so neither input changes; the second list's names follow the first's.
        List<String> merged = new ArrayList<>(names);
        merged.addAll(more);
        return merged;
    }

    /**
     * The names sorted case-insensitively and joined with ", "; empty when there are none.
     */
    public static StringBuilder buildNotificationText(List<String> names) {
        StringBuilder text = new StringBuilder();
        // Sorts the caller's list in place, so it must be mutable and its order changes; ["b",
        // "A"] becomes "A, b".
        Collections.sort(names, new EortologioFragment.CaseInsensitiveComparator());
        for (String name : names) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(name);
        }
        return text;
    }

    /**
     * The contacts with a name day on the given date, matched as EpafesActivityImer's
     * ContactsLoadTask matches them (a custom eorti_* rule first, then the name), with the
     * settings read from PreferenceDatabase.
     */
    public static List<ContactEvent> getNameDayContacts(Context context, Map<String, String> prefs, Calendar calendar, ArrayList<Feast> feasts) {
        List<ContactEvent> results = new ArrayList<>();
        int startDay = getDayOfMonth(calendar);
        // Zero-based, like the stored eorti_m_ month it is compared with.
        int startMonth = getMonth(calendar);
        int startYear = calendar.get(Calendar.YEAR);

        // The day's names from the data plus the user's own names for that day, matched with the
        // greeklish setting.
        List<String> entriesNames = getNamesForDate(getDateKey(calendar), context);
        for (NameDayItem e : EortologioFragment.getUserEventsForDate(startDay, startMonth, context)) {
            // getNamesForDate returns a fresh list, so adding here changes no shared data.
            entriesNames.add(e.getName());
        }
        // Movable feasts falling on this date; these are matched later with the Greeklish variant
        // only.
        List<String> celebrationsNames = getFeastNames(EortologioFragment.getCelebrationsForDate(feasts, startDay, startMonth, startYear, context));

        // Easter of this year is built as "d/M" text plus the year; if parsing fails, easter keeps
        // the current date and time.
        String easterDate = EasterUtils.formatEaster(startYear, 1, context) + "/" + startYear;
        Calendar easter = Calendar.getInstance();
        try {
            easter.setTime(Objects.requireNonNull(new SimpleDateFormat("d/M/yyyy", Locale.getDefault()).parse(easterDate)));
        } catch (ParseException ignored) {
        }
        // St George (23 April) and St Mark (25 April) move to Easter+1 / Easter+2 when they fall
        // on or before Easter.
        Calendar tempCalendar = new GregorianCalendar(startYear, Calendar.APRIL, 23);
        int geogiouDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        int geogiouMonth = tempCalendar.get(Calendar.MONTH);
        // For example, with Easter on 28 April, St George moves to 29 April and St Mark to 30
        // April. Each shift is undone, so easter stays on Easter Sunday for the rules below.
        if (CalendarUtils.daysBetween(tempCalendar, easter) >= 0) {
            easter.add(Calendar.DATE, 1);
            geogiouDay = easter.get(Calendar.DAY_OF_MONTH);
            geogiouMonth = easter.get(Calendar.MONTH);
            easter.add(Calendar.DATE, -1);
        }
        tempCalendar = new GregorianCalendar(startYear, Calendar.APRIL, 25);
        int markouDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        int markouMonth = tempCalendar.get(Calendar.MONTH);
        if (CalendarUtils.daysBetween(tempCalendar, easter) >= 0) {
            easter.add(Calendar.DATE, 2);
            markouDay = easter.get(Calendar.DAY_OF_MONTH);
            markouMonth = easter.get(Calendar.MONTH);
            easter.add(Calendar.DATE, -2);
        }
        // The Sunday between 11 and 17 December
        tempCalendar = new GregorianCalendar(startYear, Calendar.DECEMBER, 11);
        // Any seven consecutive days hold exactly one Sunday, so the loop always sets this.
        int decemberSunday = 0;
        for (int i = 11; i <= 17; i++) {
            tempCalendar.set(Calendar.DAY_OF_MONTH, i);
            if (tempCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                decemberSunday = i;
            }
        }

        // A missing key parses as false.
        boolean fullname = Boolean.parseBoolean(prefs.get("fullname"));
        boolean greeklish = Boolean.parseBoolean(prefs.get("greeklish"));

        // Display name and longest given name of every contact: structured names of visible
        // contacts, or the contacts table when there are none.
        Map<Integer, String> allContacts = new HashMap<>();
        Map<Integer, String> allNames = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        // Any failure while reading stops the scan and keeps what was collected so far; a null
        // cursor also ends it here.
        try {
            String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};
            String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.IN_VISIBLE_GROUP + " = 1";
            Cursor namesCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection,
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            // If the structured-name query finds no row, the contacts table is read instead, and
            // each given name is looked up by id.
            boolean structured = Objects.requireNonNull(namesCursor).getCount() != 0;
            if (!structured) {
                namesCursor.close();
                namesCursor = Objects.requireNonNull(contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null));
            }
            while (namesCursor.moveToNext()) {
                int id;
                String cName;
                String displayName;
                if (structured) {
                    id = Integer.parseInt(namesCursor.getString(namesCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                    cName = namesCursor.getString(namesCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    displayName = namesCursor.getString(namesCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                } else {
                    id = Integer.parseInt(namesCursor.getString(namesCursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    try {
                        cName = CalendarUtils.getContactName(id, context);
                    } catch (Exception e) {
                        cName = null;
                    }
                    displayName = namesCursor.getString(namesCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                // A contact may have several name rows; the longest non-empty given name is kept,
                // so "Jo" gives way to "Joanna".
                if (cName != null && !cName.isEmpty() && (!allNames.containsKey(id) || cName.length() > Objects.requireNonNull(allNames.get(id)).length())) {
                    allNames.put(id, cName);
                }
                // The last non-empty display name wins; a contact without one is never considered
                // below.
                if (displayName != null && !displayName.isEmpty()) {
                    allContacts.put(id, displayName);
                }
            }
            namesCursor.close();
        } catch (Exception ignored) {
        }

        for (int cId : allContacts.keySet()) {
            String dn = allContacts.get(cId);
            String cn = allNames.get(cId);
            // One new event per contact; contains() below finds this very object, so a contact is
            // added at most once.
            ContactEvent event = new ContactEvent(dn, ContactDateReader.contactPhotoUri((long) cId), cId, false);
            String type = prefs.get("eorti_type_" + cId);
            if ("fixed".equals(type)) {
                String d = prefs.get("eorti_d_" + cId);
                String m = prefs.get("eorti_m_" + cId);
                // A missing day or month defaults to 1 and 0, that is 1 January, the same defaults
                // the rule dialog shows.
                if ((m == null ? 0 : Integer.parseInt(m)) == startMonth && (d == null ? 1 : Integer.parseInt(d)) == startDay) {
                    results.add(event);
                }
                // A custom rule replaces name matching, so a contact with a fixed or moveable rule
                // is listed only on its rule's date.
                continue;
            } else if ("moveable".equals(type)) {
                String kin = prefs.get("eorti_kin_type_" + cId);
                Calendar date = (Calendar) easter.clone();
                // Offsets count from a copy of Easter Sunday. "prin" goes back the stored days (7
                // gives the Sunday before), "meta" goes forward, "agp" is 56 days after, and "g",
                // "m" and "p" take the dates worked out above.
                switch (kin == null ? "prin" : kin) {
                    case "prin":
                        String diffP = prefs.get("eorti_diff_p_" + cId);
                        date.add(Calendar.DATE, -1 * (diffP == null ? 0 : Integer.parseInt(diffP)));
                        break;
                    case "meta":
                        String diffM = prefs.get("eorti_diff_m_" + cId);
                        date.add(Calendar.DATE, diffM == null ? 0 : Integer.parseInt(diffM));
                        break;
                    case "g":
                        date.set(startYear, geogiouMonth, geogiouDay);
                        break;
                    case "m":
                        date.set(startYear, markouMonth, markouDay);
                        break;
                    case "p":
                        date.set(startYear, Calendar.DECEMBER, decemberSunday);
                        break;
                    case "agp":
                        date.add(Calendar.DATE, 8 * 7);
                        break;
                    default:
                        // An unknown kind skips this contact entirely.
                        continue;
                }
                if (date.get(Calendar.MONTH) == startMonth && date.get(Calendar.DAY_OF_MONTH) == startDay) {
                    results.add(event);
                }
                continue;
            }

            // A failure while matching one contact (no given name) only skips that contact. A
            // contact is listed once, however many of the day's names it matches.
            try {
                // The display name or the given name is split as findNameDays splits it; a null
                // given name throws, and the contact is skipped.
                for (String s : (fullname ? dn : cn).replace("-", " ").replace("(", " ").replace(")", " ").split(" ")) {
                    for (String s2 : entriesNames) {
                        if (!results.contains(event) && (greeklish ? GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))
                                : GreeklishConverter.toGreekBasic(s).equals(GreeklishConverter.toGreekBasic(s2)))) {
                            results.add(event);
                        }
                    }
                    for (String s2 : celebrationsNames) {
                        // Feast names are compared with the Greeklish variant whatever the
                        // greeklish setting.
                        if (!results.contains(event) && GreeklishConverter.toGreekVariant(s).equals(GreeklishConverter.toGreekVariant(s2))) {
                            results.add(event);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return results;
    }
}

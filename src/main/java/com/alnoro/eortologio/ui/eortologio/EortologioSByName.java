/*
 * A search screen that lists every name with its name day, both the built-in MainActivity.entries
 * and the user's database records, next to a list of feasts. Both lists are filtered by the text
 * in the search box. setupLists copies and sorts the shared data, wraps it in adapters and applies
 * any text already typed. The pendingFocus flag makes this happen once, on the first of three
 * events: the end of the shared-element enter transition, a recreation with saved state, or an
 * onResume with no transition running on API 26 and up. Leaving the screen clears the search box.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.calendar.ThemeHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.data.Feast;
import app.data.FeastAdapter;
import app.data.NameDayAdapter;
import app.data.NameDayItem;
import app.data.NameRecord;

public class EortologioSByName extends AppCompatActivity {
    boolean pendingFocus = false;

    EditText searchBox;
    ListView namesList, feastsList;

    NameDayAdapter nameAdapter;
    FeastAdapter feastAdapter;

    /**
     * Returns a fresh list, so adding to and sorting it never touches the caller's list.
     */
    public static ArrayList<NameDayItem> copyNames(List<NameDayItem> namesList) {
        return new ArrayList<>(namesList);
    }

    public static ArrayList<NameDayItem> loadNameItems() {
        ArrayList<NameDayItem> items = new ArrayList<>();
        for (NameRecord item :  MainActivity.dataLoader.getAllRecords()) {
            String name = item.getName();
            int day = item.getDay();
            // Database months are 1-based and these items are 0-based; a stored 3 becomes 2.
            int month = item.getMonth() - 1;
            NameDayItem newItem = new NameDayItem(name,day,month);
            items.add(newItem);
        }

        return items;
    }

    public static ArrayList<Feast> copyFeasts(List<Feast> feastsList) {
        return new ArrayList<>(feastsList);
    }

    private static int compareNames(NameDayItem nea1, NameDayItem nea2) {
        // A collator for the current locale orders letters by language rules rather than by char
        // codes. A new one is fetched for each comparison.
        Collator greekCollator = Collator.getInstance(Locale.getDefault());
        return greekCollator.compare(nea1.getName(), nea2.getName());

    }

    private static int compareFeasts(Feast nea1, Feast nea2) {
        Collator greekCollator = Collator.getInstance(Locale.getDefault());
        return greekCollator.compare(nea1.getName(), nea2.getName());
    }

    public void setupLists(Context context, ListView namesList, ListView feastsList) {

        // Copies come first, since sorting in place would reorder the lists other screens use.
        ArrayList<NameDayItem> nea = copyNames(MainActivity.entries);
        List<Feast> neapa = copyFeasts(MainActivity.fragmentItems);

        // User records are added after the built-in names, and the sort below interleaves them.
        nea.addAll(loadNameItems());

        Collections.sort(nea, (nea1, nea2) -> compareNames(nea1, nea2));
        Collections.sort(neapa, (nea1, nea2) -> compareFeasts(nea1, nea2));

        int neaSize = nea.size(), neapaSize = neapa.size();

        String[] names = new String[neaSize];
        int[] nameDays = new int[neaSize];
        int[] months = new int[neaSize];

        for (int i = 0; i < neaSize; i++) {
            names[i] = nea.get(i).getName();
            nameDays[i] = nea.get(i).getDay();
            months[i] = nea.get(i).getMonth();
        }

        String[] feastNames = new String[neapaSize];
        String[] descrs = new String[neapaSize];

        for (int i = 0; i < neapaSize; i++) {
            feastNames[i] = neapa.get(i).getName();
            descrs[i] = neapa.get(i).getDescription();
        }
        // Rows with a null name are dropped when rebuilding; all others keep their sorted order.
        ArrayList<NameDayItem> nea2 = new ArrayList<>();

        for (int i = 0; i < neaSize; i++) {
            if (names[i] != null) {
                nea2.add(new NameDayItem(names[i], nameDays[i], months[i]));
            }
        }
        ArrayList<Feast> neapa2 = new ArrayList<>();

        for (int i = 0; i < neapaSize; i++) {
            if (feastNames[i] != null) {
                // Feasts are rebuilt from name and description only, with 0 as the third argument.
                neapa2.add(new Feast(feastNames[i], descrs[i], 0));
            }
        }

        nameAdapter = new NameDayAdapter(context, nea2);

        feastAdapter = new FeastAdapter(context, neapa2);

        namesList.setAdapter(nameAdapter);
        feastsList.setAdapter(feastAdapter);

        // Text typed before the lists existed is applied now.
        String filterText = searchBox.getText().toString().toLowerCase(Locale.getDefault());
        // The text is lowercased with the default locale, as in afterTextChanged, so both paths
        // filter the same way.
        nameAdapter.filter(filterText);
        feastAdapter.filter(filterText);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eortologio_sby_name);
        // Set before any setup path, so only the first path to run fills the lists.
        pendingFocus = true;

        // Keep the soft keyboard hidden when this activity appears
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Drops the action bar's shadow; this throws if the activity has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setElevation(0);

        setTitle(getResources().getString(R.string.names));

        // Devices whose resources set portrait_only are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        searchBox = findViewById(R.id.search);

        namesList = findViewById(R.id.list1);
        feastsList = findViewById(R.id.list2);

        namesList.setTextFilterEnabled(true);
        feastsList.setTextFilterEnabled(true);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String filterText = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                // The adapters are null until the transition ends, so typing before then throws
                // and is ignored here; setupLists applies the text once the lists exist.
                try {
                    nameAdapter.filter(filterText);

                    feastAdapter.filter(filterText);

                } catch (Exception e) {
                }

            }
        });

        // Wait for the shared-element transition to finish before initialising the lists and
        // giving focus to the search box.
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override public void onTransitionStart(Transition transition) {}

            @Override
            public void onTransitionEnd(Transition transition) {
                // Skipped when another path has already filled the lists; the flag is cleared
                // either way.
                if (pendingFocus) {
                    setupLists(EortologioSByName.this, namesList, feastsList);
                    // The keyboard is shown only here, overriding the hidden-on-start mode set
                    // earlier.
                    searchBox.requestFocus();
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(
                            getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                }
                pendingFocus = false;
            }

            @Override public void onTransitionCancel(Transition transition) {}
            @Override public void onTransitionPause(Transition transition) {}
            @Override public void onTransitionResume(Transition transition) {}
        });

        // A recreated activity gets no shared-element transition, so the lists are filled now.
        if (savedInstanceState != null) {
            setupLists(EortologioSByName.this, namesList, feastsList);
            pendingFocus = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A start without a scene transition never ends one, so the lists are filled here.
        if (pendingFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isActivityTransitionRunning()) {
            setupLists(EortologioSByName.this, namesList, feastsList);
            pendingFocus = false;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the text fires afterTextChanged, which resets both filters, so all rows show on
        // return.
        searchBox.setText("");
        searchBox.clearFocus();
    }

}

/*
 * Lists the names the user added to the database and lets them add more. buildEntryList turns each
 * NameRecord from MainActivity.dataLoader into an EortologioEntry with a short month name, and
 * onCreate shows these in a RecyclerView. The floating button opens a dialog with a day picker, a
 * month picker and a name field. Changing the month resets the day range, and OK saves the record
 * to the database before updating the adapter. Months are stored 1-based while the month picker is
 * 0-based, so saveEntry adds one.
 */
package com.alnoro.eortologio.ui.eortologio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.util.ArrayList;
import java.util.Objects;

import app.calendar.ThemeHelper;
import app.calendar.CalendarUtils;
import app.calendar.SpacingItemDecoration;

import androidx.appcompat.app.AppCompatActivity;

import app.data.NameRecord;

public class EortologioDBList extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EortologioListAdapter entryAdapter;
    FloatingActionButton addButton;

    private ArrayList<EortologioEntry> buildEntryList() {
        ArrayList<EortologioEntry> items = new ArrayList<>();
        for (NameRecord item :  MainActivity.dataLoader.getAllRecords()) {
            String name = item.getName();
            int day = item.getDay();
            int month = item.getMonth();
            String monthDisplay = "";
            // A month outside 1 to 12 leaves the display text empty.
            if(month == 1) {monthDisplay = getResources().getString(R.string.jan);}
            else if(month == 2) {monthDisplay = getResources().getString(R.string.feb);
            }else if(month == 3){monthDisplay = getResources().getString(R.string.mar);
            }else if(month == 4){monthDisplay = getResources().getString(R.string.apr);
            }else if(month == 5){monthDisplay = getResources().getString(R.string.ma);
            }else if(month == 6){monthDisplay = getResources().getString(R.string.jun);
            }else if(month == 7){monthDisplay = getResources().getString(R.string.jul);
            }else if(month == 8){monthDisplay = getResources().getString(R.string.aug);
            }else if(month == 9){monthDisplay = getResources().getString(R.string.sep);
            }else if(month == 10){monthDisplay = getResources().getString(R.string.oct);
            }else if(month == 11){monthDisplay = getResources().getString(R.string.nov);
            }else if(month == 12){monthDisplay = getResources().getString(R.string.dec);
            }
            EortologioEntry newItem = new EortologioEntry
                (name, day, month, monthDisplay);
            items.add(newItem);
        }
        return items;
    }

    /**
     * Left empty because the OK button's real handler is installed after the dialog is shown.
     */
    private static void confirmAdd(DialogInterface dialog, int which) {

    }
    /**
     * Bound to the month picker; picker, oldVal and newVal are unused, and the bounds come from
     * np2's 0-based month index.
     */
    private static void updateDayLimit(NumberPicker np1, NumberPicker np2, NumberPicker picker, int oldVal, int newVal) {
        np1.setMinValue(1);
        // Indices 0, 2, 4, 6, 7, 9 and 11 are January, March, May, July, August, October and
        // December.
        if (np2.getValue() == 0 ||
            np2.getValue() == 2 ||
            np2.getValue() == 4 ||
            np2.getValue() == 6 ||
            np2.getValue() == 7 ||
            np2.getValue() == 9 ||
            np2.getValue() == 11) {
            np1.setMaxValue(31);
        } else if (np2.getValue() == 3 ||
            np2.getValue() == 5 ||
            np2.getValue() == 8 ||
            np2.getValue() == 10) {
            // Moving from January with day 31 to April (index 3) sets the maximum to 30, and
            // NumberPicker lowers the current day to 30.
            np1.setMaxValue(30);
        } else if (np2.getValue() == 1) {
            // February always allows 29, so a leap-day name day can be entered in any year.
            np1.setMaxValue(29);
        }
    }
    private void cancelAdd(DialogInterface dialog, int which) {
        removeDialog(50);
    }

    private void saveEntry(EditText txtName, NumberPicker np2, NumberPicker np1, AlertDialog dialog, View view) {
        // Only a fully empty name is rejected; a name made of spaces passes.
        if (!txtName.getText().toString().matches("")) {

            // Code for saving the entry into the database
            int month = np2.getValue() + 1;
            // The month is np2 + 1, so index 0 stores 1. The record is written to the database
            // before the list is touched.
            MainActivity.dataLoader.addName
                (new NameRecord
                      (String.valueOf(txtName.getText()), np1.getValue(), month)
                );

            // Create visible entry and add to list
            EortologioEntry newItem = new EortologioEntry(txtName.getText().toString(),
                    np1.getValue(), month,
                    CalendarUtils.getMonthShortName(np2.getValue(), this));
            // When the adapter holds exactly one item, the whole list is rebuilt from the
            // database, which already holds the new record. Otherwise the new entry is appended at
            // the current end position.
            if(entryAdapter.getItemCount() == 1) {
                entryAdapter = new EortologioListAdapter(buildEntryList());
                recyclerView.setAdapter(entryAdapter);
            }
            else {
                entryAdapter.addItem
                        (newItem,
                           Objects.requireNonNull(recyclerView.getAdapter()).getItemCount()
                        );
            }
            // Dismissed by hand, because this listener replaces the button's default dismiss.
            dialog.dismiss();
        } else {
            // The dialog stays open and a short message is shown instead.
            Toast.makeText(this, "\u0394\u03b5\u03bd \u03ad\u03c7\u03b5\u03c4\u03b5 \u03c3\u03c5\u03bc\u03c0\u03bb\u03b7\u03c1\u03ce\u03c3\u03b5\u03b9 \u03c4\u03bf \u03cc\u03bd\u03bf\u03bc\u03b1", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAddDialog(View view) {
        // Add an entry to the list
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        View dialogView = View.inflate(view.getContext(),
                R.layout.dialogaddeortologio, null);

        NumberPicker np1 = dialogView.findViewById(R.id.npicker1);
        NumberPicker np2 = dialogView.findViewById(R.id.npicker2);
        EditText txtName = dialogView.findViewById(R.id.txtname);

        // Blocks keyboard editing of the pickers, so values change only by scrolling.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Starts on January 1st; January's 31 days match np1's initial maximum.
        np1.setMinValue(1);
        np1.setMaxValue(31);
        np1.setValue(1);

        np2.setMinValue(0);
        np2.setMaxValue(11);
        np2.setValue(0);
        String monthList[] = {
            getResources().getString(R.string.jan),
            getResources().getString(R.string.feb),
            getResources().getString(R.string.mar),
            getResources().getString(R.string.apr),
            getResources().getString(R.string.ma),
            getResources().getString(R.string.jun),
            getResources().getString(R.string.jul),
            getResources().getString(R.string.aug),
            getResources().getString(R.string.sep),
            getResources().getString(R.string.oct),
            getResources().getString(R.string.nov),
            getResources().getString(R.string.dec)
        };
        // The picker keeps integer values 0 to 11 while showing these names.
        np2.setDisplayedValues(monthList);
        np2.setOnValueChangedListener((npk1, oldVal, newVal) -> updateDayLimit(np1, np2, npk1, oldVal, newVal));
        builder
            .setTitle(getResources().getString(R.string.new_entry))
            .setView(dialogView)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> confirmAdd(dialog, which))
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelAdd(dialog, which));

        AlertDialog addDialog = builder.create();
        addDialog.show();

        // Set after show() because getButton has no button before then. Replacing the listener
        // stops the automatic dismiss, so an empty name leaves the dialog open.
        addDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view2 -> saveEntry(txtName, np2, np1, addDialog, view2));
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before super.onCreate so the window is created with it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eortologio_dblist);

        setTitle(getResources().getString(R.string.added_names));

        entryAdapter = new EortologioListAdapter(buildEntryList());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation
                (LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(entryAdapter);

        addButton = findViewById(R.id.floatingActionButton);

        addButton.setOnClickListener(view -> showAddDialog(view));

        // 12 dp and 16 dp converted to pixels; at density 2 these are 24 and 32.
        int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
			 getResources().getDisplayMetrics());

        int topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
			 getResources().getDisplayMetrics());

        recyclerView.addItemDecoration(new SpacingItemDecoration(bottomSpacing, topSpacing));
    }
}

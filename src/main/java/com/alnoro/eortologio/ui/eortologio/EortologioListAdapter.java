package com.alnoro.eortologio.ui.eortologio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.eortologio.MainActivity;
import com.alnoro.eortologio.R;

import java.util.ArrayList;
import java.util.Objects;

import app.data.NameRecord;

/**
 * Shows one card per saved name-day entry, and a single placeholder card when the list is empty.
 * All instances share the static items, the static dialog and the selection fields.
 */
public class EortologioListAdapter extends RecyclerView.Adapter<EortologioListAdapter.CardHolder> {
	
	TextView nameView;
    static String selectedName;
    static int selectedDay;
    static int selectedMonth;
    static int selectedPosition;
	static Dialog dialog;
	/**
	 * This list is static, so constructing a new adapter replaces the list that every existing
	 * instance reads.
	 */
	private static ArrayList<EortologioEntry> items;
    Context context;

	/**
	 * The adapter constructor, passing the items
	 */
	public EortologioListAdapter(ArrayList<EortologioEntry> items) {
		EortologioListAdapter.items = items;
        // Clearing the shared dialog lets the next onCreateViewHolder build a fresh bottom sheet
        // for this adapter.
        dialog = null;
	}
	
	/**
	 * The view holder for the RecyclerView items
	 */
	public class CardHolder extends RecyclerView.ViewHolder {
		
		TextView dayText;
		TextView monthText;
		TextView nameText;

		public CardHolder(View v) { //constructor
			super(v);
			dayText = v.findViewById(R.id.textView1);
			monthText = v.findViewById(R.id.textView2);
	        nameText = v.findViewById(R.id.textView3);
	        LinearLayout back = v.findViewById(R.id.background);
            // Taps on the empty-placeholder card also come here, but openDialog does nothing when
            // items is empty.
            v.setOnClickListener(view -> openDialog(view));
		}

		/**
		 * This method is responsible to open a bottom sheet dialog
		 */
	    private void openDialog(View view) {
            // With an empty list the only card shown is the placeholder, so there is no entry to
            // select.
            if (items.size() > 0) {
                // nameView and dialog are set in onCreateViewHolder, so this relies on at least
                // one regular card having been created first.
                nameView.setText(items.get(getAdapterPosition()).getName());
                selectedName = items.get(getAdapterPosition()).getName();
                selectedDay = items.get(getAdapterPosition()).getDay();
                selectedMonth = items.get(getAdapterPosition()).getMonth();
                // deleteEntry and showEditDialog read the selection back through selectedPosition.
                selectedPosition = getAdapterPosition();
                dialog.show();
            }
	    }
	}

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            // View type 10 marks the placeholder, which onCreateViewHolder inflates from the empty
            // layout.
            return 10;
        }
        return super.getItemViewType(position);
    }

	/**
	 * This method inflates the card view object after it is created
	 */
	@Override
	public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.genethlia_empty_view, parent, false);
            return new CardHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eortologiodblistcard, parent, false);
        View bottomSheet = LayoutInflater.from(parent.getContext()).inflate(R.layout.genethlia_bottom, parent, false);
        context = parent.getContext();
	    // While the bottom sheet is open, it is kept and the holder is built without a new sheet.
	    if (dialog == null || !dialog.isShowing()) {
	        dialog = new Dialog(parent.getContext(), R.style.DialogSlideAnim);
        } else {
	        return new CardHolder(v);
        }
	    dialog.setContentView(bottomSheet);            
	    dialog.setCancelable(true);
	    Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    dialog.getWindow().setGravity(Gravity.BOTTOM);        
	    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
	    InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 50);
	    dialog.getWindow().setBackgroundDrawable(insetDrawable);
	    // reenableView turns the sheet view back on when the dialog is dismissed.
	    bottomSheet.setEnabled(false);
	    dialog.setOnDismissListener(dialog1 -> reenableView(bottomSheet, dialog1));
	    nameView = dialog.findViewById(R.id.txtname);
	    LinearLayout contact = dialog.findViewById(R.id.llcontact);
	    LinearLayout sms = dialog.findViewById(R.id.llsms);
	    LinearLayout call = dialog.findViewById(R.id.llcall);
	    LinearLayout email = dialog.findViewById(R.id.llemail);
        LinearLayout edit = dialog.findViewById(R.id.edit);
        LinearLayout delete = dialog.findViewById(R.id.delete);
	    // The contact, SMS, call and email rows apply only to contacts, so they are hidden for
	    // plain name-day entries.
	    contact.setVisibility(View.GONE);
	    sms.setVisibility(View.GONE);
	    call.setVisibility(View.GONE);
	    email.setVisibility(View.GONE);
        edit.setOnClickListener(v1 -> showEditDialog(v1));
        delete.setOnClickListener(v1 -> confirmDelete(v1));

		return new CardHolder(v);
	}

    /**
     * This method displays a dialog to edit the name and the date of the selected entry
     */
    private void showEditDialog(View v1) {
        dialog.dismiss();
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(v1.getContext());
        View viewd = View.inflate(context, R.layout.dialogaddeortologio, null);
        NumberPicker np = viewd.findViewById(R.id.npicker1);
        NumberPicker mn = viewd.findViewById(R.id.npicker2);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mn.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        EditText txtname = viewd.findViewById(R.id.txtname);
        // The selection is read again from selectedPosition, because the static fields may hold
        // values from another tap.
        selectedName = items.get(selectedPosition).getName();
        selectedDay = items.get(selectedPosition).getDay();
        selectedMonth = items.get(selectedPosition).getMonth();
        txtname.setText(selectedName);
        np.setMinValue(1);
        np.setMaxValue(31);
        // The month picker runs from 0 to 11. saveEntry adds 1 back, so stored months run from 1
        // to 12 (for example, March is picker value 2 and stored month 3).
        mn.setMinValue(0);
        mn.setMaxValue(11);
        mn.setValue(selectedMonth- 1);
        // The day limit is set before np.setValue, so that a stored day such as 31 is not clamped
        // to the previous maximum.
        if (mn.getValue() == 0 || mn.getValue() == 2 || mn.getValue() == 4 || mn.getValue() == 6 || mn.getValue() == 7 || mn.getValue() == 9 || mn.getValue() == 11) {
            np.setMaxValue(31);
        } else if (mn.getValue() == 3 || mn.getValue() == 5 || mn.getValue() == 8 || mn.getValue() == 10) {
            np.setMaxValue(30);
        } else if (mn.getValue() == 1) {
            // February allows 29 so that a 29 February name day can still be entered.
            np.setMaxValue(29);
        }
        np.setValue(selectedDay);
        String month_name[] = {context.getResources().getString(R.string.jan),context.getResources().getString(R.string.feb),context.getResources().getString(R.string.mar),context.getResources().getString(R.string.apr),context.getResources().getString(R.string.ma),context.getResources().getString(R.string.jun),context.getResources().getString(R.string.jul),context.getResources().getString(R.string.aug),context.getResources().getString(R.string.sep),context.getResources().getString(R.string.oct),context.getResources().getString(R.string.nov),context.getResources().getString(R.string.dec)};
        mn.setDisplayedValues(month_name);
        mn.setOnValueChangedListener((numberPicker, i, i1) -> updateMaxDay(mn, np, numberPicker, i, i1));
        b.setTitle(context.getResources().getString(R.string.edit)).setView(viewd).setCancelable(true).setPositiveButton(android.R.string.ok, (dialog, which) -> saveEntry(txtname, np, mn, month_name, dialog, which)).setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which)).show();
    }

    /**
     * This method updates the total number of days depending on the selected month
     */
    private static void updateMaxDay(NumberPicker mn, NumberPicker np, NumberPicker numberPicker, int i, int i1) {
        // This is the same 31/30/29 rule as in showEditDialog, applied again on every month
        // change. NumberPicker clamps the current day when the maximum drops.
        if (mn.getValue() == 0 || mn.getValue() == 2 || mn.getValue() == 4 || mn.getValue() == 6 || mn.getValue() == 7 || mn.getValue() == 9 || mn.getValue() == 11) {
            np.setMaxValue(31);
        } else if (mn.getValue() == 3 || mn.getValue() == 5 || mn.getValue() == 8 || mn.getValue() == 10) {
            np.setMaxValue(30);
        } else if (mn.getValue() == 1) {
            np.setMaxValue(29);
        }
    }

    /**
     * This method just dismisses the dialog
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
	dialog.dismiss();
    }

    /**
     * This method saves the changes made when editing an entry
     */
    private void saveEntry(EditText txtname, NumberPicker np, NumberPicker mn, String[] month_name, DialogInterface dialog, int which) {
        String newName = String.valueOf(txtname.getText());
        int newDay = np.getValue();
        // Converts the 0-based picker value back to the stored month range of 1 to 12.
        int newMonth = (mn.getValue()+1);

        ArrayList<NameRecord> all = MainActivity.dataLoader.getAllRecords();

        int i = 0;
        // Records are matched on the old name, day and month, so every duplicate entry is edited.
        // The index i is taken to line up with the adapter's items.
        for (NameRecord gl : all) {
            String name = gl.getName();
            int day = gl.getDay();
            int month = gl.getMonth();
            if (name.equals(selectedName) && day == selectedDay && month == selectedMonth) {
                gl.setName(newName);
                gl.setDay(newDay);
                gl.setMonth(newMonth);
                MainActivity.dataLoader.save(gl);
                replaceItem(i, newName, newDay, newMonth, month_name[newMonth-1]);
                // The new record below has no id yet, so saving it changes no stored row.
                NameRecord nr = new NameRecord(newName, newDay, newMonth);
                MainActivity.dataLoader.save(nr);
            }
            i++;
        }
        dialog.dismiss();
    }


    /**
     * This method helps on deleting an entry
     */
    private void confirmDelete(View v) {
        dialog.dismiss();
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(context);
        b.setTitle(context.getResources().getString(R.string.delete));
        b.setMessage(context.getResources().getString(R.string.delete_text));
        b.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		    b.setPositiveButton(context.getResources().getString(android.R.string.ok), (dialog, which) -> deleteEntry(dialog, which));
        b.show();
    }

  	/**
  	 * This method deletes an entry
  	 */
  	private void deleteEntry(DialogInterface dialog, int which) {
        int i = 0;
        ArrayList<NameRecord> all = MainActivity.dataLoader.getAllRecords();
        for (NameRecord gl : all) {
            // The entry is located by its position in getAllRecords(), so this relies on that order
            // matching items. If no index matches, only the dismissal runs.
            if (i != selectedPosition){
                i++;
            } else {
                MainActivity.dataLoader.delete(gl);
                items.remove(selectedPosition);
                if (items.isEmpty()) {
                    // The last card gives way to the placeholder, so the count stays one.
                    notifyItemChanged(0);
                } else {
                    notifyItemRemoved(selectedPosition);
                    // Rebinds the cards that follow the removed one, so their positions stay current.
                    notifyItemRangeChanged(selectedPosition, getItemCount());
                }
                break;
            }
        }
      	dialog.dismiss();
  	}  

    /**
     * This method adds a new list entry
     */
    public void addItem(EortologioEntry item, int position) {
        items.add(position, item);
        if (items.size() == 1) {
            // The first card takes the placeholder's place, so the count stays one.
            notifyItemChanged(0);
        } else {
            notifyItemInserted(position);
        }
    }

    /**
     * This method replaces an existing list entry
     */
    @SuppressLint("NotifyDataSetChanged")
    public void replaceItem(int position, String name, int day, int month, String monthName) {
        EortologioEntry item = new EortologioEntry(name, day, month, monthName);
        items.set(position, item);
        // A full refresh is used because saveEntry may replace several rows in a single pass.
        notifyDataSetChanged();
    }
 
	/**
	 * This method comes after the creation of a new card view object, so this is where we set its data
	 */
	@Override
	public void onBindViewHolder(CardHolder cardHolder, int position) {
        if (items.size() > 0) {
            cardHolder.dayText.setText(String.valueOf(items.get(position).getDay()));
            cardHolder.monthText.setText(items.get(position).getMonthName());
            cardHolder.nameText.setText(items.get(position).getName());
        }
	}

    /**
     * This method returns the number of the list items
     */
	@Override
	public int getItemCount() {
        // An empty list still reports one item, which is the placeholder row.
        return (items.size() > 0) ? items.size() : 1;
	}

    /**
     * This method re - enables the bottom sheet view after the dialog has been closed
     */
  	private static void reenableView(View v, DialogInterface dialog) {
        v.setEnabled(true);
  	}
}

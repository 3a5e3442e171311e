/*
 * Shows a DatePickerDialog and hands the picked date to the fragment set as its target. It does
 * this by calling that fragment's onActivityResult with the target request code and RESULT_OK.
 */
package app.data;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.alnoro.eortologio.ui.eortologio.EortologioFragment;

import java.util.Calendar;

/**
 * Date picker for the name-day tab. The chosen date goes back to the target fragment as
 * "d", "m" (zero-based) and "y".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Opens on the date the name-day tab last chose, or on today when none is set.
        Calendar c = EortologioFragment.selectedDate != null ? EortologioFragment.selectedDate : Calendar.getInstance();
        return new DatePickerDialog(requireContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Intent intent = new Intent();
        intent.putExtra("d", dayOfMonth);
        // DatePicker months run 0–11 and are passed on unchanged.
        intent.putExtra("m", month);
        intent.putExtra("y", year);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}

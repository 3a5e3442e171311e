/*
 * Provides a preference dialog that offers eight colour swatches and stores the choice as a number
 * from 1 to 8 under the shared-preference key "color". onCreateDialogView inflates the layout and
 * keeps the context and activity. onBindDialogView wires each swatch and ticks the stored choice,
 * and each tap moves the single visible tick and updates selectedIndex. On a positive close,
 * onDialogClosed writes the index, updates the preference's icon and summary through saveColor,
 * and replaces the host activity with a new SettingsActivity. The index-to-colour numbering is
 * repeated in the tap handlers, the initial tick and the save step, so all three must change
 * together.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import com.alnoro.eortologio.ColorPreference;
import com.alnoro.eortologio.R;
import com.alnoro.eortologio.SettingsActivity;

import java.util.Objects;

public class ColorPickerDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * Set in onCreateDialogView and read by onBindDialogView and onDialogClosed, both of which the
     * dialog framework calls later.
     */
    Context context;
    /**
     * Tick overlays, one per swatch, assigned in onBindDialogView. The select methods use them and
     * are reachable only through the listeners attached there, so they always run after binding.
     */
    ImageView greenseaTick;
    ImageView nephritisTick;
    ImageView belizeholeTick;
    ImageView wisteriaTick;
    ImageView midnightblueTick;
    ImageView orangeTick;
    ImageView pumpkinTick;
    ImageView pomegranateTick;
    /**
     * The host activity as captured when the view was created; onDialogClosed finishes it.
     */
    Activity activity;

    /**
     * Starts from the stored colour in onBindDialogView; a tapped swatch replaces it.
     */
    int selectedIndex = 0;

    /**
     * The View parameter is unused, but it lets the method serve as a View.OnClickListener method
     * reference. Hiding every tick first keeps exactly one visible, and index 1 is what
     * onDialogClosed maps back to Greensea.
     */
    private void selectGreensea(View view) {
        hideAllTicks();
        greenseaTick.setVisibility(View.VISIBLE);
        selectedIndex = 1;
    }

    private void selectNephritis(View view) {
        hideAllTicks();
        nephritisTick.setVisibility(View.VISIBLE);
        selectedIndex = 2;
    }

    private void selectBelizehole(View view) {
        hideAllTicks();
        belizeholeTick.setVisibility(View.VISIBLE);
        selectedIndex = 3;
    }

    private void selectWisteria(View view) {
        hideAllTicks();
        wisteriaTick.setVisibility(View.VISIBLE);
        selectedIndex = 4;
    }

    private void selectMidnightblue(View view) {
        hideAllTicks();
        midnightblueTick.setVisibility(View.VISIBLE);
        selectedIndex = 5;
    }

    private void selectOrange(View view) {
        hideAllTicks();
        orangeTick.setVisibility(View.VISIBLE);
        selectedIndex = 6;
    }

    private void selectPumpkin(View view) {
        hideAllTicks();
        pumpkinTick.setVisibility(View.VISIBLE);
        selectedIndex = 7;
    }

    /**
     * Index 8 is also the fallback onBindDialogView uses when nothing is stored, so this swatch is
     * the one ticked on first use.
     */
    private void selectPomegranate(View view) {
        hideAllTicks();
        pomegranateTick.setVisibility(View.VISIBLE);
        selectedIndex = 8;
    }

    /**
     * Stores the preference key under "key", the argument PreferenceDialogFragmentCompat reads in
     * getPreference to find the preference this dialog edits.
     */
    public static ColorPickerDialogFragment newInstance(String key) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    private void hideAllTicks() {
        greenseaTick.setVisibility(View.GONE);
        nephritisTick.setVisibility(View.GONE);
        belizeholeTick.setVisibility(View.GONE);
        wisteriaTick.setVisibility(View.GONE);
        midnightblueTick.setVisibility(View.GONE);
        orangeTick.setVisibility(View.GONE);
        pumpkinTick.setVisibility(View.GONE);
        pomegranateTick.setVisibility(View.GONE);
    }

    /**
     * Tints the circle drawable with the chosen colour, sets it as the preference icon and sets
     * the summary to the colour name. It also queues that name under "color_summary" in the
     * caller's editor and leaves applying the editor to the caller.
     */
    private void saveColor(int selectedColor, String colorText, SharedPreferences.Editor editor) {
        Preference myPreference = getColorPreference();
        Drawable mDrawable = ContextCompat.getDrawable(getHostActivity(), R.drawable.circle_pref);
        Objects.requireNonNull(mDrawable);
        mDrawable.setTint(context.getColor(selectedColor));
        myPreference.setIcon(mDrawable);
        myPreference.setSummary(colorText);
        editor.putString("color_summary", colorText);
    }

    private ColorPreference getColorPreference() {
        // Throws ClassCastException if the preference for this dialog's key is not a
        // ColorPreference.
        return (ColorPreference) getPreference();
    }

    /**
     * Each included layout holds an image with id img and a tick with id tick. The image is tinted
     * with the swatch colour and returned so a click listener can be attached to it.
     */
    private ImageView setupSwatch(int swatchColor, RelativeLayout imageIncl) {
        ImageView swatch = imageIncl.findViewById(R.id.img);
        swatch.setColorFilter(ContextCompat.getColor(context, swatchColor));
        return swatch;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RelativeLayout imageInclGreensea = view.findViewById(R.id.r1);
        RelativeLayout imageInclNephritis = view.findViewById(R.id.r2);
        RelativeLayout imageInclBelizehole = view.findViewById(R.id.r3);
        RelativeLayout imageInclWisteria = view.findViewById(R.id.r4);
        RelativeLayout imageInclMidnightblue = view.findViewById(R.id.r5);
        RelativeLayout imageInclOrange = view.findViewById(R.id.r6);
        RelativeLayout imageInclPumpkin = view.findViewById(R.id.r7);
        RelativeLayout imageInclPomegranate = view.findViewById(R.id.r8);

        ImageView greensea = setupSwatch(R.color.Greensea, imageInclGreensea);
        greenseaTick = imageInclGreensea.findViewById(R.id.tick);

        ImageView nephritis = setupSwatch(R.color.Nephritis, imageInclNephritis);
        nephritisTick = imageInclNephritis.findViewById(R.id.tick);

        ImageView belizehole = setupSwatch(R.color.Belizehole, imageInclBelizehole);
        belizeholeTick = imageInclBelizehole.findViewById(R.id.tick);

        ImageView wisteria = setupSwatch(R.color.Wisteria, imageInclWisteria);
        wisteriaTick = imageInclWisteria.findViewById(R.id.tick);

        ImageView midnightblue = setupSwatch(R.color.Midnightblue, imageInclMidnightblue);
        midnightblueTick = imageInclMidnightblue.findViewById(R.id.tick);

        ImageView orange = setupSwatch(R.color.Orange, imageInclOrange);
        orangeTick = imageInclOrange.findViewById(R.id.tick);

        ImageView pumpkin = setupSwatch(R.color.Pumpkin, imageInclPumpkin);
        pumpkinTick = imageInclPumpkin.findViewById(R.id.tick);

        ImageView pomegranate = setupSwatch(R.color.Pomegranate, imageInclPomegranate);
        pomegranateTick = imageInclPomegranate.findViewById(R.id.tick);

        // hide all ticks first
        hideAllTicks();

        // manage the clicks
        greensea.setOnClickListener(this::selectGreensea);
        nephritis.setOnClickListener(this::selectNephritis);
        belizehole.setOnClickListener(this::selectBelizehole);
        wisteria.setOnClickListener(this::selectWisteria);
        midnightblue.setOnClickListener(this::selectMidnightblue);
        orange.setOnClickListener(this::selectOrange);
        pumpkin.setOnClickListener(this::selectPumpkin);
        pomegranate.setOnClickListener(this::selectPomegranate);

        // initialize the correct checkmark
        String myColor = sharedPreferences.getString("color", "8");
        Objects.requireNonNull(myColor);
        // When nothing is stored, the default "8" ticks Pomegranate. A non-numeric stored value
        // makes parseInt throw NumberFormatException. A number outside 1 to 8 leaves every tick
        // hidden, yet it stays in selectedIndex and is written back on OK with no icon or summary
        // update.
        int indexColor = Integer.parseInt(myColor);
        selectedIndex = indexColor;
        if (indexColor == 1) {
            greenseaTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 2) {
            nephritisTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 3) {
            belizeholeTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 4) {
            wisteriaTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 5) {
            midnightblueTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 6) {
            orangeTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 7) {
            pumpkinTick.setVisibility(View.VISIBLE);
        } else if (indexColor == 8) {
            pomegranateTick.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View onCreateDialogView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The LinearLayout is never shown; it only supplies layout parameters for the inflated
        // root. With attachToRoot false, the inflated view is returned on its own.
        LinearLayout le = new LinearLayout(getContext());
        this.context = context;
        activity = getActivity();

        Objects.requireNonNull(inflater);
        return inflater.inflate(R.layout.dialog_colors,
                le, false);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A cancel or negative close leaves the preferences untouched and the activity running.
        if (positiveResult) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("color", String.valueOf(selectedIndex));
            if (selectedIndex == 8) {
                saveColor(R.color.Pomegranate, "Pomegranate", editor);
            } else if (selectedIndex == 7) {
                saveColor(R.color.Pumpkin, "Pumpkin", editor);
            } else if (selectedIndex == 6) {
                saveColor(R.color.Orange, "Orange", editor);
            } else if (selectedIndex == 5) {
                saveColor(R.color.Midnightblue, "Midnightblue", editor);
            } else if (selectedIndex == 4) {
                saveColor(R.color.Wisteria, "Wisteria", editor);
            } else if (selectedIndex == 3) {
                saveColor(R.color.Belizehole, "Belizehole", editor);
            } else if (selectedIndex == 2) {
                saveColor(R.color.Nephritis, "Nephritis", editor);
            } else if (selectedIndex == 1) {
                saveColor(R.color.Greensea, "Greensea", editor);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. The SettingsActivity started below therefore already reads the new
            // values.
            editor.apply();
            // The current activity is finished and a fresh SettingsActivity takes its place, with
            // a cross-fade instead of the default transition.
            activity.finish();
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * When the fragment has no activity, this throws a RuntimeException instead of returning null,
     * so onCreateDialogView and saveColor fail here.
     */
    protected FragmentActivity getHostActivity() {
        if (super.getActivity() == null) {
            throw new RuntimeException("null returned from getActivity()");
        }
        return super.getActivity();
    }
}

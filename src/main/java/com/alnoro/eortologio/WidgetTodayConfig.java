/*
 * Lets the user set up one today-names widget and stores each choice under a key ending in that
 * widget's id. onCreate reads the id from the launching intent and closes at once if it is
 * invalid. It then fills the sliders and switches from stored values, using the static getters'
 * defaults where nothing is stored. Moving the date-format slider redraws a sample date, and
 * toggling the theme switch recolours this screen. OK writes every setting to PreferenceDatabase,
 * returns success to the widget host and queues WidgetTodayNonANRService, which reads the settings
 * back through the same getters.
 */
package com.alnoro.eortologio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Calendar;
import java.util.Map;

import app.calendar.CalendarUtils;
import app.calendar.PreferenceDatabase;

public class WidgetTodayConfig extends Activity {

    /**
     * Stays 0 when the intent has no extras or no id; 0 is AppWidgetManager.INVALID_APPWIDGET_ID,
     * so onCreate then finishes without configuring anything.
     */
    int appWidgetId = 0;
    /**
     * Field copies of the slider values; the save handler reads the sliders themselves, so what
     * gets stored never depends on these starting numbers.
     */
    int transparency = 51;
    int textSize = 14;
    int dateFormat = 5;

    Map<String, String> prefsMap;
    PreferenceDatabase prefs;
    Button okButton;
    Slider transparencySlider;
    Slider dateFormatSlider;
    Slider textSizeSlider;
    SwitchMaterial themeSwitch;
    SwitchMaterial configSwitch;
    TextView dateSample;

    /**
     * Colours are ARGB hex text without a leading '#', e.g. ff000000 is opaque black; the service
     * adds '#' before parsing. configFlag holds the text "true" or "false".
     */
    String bgColor, textColor, configFlag, savedBgColor;

    /**
     * Captured when the activity is created; onCreate reads year, 0-based month and day from it,
     * and they only feed the sample date.
     */
    Calendar calendar = Calendar.getInstance();
    int year, month, day;

    private final Slider.OnChangeListener transparencyListener = (slider, value, fromUser) ->
            onTransparencyChanged(slider, value, fromUser);

    private final Slider.OnChangeListener textSizeListener = (slider, value, fromUser) ->
            onTextSizeChanged(slider, value, fromUser);

    /**
     * Redraws dateSample for formats 1 to 5 in the same patterns the widget uses in portrait; any
     * other value leaves the previous text. Format 1 adds one to the 0-based month, so day 7 with
     * month 2 shows 7/3/ followed by the year.
     */
    private final Slider.OnChangeListener dateFormatListener = new Slider.OnChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onValueChange(Slider slider, float value, boolean fromUser) {
            dateFormat = (int) value;
            if (dateFormat == 1) {
                int mon = month + 1;
                dateSample.setText(day + "/" + mon + "/" + year);
            } else if (dateFormat == 2) {
                int mon = month;
                String weekDay = CalendarUtils.getWeekdayShortName(day, mon, year, WidgetTodayConfig.this);
                dateSample.setText(weekDay + ", " + day + "/" + (mon + 1) + "/" + year);
            } else if (dateFormat == 3) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, WidgetTodayConfig.this);
                String month_ = CalendarUtils.getMonthShortName(month, WidgetTodayConfig.this);
                dateSample.setText(weekDay + ", " + day + " " + month_ + " " + year);
            } else if (dateFormat == 4) {
                String weekDay = CalendarUtils.getWeekdayShortName(day, month, year, WidgetTodayConfig.this);
                String month_ = CalendarUtils.getMonthGenitiveName(month, WidgetTodayConfig.this);
                dateSample.setText(weekDay + ", " + day + " " + month_ + " " + year);
            } else if (dateFormat == 5) {
                // Only format 5 takes the weekday from the calendar's DAY_OF_WEEK instead of
                // passing day, month and year; both describe today.
                String weekDay = CalendarUtils.getWeekdayNameCaps(calendar.get(Calendar.DAY_OF_WEEK), WidgetTodayConfig.this);
                String month_ = CalendarUtils.getMonthGenitiveName(month, WidgetTodayConfig.this);
                dateSample.setText(weekDay + ", " + day + " " + month_ + " " + year);
            }
        }
    };

    /**
     * The theme switch stores a fixed pair: checked gives a black background with white text,
     * unchecked the reverse. onCreate later treats a stored ff000000 background as the dark theme.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (themeSwitch.isChecked()) {
                bgColor = "ff000000";
                textColor = "ffffffff";
            } else {
                bgColor = "ffffffff";
                textColor = "ff000000";
            }
            if (configSwitch.isChecked()) {
                configFlag = "true";
            } else {
                configFlag = "false";
            }
            saveConfigFlag(configFlag, appWidgetId);
            saveBgColor(bgColor, appWidgetId);
            saveTextColor(textColor, appWidgetId);
            // Each slider is read here at save time rather than relying on the listener-updated
            // fields.
            transparency = (int) transparencySlider.getValue();
            saveTransparency(transparency, appWidgetId);
            textSize = (int) textSizeSlider.getValue();
            saveTextSize(textSize, appWidgetId);
            dateFormat = (int) dateFormatSlider.getValue();
            saveDateFormat(dateFormat, appWidgetId);
            Context context = getApplicationContext();
            // The id is put as a single int under EXTRA_APPWIDGET_IDS, not as an array; the
            // service's onHandleWork falls back to getIntExtra for exactly this case.
            Intent intent = new Intent(context, WidgetTodayNonANRService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
            // A bare update broadcast that names no component and no widget ids, sent in addition
            // to the job queued below that redraws this widget.
            notifyWidgetUpdate(WidgetTodayConfig.this);
            intent.putExtra("lines", WidgetProviderToday.lineCount);
            // The widget host keeps a newly placed widget only on RESULT_OK with its id; leaving
            // any other way, as the invalid-id path or the back button does, returns the default
            // RESULT_CANCELED.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            WidgetTodayNonANRService.enqueueUpdate(getApplicationContext(), intent);
            finish();
        }
    };

    /**
     * Keeps the field in step with the slider; the stored number later becomes the widget
     * background's image alpha.
     */
    private void onTransparencyChanged(Slider slider, float value, boolean fromUser) {
        transparency = (int) value;
    }

    private void onTextSizeChanged(Slider slider, float value, boolean fromUser) {
        textSize = (int) value;
    }

    /**
     * Previews the theme on this screen only, dark background with white text when checked and
     * light with black otherwise; nothing is stored until OK. onCreate colours the same list of
     * views, so a view added to the layout has to be handled in both places.
     */
    private void onThemeChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            findViewById(R.id.bg).setBackgroundColor(getColor(R.color.darkBackground));
            ((TextView)findViewById(R.id.txttrans)).setTextColor(getColor(R.color.white));
            ((SwitchMaterial)findViewById(R.id.switch_theme)).setTextColor(getColor(R.color.white));
            ((Button)findViewById(R.id.okconfig)).setTextColor(getColor(R.color.white));
            ((TextView)findViewById(R.id.txtSize)).setTextColor(getColor(R.color.white));
            ((SwitchMaterial)findViewById(R.id.switch_config)).setTextColor(getColor(R.color.white));
            ((TextView)findViewById(R.id.date_sample)).setTextColor(getColor(R.color.white));
            ((TextView)findViewById(R.id.dateFormat)).setTextColor(getColor(R.color.white));
        } else {
            findViewById(R.id.bg).setBackgroundColor(getColor(R.color.lightBackground));
            ((TextView)findViewById(R.id.txttrans)).setTextColor(getColor(R.color.black));
            ((SwitchMaterial)findViewById(R.id.switch_theme)).setTextColor(getColor(R.color.black));
            ((Button)findViewById(R.id.okconfig)).setTextColor(getColor(R.color.black));
            ((TextView)findViewById(R.id.txtSize)).setTextColor(getColor(R.color.black));
            ((SwitchMaterial)findViewById(R.id.switch_config)).setTextColor(getColor(R.color.black));
            ((TextView)findViewById(R.id.date_sample)).setTextColor(getColor(R.color.black));
            ((TextView)findViewById(R.id.dateFormat)).setTextColor(getColor(R.color.black));
        }
    }

    /**
     * Each static getter opens a PreferenceDatabase, loads all preferences and looks up one key
     * made of a prefix and the widget id, e.g. color_12 for widget 12. A missing key gives the
     * default, here white text.
     */
    static String getTextColor(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        String holder = prefsMap.get("color_" + appWidgetId);
        if (holder == null) {
            holder = "ffffffff";
        }
        return holder;
    }

    /**
     * Defaults to opaque black, so a widget with nothing stored opens in the dark theme.
     */
    static String getBgColor(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        String holder = prefsMap.get("bg_" + appWidgetId);
        if (holder == null) {
            holder = "ff000000";
        }
        return holder;
    }

    /**
     * A missing flag means "true", which shows the settings icon on the widget.
     */
    static String getConfigFlag(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        String holder = prefsMap.get("config_" + appWidgetId);
        if (holder == null) {
            holder = "true";
        }
        return holder;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored text is not a number; the same
     * holds for the other int getters.
     */
    static int getDateFormat(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        int result = 5;
        String holder = prefsMap.get("dateFormat_" + appWidgetId);
        if (holder != null) {
            result = Integer.parseInt(holder);
        }
        return result;
    }

    /**
     * The default 50 is passed as is to setImageAlpha, whose range is 0 to 255.
     */
    static int getTransparency(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        int result = 50;
        String holder = prefsMap.get("transparency_" + appWidgetId);
        if (holder != null) {
            result = Integer.parseInt(holder);
        }
        return result;
    }

    /**
     * Used as the text size in scaled pixels for both the date and the names on the widget.
     */
    static int getTextSize(Context context, int appWidgetId) {
        PreferenceDatabase prefs = new PreferenceDatabase(context);
        Map<String, String> prefsMap = prefs.getAllPrefs();
        int result = 14;
        String holder = prefsMap.get("txtSize_" + appWidgetId);
        if (holder != null) {
            result = Integer.parseInt(holder);
        }
        return result;
    }

    /**
     * Has no target component and no widget ids, so it reaches only receivers that react to the
     * action alone.
     */
    public static void notifyWidgetUpdate(Context context) {
        Intent updateIntent = new Intent();
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(updateIntent);
    }

    /**
     * The save methods write through the prefs field, which onCreate creates only after the widget
     * id passes its check.
     */
    void saveTextColor(String color, int appWidgetId) {
        prefs.putPref("color_" + appWidgetId, color);
    }

    void saveBgColor(String color, int appWidgetId) {
        prefs.putPref("bg_" + appWidgetId, color);
    }

    void saveConfigFlag(String configFlag, int appWidgetId) {
        prefs.putPref("config_" + appWidgetId, configFlag);
    }

    /**
     * Order matters: slider listeners are attached before the stored values are set, so those
     * values reach the fields. The theme listener is attached last, so setting the switch's
     * starting state does not fire onThemeChanged, and the colours are applied directly instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_today_widget);
        okButton = findViewById(R.id.okconfig);
        transparencySlider = findViewById(R.id.seekBar);
        TextView transparencyText = findViewById(R.id.txttrans);
        dateFormatSlider = findViewById(R.id.seekBar_dateformat);
        themeSwitch = findViewById(R.id.switch_theme);
        configSwitch = findViewById(R.id.switch_config);
        textSizeSlider = findViewById(R.id.seekBar_size);
        dateSample = findViewById(R.id.date_sample);

        okButton.setOnClickListener(saveClickListener);

        transparencySlider.addOnChangeListener(transparencyListener);

        textSizeSlider.addOnChangeListener(textSizeListener);

        dateFormatSlider.addOnChangeListener(dateFormatListener);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Material Slider rejects a value outside its range or off its step, so stored numbers
        // must stay within what the layout allows.
        transparencySlider.setValue(getTransparency(this, appWidgetId));
        textSizeSlider.setValue(getTextSize(this, appWidgetId));
        // setValue fires dateFormatListener only when the value changes, so the listener is also
        // called here; it fills the sample text using year, month and day, which is why those are
        // read first.
        dateFormatSlider.setValue(getDateFormat(this, appWidgetId));
        dateFormatListener.onValueChange(dateFormatSlider, dateFormatSlider.getValue(), false);

        // Kept for the save methods; the static getters open their own instances.
        prefs = new PreferenceDatabase(this);
        prefsMap = prefs.getAllPrefs();
        textColor = "33000000";
        String temp = prefsMap.get("color_" + appWidgetId);
        if (temp != null) {
            textColor = temp;
        }
        bgColor = "33ffffff";
        temp = prefsMap.get("bg_" + appWidgetId);
        if (temp != null) {
            bgColor = temp;
        }
        // The switch turns on only when the stored background is exactly ff000000; any other text,
        // even black with a different alpha, shows the light theme.
        savedBgColor = getBgColor(this, appWidgetId);
        if (savedBgColor.equals("ff000000")) {
            themeSwitch.setChecked(true);
            findViewById(R.id.bg).setBackgroundColor(getColor(R.color.darkBackground));
            ((TextView)findViewById(R.id.txttrans)).setTextColor(getColor(R.color.white));
            ((SwitchMaterial)findViewById(R.id.switch_theme)).setTextColor(getColor(R.color.white));
            ((Button)findViewById(R.id.okconfig)).setTextColor(getColor(R.color.white));
            ((TextView)findViewById(R.id.txtSize)).setTextColor(getColor(R.color.white));
            ((SwitchMaterial)findViewById(R.id.switch_config)).setTextColor(getColor(R.color.white));
            ((TextView)findViewById(R.id.date_sample)).setTextColor(getColor(R.color.white));
            ((TextView)findViewById(R.id.dateFormat)).setTextColor(getColor(R.color.white));
        } else {
            themeSwitch.setChecked(false);
            findViewById(R.id.bg).setBackgroundColor(getColor(R.color.lightBackground));
            ((TextView)findViewById(R.id.txttrans)).setTextColor(getColor(R.color.black));
            ((SwitchMaterial)findViewById(R.id.switch_theme)).setTextColor(getColor(R.color.black));
            ((Button)findViewById(R.id.okconfig)).setTextColor(getColor(R.color.black));
            ((TextView)findViewById(R.id.txtSize)).setTextColor(getColor(R.color.black));
            ((SwitchMaterial)findViewById(R.id.switch_config)).setTextColor(getColor(R.color.black));
            ((TextView)findViewById(R.id.date_sample)).setTextColor(getColor(R.color.black));
            ((TextView)findViewById(R.id.dateFormat)).setTextColor(getColor(R.color.black));
        }

        // Any text other than "true" leaves the switch off.
        configFlag = getConfigFlag(this, appWidgetId);
        configSwitch.setChecked(configFlag.equals("true"));

        themeSwitch.setOnCheckedChangeListener((compoundButton, b) -> onThemeChanged(compoundButton, b));

    }

    /**
     * Stored as decimal text, which is what the int getters parse back.
     */
    void saveDateFormat(int dateFormat, int appWidgetId) {
        prefs.putPref("dateFormat_" + appWidgetId, String.valueOf(dateFormat));
    }

    void saveTransparency(int transparency, int appWidgetId) {
        prefs.putPref("transparency_" + appWidgetId, String.valueOf(transparency));
    }

    void saveTextSize(int textSize, int appWidgetId) {
        prefs.putPref("txtSize_" + appWidgetId, String.valueOf(textSize));
    }

}

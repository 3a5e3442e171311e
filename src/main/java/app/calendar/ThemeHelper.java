package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import com.alnoro.eortologio.R;

/**
 * Maps the "theme_mode" and "color" preferences to colours and style overlays. Both read the same
 * keys with defaults "light" and "8".
 */
public class ThemeHelper {

    /**
     * Get the theme color for the current theme mode.
     *
     * @param context The context.
     * @return The theme color.
     */
    public static int getThemeColor(Context context) {
        // Any mode not listed keeps this light default.
        int backgroundColor = context.getColor(R.color.concrete);
        String currentMode = PreferenceManager.getDefaultSharedPreferences(context).getString("theme_mode", "light");

        switch (currentMode) {
            case "light" -> backgroundColor = context.getColor(R.color.concrete);
            case "dark", "oled" -> backgroundColor = context.getColor(R.color.asbestos);
            case "auto" -> {
                if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    backgroundColor = context.getColor(R.color.asbestos);
                } else { // night mode is not active, we're using the light theme
                    backgroundColor = context.getColor(R.color.concrete);
                }
            }
        }

        return backgroundColor;
    }

    /**
     * Get the primary color for the current theme.
     *
     * @param context The context.
     * @return The primary color.
     */
    public static int getPrimaryColor(Context context) {
        // A colour outside 1 to 8 returns 0, a transparent colour int. A value that is not a
        // number makes parseInt throw.
        int colorBackground = 0;
        String themeColor = PreferenceManager.getDefaultSharedPreferences(context).getString("color", "8");

        int colorInt = Integer.parseInt(themeColor);
        if (colorInt == 8) {
            colorBackground = context.getColor(R.color.Pomegranate);
        } else if (colorInt == 7) {
            colorBackground = context.getColor(R.color.Pumpkin);
        } else if (colorInt == 6) {
            colorBackground = context.getColor(R.color.Orange);
        } else if (colorInt == 5) {
            colorBackground = context.getColor(R.color.Midnightblue);
        } else if (colorInt == 4) {
            colorBackground = context.getColor(R.color.Wisteria);
        } else if (colorInt == 3) {
            colorBackground = context.getColor(R.color.Belizehole);
        } else if (colorInt == 2) {
            colorBackground = context.getColor(R.color.Nephritis);
        } else if (colorInt == 1) {
            colorBackground = context.getColor(R.color.Greensea);
        }

        return colorBackground;
    }

    /**
     * Apply the theme to the specified activity by setting the theme and applying appropriate color overlays.
     *
     * @param activity The activity to apply the theme to.
     */
    public static void applyTheme(Activity activity) {
        // Must run before the activity inflates its views, because style overlays only affect
        // views inflated later.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String theColor = prefs.getString("color", "8");
        String currentMode = prefs.getString("theme_mode","light");

        switch (currentMode) {
            case "light":
                // The base theme and then the overlays go on the activity theme. An unknown mode
                // applies neither.
                activity.setTheme(R.style.AppTheme);
                ThemeHelper themeHelper = new ThemeHelper();
                themeHelper.applyColorOverlay(activity, theColor);
                break;
            case "dark":
                activity.setTheme(R.style.AppThemeDark);
                themeHelper = new ThemeHelper();
                themeHelper.applyDarkColorOverlay(activity, theColor);
                break;
            case "oled":
                activity.setTheme(R.style.AppThemeDark);
                themeHelper = new ThemeHelper();
                themeHelper.applyBlackOverlay(activity, theColor);
                break;
            case "auto":
                if ((activity.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    activity.setTheme(R.style.AppThemeDark);
                    themeHelper = new ThemeHelper();
                    themeHelper.applyDarkColorOverlay(activity, theColor);
                } else { // night mode is not active, we're using the light theme
                    activity.setTheme(R.style.AppTheme);
                    themeHelper = new ThemeHelper();
                    themeHelper.applyColorOverlay(activity, theColor);
                }
                break;
        }
    }

    /**
     * Apply the color overlay for the light theme.
     *
     * @param activity  The activity to apply the color overlay to.
     * @param theColor  The color value for the theme.
     */
    public void applyColorOverlay (Activity activity, String theColor) {
        // The number picks a name and the name picks the style, so the 1 to 8 order here must
        // match getPrimaryColor. Unknown numbers apply nothing.
        String content = "";

        int intTheColor = Integer.parseInt(theColor);
        if (intTheColor == 1) {
            content = "Greensea";
        } else if (intTheColor == 2) {
            content = "Nephritis";
        } else if (intTheColor == 3) {
            content = "Belizehole";
        } else if (intTheColor == 4) {
            content = "Wisteria";
        } else if (intTheColor == 5) {
            content = "Midnightblue";
        } else if (intTheColor == 6) {
            content = "Orange";
        } else if (intTheColor == 7) {
            content = "Pumpkin";
        } else if (intTheColor == 8) {
            content = "Pomegranate";
        }

        switch (content) {
            case "Midnightblue" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorMidnightblue, true);
            case "Pumpkin" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorPumpkin, true);
            case "Orange" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorOrange, true);
            case "Wisteria" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorWisteria, true);
            case "Belizehole" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorBelizehole, true);
            case "Nephritis" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorNephritis, true);
            case "Greensea" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorGreensea, true);
            case "Pomegranate" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorPomegranate,true);
        }
    }

    /**
     * Apply the color overlay for the black theme.
     *
     * @param activity  The activity to apply the color overlay to.
     * @param theColor  The color value for the theme.
     */
    public void applyBlackOverlay (Activity activity, String theColor) {
        applyDarkColorOverlay(activity, theColor);
        // Applied after the dark colour overlay so its background, forced with true, wins over the
        // dark one.
        activity.getTheme().applyStyle(R.style.OverlayBackgroundBlack, true);
    }

    /**
     * Apply the color overlay for the dark theme.
     *
     * @param activity The activity to apply the color overlay to.
     * @param theColor The color value for the theme.
     */
    public void applyDarkColorOverlay (Activity activity, String theColor) {
        String content = "";

        int intTheColor = Integer.parseInt(theColor);
        if (intTheColor == 1) {
            content = "Greensea";
        } else if (intTheColor == 2) {
            content = "Nephritis";
        } else if (intTheColor == 3) {
            content = "Belizehole";
        } else if (intTheColor == 4) {
            content = "Wisteria";
        } else if (intTheColor == 5) {
            content = "Midnightblue";
        } else if (intTheColor == 6) {
            content = "Orange";
        } else if (intTheColor == 7) {
            content = "Pumpkin";
        } else if (intTheColor == 8) {
            content = "Pomegranate";
        }

        switch (content) {
            case "Midnightblue" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorMidnightblueDark, true);
            case "Pumpkin" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorPumpkinDark, true);
            case "Orange" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorOrangeDark, true);
            case "Wisteria" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorWisteriaDark, true);
            case "Belizehole" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorBelizeholeDark, true);
            case "Nephritis" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorNephritisDark, true);
            case "Greensea" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorGreenseaDark, true);
            case "Pomegranate" -> activity.getTheme().applyStyle(R.style.OverlayPrimaryColorPomegranateDark, true);
        }
    }
}

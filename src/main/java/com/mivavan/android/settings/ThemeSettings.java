package com.mivavan.android.settings;

import android.content.Context;

/**
 * Settings for Theme.
 *
 */
public class ThemeSettings extends AbstractSettings {

    public static final String THEME = "theme";
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    /**
     * Stored in a private file, separate from the default preferences.
     */
    private static final String PREFERENCES_NAME = "ThemeSettings";

    public ThemeSettings(Context context) {
        super(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Return true if dark theme is enabled; otherwise, return false
     *
     * @return true if dark theme is enabled; otherwise, return false
     */
    public boolean isDarkTheme() {
        // Any stored value other than THEME_DARK, including an unset one, reads as light.
        return getInt(THEME, THEME_LIGHT) == THEME_DARK;
    }

    /**
     * Toggle the theme between light and dark
     */
    public void toggleTheme() {
        // Any non-dark value, even an unexpected int, toggles to dark.
        setInt(THEME, isDarkTheme() ? THEME_LIGHT : THEME_DARK);
    }

    /**
     * Force settings to dark theme
     */
    public void setDarkTheme() {
        setInt(THEME, THEME_DARK);
    }

    /**
     * Force settings to light theme
     */
    public void setLightTheme() {
        setInt(THEME, THEME_LIGHT);
    }
}

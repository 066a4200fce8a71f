/*
 * Reads the user's date pattern and 24-hour choice from the app's default shared preferences. It
 * keeps the Context so that the time choice can defer to the device setting.
 */
package com.mivavan.android.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

public class DateFormatSettings extends AbstractSettings {

    public static final String DATE_FORMAT = "dateformat";
    public static final String TIME_24_HOUR = "24hourTimeFormat";

    private Context context;

    public DateFormatSettings(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
        this.context = context;
    }

    public String getDateFormat() {
        // With no stored pattern this gives an abbreviated weekday, an abbreviated month and a
        // two-digit day.
        return getString(DATE_FORMAT, "EEE MMM dd");
    }

    public boolean isTime24Hour() {
        String value = getString(TIME_24_HOUR, "");
        // Fall back to the system setting when no explicit choice was stored
        if (value.trim().length() == 0) {
            return DateFormat.is24HourFormat(context);
        }

        // parseBoolean yields true only for "true" in any letter case, so other non-blank text
        // such as "yes" yields false.
        return Boolean.parseBoolean(value);
    }
}

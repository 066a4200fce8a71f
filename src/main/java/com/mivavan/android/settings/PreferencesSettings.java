/*
 * Holds the list sort order and the sync mode in the app's default shared preferences. The sync
 * mode is kept as a string, so setSyncOption writes the number as text and getSyncOption parses it
 * back; isManualSync is built on that result.
 */
package com.mivavan.android.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesSettings extends AbstractSettings {

    public static final int SYNC_MANUAL = 1;
    public static final int SYNC_AUTO = 0;
    public static final String SORT_ORDER = "sortOrder";
    public static final String SYNC_OPTION = "syncOption";

    public PreferencesSettings(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public String getSortOrder() {
        return getString(SORT_ORDER, null);
    }

    public void setSortOrder(String sortOrder) {
        setString(SORT_ORDER, sortOrder);
    }

    public boolean isManualSync() {
        return getSyncOption() == SYNC_MANUAL;
    }

    public int getSyncOption() {
        // An unset key yields "0", which parses to SYNC_AUTO.
        String syncOptionStr = getString(SYNC_OPTION, "" + SYNC_AUTO);
        int syncOptionValue = SYNC_AUTO;
        try {
            // Non-numeric text such as "abc" throws here and leaves the SYNC_AUTO value set above;
            // a number other than 0 or 1 is returned as it is.
            syncOptionValue = Integer.parseInt(syncOptionStr);
        } catch (NumberFormatException nfe) {
            //just default to auto sync if its garbage data
        }
        return syncOptionValue;
    }

    public void setSyncOption(int syncOptionValue) {
        setString(SYNC_OPTION, syncOptionValue + "");
    }
}

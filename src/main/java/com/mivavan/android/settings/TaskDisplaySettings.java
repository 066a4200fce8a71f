/*
 * Publishes the key names for task display options and wraps the app's default shared preferences.
 * It keeps the Context but defines no accessors of its own, so any reads go through the inherited
 * methods.
 */
package com.mivavan.android.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings for the Task Display Screen.
 *
 */
public class TaskDisplaySettings extends AbstractSettings {

    public static final String SHOW_PRIORITY_INDICATOR = "showPriorityIndicator";
    public static final String SHOW_NOTE_ICON = "showNoteIcon";
    public static final String SHOW_QUICK_ADD = "showQuickAdd";
    public static final String SHOW_RECURRING_ICON = "showRecurringIcon";

    private Context context;

    public TaskDisplaySettings(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
        this.context = context;
    }
}

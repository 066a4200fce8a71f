/*
 * Reads and writes two integer preferences, the default view and the default task list, in the
 * app's default shared preferences. Both read as 0 when never set.
 */
package com.mivavan.android.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class DefaultSettings extends AbstractSettings {

    public static final String DEFAULT_VIEW = "defaultView";
    public static final String DEFAULT_TASK_LIST = "defaultTaskList";

    public DefaultSettings(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * A 0 returned for an unset key cannot be told apart from a stored 0.
     */
    public int getDefaultView() {
        return getInt(DEFAULT_VIEW, 0);
    }

    public void setDefaultView(int view) {
        setInt(DEFAULT_VIEW, view);
    }

    public int getDefaultTaskList() {
        return getInt(DEFAULT_TASK_LIST, 0);
    }

    public void setDefaultTaskList(int taskListId) {
        setInt(DEFAULT_TASK_LIST, taskListId);
    }
}

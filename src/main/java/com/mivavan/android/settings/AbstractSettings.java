/*
 * Wraps one SharedPreferences with typed getters, which return the given default when the key is
 * absent, and setters that each open an editor, put one value and commit it synchronously, so the
 * value is stored before the setter returns.
 */
package com.mivavan.android.settings;

import android.content.SharedPreferences;

/**
 * Base of the settings classes: typed reads and writes on the SharedPreferences each subclass
 * hands in (the default preferences or its own private file).
 */
public abstract class AbstractSettings {

    private SharedPreferences preferences;

    protected AbstractSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Each setter commits on its own, so changing several settings together costs one commit per
     * value.
     */
    protected void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Reading a key with a getter of another type than the one that wrote it throws
     * ClassCastException.
     */
    protected int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}

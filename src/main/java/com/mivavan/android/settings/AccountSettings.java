/*
 * Stores the signed-in account name, its access token and whether the sync question has been
 * asked, in a private preferences file of its own rather than the app's default preferences. Each
 * getter reads one key through the inherited accessors. Values that were never set come back as
 * null for the name and token and as false for the flag.
 */
package com.mivavan.android.settings;

import android.content.Context;

/**
 * Wraps an android.content.SharedPreferences instance holding the account details.
 */
public class AccountSettings extends AbstractSettings {

    public static final String API_KEY = "YOUR_API_KEY";
    private static final String PREFERENCES_NAME = "AccountSettings";
    private static final String ACCOUNT_NAME = "accountName";
    private static final String ACCESS_TOKEN = "accessToken";
    public static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";
    private static final String SYNCED_ASKED = "syncedAsked";

    public AccountSettings(Context context) {
        super(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public String getAccountName() {
        return getString(ACCOUNT_NAME, null);
    }

    public void setAccountName(String newName) {
        setString(ACCOUNT_NAME, newName);
    }

    public String getAccessToken() {
        return getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String newToken) {
        setString(ACCESS_TOKEN, newToken);
    }

    public boolean hasSyncedAsked() {
        return getBoolean(SYNCED_ASKED, false);
    }

    public void setSyncedAsked(boolean syncedAsked) {
        setBoolean(SYNCED_ASKED, syncedAsked);
    }
}

package com.mivavan.android.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.trial.R;

/**
 * Base of the settings screens. Subclasses add their preference screen in onCreate and keep the
 * summaries current in updateSummaries, which runs on resume and after every preference change.
 */
public abstract class BasePreferenceActivity extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private String title;

	public BasePreferenceActivity(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate, or it does not apply.
		setTheme(new ThemeSettings(this).isDarkTheme() ? R.style.BHiveTheme : R.style.BHiveLightTheme);
		super.onCreate(savedInstanceState);
		setTitle(title);
	}

	protected abstract void updateSummaries();

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries();
	}
}

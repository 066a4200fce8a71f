/*
 * Shows the date and time format settings screen and gives its date-format and 24-hour entries
 * summaries that preview the current formats. onCreate loads the preferences from an XML resource,
 * looks up both entries by key and builds the DateFormatSettings they read. The fields stay null
 * until onCreate has run, so updateSummaries relies on that order.
 */
package com.mivavan.android.activities.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;

public class SettingsDateTimeActivity extends BasePreferenceActivity {

	private Preference dateFormatPreference;
	private Preference timeFormatPreference;
	private DateFormatSettings dateFormatSettings;
	
	public SettingsDateTimeActivity() {
		super("Settings > Date & time format");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings_datetime);
		
		dateFormatSettings = new DateFormatSettings(this);
		
		dateFormatPreference = getPreferenceScreen().findPreference("dateformat");
		timeFormatPreference = getPreferenceScreen().findPreference("24hourTimeFormat");
	}

	@Override
	protected void updateSummaries() {
		// Fixed sample values are formatted instead of the current moment, so each summary shows
		// only how the chosen format looks and stays the same from visit to visit.
		dateFormatPreference
			.setSummary(DateUtils.shortDateFormat(DateUtils.date(2011, 12, 31),
					dateFormatSettings.getDateFormat(), ""));
		timeFormatPreference
				.setSummary(CalendarUtils.formatTime(14, 10,
						dateFormatSettings.isTime24Hour()));
	}
}

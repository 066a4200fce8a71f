/*
 * Shows the reminder settings screen, with a vibration entry and a ringtone entry for each of the
 * high, medium and low priorities. onCreate loads the preferences from an XML resource and looks
 * up all six entries by the ReminderSettings key constants. updateSummaries then labels each entry
 * with the name ReminderSettings reports for that priority. The lookups must happen first, because
 * the fields are null until onCreate runs.
 */
package com.mivavan.android.activities.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.mivavan.android.settings.ReminderSettings;
import com.mivavan.domain.data.Priority;
import com.mivavan.trial.R;

public class SettingsRemindersActivity extends BasePreferenceActivity {
	private Preference highRingtone;
	private Preference medRingtone;
	private Preference lowRingtone;
	private ReminderSettings reminderSettings;
	private Preference highVibrate;
	private Preference medVibrate;
	private Preference lowVibrate;
	
	public SettingsRemindersActivity() {
		super("Settings > Reminders");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings_reminders);
		
		// This ReminderSettings instance supplies the vibration pattern and ringtone names shown
		// as summaries.
		reminderSettings = new ReminderSettings(this);
		highVibrate = getPreferenceScreen().findPreference(ReminderSettings.HIGH_VIBRATE);
		medVibrate = getPreferenceScreen().findPreference(ReminderSettings.MED_VIBRATE);
		lowVibrate = getPreferenceScreen().findPreference(ReminderSettings.LOW_VIBRATE);
		highRingtone = getPreferenceScreen().findPreference(ReminderSettings.HIGH_RING_TONE);
		medRingtone = getPreferenceScreen().findPreference(ReminderSettings.MED_RING_TONE);
		lowRingtone = getPreferenceScreen().findPreference(ReminderSettings.LOW_RING_TONE);
	}

	@Override
	protected void updateSummaries() {
		// Each summary shows the readable name of the stored setting rather than its raw value.
		highVibrate.setSummary(reminderSettings.getVibratePatternName(Priority.HIGH));
		medVibrate.setSummary(reminderSettings.getVibratePatternName(Priority.MED));
		lowVibrate.setSummary(reminderSettings.getVibratePatternName(Priority.LOW));
		// Ringtone summaries are filled in the same order as vibration, one per priority.
		highRingtone.setSummary(reminderSettings.getRingToneName(Priority.HIGH));
		medRingtone.setSummary(reminderSettings.getRingToneName(Priority.MED));
		lowRingtone.setSummary(reminderSettings.getRingToneName(Priority.LOW));
	}

}

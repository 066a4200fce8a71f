/*
 * Runs the top-level settings screen and fills each entry's summary from live state: the chosen
 * sync option, category and tag names from the shared TaskModel, a date and time preview, and the
 * ringtone name for each priority. onCreate looks up every preference by key and builds the
 * settings helpers that updateSummaries reads. A change to the sync option is only noted in
 * onSharedPreferenceChanged. onPause acts on it by rescheduling auto sync once, however many
 * changes came before.
 */
package com.mivavan.android.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mivavan.android.services.AutoSyncScheduleService;
import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.ReminderSettings;
import com.mivavan.android.settings.TaskDisplaySettings;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsMenuActivity extends BasePreferenceActivity {

	private ListPreference syncOptionPreference;
	private AutoSyncScheduleService autoSyncScheduleService;
	private TaskDisplaySettings taskDisplaySettings;
	private ReminderSettings reminderSettings;
	
	/**
	 * Set when the sync option changes and cleared in onPause once the reschedule has run.
	 */
	private boolean syncOptionChanged = false;
	private Preference categoriesScreen;
	private Preference dateAndTimeFormatScreen;
	private DateFormatSettings dateFormatSettings;
	private Preference reminders;
	private Preference tagsScreen;
	private TaskModel model;
	
	public SettingsMenuActivity() {
		super("Settings");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		autoSyncScheduleService = new AutoSyncScheduleService(this);
		taskDisplaySettings = new TaskDisplaySettings(this);
		reminderSettings = new ReminderSettings(this);

		syncOptionPreference = (ListPreference) getPreferenceScreen()
				.findPreference("syncOption");
		categoriesScreen = getPreferenceScreen().findPreference("categories");
		tagsScreen = getPreferenceScreen().findPreference("tags");
		dateAndTimeFormatScreen = getPreferenceScreen().findPreference(
				"dateAndTimeFormat");
		reminders = getPreferenceScreen().findPreference("reminders");
		dateFormatSettings = new DateFormatSettings(this);

		// The shared task model supplies the category and tag lists shown in the summaries.
		model = TaskModel.getSharedInstance(this);
	}

	@Override
	protected void updateSummaries() {

		// A ListPreference's entry is the display label of the selected value, not the stored
		// value itself.
		syncOptionPreference.setSummary(syncOptionPreference.getEntry());
		List<String> categoryNames = new ArrayList<String>();
		for (Category c : model.getCategories()) {
			categoryNames.add(c.getName());
		}
		// Category names are joined with a comma and a space, while tags use a single space. With
		// categories Home and Work this gives "Home, Work".
		categoriesScreen.setSummary(StringUtils.getListAsString(categoryNames, ", "));
		tagsScreen.setSummary(StringUtils
				.getListAsString(model.getLabels(), " "));
		// Uses the same fixed sample date and time as the date and time screen, joined by " @ ",
		// so both screens preview the same way.
		dateAndTimeFormatScreen.setSummary(DateUtils.shortDateFormat(
				DateUtils.date(2011, 12, 31),
				dateFormatSettings.getDateFormat(), "")
				+ " @ "
				+ CalendarUtils.formatTime(14, 10,
						dateFormatSettings.isTime24Hour()));

		// Ringtone names are listed in the fixed order high, medium, low.
		reminders.setSummary(String.format(
				"High: %s - Med: %s - Low: %s",
				reminderSettings.getRingToneName(Priority.HIGH),
				reminderSettings.getRingToneName(Priority.MED),
				reminderSettings.getRingToneName(Priority.LOW)));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The base class handling runs first, and the flag is set afterwards.
		super.onSharedPreferenceChanged(sharedPreferences, key);

		// Only the sync option key sets this flag. onPause reads and resets it.
		if (key.equals("syncOption")) {
			syncOptionChanged = true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen after a sync option change arms the sync alarm again. In manual mode
		// the sync that alarm starts ends the chain.
		if (syncOptionChanged) {
			// Runs at most once per pause, so several sync option changes in one visit lead to a
			// single reschedule.
			autoSyncScheduleService.scheduleNextUpdate();
			syncOptionChanged = false;
		}
	}

}

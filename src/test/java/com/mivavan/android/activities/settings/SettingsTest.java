/*
 * Walks the settings menu and its date/time and reminder sub-screens. It checks that each
 * preference summary reflects stored values, and that picking a dialog item updates both the
 * summary and the settings class that reads it. pick() finds a preference's row, taps it,
 * optionally taps an item in the dialog that opens and returns any started intent, which the test
 * then builds as the sub-screen. Pausing the menu leaves the sync alarm scheduled, and resuming it
 * refreshes the date/time summary from the sub-screen's choices.
 */
package com.mivavan.android.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.mivavan.android.settings.PreferencesSettings;
import com.mivavan.android.settings.ReminderSettings;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.TaskModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		TaskModel.clearSharedInstance();
	}

	/** Taps the preference with this key and, for a list, the dialog's item; returns the started intent if any. */
	private static Intent pick(PreferenceActivity a, String key, int item) {
		ListView list = a.getListView();
		Preference p = a.getPreferenceScreen().findPreference(key);
		int pos = 0;
		while (list.getAdapter().getItem(pos) != p) pos++;
		// Taps the row as a user would; list preferences open a dialog here, while screen entries
		// start an activity.
		list.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		// Callers pass -1 when the tap opens no list dialog.
		if (item >= 0) {
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(a).getNextStartedActivity();
	}

	private static String summary(PreferenceActivity a, String key) {
		// The string concatenation turns a null summary into "null" instead of throwing.
		return "" + a.getPreferenceScreen().findPreference(key).getSummary();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void menuSummariesSyncOptionAndSubScreens() {
		ActivityController<SettingsMenuActivity> menuCtl = Robolectric.buildActivity(SettingsMenuActivity.class).setup();
		SettingsMenuActivity menu = menuCtl.get();
		assertEquals("#computer #home #phone", summary(menu, "tags"));
		// Summaries render a sample moment, 31 December at 14:10, in the current format.
		assertEquals("Sat Dec 31 @ 2:10pm", summary(menu, "dateAndTimeFormat"));
		assertEquals("High: Silent - Med: Silent - Low: Silent", summary(menu, "reminders"));
		assertEquals("Automatic", summary(menu, "syncOption"));
		pick(menu, "syncOption", 1);
		assertEquals("Manual", summary(menu, "syncOption"));
		assertTrue(new PreferencesSettings(menu).isManualSync());
		// The second pick returns to Automatic.
		pick(menu, "syncOption", 0); // and back: leaving the screen arms the sync alarm again

		Intent dt = pick(menu, "dateAndTimeFormat", -1);
		assertEquals(SettingsDateTimeActivity.class.getName(), dt.getComponent().getClassName());
		menuCtl.pause();
		// After the pause, an alarm is scheduled.
		assertNotNull(shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		ActivityController<SettingsDateTimeActivity> dtCtl = Robolectric.buildActivity(SettingsDateTimeActivity.class, dt).setup();
		SettingsDateTimeActivity dateTime = dtCtl.get();
		// Item 4 gives year-month-day and item 1 gives the 24-hour clock, as the summaries below
		// show.
		pick(dateTime, "dateformat", 4);
		pick(dateTime, "24hourTimeFormat", 1);
		assertEquals("2011-12-31", summary(dateTime, "dateformat"));
		assertEquals("14:10", summary(dateTime, "24hourTimeFormat"));
		dtCtl.pause().stop().destroy();

		Intent rem = pick(menu, "reminders", -1);
		assertEquals(SettingsRemindersActivity.class.getName(), rem.getComponent().getClassName());
		SettingsRemindersActivity reminders = Robolectric.buildActivity(SettingsRemindersActivity.class, rem).setup().get();
		assertEquals("One long vibrate", summary(reminders, ReminderSettings.HIGH_VIBRATE));
		pick(reminders, ReminderSettings.HIGH_VIBRATE, 1);
		assertEquals("One short vibrate", summary(reminders, ReminderSettings.HIGH_VIBRATE));
		// Counts the pattern's entries after the first one; "One short vibrate" leaves exactly
		// one.
		assertEquals(1, new ReminderSettings(reminders).getVibratePattern(Priority.HIGH).length - 1);
		Intent picker = pick(reminders, ReminderSettings.HIGH_RING_TONE, -1);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// Delivers the ringtone picker's result as the system would; the URI is then stored for
		// high priority.
		shadowOf(reminders).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tone, new ReminderSettings(reminders).getRingToneUri(Priority.HIGH));

		// Resuming the menu refreshes its combined summary from the sub-screen's choices.
		menuCtl.resume();
		assertEquals("2011-12-31 @ 14:10", summary(menu, "dateAndTimeFormat"));
	}
}

/*
 * Pins the defaults and parsing rules of the settings classes by writing raw strings into the
 * default shared preferences through put and reading them back through each class. Each test
 * builds its settings object and checks what comes back from empty, odd or stored values, plus
 * per-widget and per-list storage.
 */
package com.mivavan.android.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mivavan.domain.data.Priority;
import com.mivavan.domain.sort.CompositeTaskComparator;
import com.mivavan.domain.sort.TitleComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private void put(String key, String value) {
		// commit writes before returning, so the getter called next sees the value.
		prefs.edit().putString(key, value).commit();
	}

	@Test
	public void widgetSettingsDefaultAndAreKeptPerWidget() {
		// Widget settings are keyed by widget id; ids 1 and 2 are kept apart.
		WidgetConfigurationSettings first = new WidgetConfigurationSettings(app, 1);
		assertEquals(WidgetConfigurationSettings.VIEW_ALL, first.getView());
		assertEquals(WidgetConfigurationSettings.DISPLAY_NAME_DESCRIPTION, first.getDisplay());
		assertEquals("", first.getCategoryId());
		assertEquals("DueDateComparator,PriorityComparator,TitleComparator,LabelComparator",
				first.getSortBy().getComparatorsAsString());
		first.setView(WidgetConfigurationSettings.VIEW_CATEGORY);
		// clear empties the default chain, so only the title comparator is stored.
		first.setSortBy(new CompositeTaskComparator().clear().add(new TitleComparator()));
		// Widget 2 keeps the default view after widget 1 changed its own.
		assertEquals(WidgetConfigurationSettings.VIEW_ALL, new WidgetConfigurationSettings(app, 2).getView());
		// A new instance for widget 1 reads the stored sort back as the single comparator's name.
		assertEquals("TitleComparator", new WidgetConfigurationSettings(app, 1).getSortBy().getComparatorsAsString());
	}

	@Test
	public void dateFormatDefaultsAndTimeFormatParsing() {
		DateFormatSettings settings = new DateFormatSettings(app);
		assertEquals("EEE MMM dd", settings.getDateFormat());
		// blank follows the system's 12/24 hour setting
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		assertTrue(settings.isTime24Hour());
		put(DateFormatSettings.TIME_24_HOUR, "false");
		assertFalse(settings.isTime24Hour());
		put(DateFormatSettings.TIME_24_HOUR, "TRUE");
		assertTrue(settings.isTime24Hour());
		put(DateFormatSettings.TIME_24_HOUR, "yes");
		// "TRUE" reads as true but "yes" as false, so only the text true, in any case, counts.
		assertFalse(settings.isTime24Hour());
	}

	@Test
	public void reminderKeysPerPriorityAndDefaults() {
		ReminderSettings settings = new ReminderSettings(app);
		// Defaults: the default sound for the tone and one long vibration.
		assertEquals("DEFAULT_SOUND", settings.getRingToneValue(Priority.HIGH));
		assertArrayEquals(ReminderSettings.VIBRATE_ONE_LONG, settings.getVibratePattern(Priority.MED));
		put(ReminderSettings.LOW_RING_TONE, "content://tone/3");
		put(ReminderSettings.MED_VIBRATE, "2");
		// A null priority reads the low priority keys.
		assertEquals("content://tone/3", settings.getRingToneValue(null)); // any other priority reads the low keys
		// Each priority has its own tone key, so medium still reads the default.
		assertEquals("DEFAULT_SOUND", settings.getRingToneValue(Priority.MED));
		assertArrayEquals(ReminderSettings.VIBRATE_TWO_SHORT, settings.getVibratePattern(Priority.MED));
		assertEquals("One long vibrate", settings.getVibratePatternName(Priority.LOW));
		put(ReminderSettings.HIGH_RING_TONE, " ");
		// A blank tone value is named "Silent".
		assertEquals("Silent", settings.getRingToneName(Priority.HIGH));
		// The vibrate value is parsed as a number; text that does not parse throws instead of
		// falling back to a default.
		put(ReminderSettings.HIGH_VIBRATE, "often");
		try {
			settings.getVibratePattern(Priority.HIGH);
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void syncSettingsKeepEtagsPerList() {
		SyncSettingsImpl sync = new SyncSettingsImpl(app);
		assertEquals(Long.valueOf(0), sync.getLastSyncMillis());
		sync.setLastTaskListETag("abc", "e1");
		// Etags are stored per list id; the no-argument getter and an unknown id both give an
		// empty string.
		assertEquals("", sync.getLastTaskListETag());
		assertEquals("", sync.getLastTaskListETag("xyz"));
		// A new instance still reads the list's etag, so it is stored and not only held in memory.
		assertEquals("e1", new SyncSettingsImpl(app).getLastTaskListETag("abc"));
	}

	@Test
	public void syncOptionParsing() {
		PreferencesSettings settings = new PreferencesSettings(app);
		assertEquals(PreferencesSettings.SYNC_AUTO, settings.getSyncOption());
		put(PreferencesSettings.SYNC_OPTION, "garbage");
		// An unparseable option falls back to the automatic default.
		assertEquals(PreferencesSettings.SYNC_AUTO, settings.getSyncOption());
		put(PreferencesSettings.SYNC_OPTION, "2");
		// A stored "2" is returned as is and is not manual sync.
		assertEquals(2, settings.getSyncOption());
		assertFalse(settings.isManualSync());
		settings.setSyncOption(PreferencesSettings.SYNC_MANUAL);
		assertTrue(settings.isManualSync());
	}

	@Test
	public void themeToggles() {
		ThemeSettings theme = new ThemeSettings(app);
		assertFalse(theme.isDarkTheme());
		// The theme is an int in the "ThemeSettings" file; the value 5 still reads as light,
		// toggling from it gives dark and toggling again gives light.
		app.getSharedPreferences("ThemeSettings", 0).edit().putInt(ThemeSettings.THEME, 5).commit();
		assertFalse(theme.isDarkTheme());
		theme.toggleTheme();
		assertTrue(theme.isDarkTheme());
		theme.toggleTheme();
		assertFalse(theme.isDarkTheme());
	}
}

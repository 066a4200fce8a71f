/*
 * Exercises WidgetHelper's pure functions on a standalone TaskModel and the refresh utility on a
 * widget placed through the shadow widget manager. getTasks filters the model's tasks by the
 * configured view and sorts them by the configured comparator chain, getTitle names what the view
 * shows, and getDescription joins reminder time, due date and notes into one line. The last test
 * checks that refreshAll redraws a list widget's title and starts the update service.
 */
package com.mivavan.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.domain.sort.CompositeTaskComparator;
import com.mivavan.domain.sort.TitleComparator;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A dueInDays of 99 means no due date; the task is added to the model before it is returned.
	 */
	private static Task task(TaskModel model, String title, String list, int dueInDays) {
		Task t = new Task();
		t.setTitle(title);
		t.setCategoryId(list);
		t.setDueDate(dueInDays == 99 ? null : DateUtils.addDays(new Date(), dueInDays));
		model.add(t);
		return t;
	}

	private static List<String> titles(List<Task> tasks) {
		List<String> titles = new ArrayList<String>();
		for (Task t : tasks) titles.add(t.getTitle());
		return titles;
	}

	@Test
	public void tasksAreFilteredByViewAndSorted() {
		TaskModel model = new TaskModel();
		// Only "w1" is a known category; "h1" has none in this model.
		model.setCategories(new ArrayList<Category>(List.of(new Category("w1", "Work"))));
		task(model, "Zed", "w1", 0);
		task(model, "Alpha", "w1", 1);
		task(model, "Mid", "h1", -1);
		task(model, "Beta", "w1", 99);
		task(model, "Done", "w1", 0).setCompleted(true);
		WidgetConfigurationSettings config = new WidgetConfigurationSettings(app, 7);
		// nothing stored: all open tasks in the default order (due date first, undated last)
		assertEquals(List.of("Mid", "Zed", "Alpha", "Beta"), titles(WidgetHelper.getTasks(config, model)));
		assertEquals("All Tasks", WidgetHelper.getTitle(config, model));
		config.setView(WidgetConfigurationSettings.VIEW_TODAY); // overdue and completed stay out
		// Only Zed is open and due today.
		assertEquals(List.of("Zed"), titles(WidgetHelper.getTasks(config, model)));
		assertEquals("Today", WidgetHelper.getTitle(config, model));
		config.setView(WidgetConfigurationSettings.VIEW_CATEGORY);
		config.setCategoryId("w1");
		config.setSortBy(new CompositeTaskComparator().clear().add(new TitleComparator()));
		// Title order over the w1 tasks only, so Mid on h1 is left out.
		assertEquals(List.of("Alpha", "Beta", "Zed"), titles(WidgetHelper.getTasks(config, model)));
		// A category view takes its title from the category's name.
		assertEquals("Work", WidgetHelper.getTitle(config, model));
	}

	@Test
	public void descriptionJoinsTimeDateAndNotes() {
		// Sets a numeric date format and 12-hour time for the descriptions below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DateFormatSettings.DATE_FORMAT, "yyyy-MM-dd")
				.putString(DateFormatSettings.TIME_24_HOUR, "false").commit();
		DateFormatSettings settings = new DateFormatSettings(app);
		Task t = new Task();
		t.setDescription("bring keys");
		// With no due date the description is just the notes.
		assertEquals("bring keys", WidgetHelper.getDescription(settings, t).toString());
		t.setDueDate(new Date());
		t.setReminderTime(14, 30);
		// The reminder time in 12-hour form, "Today" for today's date, then "..." before the
		// notes.
		assertEquals("2:30pm Today ...bring keys", WidgetHelper.getDescription(settings, t).toString());
		t.clearReminderTime();
		t.setDueDate(DateUtils.date(2011, 12, 31));
		t.setDescription(null);
		// With no time and no notes only the date remains, in the stored format.
		assertEquals("2011-12-31", WidgetHelper.getDescription(settings, t).toString());
		t.setDueDate(null);
		// With nothing to show the result is an empty string.
		assertEquals("", WidgetHelper.getDescription(settings, t).toString());
	}

	@Test
	public void refreshAllRebindsListWidgetsAndStartsTheUpdateService() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(ListWidgetProvider.class, R.layout.appwidget_v11);
		// The view is stored before the refresh so the redrawn title must reflect it.
		new WidgetConfigurationSettings(app, id).setView(WidgetConfigurationSettings.VIEW_TODAY);
		shadowOf(app).clearStartedServices();
		WidgetRefreshUtils.refreshAll(app);
		// refreshAll rebinds the title from the widget's own settings and also starts the update
		// service.
		assertEquals("Today", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title_text)).getText().toString());
		assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

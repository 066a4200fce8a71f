/*
 * Turns a widget's configuration into what it shows: the header title, the filtered and sorted
 * open tasks, and each row's second line. Both the list widget and WidgetUpdateService use it. The
 * view setting picks the filter and title: today, one category, or everything. All methods are
 * static and hold no state.
 */
package com.mivavan.android.widget;

import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.DueDateGroup;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.domain.filters.CategoryFilter;
import com.mivavan.domain.filters.CompositeTaskFilter;
import com.mivavan.domain.filters.DueDateFilter;
import com.mivavan.domain.filters.MultiDueDateFilter;
import com.mivavan.utils.DateUtils;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WidgetHelper
{
	/**
	 * Builds the second line as an optional reminder time, then the short due date, then the
	 * task's description. Example: a 9:05 reminder plus a due date gives the formatted time, a
	 * space and the date. A description X then adds " ...X".
	 */
	public static StringBuffer getDescription(DateFormatSettings dateFormatSettings, Task t)
	{
		StringBuffer description = new StringBuffer();
		
		if(t.hasReminderTime())
		{
			description.append(CalendarUtils.formatTime(t.getReminderTimeHour(),
					t.getReminderTimeMinute(), dateFormatSettings.isTime24Hour())).append(" ");
		}
		
		description.append(DateUtils.shortDateFormat(t.getDueDate(), dateFormatSettings.getDateFormat(), ""));
		
		// Length 0 here means neither a time nor a date was written. A missing description then
		// leaves the text empty.
		if(description.length() == 0 && t.getDescription() != null)
		{
			description.append(t.getDescription());
		}
		else if(!StringUtils.isEmptyOrNull(t.getDescription()))
		{
			description.append(" ...").append(t.getDescription());
		}	
		return description;
	}
	
	public static String getTitle(WidgetConfigurationSettings config, TaskModel model)
	{
		// Title for any view that is neither today nor category.
		String title = "All Tasks";
		if(config.getView() == WidgetConfigurationSettings.VIEW_TODAY)
		{
			title = "Today";
		}
		else if(config.getView() == WidgetConfigurationSettings.VIEW_CATEGORY)
		{
			// Looks the name up in the model on every call, so a renamed category shows its new
			// name on the next update.
			title = model.getCategoryById(config.getCategoryId()).getName();
		}
		
		return title;
	}
	
	public static List<Task> getTasks(WidgetConfigurationSettings config, TaskModel model)
	{
		CompositeTaskFilter filter = new CompositeTaskFilter();
		
		if(config.getView() == WidgetConfigurationSettings.VIEW_TODAY)
		{
			// The today filter is built against the current moment, so the result depends on when
			// this runs.
			filter.setMultiDueDateFilter(new MultiDueDateFilter(new DueDateFilter(DueDateGroup.TODAY, new Date())));
		}
		else if(config.getView() == WidgetConfigurationSettings.VIEW_CATEGORY)
		{
			filter.setCategoryFilter(new CategoryFilter(config.getCategoryId()));
		}
		
		List<Task> tasks = new ArrayList<Task>();
		List<Task> openTasks = model.getOpenTasks();
		// The list from getOpenTasks is sorted in place with the widget's comparator. Sorting
		// before filtering keeps the output in sort order, since filtering only drops items.
		Collections.sort(openTasks, config.getSortBy());
		
		for(Task task : openTasks)
		{
			if(filter.accept(task))
				tasks.add(task);
		}	
		
		return tasks;
	}
}

/*
 * Assigns each task to a single daily bucket. getGroupNames walks the parallel filter and name
 * lists from the constructor together, so the first accepting filter decides the name, and a task
 * no filter accepts goes to Later. Every bucket gets its list position as sort index, which keeps
 * the groups in calendar order once execute sorts them.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.DueDateGroup;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.filters.DueDateFilter;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyTaskGrouper extends TaskGrouper {

    private List<DueDateFilter> filters = new ArrayList<>();
    private List<String> groupNames = new ArrayList<>();

    private DueDateFilter overdueFilter;
    private DueDateFilter todayFilter;
    private DueDateFilter laterFilter;

    /**
     * Builds two lists that line up by index. Index 0 is Overdue, and indexes 1 to 7 are today and
     * the next six days, labelled by short weekday name ("Today" for the current date).
     */
    public DailyTaskGrouper(Date today) {
        filters.add(new DueDateFilter(DueDateGroup.OVERDUE, today));
        groupNames.add("Overdue");
        for (int i = 0; i < 7; i++) {
            Date day = CalendarUtils.addDays(today, i);
            groupNames.add(CalendarUtils.getShortDayOfWeekString(day));
            filters.add(new DueDateFilter(DueDateGroup.TODAY, day));
        }
    }

    @Override
    protected TaskAttribute getGroupBy() {
        return TaskAttribute.DAILY;
    }

    @Override
    protected int getIcon(String groupName) {
        return R.drawable.ic_action_calendar;
    }

    @Override
    protected String[] getGroupNames(Task task) {
        // Overdue is tested first, so a task it accepts never reaches a day filter.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).accept(task)) {
                return new String[]{groupNames.get(i)};
            }
        }
        return new String[]{"Later"};
    }

    @Override
    protected TaskGroup[] getPredefinedGroups() {
        List<TaskGroup> taskGroups = new ArrayList<>();
        for (int i = 0; i < groupNames.size(); i++) {
            taskGroups.add(new TaskGroup(groupNames.get(i), i));
        }
        // Later takes the next index, 8, after Overdue (0) and the seven days (1 to 7).
        taskGroups.add(new TaskGroup("Later", groupNames.size()));
        return taskGroups.toArray(new TaskGroup[taskGroups.size()]);
    }
}

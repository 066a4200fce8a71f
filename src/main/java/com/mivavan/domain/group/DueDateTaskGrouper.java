/*
 * Splits tasks into three due-date buckets, overdue, today and later, relative to the date given
 * at construction. The three filters sit in one array that both getGroupNames and
 * getPredefinedGroups walk, so the test order and the display order are the same. Group names come
 * from each DueDateGroup's description on both paths, which makes execute place a task in the
 * predefined group instead of creating a new one.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.DueDateGroup;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.filters.DueDateFilter;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DueDateTaskGrouper extends TaskGrouper {

    private DueDateFilter overdueFilter;
    private DueDateFilter todayFilter;
    private DueDateFilter laterFilter;

    private DueDateFilter[] allFilters;

    public DueDateTaskGrouper(Date today) {
        overdueFilter = new DueDateFilter(DueDateGroup.OVERDUE, today);
        todayFilter = new DueDateFilter(DueDateGroup.TODAY, today);
        laterFilter = new DueDateFilter(DueDateGroup.LATER, today);
        allFilters = new DueDateFilter[] {overdueFilter, todayFilter, laterFilter};
    }

    @Override
    protected TaskAttribute getGroupBy() {
        return TaskAttribute.DUE_DATE;
    }

    @Override
    protected int getIcon(String groupName) {
        return R.drawable.ic_action_calendar;
    }

    @Override
    protected String[] getGroupNames(Task task) {
        for (DueDateFilter filter : allFilters) {
            if (filter.accept(task)) {
                return new String[]{filter.getDueDateGroup().getDescription()};
            }
        }
        // A task no filter accepts gets no name, so execute puts it in no group.
        return new String[0];
    }

    @Override
    protected TaskGroup[] getPredefinedGroups() {
        List<TaskGroup> taskGroups = new ArrayList<>();
        for (int i = 0; i < allFilters.length; i++) {
            taskGroups.add(new TaskGroup(allFilters[i].getDueDateGroup().getDescription(), i));
        }
        return taskGroups.toArray(new TaskGroup[taskGroups.size()]);
    }
}

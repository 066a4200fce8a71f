/*
 * Holds a list of single-group due-date filters and accepts a task if any one of them does. For
 * example, selecting TODAY and TOMORROW passes tasks due on either day. An empty list passes all
 * tasks. getFilters returns the live list, so changes callers make to it change what accept sees.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.DueDateGroup;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiDueDateFilter implements TaskFilter, TaskMultiSelectFilter {

    private List<DueDateFilter> filters = new ArrayList<>();

    public MultiDueDateFilter(DueDateFilter dueDateFilter) {
        filters.add(dueDateFilter);
    }

    public MultiDueDateFilter() {
    }

    @Override
    public boolean accept(Task task) {
        boolean accepted;
        if (filters.size() == 0) {
            accepted = true;
        } else {
            accepted = false;
            for (DueDateFilter dueDateFilter : filters) {
                if (dueDateFilter.accept(task)) {
                    accepted = true;
                    break;
                }
            }
        }

        return accepted;
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.DUE_DATE;
    }

    @Override
    public boolean isDefault() {
        return filters.size() == 0;
    }

    @Override
    public void clear() {
        filters.clear();
    }

    public List<DueDateFilter> getFilters() {
        return filters;
    }

    @Override
    public void add(String label) {
        // The label is mapped to a group by DueDateGroup.lookup. Each call builds its filter from
        // the current time, so filters added on different days can disagree about which day is
        // today.
        filters.add(new DueDateFilter(DueDateGroup.lookup(label), new Date()));
    }

    public void add(DueDateFilter dueDateFilter) {
        filters.add(dueDateFilter);
    }

    public void remove(DueDateFilter dueDateFilter) {
        // DueDateFilter does not override equals, so only that same instance is removed. Adding
        // the same group twice leaves two entries, and remove takes out one of them.
        filters.remove(dueDateFilter);
    }

    public String getFilterNames() {
        List<String> tokens = new ArrayList<>();
        for (DueDateFilter dueDateFilter : filters) {
            // Descriptions follow list order, that is, the order in which groups were added.
            tokens.add(dueDateFilter.getDueDateGroup().getDescription());
        }
        return StringUtils.getListAsString(tokens, ", ");
    }
}

/*
 * Combines seven attribute filters (status, priority, star, due date, label, category and title)
 * into one test that a task must pass on every attribute. accept, hasFiltersEnabled and
 * clearFilters each rebuild the filter array from the fields, so a filter swapped in through a
 * setter takes effect on the next call. The constructor puts every filter in its cleared state. A
 * new composite therefore accepts any task that is neither deleted nor completed, because the
 * status filter's default still rejects completed tasks.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

public class CompositeTaskFilter {

    private PriorityFilter priorityFilter;
    private MultiDueDateFilter multiDueDateFilter;
    private StarFilter starFilter;
    private LabelFilter labelFilter;
    private StatusFilter statusFilter;
    private CategoryFilter categoryFilter;
    private TitleFilter titleFilter;

    public CompositeTaskFilter() {
        priorityFilter = new PriorityFilter(Priority.NONE);
        multiDueDateFilter = new MultiDueDateFilter();
        starFilter = new StarFilter(false);
        labelFilter = new LabelFilter();
        statusFilter = new StatusFilter(false);
        categoryFilter = new CategoryFilter();
        titleFilter = new TitleFilter();
    }

    public boolean accept(Task task) {
        return accept(task, TaskAttribute.NONE);
    }

    /**
     * Deleted tasks are always rejected. Otherwise the filters run in array order and the first
     * rejection returns false. A filter whose attribute equals excludeTaskAttribute is skipped, so
     * passing DUE_DATE tests a task against every selection except the due-date one. The
     * one-argument form passes NONE, which none of the seven filters reports, so nothing is
     * skipped.
     */
    public boolean accept(Task task, TaskAttribute excludeTaskAttribute) {
        boolean isAccept = false;
        if (!task.isDeleted()) {
            for (TaskFilter filter : getTaskFilters()) {
                if (filter.getTaskAttribute() != excludeTaskAttribute && !filter.accept(task)) {
                    return isAccept;
                }
            }
            isAccept = true;
        }
        return isAccept;
    }

    /**
     * Returns true as soon as one filter is off its default setting. A status filter selecting
     * open tasks counts as default here even though it still narrows results.
     */
    public boolean hasFiltersEnabled() {
        for (TaskFilter filter : getTaskFilters()) {
            if (!filter.isDefault()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each filter is reset in place rather than replaced, so references handed out by the getters
     * stay live.
     */
    public void clearFilters() {
        for (TaskFilter filter : getTaskFilters()) {
            filter.clear();
        }
    }

    private TaskFilter[] getTaskFilters() {
        // The order of this array is the order in which accept evaluates the filters.
        return new TaskFilter[] {statusFilter, priorityFilter, starFilter, multiDueDateFilter, labelFilter, categoryFilter, titleFilter};
    }

    public void setPriorityFilter(PriorityFilter priorityFilter) {
        this.priorityFilter = priorityFilter;
    }

    public void setMultiDueDateFilter(MultiDueDateFilter multiDueDateFilter) {
        this.multiDueDateFilter = multiDueDateFilter;
    }

    public void setStarFilter(StarFilter starFilter) {
        this.starFilter = starFilter;
    }

    public void setLabelFilter(LabelFilter labelFilter) {
        this.labelFilter = labelFilter;
    }

    public StarFilter getStarFilter() {
        return starFilter;
    }

    public StatusFilter getStatusFilter() {
        return statusFilter;
    }

    public void setStatusFilter(StatusFilter statusFilter) {
        this.statusFilter = statusFilter;
    }

    public PriorityFilter getPriorityFilter() {
        return priorityFilter;
    }

    public MultiDueDateFilter getMultiDueDateFilter() {
        return multiDueDateFilter;
    }

    public LabelFilter getLabelFilter() {
        return labelFilter;
    }

    public CategoryFilter getCategoryFilter() {
        return categoryFilter;
    }

    public void setCategoryFilter(CategoryFilter categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    public TitleFilter getTitleFilter() {
        return titleFilter;
    }

    public void setTitleFilter(TitleFilter titleFilter) {
        this.titleFilter = titleFilter;
    }
}

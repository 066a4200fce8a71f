/*
 * Looks up a grouper by the attribute it groups on, scanning a fixed array and throwing
 * IllegalArgumentException for an attribute none covers.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.TaskAttribute;

import java.util.Date;
import java.util.List;

public class TaskGrouperFactory {

    private TaskGrouper[] groupers;
    private Date today;

    /**
     * One grouper per attribute, built with this date; setToday rebuilds the two date groupers.
     * create hands back the same instance until then.
     */
    public TaskGrouperFactory(Date today, List<Category> categories) {
        groupers = new TaskGrouper[] {new DueDateTaskGrouper(today), new DailyTaskGrouper(today),
                new CategoryTaskGrouper(categories), new LabelTaskGrouper(), new PriorityTaskGrouper(),
                new StatusTaskGrouper()};
    }

    public TaskGrouper create(TaskAttribute taskAttribute) {
        for (TaskGrouper grouper : groupers) {
            if (grouper.getGroupBy() == taskAttribute) {
                return grouper;
            }
        }
        throw new IllegalArgumentException("No TaskGrouper found for " + taskAttribute);
    }

    public void setToday(Date today) {
        this.today = today;
        // Relies on the array order set in the constructor: the due-date grouper at 0 and the
        // daily one at 1. Groupers handed out earlier keep the old date.
        groupers[0] = new DueDateTaskGrouper(today);
        groupers[1] = new DailyTaskGrouper(today);
    }
}

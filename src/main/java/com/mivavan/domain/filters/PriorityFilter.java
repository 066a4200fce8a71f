/*
 * Accepts tasks whose priority equals the selected one. Priority.NONE means no priority filtering,
 * so a NONE selection passes every task, including tasks whose own priority is NONE.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

public class PriorityFilter implements TaskFilter {

    private Priority priority;

    public PriorityFilter(Priority priority) {
        this.priority = priority;
    }

    @Override
    public boolean accept(Task task) {
        return priority == Priority.NONE || task.getPriority() == priority;
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.PRIORITY;
    }

    @Override
    public boolean isDefault() {
        return (priority == Priority.NONE);
    }

    @Override
    public void clear() {
        priority = Priority.NONE;
    }

    /**
     * Toggling only moves between no filter and HIGH. Any other priority set through setPriority
     * toggles back to NONE.
     */
    public void toggleSelection() {
        if (priority == Priority.NONE) {
            priority = Priority.HIGH;
        } else {
            priority = Priority.NONE;
        }
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}

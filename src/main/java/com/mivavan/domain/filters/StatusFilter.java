/*
 * Accepts a task only when its completion state equals the flag, so every setting narrows the
 * result. The default, false, shows open tasks and rejects completed ones rather than passing all
 * tasks.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

public class StatusFilter implements TaskFilter {
    private boolean completed;

    public StatusFilter(boolean completed) {
        this.completed = completed;
    }

    @Override
    public boolean accept(Task task) {
        return task.isCompleted() == completed;
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.STATUS;
    }

    @Override
    public boolean isDefault() {
        // Reports default for the open-tasks view even though accept then rejects completed tasks.
        return !completed;
    }

    @Override
    public void clear() {
        completed = false;
    }

    public void toggleSelection() {
        completed = !completed;
    }

    public boolean isCompleted() {
        return completed;
    }

}

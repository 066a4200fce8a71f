/*
 * Splits tasks into Open and Completed by their completion flag. Both names are predefined with
 * indexes 1 and 2 and match what getGroupNames returns, so both groups always appear, Open first,
 * even when one is empty.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

public class StatusTaskGrouper extends TaskGrouper {
    public StatusTaskGrouper() {
    }

    @Override
    protected TaskAttribute getGroupBy() {
        return TaskAttribute.STATUS;
    }

    @Override
    protected int getIcon(String groupName) {
        return R.drawable.btn_check_on_focused_holo_dark;
    }

    @Override
    protected String[] getGroupNames(Task task) {
        return new String[]{task.isCompleted() ? "Completed": "Open"};
    }

    @Override
    protected TaskGroup[] getPredefinedGroups() {
        return new TaskGroup[]{new TaskGroup("Open", 1), new TaskGroup("Completed", 2)};
    }
}

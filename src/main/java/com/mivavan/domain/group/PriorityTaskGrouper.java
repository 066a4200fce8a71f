/*
 * Groups tasks by the description of their priority. High, Medium and Low are predefined with
 * indexes 1 to 3, so they always appear in that order; any other description becomes an extra
 * group without an index, compared by name.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

public class PriorityTaskGrouper extends TaskGrouper {
    @Override
    protected TaskAttribute getGroupBy() {
        return TaskAttribute.PRIORITY;
    }

    @Override
    protected int getIcon(String groupName) {
        return R.drawable.ic_menu_info_details;
    }

    @Override
    protected String[] getGroupNames(Task task) {
        return new String[]{task.getPriority().getDescription()};
    }

    @Override
    protected TaskGroup[] getPredefinedGroups() {
        return new TaskGroup[]{new TaskGroup("High", 1), new TaskGroup("Medium", 2), new TaskGroup("Low", 3)};
    }
}

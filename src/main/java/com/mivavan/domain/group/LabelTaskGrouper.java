/*
 * Groups tasks by label: a task with three labels lands in three groups, one without labels in
 * none. Nothing is predefined, so only labels in use appear, ordered by name.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

import java.util.List;

public class LabelTaskGrouper extends TaskGrouper {
    @Override
    protected TaskAttribute getGroupBy() {
        return TaskAttribute.LABEL;
    }

    @Override
    protected int getIcon(String groupName) {
        return R.drawable.ic_action_collect;
    }

    @Override
    protected String[] getGroupNames(Task task) {
        List<String> labels = task.getLabels();
        return labels.toArray(new String[labels.size()]);
    }

    @Override
    protected TaskGroup[] getPredefinedGroups() {
        return new TaskGroup[0];
    }
}

/*
 * Holds the result of a grouping: the attribute used and the ordered list of groups. Groupers fill
 * the list returned by getTaskGroups in place, and callers look groups up by name or ask which one
 * to show first.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.List;

public class TaskGroupModel {

    private List<TaskGroup> taskGroups = new ArrayList<>();
    private TaskAttribute groupedByAttribute;

    public TaskGroupModel(TaskAttribute groupedByAttribute) {
        this.groupedByAttribute = groupedByAttribute;
    }

    /**
     * Builds empty, unindexed groups from plain names, all with the collect icon.
     */
    public TaskGroupModel(TaskAttribute groupedByAttribute, List<String> values) {
        this.groupedByAttribute = groupedByAttribute;
        for (String value : values) {
            TaskGroup taskGroup = new TaskGroup(value);
            taskGroup.setIcon(R.drawable.ic_action_collect);
            taskGroups.add(taskGroup);
        }
    }

    public TaskAttribute getGroupedByAttribute() {
        return groupedByAttribute;
    }

    public void setGroupedByAttribute(TaskAttribute groupedByAttribute) {
        this.groupedByAttribute = groupedByAttribute;
    }

    public List<TaskGroup> getTaskGroups() {
        return taskGroups;
    }

    public void setTaskGroups(List<TaskGroup> taskGroups) {
        this.taskGroups = taskGroups;
    }

    /**
     * First name match wins; a missing name throws instead of returning null.
     */
    public TaskGroup getGroup(String groupName) {
        for (TaskGroup taskGroup : taskGroups) {
            if (taskGroup.getGroupName().equals(groupName)) {
                return taskGroup;
            }
        }
        throw new IllegalArgumentException("Group " + groupName + " not found");
    }

    // Prefers the second group, then the first, then the first non-empty one
    public int getFirstSuitableGroupIndex() {
        // Needs at least one group, since the next check reads index 1.
        if (taskGroups.size() == 1) {
            return 0;
        }
        if (taskGroups.get(1).getTasks().size() > 0) {
            return 1;
        }
        if (taskGroups.get(0).getTasks().size() > 0) {
            return 0;
        }
        // Indexes 0 and 1 are known empty here, so the loop finds the first non-empty group from
        // index 2; if all are empty the result is 0.
        int index = 0;
        for (TaskGroup taskGroup : taskGroups) {
            if (taskGroup.getTasks().size() > 0) {
                return index;
            }
            index++;
        }
        return 0;
    }
}

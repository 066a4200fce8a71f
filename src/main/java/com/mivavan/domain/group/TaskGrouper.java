/*
 * Turns a flat task list into a TaskGroupModel, with subclasses supplying the attribute,
 * predefined groups, each task's group names and icons. execute seeds a name-keyed map with the
 * predefined groups so they appear even when empty, adds each task to every group it names, then
 * sorts tasks within each group and the groups themselves.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.sort.TitleComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class TaskGrouper {

    public TaskGroupModel execute(List<Task> tasks) {
        return execute(tasks, new TitleComparator());
    }

    public TaskGroupModel execute(List<Task> tasks, Comparator<Task> comparator) {
        TaskGroupModel taskGroupModel = new TaskGroupModel(getGroupBy());
        HashMap<String, TaskGroup> taskGroups = new HashMap<>();
        for (TaskGroup taskGroup : getPredefinedGroups()) {
            taskGroup.setIcon(getIcon(taskGroup.getGroupName()));
            // Names are keys, so a later predefined group with the same name replaces an earlier
            // one.
            taskGroups.put(taskGroup.getGroupName(), taskGroup);
        }
        for (Task task : tasks) {
            for (String groupName : getGroupNames(task)) {
                TaskGroup taskGroup;
                if (taskGroups.containsKey(groupName)) {
                    taskGroup = taskGroups.get(groupName);
                } else {
                    // The name matches nothing predefined, so the new group has sort index -1 and
                    // is ordered by name.
                    taskGroup = new TaskGroup(groupName);
                }
                taskGroup.getTasks().add(task);
                // Repeated for every task added; the default null id makes TaskGroup.getGroupId
                // fall back to the name.
                taskGroup.setGroupId(getGroupId(groupName));
                taskGroup.setIcon(getIcon(groupName));
                taskGroups.put(groupName, taskGroup);
            }
        }
        List<TaskGroup> taskGroupList = taskGroupModel.getTaskGroups();
        for (TaskGroup taskGroup : taskGroups.values()) {
            taskGroupList.add(taskGroup);
            Collections.sort(taskGroup.getTasks(), comparator);
        }
        Collections.sort(taskGroupList);
        return taskGroupModel;
    }

    protected String getGroupId(String groupName) {
        return null;
    }

    protected abstract TaskAttribute getGroupBy();
    protected abstract String[] getGroupNames(Task task);
    protected abstract TaskGroup[] getPredefinedGroups();
    protected abstract int getIcon(String groupName);
}

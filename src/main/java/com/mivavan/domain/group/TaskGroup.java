/*
 * A named bucket of tasks produced by the groupers, carrying an icon, an optional id and a sort
 * index, where -1 marks a group with no fixed position.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup implements Comparable<TaskGroup> {
    private String groupName;
    private String groupId;
    private int icon;
    private List<Task> tasks = new ArrayList<>();
    private int sortIndex;

    /**
     * The given list is stored as is, not copied, so tasks added through getTasks go into the
     * caller's list.
     */
    public TaskGroup(String groupName, List<Task> tasks, int sortIndex) {
        this.groupName = groupName;
        this.tasks = tasks;
        this.sortIndex = sortIndex;
    }

    public TaskGroup(String groupName) {
        this(groupName, new ArrayList<Task>(), -1);
    }

    public TaskGroup(String groupName, int sortIndex) {
        this(groupName, new ArrayList<Task>(), sortIndex);
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    @Override
    public int compareTo(TaskGroup another) {
        // Groups without a sort index are ordered by name
        if (another.sortIndex >= 0 && sortIndex >= 0) {
            // When both are indexed, ascending index decides, so Open (1) sorts before Completed
            // (2); if either is -1, case-sensitive String order of the names decides.
            return new Integer(sortIndex).compareTo(another.sortIndex);
        } else {
            return groupName.compareTo(another.groupName);
        }
    }

    @Override
    public String toString() {
        // Renders "Open (3)" for three tasks, and just "Open" when empty.
        if (tasks.size() > 0) {
            return groupName + " (" + tasks.size() + ")";
        } else {
            return groupName;
        }
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        // Without an explicit id the name stands in.
        return groupId != null? groupId: groupName;
    }

    public void selectAll() {
        for (Task task : tasks) {
            task.setSelected(true);
        }
    }
}

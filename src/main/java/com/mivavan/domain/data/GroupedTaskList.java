/*
 * Flattens a task group model into list entries, where each group gives a header entry followed by
 * its tasks. The constructor removes groups from the list returned by getTaskGroups. It drops the
 * group named "All" when there is more than one group, then drops every group with no tasks, so
 * count and positions cover only the groups left.
 */
package com.mivavan.domain.data;

import com.mivavan.domain.group.TaskGroup;
import com.mivavan.domain.group.TaskGroupModel;

import java.util.ArrayList;
import java.util.List;

public class GroupedTaskList implements TaskList {

  private TaskGroupModel model;

  public GroupedTaskList(TaskGroupModel model) {
    this.model = model;
    // If the lookup throws IllegalArgumentException, the "All" removal is skipped and construction
    // continues.
    try {
      if (model.getTaskGroups().size() > 1) {
        TaskGroup allGroup = model.getGroup("All");
        model.getTaskGroups().remove(allGroup);
      }
    } catch (IllegalArgumentException iae) {

    }
    // Empty groups are gathered first and removed afterwards, because removing from a standard
    // list while iterating it throws ConcurrentModificationException.
    List<TaskGroup> emptyGroups = new ArrayList<>();
    for (TaskGroup group : model.getTaskGroups()) {
      if (group.getTasks().size() == 0) {
        emptyGroups.add(group);
      }
    }
    for (TaskGroup taskGroup : emptyGroups) {
      model.getTaskGroups().remove(taskGroup);
    }
  }

  public int count() {
    int total = 0;
    for (TaskGroup taskGroup : model.getTaskGroups()) {
      total += taskGroup.getTasks().size();
    }
    // One header per group plus all tasks: groups of 3 and 1 tasks give 2 + 4 = 6.
    return dividerCount() + total;
  }

  private int dividerCount() {
    return model.getTaskGroups().size();
  }

  @Override
  public TaskListEntry getTaskListEntryAt(int pos) {
    // With groups of 3 and 1 tasks, 0 is the first header, 1 to 3 are its tasks
    // and 4 is the second header.
    int index = 0;
    for (TaskGroup taskGroup : model.getTaskGroups()) {
      if (index == pos) {
        return new TaskListEntry(taskGroup);
      }
      index++;
      for (Task t : taskGroup.getTasks()) {
        if (index == pos) {
          return new TaskListEntry(t);
        }
        index++;
      }
    }
    // Negative positions, and positions at or past count, reach this point.
    throw new IllegalArgumentException("Position " + pos + " is out of bounds");
  }

  @Override
  public List<TaskListEntry> getTaskListEntries() {
    List<TaskListEntry> result = new ArrayList<>();
    // Each getTaskListEntryAt call walks from the first group, so building all entries takes time
    // proportional to count squared.
    int count = count();
    for( int i = 0; i < count; i++ ) {
      result.add(getTaskListEntryAt(i));
    }
    return result;
  }

}

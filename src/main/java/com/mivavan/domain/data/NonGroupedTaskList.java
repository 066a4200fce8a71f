/*
 * Wraps a plain task list so that each task is one entry with no headers, and positions match the
 * list's own indexes.
 */
package com.mivavan.domain.data;

import java.util.ArrayList;
import java.util.List;

public class NonGroupedTaskList implements TaskList {

  private List<Task> tasks;

  public NonGroupedTaskList(List<Task> tasks) {
    this.tasks = tasks;
  }

  public int count() {
    return tasks.size();
  }

  @Override
  public TaskListEntry getTaskListEntryAt(int pos) {
    // Out-of-range positions throw IndexOutOfBoundsException from the list, per the List contract.
    return new TaskListEntry(tasks.get(pos));
  }

  @Override
  public List<TaskListEntry> getTaskListEntries() {
    List<TaskListEntry> result = new ArrayList<>();
    for( Task task : tasks ) {
      result.add(new TaskListEntry(task));
    }
    return result;
  }

}

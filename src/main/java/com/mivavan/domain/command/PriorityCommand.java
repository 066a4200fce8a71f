/*
 * Assigns one priority to every selected task and records each task's previous priority by unique
 * id, which undo writes back.
 */
package com.mivavan.domain.command;

import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.HashMap;

public class PriorityCommand extends TaskCommand {

  private Priority priority;
  private HashMap<String, Priority> before;

  protected PriorityCommand(TaskModel model, Priority priority) {
    super(model);
    this.priority = priority;
    before = new HashMap<>();
  }

  protected String getToastMessage(int taskCount) {
    // For example, 3 tasks reads "3 Assigned " followed by the lower-cased description.
    return taskCount + " Assigned " + priority.getDescription().toLowerCase();
  }

  @Override
  protected void process(Task task) {
    // The map is keyed by unique id, so two selected tasks with the same id would share one saved
    // priority.
    before.put(task.getUniqueId(), task.getPriority());
    task.setPriority(priority);
  }

  @Override
  protected void undo(Task task) {
    task.setPriority(before.get(task.getUniqueId()));
  }

}

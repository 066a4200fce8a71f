/*
 * Marks each selected task as deleted through its flag instead of removing it. It records the
 * previous flag by unique id, so undo restores that exact value.
 */
package com.mivavan.domain.command;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.HashMap;

public class DeleteCommand extends TaskCommand {

  private HashMap<String, Boolean> before;

  protected DeleteCommand(TaskModel model) {
    super(model);
    before = new HashMap<>();
  }

  protected String getToastMessage(int taskCount) {
    return taskCount + " Deleted";
  }

  @Override
  protected void process(Task task) {
    before.put(task.getUniqueId(), task.isDeleted());
    task.setDeleted(true);
  }

  @Override
  protected void undo(Task task) {
    task.setDeleted(before.get(task.getUniqueId()));
  }

}

/*
 * Moves each selected task into one category through the model, keeping every task the model hands
 * back in a set. Undo clears the original task's deleted flag and deletes every task in that set.
 */
package com.mivavan.domain.command;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.HashSet;

public class CategoryCommand extends TaskCommand {

  private Category category;
  /**
   * Holds the tasks returned by the model during process; undo deletes each of them.
   */
  private HashSet<Task> created;

  protected CategoryCommand(TaskModel model, Category category) {
    super(model);
    this.category = category;
    created = new HashSet<>();
  }

  protected String getToastMessage(int taskCount) {
    return taskCount + " Moved to " + category.getName();
  }

  @Override
  protected void process(Task task) {
    Task createdTask = model.changeCategory(task, category);
    created.add(createdTask);
    model.addLastChangedId(createdTask.getUniqueId());
  }

  @Override
  protected void undo(Task task) {
    task.setDeleted(false);
    model.addLastChangedId(task.getUniqueId());
    for( Task t : created ) {
      t.setModified(true);
      model.delete(t);
    }
  }

}

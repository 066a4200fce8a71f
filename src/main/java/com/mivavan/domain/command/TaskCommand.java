/*
 * Base of the task commands. The constructor takes the model's selected tasks, and run calls
 * process on each, marks it modified, records its unique id as last changed and saves it through
 * the model. It then shows a toast whose text the subclass builds. When an undo callback is given,
 * the toast offers undo, which repeats that loop with undo per task and then hands the selected
 * list to the callback.
 */
package com.mivavan.domain.command;

import android.app.Activity;
import android.widget.Toast;

import com.mivavan.android.Callback;
import com.mivavan.android.ToastUtils;
import com.mivavan.android.services.ReminderService;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.Date;
import java.util.List;

public abstract class TaskCommand {

  protected TaskModel model;
  /**
   * Read from the model once at construction; run and undo both iterate this same list.
   */
  private List<Task> selected;

  protected TaskCommand(TaskModel model) {
    this.model = model;
    selected = model.getSelected();
  }

  public void run(final Activity activity, final Callback<List<Task>> undoCallback) {
    for (Task task : selected) {
      process(task);
      task.setModified(true);
      model.addLastChangedId(task.getUniqueId());
      model.update(task);
    }
    // With no callback there is nothing to notify after undo, so only a plain short toast is
    // shown.
    if (undoCallback == null) {
      Toast.makeText(activity, getToastMessage(selected.size()), Toast.LENGTH_SHORT).show();
    } else {
      ToastUtils.showUndoToast(activity, getToastMessage(selected.size()), new Runnable() {
        @Override
        public void run() {
          // The tasks are reverted before the callback runs, so it sees them restored.
          TaskCommand.this.undo();
          undoCallback.run(selected);
        }

      });
    }
  }

  private void undo() {
    for (Task task : selected) {
      undo(task);
      task.setModified(true);
      model.addLastChangedId(task.getUniqueId());
      model.update(task);
    }
  }

  public static TaskCommand dateCommand(TaskModel model, Date d) {
    return new DateCommand(model, d);
  }

  public static TaskCommand completeCommand(TaskModel model, ReminderService reminderService) {
    return new CompleteCommand(model, reminderService);
  }

  public static TaskCommand deleteCommand(TaskModel model) {
    return new DeleteCommand(model);
  }

  public static TaskCommand priorityCommand(TaskModel model, Priority priority) {
    return new PriorityCommand(model, priority);
  }

  public static TaskCommand labelsCommand(TaskModel model, List<String> labels) {
    return new LabelsCommand(model, labels);
  }

  public static TaskCommand categoryCommand(TaskModel model, Category category) {
    return new CategoryCommand(model, category);
  }

  protected abstract String getToastMessage(int taskCount);

  protected abstract void process(Task task);

  protected abstract void undo(Task task);

}

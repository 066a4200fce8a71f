/*
 * Toggles the completed flag of each selected task. When a recurring task becomes completed, it
 * asks the model for the next occurrence and turns the completed task into a one-off. Before any
 * change, process stores the task's completed flag and recurring rule by unique id, so undo can
 * restore both and delete the occurrences it created. Counts of completed and reopened tasks build
 * the toast text.
 */
package com.mivavan.domain.command;

import com.mivavan.android.services.ReminderService;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.OnceRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CompleteCommand extends TaskCommand {

  private int completeCount;
  private int incompleteCount;
  private List<Task> nextRecurringCreated = new ArrayList<>();
  private ReminderService reminderService;
  /**
   * Holds each task's completed flag as it was before process toggled it, keyed by unique id.
   */
  private HashMap<String, Boolean> before;
  private HashMap<String, RecurringRule> beforeRecurring;

  protected CompleteCommand(TaskModel model, ReminderService reminderService) {
    super(model);
    this.reminderService = reminderService;
    before = new HashMap<>();
    beforeRecurring = new HashMap<>();
  }

  protected String getToastMessage(int taskCount) {
    // A single completed recurring task reports the new occurrence's due date instead of the
    // counts. If that occurrence has no due date, the count text is used instead.
    if( nextRecurringCreated.size() == 1 && completeCount == 1 && incompleteCount == 0 ) {
      Date dueDate = nextRecurringCreated.get(0).getDueDate();
      if(dueDate != null) {
        return "Next Occurrence " + CalendarUtils.getDateAsMonthAndDay(dueDate);
      }
    }
    // For example, 2 completed and 1 reopened gives "1 Changed to Open\n2 Completed".
    StringBuffer sb = new StringBuffer();
    if( incompleteCount == 1 && completeCount == 0 ) {
      sb.append("Changed to Open\n");
    } else if(incompleteCount > 0 ) {
      sb.append(incompleteCount+" Changed to Open\n");
    }

    if( completeCount == 1 && incompleteCount == 0 ) {
      sb.append("Completed");
    } else if( completeCount > 0) {
      sb.append(completeCount+" Completed");
    }
    return sb.toString();
  }

  @Override
  protected void process(Task task) {
    before.put(task.getUniqueId(), task.isCompleted());
    beforeRecurring.put(task.getUniqueId(), task.getRecurringRule());
    task.setCompleted(!task.isCompleted());
    if (task.isCompleted() && task.isRecurring()) {
      Task nextRecurring = model.addRecurring(reminderService, task);
      nextRecurringCreated.add(nextRecurring);
      // The rule is replaced only after the next occurrence exists, so the completed task does not
      // recur again. The earlier rule was saved above for undo.
      task.setRecurringRule(new OnceRecurringRule());
    }
    if( task.isCompleted() ) {
      completeCount++;
    } else {
      incompleteCount++;
    }
  }

  @Override
  protected void undo(Task task) {
    task.setCompleted(before.get(task.getUniqueId()));
    task.setRecurringRule(beforeRecurring.get(task.getUniqueId()));
    for( Task deleteTask : nextRecurringCreated ) {
      model.delete(deleteTask);
    }
  }

}

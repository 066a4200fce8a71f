/*
 * Sets the same due date on each selected task and saves each task's earlier due date by unique
 * id, so undo can put it back. The toast names the date as a long string.
 */
package com.mivavan.domain.command;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.Date;
import java.util.HashMap;

public class DateCommand extends TaskCommand {

  private Date date;
  private HashMap<String, Date> before;

  public DateCommand(TaskModel model, Date date) {
    super(model);
    this.date = date;
    before = new HashMap<>();
  }

  protected String getToastMessage(int taskCount) {
    return taskCount + " Moved to "+CalendarUtils.getDateAsLongString(date);
  }

  @Override
  protected void undo(Task task) {
    task.setDueDate(before.get(task.getUniqueId()));
  }

  @Override
  protected void process(Task task) {
    // A null earlier date is saved too, so undo clears the due date again.
    before.put(task.getUniqueId(), task.getDueDate());
    task.setDueDate(date);
  }

}

/*
 * Replaces the labels of every selected task with one list and remembers each task's former labels
 * by unique id for undo. The toast joins the new labels with commas, or says "no labels" when the
 * list is empty.
 */
package com.mivavan.domain.command;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class LabelsCommand extends TaskCommand {

  private List<String> labels;
  private HashMap<String, List<String>> before;

  protected LabelsCommand(TaskModel model, List<String> labels) {
    super(model);
    this.labels = labels;
    before = new HashMap<>();
  }

  protected String getToastMessage(int taskCount) {
    return new StringBuilder().append(taskCount).append(" Assigned ").append(
        labels.size() == 0 ? "no labels" : StringUtils.getListAsString(labels, ",")).toString();
  }

  @Override
  protected void process(Task task) {
    // getLabels returns a new list, so the following setLabels does not alter the saved value.
    before.put(task.getUniqueId(), task.getLabels());
    task.setLabels(labels);
  }

  @Override
  protected void undo(Task task) {
    task.setLabels(before.get(task.getUniqueId()));
  }

}

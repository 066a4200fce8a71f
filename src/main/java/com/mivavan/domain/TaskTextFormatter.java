/*
 * Renders a list of tasks as plain text, one block per task, with a blank line between blocks.
 * Each block opens with a checkbox, the title and "(!)" for HIGH priority. A second line, written
 * only when there is a due date, holds the short date, any reminder time in the clock style chosen
 * at construction, and the recurrence rule unless it is Once. A last line carries the description
 * and the space-separated labels.
 */
package com.mivavan.domain;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.RecurringType;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.utils.DateUtils;
import com.mivavan.utils.StringUtils;

import java.util.List;

public class TaskTextFormatter {

    private String dateFormat;
    private boolean time24Hour;

    public TaskTextFormatter(String dateFormat, boolean time24Hour) {
        this.dateFormat = dateFormat;
        this.time24Hour = time24Hour;
    }

    public String format(List<Task> tasks) {
        StringBuilder sb = new StringBuilder();
        for (Task task : tasks) {
            // Trimming each block drops its trailing newline or space, so exactly one blank line
            // separates tasks. The final trim removes the separator after the last task, and an
            // empty list yields an empty string.
            sb.append(format(task).trim()).append("\n\n");
        }
        return sb.toString().trim();
    }

    private String format(Task task) {
        StringBuilder sb = new StringBuilder();
        sb.append(task.isCompleted() ? "[x]" : "[ ]").append(" ").append(task.getTitle());
        if (task.getPriority() == Priority.HIGH) {
            sb.append(" (!)");
        }
        sb.append("\n");
        if (task.getDueDate() != null) {
            sb.append(DateUtils.shortDateFormat(task.getDueDate(), dateFormat, ""));

            if (task.hasReminderTime()) {
                sb.append(" ").append(CalendarUtils.formatTime(task.getReminderTimeHour(), task.getReminderTimeMinute(), time24Hour));
            }
            if (task.getRecurringRule() != null && task.getRecurringRule().getRecurringType() != RecurringType.Once) {
                sb.append(" - ").append(task.getRecurringRule().toString());
            }
            sb.append("\n");
        }
        if (task.getDescription() != null && task.getDescription().trim().length() > 0) {
            // The trailing space lets the labels follow on the same line; when there are no
            // labels, the caller's trim removes it.
            sb.append(task.getDescription()).append(" ");
        }
        if (task.getLabels().size() > 0) {
            sb.append(StringUtils.getListAsString(task.getLabels(), " "));
        }
        return sb.toString();
    }
}

/*
 * Sets a reminder hour and minute on the task from a single time token, but only once the task has
 * a due date; the list match does nothing.
 */
package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Task;

import java.util.List;

/**
 * Parses strings that indicate a reminder time like 12am
 */
public class ReminderParser implements TokenParser {

    @Override
    public boolean match(Task task, String token) {
        Reminder r = new Reminder(token);
        boolean match = false;
        // The due date must already be set when this runs, or a valid time still returns false.
        if (r.isValid() && task.getDueDate() != null) {
            task.setReminderTime(r.getHour(), r.getMinute());
            match = true;
        }
        return match;
    }

    @Override
    public void match(Task task, List<String> tokens) {

    }

}

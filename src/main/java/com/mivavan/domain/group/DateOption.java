/*
 * Holds one pickable day with its count of open tasks, and renders it as a label such as "Tomorrow
 * (3)".
 */
package com.mivavan.domain.group;

import com.mivavan.domain.calendar.CalendarUtils;

import java.util.Date;

public class DateOption {
    private int index;
    private Date date;
    private int taskCount;

    public DateOption(int index, Date date, int taskCount) {
        this.index = index;
        this.date = date;
        this.taskCount = taskCount;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        String value;
        if (index == 0) {
            value = "Today";
        } else if (index == 1) {
            value = "Tomorrow";
        } else {
            // From the third day on the weekday name is shown; subtracting one maps getDayOfWeek's
            // result onto the array's zero-based index.
            value = CalendarUtils.WEEKDAY_NAMES[CalendarUtils.getDayOfWeek(date) - 1];
        }
        return value + " (" + taskCount + ")";
    }
}

/*
 * Orders tasks by when they fall due, turning each into a millisecond instant and comparing those.
 * A task with a reminder sorts at midnight of its due date plus the reminder time; one without
 * sorts at the last millisecond of its due day, after every timed task that day. Tasks with no due
 * date all get the same NO_DATE instant and tie with each other.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;

import java.util.Calendar;

/**
 * Tasks with no due date are set to 1/1/2100 so they appear at bottom of list
 */
public class DueDateComparator implements TaskComparator {

    private static final long NO_DATE = DateUtils.date(2100, 1, 1).getTime();

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.DUE_DATE;
    }

    @Override
    public int compare(Task task1, Task task2) {
        // compareTo on the two values keeps the sign right where subtracting far-apart times could
        // overflow.
        Long t1Date = new Long(safeDate(task1));
        Long t2Date = new Long(safeDate(task2));

        return t1Date.compareTo(t2Date);
    }

    private long safeDate(Task t) {
        long time;
        if (t.getDueDate() == null) {
            time = NO_DATE;
        }
        else {
            // Calendar.getInstance uses the default time zone, so the day boundaries set below are
            // local.
            Calendar cal = Calendar.getInstance();
            cal.setTime(t.getDueDate());
            long reminderMinutes = 0;
            if (t.hasReminderTime()) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // A 14:30 reminder adds 14*60+30 = 870 minutes to midnight.
                reminderMinutes = (t.getReminderTimeHour() * 60) + t.getReminderTimeMinute();
            }
            else {
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
            }
            time = cal.getTimeInMillis() + reminderMinutes * CalendarUtils.MILLISECONDS_IN_A_MINUTE;
        }
        return time;
    }

    @Override
    public int getImageResource() {
        return R.drawable.ic_action_calendar;
    }

    @Override
    public String getName() {
        return "Due Date";
    }
}

/*
 * Tests a task's due date against one due-date group, using day boundaries fixed when the filter
 * is built. The constructor truncates the given date to midnight in the default time zone. It
 * stores the start of that day, the next day and the day after as epoch milliseconds. accept
 * compares due dates against these bounds and never rereads the clock, so a filter kept past
 * midnight still treats the old day as today. LATER is the default group.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.DueDateGroup;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DueDateFilter implements TaskFilter {

    private DueDateGroup dueDateGroup;
    private long todayInMillis;
    private long tomorrowInMillis;
    private long next2DaysInMillis;

    public DueDateFilter(DueDateGroup dueDateGroup, Date today) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date time = cal.getTime();
        this.dueDateGroup = dueDateGroup;
        this.todayInMillis = time.getTime();
        this.tomorrowInMillis = DateUtils.addDays(time, 1).getTime();
        this.next2DaysInMillis = DateUtils.addDays(time, 2).getTime();
    }

    @Override
    public boolean accept(Task task) {
        boolean accepted = false;
        // A task with no due date matches only LATER; every other group rejects it.
        if (task.getDueDate() == null) {
            if (dueDateGroup == DueDateGroup.LATER) {
                accepted = true;
            }
        } else if (dueDateGroup == DueDateGroup.OVERDUE) {
            accepted = isOverdue(task);
        } else if (dueDateGroup == DueDateGroup.TODAY) {
            // TODAY is the half-open range from today's midnight up to tomorrow's, and TOMORROW is
            // the next such day. A due time of 23:59 today falls in TODAY, and 00:00 tomorrow
            // falls in TOMORROW.
            if (!isOverdue(task) && isBeforeTomorrow(task)) {
                accepted = true;
            }
        } else if (dueDateGroup == DueDateGroup.TOMORROW) {
            if (!isBeforeTomorrow(task) && isBeforeNext2Days(task)) {
                accepted = true;
            }
        } else if (dueDateGroup == DueDateGroup.LATER) {
            accepted = true;
        }
        return accepted;
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.DUE_DATE;
    }

    @Override
    public boolean isDefault() {
        return dueDateGroup == DueDateGroup.LATER;
    }

    @Override
    public void clear() {
        dueDateGroup = DueDateGroup.LATER;
    }

    private boolean isBeforeNext2Days(Task task) {
        return task.getDueDate().getTime() < next2DaysInMillis;
    }

    private boolean isBeforeTomorrow(Task task) {
        return task.getDueDate().getTime() < tomorrowInMillis;
    }

    private boolean isOverdue(Task task) {
        return task.getDueDate().getTime() < todayInMillis;
    }

    public DueDateGroup getDueDateGroup() {
        return dueDateGroup;
    }

    public void setDueDateGroup(DueDateGroup dueDateGroup) {
        this.dueDateGroup = dueDateGroup;
    }
}

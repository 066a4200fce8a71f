/*
 * Builds seven DateOption entries for the given date and the six following days, each counting the
 * not-completed tasks due that day. Counts are fixed at construction, so later task changes are
 * not reflected.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayOfWeekTaskGrouper {

    private List<DateOption> dateOptions = new ArrayList<>();

    public DayOfWeekTaskGrouper(Date today, TaskModel taskModel) {
        for (int i = 0; i < 7; i++) {
            Date day = CalendarUtils.addDays(today, i);
            dateOptions.add(new DateOption(i, day, getCount(taskModel, day)));
        }
    }

    public List<DateOption> getDateOptions() {
        return dateOptions;
    }

    /**
     * Scans every task of the model once per day, seven scans in all.
     */
    private int getCount(TaskModel taskModel, Date date) {
        int count = 0;
        for (Task task : taskModel.getTasks()) {
            if (!task.isCompleted() && CalendarUtils.matchDate(task.getDueDate(), date)) {
                count++;
            }
        }
        return count;
    }
}

/*
 * Counts tasks due on each of a run of consecutive days: getNext walks forward from the start date
 * at midnight, and getTaskCount scans every task for each day.
 */
package com.mivavan.domain.calendar;

import com.mivavan.domain.data.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateSummary {

	private Date date;
	private int taskCount;
	
	public DateSummary(Date date, int taskCount) {
		this.date = date;
		this.taskCount = taskCount;
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getTaskCount() {
		return taskCount;
	}
	
	/**
	 * Returns one entry per day; a zero or negative days gives an empty list.
	 */
	public static List<DateSummary> getNext(Date startDate, List<Task> tasks, int days) {
		List<DateSummary> result = new ArrayList<DateSummary>();
		Calendar cal = CalendarUtils.stripTime(startDate);
		for(int i = 0; i < days; i++) {
			result.add(new DateSummary(cal.getTime(), getTaskCount(tasks, cal)));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return result;
	}
	
	private static int getTaskCount(List<Task> tasks, Calendar cal) {
		int count = 0;
		for(Task task : tasks) {
			if(task.getDueDate() != null) {
				// Both sides are stripped to midnight, so tasks match by calendar day.
				long time = CalendarUtils.stripTime(cal.getTime()).getTime().getTime();
				if(time == CalendarUtils.stripTime(task.getDueDate()).getTime().getTime()) {
					count++;			
				}
			}
		}
		return count;
	}
	
	
}

/*
 * Daily recurrence: the next occurrence is the current date plus the repeat interval in days, or
 * null once that passes the end date.
 */
package com.mivavan.domain.calendar.recurring;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.utils.DateUtils;

import java.util.Date;

public class DailyRecurringRule extends RecurringRule {

	public DailyRecurringRule() {
		super();
	}
	
	public RecurringType getRecurringType() {
		return RecurringType.Daily;
	}
	
	public Date getNextOccurrence(Date currentDate) {
		
		Date date = DateUtils.addDays(currentDate, getRepeatInterval());
		
		// The end date itself still counts; only later dates give null.
		if(getEndDate() != null && !CalendarUtils.isBeforeOrEqual(date, getEndDate())) {
			date = null;
		}
		
		return date;
	}
	
	public String toString() {
		return getRepeatInterval() == 1 ? "Daily" : "Every " + getRepeatIntervalAsString() + " day";
	}
	
	
}

/*
 * Weekly recurrence on a set of Calendar weekday constants. getNextOccurrence steps one day at a
 * time, treating Sunday as the end of a week and jumping ahead extra weeks for longer intervals,
 * while toString builds labels from the interval and the chosen days.
 */
package com.mivavan.domain.calendar.recurring;

import com.mivavan.domain.calendar.CalendarUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyRecurringRule extends RecurringRule {

	/**
	 * Two-letter labels keyed by Calendar weekday constants, used for custom day lists in
	 * toString.
	 */
	private static Map<Integer, String> SHORT_WEEKNAMES;
	
	static {
		SHORT_WEEKNAMES = new HashMap<Integer, String>();
		SHORT_WEEKNAMES.put(Calendar.MONDAY, "Mo");
		SHORT_WEEKNAMES.put(Calendar.TUESDAY, "Tu");
		SHORT_WEEKNAMES.put(Calendar.WEDNESDAY, "We");
		SHORT_WEEKNAMES.put(Calendar.THURSDAY, "Th");
		SHORT_WEEKNAMES.put(Calendar.FRIDAY, "Fr");
		SHORT_WEEKNAMES.put(Calendar.SATURDAY, "Sa");
		SHORT_WEEKNAMES.put(Calendar.SUNDAY, "Su");
	}
	
	/**
	 * Calendar weekday constants in the order added; duplicates are not prevented.
	 */
	@SerializedName("daysOfWeek")
	private List<Integer> daysOfWeek;
	
	public WeeklyRecurringRule() {
		super();
		daysOfWeek = new ArrayList<Integer>();
	}
	
	public RecurringType getRecurringType() {
		return RecurringType.Weekly;
	}
	
	/**
	 * Steps forward from the day after currentDate, so currentDate is never returned. The end date
	 * is checked before the match test, so a matching day past it gives null. With no days of the
	 * week there is no occurrence, and null is returned.
	 */
	public Date getNextOccurrence(Date currentDate) {
		
		Date date = currentDate;
		
		while(true) {

			date = CalendarUtils.addDays(date, 1);
			int dayOfWeek = CalendarUtils.getDayOfWeek(date);
			boolean weekPassed = dayOfWeek == Calendar.SUNDAY;

			if(daysOfWeek.isEmpty() || getEndDate() != null && !CalendarUtils.isBeforeOrEqual(date, getEndDate())) {
				date = null;
				break;
				
			} else if(daysOfWeek.contains(dayOfWeek)) {
				break;
				
			} else if(weekPassed) {
				// After a Sunday without a match, skips interval minus one weeks: with interval 2
				// this lands on the next Sunday, and the following step moves to Monday, so every
				// other week is searched.
				date = CalendarUtils.addDays(date, (getRepeatInterval() - 1) * 7);
			}
		}
	
		return date;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(getRepeatInterval() == 1) {
			sb.append("Weekly");
		} else if(getRepeatInterval() == 2) {
			sb.append("Bi-weekly");
		} else {
			// Interval 3 reads "Every 3 week on " before the days.
			sb.append("Every ").append(getRepeatInterval()).append(" week");
		}
		sb.append(" on ");

		String result;
		
		// Interval 1 with all five weekdays reads "Every Weekday"; interval 2 with Monday and
		// Wednesday reads "Bi-weekly on Mo,We".
		if(isEveryWeekDay()) {
			result = getRepeatInterval() == 1 ? "Every Weekday" : sb.append("Weekdays").toString();

		} else if(isEveryWeekEnd()) {
			result = getRepeatInterval() == 1 ? "Every Weekend" : sb.append("Weekends").toString();

		} else {
			
			for(int i = 0; i < daysOfWeek.size(); i++) {
				sb.append(SHORT_WEEKNAMES.get(daysOfWeek.get(i)));
				if(i < daysOfWeek.size() - 1) {
					sb.append(",");
				}
			}		
			result = sb.toString();
		}
		
		return result;
	}

	
	public boolean isEveryWeekDay() {
		// Needs exactly five entries, so an extra or repeated day fails the test.
		return daysOfWeek.size() == 5 &&
				daysOfWeek.contains(Calendar.MONDAY) &&
				daysOfWeek.contains(Calendar.TUESDAY) &&
				daysOfWeek.contains(Calendar.WEDNESDAY) &&
				daysOfWeek.contains(Calendar.THURSDAY) &&
				daysOfWeek.contains(Calendar.FRIDAY);
	}

	public boolean isEveryWeekEnd() {
		return daysOfWeek.size() == 2 &&
				daysOfWeek.contains(Calendar.SATURDAY) && 
				daysOfWeek.contains(Calendar.SUNDAY);
	}

	public void clearDaysOfWeek() {
		daysOfWeek.clear();
	}
	
	public void addDayOfWeek(int dayOfWeek) {
		daysOfWeek.add(dayOfWeek);
	}

	public boolean containsDay(int dayOfWeek) {
		return daysOfWeek.contains(dayOfWeek);
	}

	public int getDayOfWeekCount() {
		return daysOfWeek.size();
	}
	
	
	
	
}

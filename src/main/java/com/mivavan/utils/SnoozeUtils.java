/*
 * Computes a snoozed due date and its display text. getNewDueDate moves the stripped due date
 * forward by whole days and, only when a reminder hour is set, adds the reminder time plus extra
 * hours and minutes as milliseconds. getNewDueDateFormat calls it and labels the result through
 * DateUtils, appending the time when there is a reminder.
 */
package com.mivavan.utils;

import com.mivavan.domain.calendar.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

public class SnoozeUtils {

	public static Date getNewDueDate(boolean is24HourFormat, Date dueDate,
			int reminderHour, int reminderMinutes, int days, int hours,
			int minutes) {
		Date newDate = CalendarUtils.stripTime(dueDate).getTime();
		if (days > 0) {
			newDate = CalendarUtils.addDays(newDate, days);
		}
		long time = newDate.getTime();

		// A negative reminderHour means no reminder time, so hours and minutes are ignored;
		// otherwise hour 9, 30 minutes and 2 extra hours add 32,400,000 + 1,800,000 + 7,200,000 =
		// 41,400,000 ms.
		if (reminderHour >= 0) {
			time += reminderHour * 60 * 60 * 1000;
			time += reminderMinutes * 60 * 1000;
			if (hours > 0) {
				time += hours * 60 * 60 * 1000;
			}
			if (minutes > 0) {
				time += minutes * 60 * 1000;
			}
		}

		return new Date(time);
	}

	public static String getNewDueDateFormat(boolean is24HourFormat,
			Date dueDate, int reminderHour, int reminderMinutes, int days,
			int hours, int minutes) {
		Date newDate = getNewDueDate(is24HourFormat, dueDate, reminderHour,
				reminderMinutes, days, hours, minutes);

		String timePortion = null;
		// The time text is built only for a set reminder hour, using is24HourFormat to pick the
		// clock style.
		if (reminderHour >= 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(newDate);
			timePortion = CalendarUtils.formatTime(
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), is24HourFormat);
		}
		// Gives "Today", "Tomorrow" or the "EEE MMM dd" form, then " @ " and the time when
		// present.
		String dateFormatted = DateUtils.shortDateFormat(newDate);
		if (timePortion != null) {
			dateFormatted += " @ " + timePortion;
		}
		return dateFormatted;
	}

}

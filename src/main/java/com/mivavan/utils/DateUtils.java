/*
 * Static date helpers on the default Calendar, where stripTime pins a date to its day's final
 * millisecond. Other helpers build on it: builders, end-of-period steps, "Today"/"Tomorrow" labels
 * and past checks all compare or return dates at that end-of-day point. Month arguments are
 * 1-based in date(...) but 0-based in getDateByDayAndMonth and getDaysInMonth.
 */
package com.mivavan.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateUtils {

	/**
	 * Maps Calendar's DAY_OF_WEEK constants to three-letter English labels for getNext6Days.
	 */
	private static Map<Integer, String> dayOfWeekLookup = new HashMap<Integer, String>();

	static {
		dayOfWeekLookup.put(Calendar.SUNDAY, "Sun");
		dayOfWeekLookup.put(Calendar.MONDAY, "Mon");
		dayOfWeekLookup.put(Calendar.TUESDAY, "Tue");
		dayOfWeekLookup.put(Calendar.WEDNESDAY, "Wed");
		dayOfWeekLookup.put(Calendar.THURSDAY, "Thu");
		dayOfWeekLookup.put(Calendar.FRIDAY, "Fri");
		dayOfWeekLookup.put(Calendar.SATURDAY, "Sat");
	}

	/**
	 * month is 1-based here: month 3 becomes Calendar index 2, March.
	 */
	public static Date date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, day);
		stripTime(cal);
		return cal.getTime();
	}

	/**
	 * HOUR_OF_DAY is set after stripTime's HOUR and AM_PM, so Calendar resolves the hour from it
	 * and the result carries exactly the given time.
	 */
	public static Date date(int year, int month, int day, int hour, int min,
			int second, int millisecond) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, day);
		stripTime(cal);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		return cal.getTime();
	}

	// moves the calendar to the last millisecond of its day
	private static void stripTime(Calendar cal) {
		// HOUR 11 together with AM_PM PM gives hour-of-day 23.
		cal.set(Calendar.HOUR, 11);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal.set(Calendar.AM_PM, Calendar.PM);

	}

	public static Date stripTime(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		stripTime(cal);
		return cal.getTime();
	}

	/**
	 * Calendar.add carries into month and year, keeps the time of day, and a negative count moves
	 * backward.
	 */
	public static Date addDays(Date d, int days) {
		Calendar cal = toCalendar(d);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Returns d unchanged if it already falls on dayOfWeek, otherwise steps forward one to six
	 * days keeping the time; dayOfWeek must be one of Calendar's SUNDAY..SATURDAY constants to
	 * ever match.
	 */
	public static Date nextDayOfWeek(Date d, int dayOfWeek) {
		Calendar cal = toCalendar(d);
		while (cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTime();
	}

	private static Calendar toCalendar(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal;
	}

	/**
	 * Same result as stripTime(Date) and getDateStripped.
	 */
	public static Date date(Date d) {
		Calendar cal = toCalendar(d);
		stripTime(cal);
		return cal.getTime();
	}

	/**
	 * month is 0-based here, and the result is the next occurrence of that day at its final
	 * millisecond, in the current year or the following one.
	 */
	public static Date getDateByDayAndMonth(int day, int month) {
		Calendar cal = Calendar.getInstance();
		stripTime(cal);
		
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		// The lenient Calendar rolls a missing day forward: day 31 with month 3 (April) becomes
		// May 1, month 4 differs from 3, so null is returned.
		if (cal.get(Calendar.MONTH) != month) {
			// the day of month does not exist
			return null;
		} else {
			// Because the time is 23:59:59.999, today's day and month are not yet past and stay in
			// the current year.
			if (cal.getTimeInMillis() < new Date().getTime()) {
				cal.add(Calendar.YEAR, 1);
			}
			return cal.getTime();
		}
	}

	/**
	 * Keeps d's year and month; an out-of-range day rolls over leniently, so day 31 in a 30-day
	 * month gives the 1st of the next month.
	 */
	public static Date getDateThisMonth(Date d, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		stripTime(cal);

		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();

	}

	public static Date getDateStripped(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		stripTime(cal);
		return cal.getTime();
	}

	/**
	 * Walks forward a day at a time to the month's last day, keeping d's time of day rather than
	 * stripping it; d is returned as is if already last.
	 */
	public static Date getEndOfMonth(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);

		while (cal.get(Calendar.DATE) != cal
				.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTime();
	}

	/**
	 * Takes up to six steps and keeps d's time of day.
	 */
	public static Date getEndOfWeek(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);

		// Weeks end on Sunday, so a Sunday d is returned as is.
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTime();
	}

	/**
	 * A null d yields the empty string.
	 */
	public static String shortDateFormat(Date d) {
		return shortDateFormat(d, "");
	}

	public static String shortDateFormat(Date d, String defaultFormat) {
		return shortDateFormat(d, "EEE MMM dd", defaultFormat);
	}

	public static String dayMonthDateFormat(Date d) {
		return shortDateFormat(d, "MMM dd", "");
	}

	/**
	 * Labels d as "Today" or "Tomorrow" relative to the current clock, otherwise formats it with
	 * pattern in the default locale; a null d returns defaultFormat.
	 */
	public static String shortDateFormat(Date d, String pattern,
			String defaultFormat) {
		String formattedDate = defaultFormat;
		if (d != null) {
			Date withoutTime = DateUtils.stripTime(d);
			Calendar date = Calendar.getInstance();
			date.setTime(withoutTime);
			Calendar now = Calendar.getInstance();
			if (isSameDay(now, date)) {
				formattedDate = "Today";
			} else {
				// now is shifted one day to test for tomorrow; the add carries across month and
				// year ends.
				now.add(Calendar.DATE, 1);
				if (isSameDay(now, date)) {
					formattedDate = "Tomorrow";
				} else {
					formattedDate = new SimpleDateFormat(pattern).format(d);
				}
			}
		}
		return formattedDate;
	}

	/**
	 * Compares year, month and day-of-month only, so times of day are ignored.
	 */
	private static boolean isSameDay(Calendar first, Calendar second) {
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
				&& first.get(Calendar.DAY_OF_MONTH) == second
						.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * True when now is strictly after hour:minute:00.000 (24-hour clock) on date's day.
	 */
	public static boolean isPastDate(Date date, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Calendar now = Calendar.getInstance();
		return now.getTime().getTime() > cal.getTime().getTime();
	}

	/**
	 * Compares with the final millisecond of date's day, so a date becomes past only from the next
	 * day on; null is never past.
	 */
	public static boolean isPastDate(Date date) {
		boolean isPast = false;
		if (date != null) {
			Calendar now = Calendar.getInstance();
			if (now.getTime().getTime() > DateUtils.stripTime(date).getTime()) {
				isPast = true;
			}
		}
		return isPast;
	}

	/**
	 * Labels start at tomorrow: run on a Sunday it returns Mon, Tue, Wed, Thu, Fri, Sat.
	 */
	public static List<String> getNext6Days() {
		List<String> result = new ArrayList<String>();

		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < 6; i++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			result.add(dayOfWeekLookup.get(cal.get(Calendar.DAY_OF_WEEK)));
		}

		return result;
	}

	/**
	 * month is 0-based; month 1 (February) gives 28 or 29, since getActualMaximum accounts for
	 * leap years.
	 */
	public static int getDaysInMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// start from the first so a long current month cannot roll over
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}

/*
 * Static date helpers built on java.util.Calendar, which uses the default time zone and locale.
 * Months follow Calendar's 0-based numbering and weekdays its 1-for-Sunday numbering; the name
 * arrays are indexed after subtracting one from the weekday. Some helpers move dates by Calendar
 * fields and others by fixed millisecond counts. Several fix a conventional time: 23:59 marks a
 * date without a time, 17:00 is the fallback when none is given, and midnight serves day-only
 * comparisons. The rest turns dates, times, ordinals and durations into display text and reads or
 * writes an RFC 3339-style timestamp.
 */
package com.mivavan.domain.calendar;

import com.mivavan.domain.data.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * Day arithmetic that uses this constant adds it to the instant rather than changing calendar
     * fields.
     */
    public static final long MILLISECONDS_IN_A_DAY = 86400000;
    public static final long MILLISECONDS_IN_A_MINUTE = 60 * 1000;
    public static final long MILLISECONDS_IN_A_WEEK = MILLISECONDS_IN_A_DAY * 7;

    /**
     * The trailing Z is a quoted literal, so the zone comes from the formatter, not from the text.
     */
    private static final String RFC3339_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The weekday arrays are indexed by Calendar.DAY_OF_WEEK minus one, since Sunday is 1. The
     * month arrays are indexed by Calendar.MONTH, which is 0 for January.
     */
    public static final String MONTH_NAMES[] = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    public static final String WEEKDAY_NAMES[] = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    public static final String SHORT_WEEKDAY_NAMES[] = {
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    public static final String WEEKDAY_LETTERS[] = {
            "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"
    };

    public static final String WEEKDAY_LETTER[] = {
            "s", "m", "t", "w", "t", "f", "s"
    };

    public static final String SHORT_MONTH_NAMES[] = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Get the next day given the date.
     */
    public static Date nextDay(Date d) {
        // Calendar.add moves by calendar day, so the wall-clock time survives a daylight-saving
        // change, unlike addDays.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static void nextDay(Calendar c) {
        c.add(Calendar.DAY_OF_MONTH, 1);
    }

    public static void prevDay(Calendar c) {
        c.add(Calendar.DAY_OF_MONTH, -1);
    }

    /**
     * The 1st is set before the month changes so that a day such as the 31st cannot roll into the
     * month after next. December wraps to January of the following year.
     */
    public static void nextMonth(Calendar c) {
        // Go to the first day of the month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        if (c.get(Calendar.MONTH) == Calendar.DECEMBER) {
            c.set(Calendar.YEAR, year + 1);
            c.set(Calendar.MONTH, Calendar.JANUARY);
        } else {
            c.set(Calendar.MONTH, month + 1);
        }
    }

    /**
     * Same first-of-month step as nextMonth; January wraps to December of the previous year.
     */
    public static void prevMonth(Calendar c) {
        // Go to the first day of the month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        if (c.get(Calendar.MONTH) == Calendar.JANUARY) {
            c.set(Calendar.YEAR, year - 1);
            c.set(Calendar.MONTH, Calendar.DECEMBER);
        } else {
            c.set(Calendar.MONTH, month - 1);
        }
    }

    /**
     * True if a is later than b.
     */
    public static boolean isGreater(Date a, Date b) {
        return a.getTime() > b.getTime();
    }

    public static Date addWeeks(Date d, int numWeeks) {
        // These helpers add fixed millisecond steps, so across a daylight-saving change the local
        // time of day shifts by the size of the change.
        long time = d.getTime() + (MILLISECONDS_IN_A_WEEK * numWeeks);
        return new Date(time);
    }

    public static Date addDays(Date d, int numDays) {
        long time = d.getTime() + (MILLISECONDS_IN_A_DAY * numDays);
        return new Date(time);
    }

    /**
     * Calendar.add clamps to the month's last day, so Jan 31 plus one month gives the end of
     * February.
     */
    public static Date addMonths(Date d, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date addMinutes(Date d, int minutes) {
        long time = d.getTime() + (MILLISECONDS_IN_A_MINUTE * minutes);
        return new Date(time);
    }

    /**
     * Get the first day of the week as a Date (Monday).
     */
    public static Date getFirstDayOfWeek(Date d) {
        return getFirstDayOfWeek(d, Calendar.MONDAY);
    }

    /**
     * Get the first day of the week given the dayOfWeek.
     * Day of week constants (start on Sunday):
     * SUNDAY = 1;
     * MONDAY = 2;
     * TUESDAY = 3;
     * WEDNESDAY = 4;
     * THURSDAY = 5
     * FRIDAY = 6
     * SATURDAY =7
     *
     * @return First day as a Date.
     */
    public static Date getFirstDayOfWeek(Date d, int dayOfWeek) {
        Calendar c = getCalendar();
        c.setTime(d);
        // Steps back one day at a time. If d already falls on dayOfWeek, it is returned unchanged,
        // time of day included.
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            long time = c.getTime().getTime();
            time -= MILLISECONDS_IN_A_DAY;
            c.setTime(new Date(time));
        }
        return c.getTime();
    }

    /**
     * Creates a date as Sep 12
     */
    public static String getDateAsMonthAndDay(Date d) {
        if (d == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Calendar c = getCalendar();
        c.setTime(d);
        sb.append(SHORT_MONTH_NAMES[c.get(Calendar.MONTH)]).append(" ").append(c.get(Calendar.DAY_OF_MONTH));
        return sb.toString();
    }

    /**
     * Is today the day of the date argument?
     */
    private static boolean isToday(Date d) {
        // Compares the current date with d by calendar day through matchDate.
        Calendar c = getCalendar();
        boolean result = matchDate(c.getTime(), d);
        if (result) {
            System.out.println(c.getTime() + " and " + d);
            matchDate(c.getTime(), d);
        }
        return result;
    }

    private static boolean isTomorrow(Date d) {
        Date tomorrow = nextDay(new Date());
        return matchDate(tomorrow, d);
    }

    /**
     * True if both dates are the same day.
     */
    public static boolean matchDate(Date a, Date b) {
        // Two nulls count as the same day; a single null never matches.
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }

        Calendar calA = Calendar.getInstance();
        calA.setTime(a);

        Calendar calB = Calendar.getInstance();
        calB.setTime(b);

        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR) &&
                calA.get(Calendar.MONTH) == calB.get(Calendar.MONTH) &&
                calA.get(Calendar.DAY_OF_MONTH) == calB.get(Calendar.DAY_OF_MONTH);

    }

    public static String getDateAsLongString(Date d) {
        if (d == null) {
            return "";
        }
        // Dates other than today and tomorrow become weekday, month and day, such as "Wed Sep 12".
        if (isToday(d)) {
            return "Today";
        }

        if (isTomorrow(d)) {
            return "Tomorrow";
        }

        StringBuffer sb = new StringBuffer();

        Calendar c = getCalendar();
        c.setTime(d);

        sb.append(SHORT_WEEKDAY_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1]);
        sb.append(" ");
        sb.append(SHORT_MONTH_NAMES[c.get(Calendar.MONTH)]).append(" ").append(c.get(Calendar.DAY_OF_MONTH));

        return sb.toString();
    }

    public static String getDateAsString(int year, int month) {
        StringBuffer sb = new StringBuffer();
        sb.append(MONTH_NAMES[month])
                .append(", ").append(year);
        return sb.toString();
    }

    /**
     * Both sides are at midnight, so only a strictly earlier day gives true; today itself gives
     * false.
     */
    public static boolean isBeforeToday(int year, int month, int dayOfMonth) {
        Calendar today = getToday();
        Calendar dueDate = toCalendar(year, month, dayOfMonth);
        return today.getTime().getTime() > dueDate.getTime().getTime();
    }

    public static boolean isToday(int year, int month, int dayOfMonth) {
        Calendar today = getToday();
        return today.get(Calendar.DAY_OF_MONTH) == dayOfMonth &&
                today.get(Calendar.MONTH) == month &&
                today.get(Calendar.YEAR) == year;
    }

    public static Date date(int year, int month, int dayOfMonth) {
        return toCalendar(year, month, dayOfMonth).getTime();
    }

    /**
     * Starts from the current instant and overwrites every field down to milliseconds, so the
     * result is the exact start of the given day.
     */
    public static Calendar toCalendar(int year, int month, int dayOfMonth) {
        Calendar dueDate = getCalendar();
        dueDate.set(Calendar.YEAR, year);
        dueDate.set(Calendar.MONTH, month);
        dueDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dueDate.set(Calendar.HOUR_OF_DAY, 0);
        dueDate.set(Calendar.MINUTE, 0);
        dueDate.set(Calendar.SECOND, 0);
        dueDate.set(Calendar.MILLISECOND, 0);
        return dueDate;
    }

    public static Calendar getToday() {
        Calendar today = getCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * Match a date with day, month, and year.
     */
    public static boolean matchDate(Date dueDate, int year, int month, int dayOfMonth) {
        // A negative day, such as the -1 carried by padding cells, never matches.
        if (dueDate == null || dayOfMonth < 0) return false;
        Calendar a = getCalendar();
        a.setTime(dueDate);
        Calendar b = getCalendar();
        b.set(Calendar.YEAR, year);
        b.set(Calendar.MONTH, month);
        b.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH) &&
                a.get(Calendar.MONTH) == b.get(Calendar.MONTH) &&
                a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    public static boolean isWeekend(Date d) {
        Calendar c = getCalendar();
        c.setTime(d);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    public static long getSafeTime(Date d) {
        return d == null ? 0 : d.getTime();
    }

    /**
     * Null maps to 0; any other date maps to its midnight instant, so two times on the same day
     * compare equal.
     */
    public static long getSafeDate(Date d) {
        return d == null ? 0 : stripTime(d).getTime().getTime();
    }

    public static int month(Date d) {
        Calendar c = getCalendar();
        c.setTime(d);
        return c.get(Calendar.MONTH);
    }

    public static int year(Date d) {
        Calendar c = getCalendar();
        c.setTime(d);
        return c.get(Calendar.YEAR);
    }

    public static long convertToLong(Date d, int hour, int minute) {
        // Example: 14:30 is 870 minutes, which is added to midnight of d as 52,200,000 ms.
        int totalMinutes = (hour * 60) + minute;
        Calendar c = stripTime(d);
        return c.getTime().getTime() + (totalMinutes * 60 * 1000);
    }

    /**
     * The 23:59 set here is the marker that isNoTime checks; seconds and milliseconds stay zero
     * from stripTime.
     */
    public static Date getDateWithoutTime(Date d) {
        Calendar c = stripTime(d);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        return c.getTime();
    }

    public static Calendar stripTime(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Steps one day at a time from d, so the result falls on the first day of the following month:
     * Jan 30 gives Feb 1.
     */
    public static Date nextMonth(Date d) {
        Calendar c = getCalendar();
        c.setTime(d);
        int startMonth = c.get(Calendar.MONTH);
        do {
            c.setTime(new Date(c.getTime().getTime() + MILLISECONDS_IN_A_DAY));
        } while (startMonth == c.get(Calendar.MONTH));

        return c.getTime();
    }

    /**
     * 10 to 20 always take "th" (11th, 12th, 13th). Otherwise the last digit decides, so 21 gives
     * "21st" and 22 gives "22nd".
     */
    public static String getSpokenIndex(int index) {
        return index >= 10 && index <= 20 ? index + "th" :
                String.valueOf(index).endsWith("1") ? index + "st" :
                        String.valueOf(index).endsWith("2") ? index + "nd" :
                                String.valueOf(index).endsWith("3") ? index + "rd" : index + "th";
    }

    /**
     * The result keeps the date of date. Minutes and seconds are cleared first and milliseconds
     * are left as they were. Hour and minute then come from timeComponent, or fall back to 17:00
     * when it is null.
     */
    public static Calendar getCalendar(Date date, Date timeComponent) {
        Calendar cal = getCalendar();
        // Only need accuracy to the minute.
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        if (timeComponent == null) {
            // Default time is 5pm
            cal.set(Calendar.HOUR_OF_DAY, 17);
            cal.set(Calendar.MINUTE, 0);
        } else {
            Calendar time = CalendarUtils.getCalendar();
            time.setTime(timeComponent);
            cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        }
        return cal;
    }

    /**
     * True if the date has the 23:59 time used to mark a due date without a time.
     */
    public static boolean isNoTime(Date dueDate) {
        Calendar cal = getCalendar();
        cal.setTime(dueDate);
        return cal.get(Calendar.HOUR_OF_DAY) == 23 &&
                cal.get(Calendar.MINUTE) == 59;
    }

    /**
     * Today at 15:00; seconds and milliseconds keep their current values.
     */
    public static Date getDefaultTime() {
        Calendar cal = CalendarUtils.getCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 15);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTime();
    }

    public static int getDayOfWeek(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String getShortDayOfWeekString(Date d) {
        if (isToday(d)) {
            return "Today";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            return SHORT_WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
        }
    }

    public static String getDayOfWeekString(Date d) {
        if (isToday(d)) {
            return "Today";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            return WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
        }
    }

    /**
     * Which occurrence of the weekday within the month of the date? ie 4th Friday, first Monday, etc.
     */
    public static int getRelativeWeek(int dayOfWeek, Date d) {

        // Counts matching weekdays backwards from d to the 1st, d included. A Friday the 15th has
        // Fridays on the 15th, 8th and 1st, giving 3.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int currentMonth = cal.get(Calendar.MONTH);

        int relativeIndex = 0;
        while (currentMonth == cal.get(Calendar.MONTH)) {
            if (dayOfWeek == cal.get(Calendar.DAY_OF_WEEK)) {
                relativeIndex++;
            }
            cal.setTime(addDays(cal.getTime(), -1));
        }

        return relativeIndex;
    }

    public static String getOnDayText(Date d) {
        return "On the " + CalendarUtils.getSpokenIndex(getDateOfMonth(d));
    }

    public static String getRelativeText(Date d) {
        int dayOfWeek = CalendarUtils.getDayOfWeek(d);
        int relativeIndex = CalendarUtils.getRelativeWeek(dayOfWeek, d);

        // Builds text such as "On the 3rd Friday" from the weekday and its occurrence count.
        return "On the " + CalendarUtils.getCountAsString(relativeIndex) + " " + WEEKDAY_NAMES[dayOfWeek - 1];
    }

    public static int getDateOfMonth(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        return cal.get(Calendar.DATE);
    }

    /**
     * Only 1 to 3 get special suffixes; every other count ends in "th".
     */
    public static String getCountAsString(int i) {
        return i == 1 ? "1st" : i == 2 ? "2nd" : i == 3 ? "3rd" : i + "th";
    }

    /**
     * Compares calendar days only, so any two times on the same day give true.
     */
    public static boolean isBeforeOrEqual(Date a, Date b) {
        return stripTime(a).getTimeInMillis() <= stripTime(b).getTimeInMillis();
    }

    /**
     * 12-hour output drops ":00" and has no space: 13:05 gives "1:05pm", 9:00 gives "9am", 0:30
     * gives "12:30am" and 12:00 gives "12pm". 24-hour output pads both parts, so 7:05 gives
     * "07:05".
     */
    public static String formatTime(int hour, int minute, boolean is24Hour) {
        if (is24Hour) {
            return pad(hour) + ":" + pad(minute);
        } else {
            return hour == 0 ? "12" + formatMinute(minute) + "am" :
                    hour > 12 ? (hour - 12) + formatMinute(minute) + "pm" :
                            hour == 12 ? "12" + formatMinute(minute) + "pm" :
                                    hour + formatMinute(minute) + "am";
        }
    }

    private static String formatMinute(int minute) {
        return minute == 0 ? "" : ":" + pad(minute);
    }

    /**
     * Prefixes one zero whenever the text is not two characters long, which covers 0 to 9.
     */
    private static String pad(int num) {
        String s = Integer.toString(num);
        if (s.length() != 2) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Splits the span into weeks, days, hours, minutes and seconds and keeps only nonzero units.
     * Minutes are added only when fewer than three units are present, and seconds only when at
     * most one is. Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second; minutes join
     * day and hour, seconds are left out, giving "1 day, 1 hour and 1 minute". Zero gives an empty
     * string.
     */
    public static String getDuration(long milliseconds) {
        int weeks = (int) (milliseconds / 1000.0 / 604800.00);
        milliseconds -= weeks * 1000 * 604800.00;
        int days = (int) (milliseconds / 1000.0 / 86400.00);
        milliseconds -= days * 1000 * 86400.00;
        int hours = (int) (milliseconds / 1000.0 / 3600.00);
        milliseconds -= hours * 1000 * 3600.00;
        int minutes = (int) (milliseconds / 1000.0 / 60.00);
        milliseconds -= minutes * 1000 * 60.00;
        int seconds = (int) (milliseconds / 1000L % 60.00);

        // Insertion order keeps units largest first, and the singular or plural label serves as
        // the key.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        addDuration("week", weeks, map);
        addDuration("day", days, map);
        addDuration("hour", hours, map);
        if (map.size() < 3) {
            addDuration("minute", minutes, map);
        }
        if (map.size() <= 1) {
            addDuration("second", seconds, map);
        }

        StringBuilder sb = new StringBuilder();
        String[] keys = map.keySet().toArray(new String[map.keySet().size()]);
        // The last pair is joined with " and ", earlier ones with ", ".
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            sb.append(map.get(key)).append(" ").append(key);
            if (i != keys.length - 1) {
                if (i == keys.length - 2) {
                    sb.append(" and ");
                } else {
                    sb.append(", ");
                }
            }
        }

        return sb.toString();
    }

    public static String formatRFC3339Date(Date d, boolean useUTC) {
        // Creates a new formatter per call, since SimpleDateFormat keeps mutable state. Without
        // useUTC, the JVM default zone applies.
        SimpleDateFormat format = new SimpleDateFormat(RFC3339_DATE_FORMAT);
        if (useUTC) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(d);
    }

    /**
     * Parse a RFC3339-formatted date string.
     *
     * @param dateString string to parse
     * @param useUTC     if true, the string is parsed as UTC
     * @return a Date, or null if dateString is null
     * @throws ParseException if date does not cleanly parse against the rfc3339 format
     */
    public static Date parseRFC3339Date(String dateString, boolean useUTC) throws ParseException, IndexOutOfBoundsException {
        if (dateString == null) {
            return null;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(RFC3339_DATE_FORMAT);
            if (useUTC) {
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            return formatter.parse(dateString);
        }
    }

    /**
     * Zero counts are left out; a count of 1 uses the singular label, and any other count adds
     * "s".
     */
    private static void addDuration(String unitLabel, int count, LinkedHashMap<String, Integer> map) {
        if (count != 0) {
            map.put(count == 1 ? unitLabel : unitLabel + "s", count);
        }
    }

    /**
     * True when neither side has a time and false when only one does. Otherwise it is true only
     * when both hour and minute equal the task's reminder. minute is unboxed, so it must be
     * non-null whenever hour is.
     */
    public static boolean matchTime(Integer hour, Integer minute, Task task) {
        if (hour == null && !task.hasReminderTime()) {
            return true;
        } else if (hour == null && task.hasReminderTime() || hour != null && !task.hasReminderTime()) {
            return false;
        } else if (hour.intValue() != task.getReminderTimeHour() || minute.intValue() != task.getReminderTimeMinute()) {
            return false;
        }
        return true;
    }

    /**
     * Null falls back to today at midnight; otherwise the calendar holds date unchanged.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal;
        if (date == null) {
            cal = CalendarUtils.getToday();
        } else {
            cal = CalendarUtils.getCalendar();
            cal.setTime(date);
        }
        return cal;
    }
}

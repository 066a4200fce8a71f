/*
 * Checks each recurring rule type's next occurrence and its spoken description. Dates pass through
 * the shared yyyy-MM-dd format in the default time zone, and next returns null when a rule yields
 * no further date. Rules with an end date come from stored, so end-date cases run through Gson the
 * same way stored rules do.
 */
package com.mivavan.domain.calendar.recurring;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;

import com.mivavan.domain.calendar.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class RecurringRulesTest {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    private static final Gson GSON = new Gson();

    private static Date day(String s) throws Exception {
        return DAY.parse(s);
    }

    /**
     * Returns the next occurrence after the given day as a yyyy-MM-dd string, or null when the
     * rule has none.
     */
    private static String next(RecurringRule r, String from) throws Exception {
        Date d = r.getNextOccurrence(day(from));
        return d == null ? null : DAY.format(d);
    }

    /** A rule as stored in JSON: the end date has no setter. */
    private static <T extends RecurringRule> T stored(Class<T> type, String fields, String end) throws Exception {
        // The end date is written by the same Gson instance, so it reads back in Gson's own date
        // format; fields must end with a comma because endDate is appended after them.
        return GSON.fromJson("{" + fields + "\"endDate\":" + GSON.toJson(day(end)) + "}", type);
    }

    /**
     * Days use the Calendar numbering the tests rely on: 1 is Sunday, 2 Monday and so on up to 7
     * for Saturday.
     */
    private static WeeklyRecurringRule weekly(int interval, int... days) {
        WeeklyRecurringRule r = new WeeklyRecurringRule();
        r.setRepeatInterval(interval);
        for (int d : days)
            r.addDayOfWeek(d);
        return r;
    }

    private static MonthlyRelativeRecurringRule relative(MonthlyRelativeDay which, MonthlyDay day) {
        MonthlyRelativeRecurringRule r = new MonthlyRelativeRecurringRule();
        r.setRelativeDay(which);
        r.setDay(day);
        return r;
    }

    @Test
    public void dailyAndOnce() throws Exception {
        DailyRecurringRule d = new DailyRecurringRule();
        d.setRepeatInterval(3);
        // Interval 3 from 29 May crosses the month end and lands on 1 June.
        assertEquals("2031-06-01", next(d, "2031-05-29"));
        assertEquals("Every 3rd day", d.toString());
        d = stored(DailyRecurringRule.class, "\"repeatInterval\":2,", "2031-05-17");
        assertEquals("2031-05-17", next(d, "2031-05-15"));
        // From the 15th, interval 2 gives the 17th, which equals the end date and is kept; from
        // the 16th the next date is the 18th, past the end, so the result is null.
        assertNull(next(d, "2031-05-16"));
        assertEquals("Daily", new DailyRecurringRule().toString());
        assertNull(next(new OnceRecurringRule(), "2031-05-15"));
        assertEquals("Once", new OnceRecurringRule().toString());
    }

    /**
     * The timeout bounds the check that a rule with no days does not search forever.
     */
    @Test(timeout = 10000)
    public void weekly() throws Exception {
        WeeklyRecurringRule monThu = weekly(1, 2, 5);
        assertEquals("2031-05-19", next(monThu, "2031-05-15")); // Thu -> Mon
        assertEquals("2031-05-22", next(monThu, "2031-05-19")); // Mon -> Thu
        // From Wednesday the 14th with interval 2, Monday the 19th is skipped and the 26th
        // returned.
        assertEquals("2031-05-26", next(weekly(2, 2), "2031-05-14")); // skips a week
        assertEquals("2031-05-18", next(weekly(2, 1), "2031-05-14")); // Sunday matches before the skip
        WeeklyRecurringRule ended = stored(WeeklyRecurringRule.class, "\"daysOfWeek\":[2],", "2031-05-18");
        // The next Monday, the 19th, is past the end date of the 18th.
        assertNull(next(ended, "2031-05-15"));
        assertNull(next(weekly(1), "2031-05-15")); // no days: no occurrence, and no endless search
        assertEquals("Weekly on Mo,Th", monThu.toString());
        // Monday to Friday reads as "Every Weekday", and interval 2 reads as "Bi-weekly".
        assertEquals("Every Weekday", weekly(1, 2, 3, 4, 5, 6).toString());
        assertEquals("Bi-weekly on Weekends", weekly(2, 7, 1).toString());
        assertEquals("Every 3 week on We", weekly(3, 4).toString());
    }

    @Test
    public void monthlyOnDate() throws Exception {
        MonthlyOnDateRecurringRule r = new MonthlyOnDateRecurringRule();
        r.setDayOfMonth(31);
        // Day 31 is clamped to the last day of shorter months: 28 February 2031, 29 February in
        // leap year 2032, then back to 31 in March.
        assertEquals("2031-02-28", next(r, "2031-01-31"));
        assertEquals("2032-02-29", next(r, "2032-01-10"));
        assertEquals("2031-03-31", next(r, "2031-02-28"));
        assertEquals("31st Every Month", r.toString());
        r.setDayOfMonth(22);
        r.setRepeatInterval(2);
        // Interval 2 counts from November, so December is skipped and January 22 returned.
        assertEquals("2032-01-22", next(r, "2031-11-30"));
        assertEquals("22nd Every 2nd Month", r.toString());
        r = stored(MonthlyOnDateRecurringRule.class, "\"dayOfMonth\":31,", "2031-03-30");
        // The next date, 31 March, is past the end date of 30 March.
        assertNull(next(r, "2031-02-28"));

        // Run in a zone where it is now afternoon: the next date still starts at midnight.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset of (14 - utcHour) hours puts the local time at about 14:00; the finally block
        // restores the real zone for the tests that follow.
        TimeZone.setDefault(new SimpleTimeZone((14 - utcHour) * 3600000, "Afternoon"));
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(r.getNextOccurrence(new Date()));
            assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, CalendarUtils.getToday().get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void monthlyRelative() throws Exception {
        // June 2031 starts on a Sunday and ends on a Monday.
        assertEquals("2031-06-10", next(relative(MonthlyRelativeDay.Second, MonthlyDay.Tuesday), "2031-05-15"));
        assertEquals("2031-06-01", next(relative(MonthlyRelativeDay.First, MonthlyDay.Sunday), "2031-05-15"));
        // 30 June is a Monday, so the last Friday is the 27th.
        assertEquals("2031-06-27", next(relative(MonthlyRelativeDay.Last, MonthlyDay.Friday), "2031-05-15"));
        // MonthlyDay.Day counts plain days, so the third day is 3 June.
        assertEquals("2031-06-03", next(relative(MonthlyRelativeDay.Third, MonthlyDay.Day), "2031-05-15"));
        MonthlyRelativeRecurringRule last = relative(MonthlyRelativeDay.Last, MonthlyDay.Day);
        last.setRepeatInterval(2);
        // From December 2031, interval 2 lands in February 2032, whose last day is the 29th.
        assertEquals("2032-02-29", next(last, "2031-12-05"));
        assertEquals("Last Day Every 2nd Month", last.toString());
        assertEquals("Second Tuesday Every Month", relative(MonthlyRelativeDay.Second, MonthlyDay.Tuesday).toString());
        // Each end date falls one day before the date the rule would give (30 June and 10 June),
        // so no occurrence is returned.
        assertNull(next(stored(MonthlyRelativeRecurringRule.class, "\"relativeDay\":\"Last\",\"day\":\"Day\",", "2031-06-29"), "2031-05-15"));
        assertNull(next(stored(MonthlyRelativeRecurringRule.class, "\"relativeDay\":\"Second\",\"day\":\"Tuesday\",", "2031-06-09"), "2031-05-15"));
    }

    @Test
    public void spokenIntervals() {
        DailyRecurringRule r = new DailyRecurringRule();
        StringBuilder sb = new StringBuilder();
        // 11, 12, 13, 111 and 112 take "th", while 21, 22, 23 and 101 follow their last digit.
        for (int i : new int[] { 1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 101, 111, 112 }) {
            r.setRepeatInterval(i);
            sb.append(r.getRepeatIntervalAsString()).append(' ');
        }
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 101st 111th 112th", sb.toString().trim());
    }
}

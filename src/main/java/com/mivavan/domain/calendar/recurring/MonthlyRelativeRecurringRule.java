/*
 * Monthly recurrence on a relative day such as the second day or the last Friday.
 * getNextOccurrence moves to the 1st of the current month and adds the repeat interval in months,
 * then nextDay picks a day number or nextDayOfWeek searches for the chosen weekday. Both results
 * pass through checkEndDate, which turns dates past the end date into null.
 */
package com.mivavan.domain.calendar.recurring;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class MonthlyRelativeRecurringRule extends RecurringRule {

    /**
     * Which occurrence to pick; the defaults, First with Day, mean the 1st of the month.
     */
    @SerializedName("relativeDay")
    private MonthlyRelativeDay relativeDay;
    @SerializedName("day")
    private MonthlyDay day;

    public MonthlyRelativeRecurringRule() {
        super();
        relativeDay = MonthlyRelativeDay.First;
        day = MonthlyDay.Day;
    }

    @Override
    public RecurringType getRecurringType() {
        return RecurringType.MonthlyRelative;
    }

    @Override
    public Date getNextOccurrence(Date currentDate) {
        // Starting from the 1st keeps the month step independent of the current day; 31 January
        // with interval 1 moves to 1 February.
        Date date = CalendarUtils.date(CalendarUtils.year(currentDate), CalendarUtils.month(currentDate), 1);
        date = CalendarUtils.addMonths(date, getRepeatInterval());

        return day == MonthlyDay.Day ?
            nextDay(date) :
            checkEndDate(nextDayOfWeek(date));
    }

    private Date nextDayOfWeek(Date date) {
        if(relativeDay == MonthlyRelativeDay.Last) {
            Date last = getLastDayInMonth(date);
            // Walks back from the last day of the month until the weekday matches.
            while(CalendarUtils.getDayOfWeek(last) != getDayOfWeek()) {
                last = CalendarUtils.addDays(last, -1);
            }
            return last;
        } else {
            // Counts matching weekdays from the 1st; for a Third Tuesday in a month starting on a
            // Thursday the Tuesdays fall on the 6th, 13th and 20th, so the 20th is returned.
            int dayCount = relativeDay.getValue();
            int matchCount = 0;
            Date newDate = date;
            while(true) {
                if (CalendarUtils.getDayOfWeek(newDate) == getDayOfWeek()) {
                    matchCount++;
                }
                if(matchCount == dayCount) {
                    break;
                }
                newDate = CalendarUtils.addDays(newDate, 1);
            }
            return newDate;
        }
    }

    private Date nextDay(Date date) {
        // Second gives the 1st plus one day, the 2nd; Last gives the month's final day.
        return checkEndDate(relativeDay == MonthlyRelativeDay.Last ?
                getLastDayInMonth(date) :
                CalendarUtils.addDays(date, relativeDay.getValue() - 1));
    }

    private Date getLastDayInMonth(Date date) {
        int year = CalendarUtils.year(date);
        int month = CalendarUtils.month(date);
        int lastDay = DateUtils.getDaysInMonth(year, month);
        return CalendarUtils.date(year, month, lastDay);
    }

    private Date checkEndDate(Date newDate) {
        // A date equal to the end date is kept.
        return getEndDate() == null || CalendarUtils.isBeforeOrEqual(newDate, getEndDate()) ? newDate : null;
    }

    private int getDayOfWeek() {
        int dayOfWeek;

        // Maps a weekday choice to its Calendar constant; any other value gives 0, which is no
        // Calendar weekday, but nextDayOfWeek runs only when day is not Day.
        switch (day) {
            case Monday:
                dayOfWeek = Calendar.MONDAY;
                break;
            case Tuesday:
                dayOfWeek = Calendar.TUESDAY;
                break;
            case Wednesday:
                dayOfWeek = Calendar.WEDNESDAY;
                break;
            case Thursday:
                dayOfWeek = Calendar.THURSDAY;
                break;
            case Friday:
                dayOfWeek = Calendar.FRIDAY;
                break;
            case Saturday:
                dayOfWeek = Calendar.SATURDAY;
                break;
            case Sunday:
                dayOfWeek = Calendar.SUNDAY;
                break;
            default:
                dayOfWeek = 0;
                break;
        }
        return dayOfWeek;
    }

    public MonthlyRelativeDay getRelativeDay() {
        return relativeDay;
    }

    public void setRelativeDay(MonthlyRelativeDay relativeDay) {
        this.relativeDay = relativeDay;
    }

    public MonthlyDay getDay() {
        return day;
    }

    public void setDay(MonthlyDay day) {
        this.day = day;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Uses the enum names, giving labels such as "Last Friday Every Month" for interval 1.
        sb.append(relativeDay).append(" ");
        sb.append(day).append(" ");
        sb.append("Every ");
        if (getRepeatInterval() > 1) {
            sb.append(getRepeatIntervalAsString()).append(" ");
        }
        sb.append("Month");

        return sb.toString();
    }
}

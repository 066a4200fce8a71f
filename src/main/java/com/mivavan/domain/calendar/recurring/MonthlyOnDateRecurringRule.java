package com.mivavan.domain.calendar.recurring;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MonthlyOnDateRecurringRule extends RecurringRule {

    @SerializedName("dayOfMonth")
    private int dayOfMonth;

    public MonthlyOnDateRecurringRule() {
        super();
        dayOfMonth = 1;
    }

    @Override
    public RecurringType getRecurringType() {
        return RecurringType.MonthlyOnDate;
    }

    @Override
    public Date getNextOccurrence(Date currentDate) {

        // The day comes from dayOfMonth, not from currentDate. So with 31, Jan 31 gives Feb 28 (or
        // 29), and Feb 28 then gives Mar 31.
        int day = dayOfMonth;

        // cannot simply just add months because there is the case where the starting date is the 31st
        // and need to iterate to 1st of the next applicable month and then take the days in that month
        // and select the 31st (or max day)

        Date date = CalendarUtils.date(CalendarUtils.year(currentDate), CalendarUtils.month(currentDate), 1);
        date = CalendarUtils.addMonths(date, getRepeatInterval());

        // set day
        day = Math.min(DateUtils.getDaysInMonth(CalendarUtils.year(date), CalendarUtils.month(date)), day);
        date = CalendarUtils.date(CalendarUtils.year(date), CalendarUtils.month(date), day);

        // The end date itself is still a valid occurrence.
        if (getEndDate() != null && !CalendarUtils.isBeforeOrEqual(date, getEndDate())) {
            date = null;
        }

        return date;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(toSpokenInterval(dayOfMonth)).append(" Every ");
        if (getRepeatInterval() > 1) {
            sb.append(getRepeatIntervalAsString()).append(" ");
        }
        sb.append("Month");

        return sb.toString();
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }
}

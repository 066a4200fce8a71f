/*
 * Holds one month-grid cell: its day of the month and whether it is the current date. NULL_DAY,
 * with day -1 and empty text, pads cells outside the month.
 */
package com.mivavan.domain.calendar;

public class CalendarDay {

    public static final CalendarDay NULL_DAY = new CalendarDay(-1, false);

    private int dayOfMonth;
    private boolean today;

    CalendarDay(int dayOfMonth, boolean today) {
        this.dayOfMonth = dayOfMonth;
        this.today = today;
    }

    public boolean isToday() {
        return today;
    }

    public String toString() {
        return this == NULL_DAY ? "" : "" + dayOfMonth;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}

/*
 * Keeps a selected year, month and day together with the month grid built from them. Each move
 * copies the fields into a fresh Calendar via getCurrentCalendar, shifts it with CalendarUtils,
 * copies the fields back and calls updateDays. updateDays rebuilds the grid and pulls the day back
 * inside the month. Callers read the grid through getRowCount and getCalendarDateAt: seven
 * Sunday-first columns per row, with NULL_DAY in cells outside the month.
 */
package com.mivavan.domain.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Models a Gregorian calendar month laid out as a grid of days.
 */
public class CalendarModel {

    public static final int DAY_FIELD = 1;
    public static final int MONTH_FIELD = 2;
    public static final int YEAR_FIELD = 3;

    /**
     * Selected date. The month uses Calendar's 0-based numbering, and updateDays keeps the day
     * within the month.
     */
    private int day;
    private int month;
    private int year;

    /**
     * Grid cells in row order. NULL_DAY padding comes first for the weekdays before the 1st, then
     * one cell for each day of the month.
     */
    private Vector<CalendarDay> calendarDays = new Vector<CalendarDay>();

    public CalendarModel() {
        Calendar c = CalendarUtils.getCalendar();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        updateDays();
    }

    public CalendarModel(int year, int month, int selectedDay) {
        this.year = year;
        this.month = month;
        this.day = selectedDay;
        updateDays();
    }

    public CalendarModel(Date dueDate) {
        Calendar c = CalendarUtils.getCalendar();
        c.setTime(dueDate);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.month = c.get(Calendar.MONTH);
        this.year = c.get(Calendar.YEAR);
        updateDays();
    }

    public void nextDay() {
        Calendar c = getCurrentCalendar();
        CalendarUtils.nextDay(c);
        updateDateVariables(c);
        updateDays();
    }

    /**
     * Any field other than DAY_FIELD or MONTH_FIELD, including YEAR_FIELD, leaves the model
     * unchanged.
     */
    public void next(int field) {
        if (field == DAY_FIELD) {
            nextDay();
        } else if (field == MONTH_FIELD) {
            nextMonth();
        }
    }

    public void prev(int field) {
        if (field == DAY_FIELD) {
            prevDay();
        } else if (field == MONTH_FIELD) {
            prevMonth();
        }
    }

    public void prevDay() {
        Calendar c = getCurrentCalendar();
        CalendarUtils.prevDay(c);
        updateDateVariables(c);
        updateDays();
    }

    /**
     * The selected day is not moved here; updateDays clamps it, so Jan 31 becomes Feb 28 or 29.
     */
    public void nextMonth() {
        Calendar c = getCurrentCalendar();
        CalendarUtils.nextMonth(c);
        this.month = c.get(Calendar.MONTH);
        this.year = c.get(Calendar.YEAR);
        updateDays();
    }

    public void prevMonth() {
        Calendar c = getCurrentCalendar();
        CalendarUtils.prevMonth(c);
        this.month = c.get(Calendar.MONTH);
        this.year = c.get(Calendar.YEAR);
        updateDays();
    }

    private void updateDateVariables(Calendar c) {
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.month = c.get(Calendar.MONTH);
        this.year = c.get(Calendar.YEAR);
    }

    /**
     * Starts from the current instant and overwrites only year, month and day, so the time of day
     * is the present one.
     */
    private Calendar getCurrentCalendar() {
        Calendar c = CalendarUtils.getCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    private void updateDays() {
        calendarDays.removeAllElements();

        Calendar c = getCurrentCalendar();
        // Starting from the 1st gives the weekday that decides the padding: a month that begins on
        // Wednesday (DAY_OF_WEEK 4) gets three NULL_DAY cells.
        c.set(Calendar.DAY_OF_MONTH, 1);

        int originalMonth = c.get(Calendar.MONTH);

        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek - 1 > 0) {
            for (int i = 0; i < dayOfWeek - 1; i++) {
                calendarDays.addElement(CalendarDay.NULL_DAY);
            }
        }

        // Walks one day at a time until the month changes, so the cell count matches the month's
        // length, leap years included.
        do {
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            boolean today = CalendarUtils.isToday(year, originalMonth, dayOfMonth);
            calendarDays.addElement(new CalendarDay(dayOfMonth, today));
            CalendarUtils.nextDay(c);
        } while (c.get(Calendar.MONTH) == originalMonth);

        // Clamps the selection after a month change. getLastDay reads the final cell, which is
        // always a real day because the loop adds at least one.
        if (day > getLastDay()) {
            day = getLastDay();
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private int getLastDay() {
        CalendarDay calendarDay = calendarDays.elementAt(calendarDays.size() - 1);
        return calendarDay.getDayOfMonth();
    }

    /**
     * Rounds up. For example, 3 padding cells plus 31 days make 34 cells, which is 4 full rows
     * plus a remainder, so 5 rows.
     */
    public int getRowCount() {
        int rows = calendarDays.size() / 7;
        if (calendarDays.size() % 7 > 0) {
            rows++;
        }
        return rows;
    }

    /**
     * Cells past the end of the last row read as NULL_DAY, so callers can iterate full 7-column
     * rows.
     */
    public CalendarDay getCalendarDateAt(int row, int column) {
        int index = (row * 7) + column;
        return index >= calendarDays.size() ? CalendarDay.NULL_DAY : calendarDays.elementAt(index);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Year:" + year + " Month:" + month + "\n");
        int rows = getRowCount();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 7; j++) {
                CalendarDay d = getCalendarDateAt(i, j);
                // Padding cells carry day -1, so they never match the selection.
                if (d.getDayOfMonth() == day) {
                    sb.append("[->" + d + "<-]");
                } else {
                    sb.append("[" + d + "]");
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    public String getMonthAsString() {
        return CalendarUtils.SHORT_MONTH_NAMES[month];
    }

    /**
     * Seconds and milliseconds are zeroed, so the result lies exactly on the hour.
     */
    public Date getSelectedDate() {
        Calendar cal = getCurrentCalendar();
        // Default time is 5pm
        cal.set(Calendar.HOUR_OF_DAY, 17);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Rebuilds the grid for the new month and clamps the day; the year is kept.
     */
    public void setMonth(int monthIndex) {
        month = monthIndex;
        updateDays();
    }

    /**
     * The grid depends only on month and year, so a new day needs no rebuild.
     */
    public void setDay(int day) {
        this.day = day;
    }
}

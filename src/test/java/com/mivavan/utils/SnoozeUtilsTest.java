package com.mivavan.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnoozeUtilsTest {
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static String due(Date d, int hour, int minute, int days, int hours, int minutes) {
        return F.format(SnoozeUtils.getNewDueDate(true, d, hour, minute, days, hours, minutes));
    }

    @Test
    public void newDueDate() throws Exception {
        Date d = F.parse("2031-05-15 17:45");
        // Without a reminder time only whole days move the date.
        assertEquals("2031-05-17 00:00", due(d, -1, 0, 2, 5, 10));
        // Past midnight the date moves too.
        assertEquals("2031-05-16 00:05", due(d, 23, 50, 0, 0, 15));
        assertEquals("2031-05-16 11:30", due(d, 9, 0, 1, 2, 30));
        // Zero or negative amounts are ignored.
        assertEquals("2031-05-15 09:00", due(d, 9, 0, -1, -2, -3));
    }

    @Test
    public void newDueDateFormat() throws Exception {
        Date today = new Date();
        assertEquals("Today @ 10:05", SnoozeUtils.getNewDueDateFormat(true, today, 9, 5, 0, 1, 0));
        assertEquals("Tomorrow", SnoozeUtils.getNewDueDateFormat(false, today, -1, 0, 1, 3, 0));
        assertEquals("Thu May 15 @ 1pm", SnoozeUtils.getNewDueDateFormat(false, F.parse("2031-05-15 08:00"), 12, 30, 0, 0, 30));
    }
}

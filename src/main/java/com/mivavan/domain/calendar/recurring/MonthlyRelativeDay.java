/*
 * Position within a month; the recurring rule counts that many matches, except Last, which it
 * takes from the month's end.
 */
package com.mivavan.domain.calendar.recurring;

import com.google.gson.annotations.SerializedName;

public enum MonthlyRelativeDay {
    First(1),
    Second(2),
    Third(3),
    Fourth(4),
    Last(5);

    @SerializedName("value")
    private int value;

    private MonthlyRelativeDay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * The recurrence kinds, each with a fixed integer code from 0 to 4.
 */
package com.mivavan.domain.calendar.recurring;

public enum RecurringType {

	Once(0),
	Daily(1),
	Weekly(2),
	MonthlyOnDate(3),
	MonthlyRelative(4);

	private int value;

	private RecurringType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

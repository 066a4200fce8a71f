package com.mivavan.domain.calendar.recurring;

/**
 * Values follow the order of MonthlyFragment's day spinner, counted from 1: Day, Sunday … Saturday.
 */
public enum MonthlyDay {
	Day(1),
	Sunday(2),
	Monday(3),
	Tuesday(4),
	Wednesday(5),
	Thursday(6),
	Friday(7),
	Saturday(8);

	private int value;

	private MonthlyDay(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

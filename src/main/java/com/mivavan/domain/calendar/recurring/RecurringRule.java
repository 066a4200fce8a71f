package com.mivavan.domain.calendar.recurring;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the repeat rules: every repeatInterval units, up to an optional end date.
 */
public abstract class RecurringRule implements Serializable {

	@SerializedName("repeatInterval")
	private int repeatInterval;
	@SerializedName("endDate")
	private Date endDate;

	public RecurringRule() {
		repeatInterval = 1;
	}

	public abstract RecurringType getRecurringType();

	/**
	 * The occurrence after currentDate, or null when there is none on or before the end date.
	 */
	public abstract Date getNextOccurrence(Date currentDate);

	public int getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(int repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getRepeatIntervalAsString() {
		return toSpokenInterval(repeatInterval);
	}

	/**
	 * The ordinal as spoken: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st, 22nd …
	 */
	protected String toSpokenInterval(int number) {
		String suffix = "th";
		if (number % 100 < 11 || number % 100 > 13) {
			switch (number % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			}
		}
		return number + suffix;
	}
}

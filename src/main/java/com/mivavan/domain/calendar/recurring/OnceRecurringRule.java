/*
 * Non-repeating rule: getNextOccurrence always returns null, and the label is "Once".
 */
package com.mivavan.domain.calendar.recurring;

import java.util.Date;

public class OnceRecurringRule extends RecurringRule {

	public OnceRecurringRule() {
		super();
	}
	
	public RecurringType getRecurringType() {
		return RecurringType.Once;
	}
	
	public Date getNextOccurrence(Date currentDate) {
		return null;
	}

	
	public String toString() {
		return "Once";
	}
	
	
}

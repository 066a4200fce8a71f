package com.mivavan.domain.data;

/**
 * Task priority. A larger value sorts first; NONE is no priority, which filters read as no
 * restriction.
 */
public enum Priority {
	NONE(0, "None"),
	HIGH(3, "High"),
	MED(2, "Medium"),
	LOW(1, "Low");

	private int value;
	private String description;

	private Priority(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Index in the dialogs' order: 0 High, 1 Medium, 2 Low.
	 */
	public static Priority fromIndex(int index) {
		return new Priority[] { HIGH, MED, LOW }[index];
	}
}

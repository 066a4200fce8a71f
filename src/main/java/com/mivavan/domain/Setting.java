package com.mivavan.domain;

/**
 * A setting row as SettingsAdapter shows it: a display name and its display value.
 */
public class Setting {

	private String displayName;
	private String displayValue;

	public Setting(String displayName, String displayValue) {
		this.displayName = displayName;
		this.displayValue = displayValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}

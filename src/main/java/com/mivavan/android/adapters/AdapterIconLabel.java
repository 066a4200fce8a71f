/*
 * Holds one list row's data: a left icon resource, an optional right icon resource and a label.
 * Rows sort by label text.
 */
package com.mivavan.android.adapters;

public class AdapterIconLabel implements Comparable {
	private int leftIcon;
	private int rightIcon;
	private String label;
	private boolean labelValue = true;
	private boolean selected;

	public AdapterIconLabel(int leftIcon, int rightIcon, String label) {
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.label = label;
	}

	public AdapterIconLabel(int leftIcon, String label) {
		// A right icon of -1 means none, and GenericArrayAdapter hides the right icon for it.
		this(leftIcon, -1, label);
	}

	public int getRightIcon() {
		return rightIcon;
	}

	public int getLeftIcon() {
		return leftIcon;
	}

	public String getLabel() {
		return label;
	}

	public boolean isLabelValue() {
		return labelValue;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public int compareTo(Object other) {
		// Comparison uses String ordering of the labels, so sorting is case-sensitive. Comparing
		// with anything other than an AdapterIconLabel throws ClassCastException.
		return label.compareTo(((AdapterIconLabel) other).getLabel());
	}
}

package com.mivavan.utils;

import java.util.List;

public class StringUtils {

	/**
	 * Null, or a value whose text is empty.
	 */
	public static boolean isEmptyOrNull(Object value) {
		return value == null || value.toString().length() == 0;
	}

	/**
	 * Joins the values with the separator between them, e.g. ["a", "b"] and ", " give "a, b".
	 */
	public static String getListAsString(List<String> values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values.get(i));
		}
		return sb.toString();
	}

	/**
	 * Null and empty count as the same value.
	 */
	public static boolean areDifferent(String a, String b) {
		return !(a == null ? "" : a).equals(b == null ? "" : b);
	}

	public static boolean isInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Pads the value on the left with c up to length, e.g. ("7", 2, '0') gives "07".
	 */
	public static String padLeft(String value, int length, char c) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length) {
			sb.insert(0, c);
		}
		return sb.toString();
	}
}

/*
 * Models a time of day as typed digits, where the last two are minutes and any before them the
 * hour, plus 12-hour and AM flags. addNumber checks each digit against those already typed, and
 * the string constructor reuses it; getMinutes and setMinutes convert to and from minutes after
 * midnight.
 */
package com.mivavan.domain.calendar;

import com.mivavan.utils.StringUtils;

public class TimeOfDay {

	private boolean amPm;
	private boolean am;
	/**
	 * Digits only, with no separator; 930 is 9:30.
	 */
	private StringBuilder input;

	public TimeOfDay(boolean amPm) {
		input = new StringBuilder();
		this.amPm = amPm;
		am = true;
	}

	/**
	 * Parses a time string; without an " AM" or " PM" suffix the 24-hour format is used.
	 * 
	 * @param timeOfDay
	 * @param amPm
	 */
	public TimeOfDay(String timeOfDay, boolean amPm) {
		this(amPm);

		if (timeOfDay != null) {
			if (timeOfDay.endsWith(" AM")) {
				am = true;
				this.amPm = true;
				timeOfDay = timeOfDay.substring(0, timeOfDay.length() - 3);
			} else if (timeOfDay.endsWith(" PM")) {
				this.amPm = true;
				am = false;
				timeOfDay = timeOfDay.substring(0, timeOfDay.length() - 3);
			} else {
				this.amPm = false;
			}

			// Non-digits are skipped, so "09:30 AM" drops the leading zero and stores 930.
			for (char c : timeOfDay.toCharArray()) {
				if (Character.isDigit(c)) {
					addNumber(Integer.parseInt(Character.toString(c)));
				}
			}
		}
	}

	public int getHour() {
		int hour = 0;
		// One or two digits are minutes only, so the hour is 0.
		if (input.length() > 2) {
			if (input.length() == 3) {
				hour = getInt(0, 1);
			} else {
				hour = getInt(0, 2);
			}
		}
		return hour;
	}

	public int getMinute() {
		if (input.length() < 2) {
			return 0;
		} else {
			return getInt(input.length() - 2, 2);
		}
	}

	private int getInt(int startIndex, int length) {
		return Integer.parseInt(input.toString().substring(startIndex, startIndex + length));
	}

	public void addNumber(int number) {
		switch (input.length()) {
		case 0: // requires first number so can be from 1-9
			if (number > 0) {
				input.append(number);
			}
			break;
		case 1:
			// After 2 to 9 the second digit must be 0 to 5; after 1 any digit fits.
			if ((getIntValue(0) > 2 && number < 6) || (getIntValue(0) == 2 && number <= 5) || (getIntValue(0) < 2)) {
				input.append(number);
			}
			break;
		case 2: // must be less than 60 but 24 restriction no longer applies
			// Digits like 75 can't be an hour, so 7 becomes the hour and any minute digit fits;
			// otherwise the third digit starts the minutes.
			if (isNotValidHour() || number <= 5) {
				input.append(number);
			}
			break;
		case 3:
			
			// A fourth digit needs the first two to form an hour below 24, or below 13 in 12-hour
			// mode.
			if(!amPm && Integer.parseInt(input.toString().substring(0, 2)) < 24) {
				input.append(number);
			}

			if(amPm && Integer.parseInt(input.toString().substring(0, 2)) < 13) {
				input.append(number);
			}
			break;

		}
	}

	@Override
	public String toString() {
		String result;
		// 5 prints as 00:05 and 930 as 09:30.
		if (input.length() <= 2) {
			result = appendAmPm("00:" + StringUtils.padLeft(input.toString(), 2, '0'));
		} else {
			String hour = input.toString().substring(0, input.length() - 2);
			result = appendAmPm(StringUtils.padLeft(hour, 2, '0') + ":"
					+ input.toString().substring(input.length() - 2, input.length()));
		}
		return result;
	}

	private String appendAmPm(String value) {
		return amPm ? value + (am ? " AM" : " PM") : value;
	}

	private boolean isNotValidHour() {
		return Integer.parseInt(input.toString()) > 23;
	}

	private int getIntValue(int index) {
		return Integer.parseInt(Character.toString(input.charAt(index)));
	}

	public void clear() {
		input = new StringBuilder();
	}

	public void eraseLast() {
		if (input.length() != 0) {
			input.deleteCharAt(input.length() - 1);
		}
	}

	public int getMinutes() {
		int totalMinutes = (getHour() * 60) + getMinute();
		// PM adds 12 hours except at 12 PM, so 1:30 PM gives 90 + 720 = 810.
		if(amPm && !am && getHour() != 12) {
			totalMinutes += 12 * 60;
		}
		// 12 AM is midnight
		if(amPm && am && getHour() == 12) {
			totalMinutes -= 12 * 60;
		}
		return totalMinutes;
	}

	public void setMinutes(int value) {
		
		// Zero leaves the digits and flags untouched.
		if(value != 0) {

			int hours = value / 60;
			int minutes = value % 60;

			if(amPm) {
				// 810 gives hours 13, stored as 1 PM; 12 stays 12 PM.
				if(hours > 12) {
					hours = hours - 12;
					am = false;
				} else if(hours == 12) {
					am = false;
				} else {
					am = true;
				}
			}

			input = new StringBuilder();
			
			// Hour 0 is written as 12 in 12-hour mode; in 24-hour mode 30 becomes just 30, shown
			// as 00:30.
			if(amPm && hours == 0) {
				input.append("12").append(StringUtils.padLeft("" + minutes, 2, '0'));
			} else if(hours > 0) {
				input.append(hours).append(StringUtils.padLeft("" + minutes, 2, '0'));
			} else {
				if(minutes > 0) {
					input.append(minutes);
				}
			}
			
		}
	}

	public boolean isAmPm() {
		return amPm;
	}

	public void setAmPm(boolean amPm) {
		this.amPm = amPm;
	}

	public boolean isAm() {
		return am;
	}

	public boolean isPm() {
		return !isAm();
	}

	public void setAm(boolean am) {
		this.am = am;
	}

}

/*
 * Reads a clock-time token such as 9pm, 930am or 14:30 into a 24-hour hour and minute. The
 * constructor lowercases it, notes an am/pm suffix, then strips that suffix and any colons,
 * leaving the text that isValid, getHour and getMinute all read. The getters use Integer.parseInt,
 * which throws on non-digit or empty text, so isValid gates them.
 */
package com.mivavan.domain.parsers;

class Reminder {

    private String value;
    private boolean am;
    private boolean amPmFound;

    public Reminder(String originalValue) {
        value = originalValue.toLowerCase();
        if (value.endsWith("am")) {
            amPmFound = true;
            am = true;
        }
        else if (value.endsWith("pm")) {
            amPmFound = true;
        }
        if (amPmFound) {
            value = value.substring(0, value.length() - 2);
        }
        value = value.replace(":", "");
    }

    public boolean isValid() {
        boolean valid = true;
        for (char c : value.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        if (isAmPmFound()) {
            // With am/pm one to four digits pass (9pm, 930pm); without it at least three are
            // needed, so a bare 9 is not a time.
            if (value.length() < 1 || value.length() > 4) {
                valid = false;
            }
        }
        else {
            if (value.length() < 3 || value.length() > 4) {
                valid = false;
            }
        }
        // Only parse the hour and minute once the length is known to be usable
        if (valid && (getHour() < 0 || getHour() > 23 || getMinute() < 0 || getMinute() > 59)) {
            valid = false;
        }
        return valid;
    }

    public boolean isAmPmFound() {
        return amPmFound;
    }

    public boolean isAm() {
        return am;
    }

    @Override
    public String toString() {
        return value;
    }

    public int getHour() {
        int hour;
        if (value.length() < 3) {
            hour = Integer.parseInt(value);
        }
        else {
            // The last two digits are minutes and the rest the hour, e.g. 930 gives hour 9, 1430
            // gives 14.
            hour = Integer.parseInt(value.substring(0, value.length() - 2));
        }
        // 12am becomes 0 and 12pm becomes 0+12=12; 9pm gives 21, while 13pm gives 25 and fails the
        // range check in isValid.
        if (hour == 12 && isAmPmFound()) {
            hour = 0;
        }
        if (isAmPmFound() && !isAm()) {
            hour += 12;
        }
        return hour;
    }

    public int getMinute() {
        // One or two digits carry no minutes, so they count as minute 0.
        return (value.length() < 3) ? 0 : Integer.parseInt(value.substring(value.length() - 2, value.length()));
    }
}

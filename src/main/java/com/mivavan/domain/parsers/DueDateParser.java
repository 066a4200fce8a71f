/*
 * Turns due-date words into a date on the task, measured from the date given at construction. The
 * single-token match tries fixed keywords, weekday names, ordinal days such as 3rd and then four
 * numeric formats, using the first that fits. The list match looks for adjacent pairs like "3
 * days" or "may 5", in either order, and removes the pair it used.
 */
package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Task;
import com.mivavan.utils.DateUtils;
import com.mivavan.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Parses strings like Mon, Tue, Today that could represent a due date
 */
public class DueDateParser implements TokenParser {

    /**
     * Keys are lowercase, and the single-token match does not lowercase its input, so callers
     * must.
     */
    private HashMap<String, Integer> dayOfWeekLookup = new HashMap<String, Integer>();
    /**
     * Ordinals 1st to 31st mapped to their day number, filled by the constructor loop.
     */
    private HashMap<String, Integer> dayOfMonthLookup = new HashMap<String, Integer>();
    /**
     * Values are Calendar month constants, which count from zero (January is 0).
     */
    private HashMap<String, Integer> monthLookup = new HashMap<String, Integer>();
    private DateFormat[] dateFormats = new DateFormat[] {
            new SimpleDateFormat("yy-MM-dd"),
            new SimpleDateFormat("yyyy-MM-dd"),
            new SimpleDateFormat("dd/MM/yy"),
            new SimpleDateFormat("dd/MM/yyyy")
    };
    /**
     * Reference date for every relative result; "today" stores it as given, without stripping.
     */
    private Date today;

    public DueDateParser(Date today) {
        this.today = today;
        dayOfWeekLookup.put("monday", Calendar.MONDAY);
        dayOfWeekLookup.put("mon", Calendar.MONDAY);
        dayOfWeekLookup.put("tuesday", Calendar.TUESDAY);
        dayOfWeekLookup.put("tue", Calendar.TUESDAY);
        dayOfWeekLookup.put("wednesday", Calendar.WEDNESDAY);
        dayOfWeekLookup.put("wed", Calendar.WEDNESDAY);
        dayOfWeekLookup.put("thursday", Calendar.THURSDAY);
        dayOfWeekLookup.put("thu", Calendar.THURSDAY);
        dayOfWeekLookup.put("thur", Calendar.THURSDAY);
        dayOfWeekLookup.put("friday", Calendar.FRIDAY);
        dayOfWeekLookup.put("fri", Calendar.FRIDAY);
        dayOfWeekLookup.put("saturday", Calendar.SATURDAY);
        dayOfWeekLookup.put("sat", Calendar.SATURDAY);
        dayOfWeekLookup.put("sunday", Calendar.SUNDAY);
        dayOfWeekLookup.put("sun", Calendar.SUNDAY);
        monthLookup.put("jan", Calendar.JANUARY);
        monthLookup.put("january", Calendar.JANUARY);
        monthLookup.put("feb", Calendar.FEBRUARY);
        monthLookup.put("february", Calendar.FEBRUARY);
        monthLookup.put("mar", Calendar.MARCH);
        monthLookup.put("march", Calendar.MARCH);
        monthLookup.put("apr", Calendar.APRIL);
        monthLookup.put("april", Calendar.APRIL);
        monthLookup.put("may", Calendar.MAY);
        monthLookup.put("jun", Calendar.JUNE);
        monthLookup.put("june", Calendar.JUNE);
        monthLookup.put("jul", Calendar.JULY);
        monthLookup.put("july", Calendar.JULY);
        monthLookup.put("aug", Calendar.AUGUST);
        monthLookup.put("august", Calendar.AUGUST);
        monthLookup.put("sep", Calendar.SEPTEMBER);
        monthLookup.put("september", Calendar.SEPTEMBER);
        monthLookup.put("oct", Calendar.OCTOBER);
        monthLookup.put("october", Calendar.OCTOBER);
        monthLookup.put("nov", Calendar.NOVEMBER);
        monthLookup.put("november", Calendar.NOVEMBER);
        monthLookup.put("dec", Calendar.DECEMBER);
        monthLookup.put("december", Calendar.DECEMBER);

        // English ordinal suffixes: 1, 21 and 31 take st, 2 and 22 nd, 3 and 23 rd, the rest th,
        // so i=12 falls to the else branch and gives 12th.
        for (int i = 1; i <= 31; i++) {
            if (i == 1 || i == 21 || i == 31) {
                dayOfMonthLookup.put(i + "st", i);
            }
            else if (i == 2 || i == 22) {
                dayOfMonthLookup.put(i + "nd", i);
            }
            else if (i == 3 || i == 23) {
                dayOfMonthLookup.put(i + "rd", i);
            }
            else {
                dayOfMonthLookup.put(i + "th", i);
            }
        }
    }

    @Override
    public boolean match(Task task, String token) {
        boolean match = false;
        // Tokens are compared exactly, so "Today" or "TOM" do not match here.
        if (token.equals("today") || token.equals("-t") || token.equals("tod")) {
            task.setDueDate(today);
            match = true;
        }
        else if (token.equals("tomorrow") || token.equals("tom")) {
            task.setDueDate(DateUtils.getDateStripped(DateUtils.addDays(today, 1)));
            match = true;
        }
        else if (token.equals("eow")) {
            task.setDueDate(DateUtils.getEndOfWeek(today));
            match = true;
        }
        else if (token.equals("eom")) {
            task.setDueDate(DateUtils.getEndOfMonth(today));
            match = true;
        }
        else if (dayOfWeekLookup.containsKey(token)) {
            task.setDueDate(DateUtils.nextDayOfWeek(today, dayOfWeekLookup.get(token)));
            match = true;
        }
        else if(dayOfMonthLookup.containsKey(token)) {
            task.setDueDate(DateUtils.getDateThisMonth(today, dayOfMonthLookup.get(token)));
            match = true;
        }
        else {
            // Anything else goes to the numeric formats, e.g. 25/12/24 fails both dash patterns,
            // then parses as dd/MM/yy.
            Date d = parseDate(token);
            if (d != null) {
                task.setDueDate(DateUtils.getDateStripped(d));
                match = true;
            }
        }
        return match;
    }

    private Date parseDate(String str) {
        // The first format that parses wins; each exception is swallowed so the next format is
        // tried, and null means none matched.
        for (DateFormat format : dateFormats) {
            try {
                return format.parse(str);
            }
            catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public void match(Task task, List<String> tokens) {
        // Pairs are read from this snapshot while the live list is edited after a hit.
        String[] arrayTokens = tokens.toArray(new String[tokens.size()]);
        // Each pair is tried number-then-unit, then unit-then-number; ["3", "Days"] matches the
        // first way, ["May", "5"] the second.
        for (int i = 0; i < arrayTokens.length - 1; i++) {
            boolean match = matchDayAndMonth(task, arrayTokens[i], arrayTokens[i+1].toLowerCase());
            if (!match) {
                match = matchDayAndMonth(task, arrayTokens[i+1], arrayTokens[i].toLowerCase());
            }
            if (match) {
                // Removing index i twice drops both tokens, since the second shifts into slot i;
                // only the first matching pair is consumed.
                tokens.remove(i);
                tokens.remove(i);
                break;
            }
        }
    }

    private boolean matchDayAndMonth(Task task, String token1, String token2) {
        boolean match = false;
        // Only the first token must be an integer; the second arrives lowercased from the list
        // match.
        if (StringUtils.isInt(token1)) {
            int i = Integer.parseInt(token1);
            if (token2.equals("days") || token2.equals("day")) {
                task.setDueDate(DateUtils.getDateStripped(DateUtils.addDays(today, i)));
                match = true;
            }
            else if (token2.equals("weeks") || token2.equals("week")) {
                // Weeks become days times seven, so "2 weeks" is the reference date plus 14 days.
                task.setDueDate(DateUtils.getDateStripped(DateUtils.addDays(today, i * 7)));
                match = true;
            }
            else if (monthLookup.containsKey(token2)) {
                // This branch does not use the reference date; the day and month go straight to
                // getDateByDayAndMonth.
                task.setDueDate(DateUtils.getDateByDayAndMonth(i, monthLookup.get(token2)));
                match = true;
            }
        }
        return match;
    }
}

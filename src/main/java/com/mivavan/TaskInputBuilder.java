package com.mivavan;

import com.mivavan.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskInputBuilder {
    private String text;

    public TaskInputBuilder(String text) {
        this.text = text;
    }

    /**
     * Medium priority becomes an empty tag, so it removes an existing tag instead of writing
     * "#med". Only the first tag found (checking #high, then #med, then #low) is replaced; with no
     * tag, the new one is appended.
     */
    public TaskInputBuilder setPriorityInText(String prio) {
        if (prio.equals("med")) {
            prio = "";
        } else {
            prio = "#" + prio;
        }
        if (!replaceSingleWord("#high", prio)) {
            if (!replaceSingleWord("#med", prio)) {
                if (!replaceSingleWord("#low", prio)) {
                    text = text.trim() + " " + prio + " ";
                }
            }
        }
        return this;
    }

    /**
     * Replaces only the first occurrence as a whole space-delimited word, case-sensitively, so
     * "#high" does not match inside "#highest".
     */
    private boolean replaceSingleWord(String old, String with) {
        boolean replaced = false;
        Matcher matcher = wordPattern(old).matcher(text);
        if (matcher.find()) {
            text = text.substring(0, matcher.start()) + with + text.substring(matcher.end(), text.length());
            replaced = true;
        }
        return replaced;
    }

    private static Pattern wordPattern(String word) {
        return Pattern.compile("(?<!\\S)" + Pattern.quote(word) + "(?!\\S)");
    }


    /**
     * Replaces every occurrence as a whole space-delimited word, then collapses runs of spaces.
     * The result says whether a word was replaced.
     */
    public boolean replaceWord(String old, String with) {
        Matcher matcher = wordPattern(old).matcher(text);
        boolean replaced = matcher.find();
        text = matcher.replaceAll(Matcher.quoteReplacement(with)).trim();
        text = text.replaceAll("( )+", " ");
        return replaced;
    }

    public TaskInputBuilder setStarInText() {
        if (!wordPattern("star").matcher(text.toLowerCase()).find()) {
            text = text.trim() + " star ";
        }
        return this;
    }

    /**
     * The check ignores case, but only a lowercase " star" word with a leading space is removed.
     */
    public TaskInputBuilder removeStarFromText() {
        if (text.toLowerCase().contains("star")) {
            text = text.replaceAll(" star(?!\\S)", "");
        }
        return this;
    }

    /**
     * Always returns the trimmed text with exactly one trailing space, e.g. "buy milk  " gives
     * "buy milk ".
     */
    public String getText() {
        return text.trim() + " ";
    }

    public TaskInputBuilder setLabelInText(String label) {
        if (!text.contains(label)) {
            appendWord(label);
        }
        return this;
    }


    private static final String[] DATES = new String[]{"today", "mon", "tue", "wed", "thu", "fri", "sat", "sun", "eom", "eow"};

    /**
     * For each option, removes times in five-minute steps before appending. "9am" removes "9:00am"
     * through "9:55am"; "14" removes "14:00" through "14:55".
     */
    public TaskInputBuilder setReminderInText(String reminder, String[] options) {
        for (String option : options) {
            for (int i = 0; i < 60; i += 5) {
                String amPm = "";
                if (option.endsWith("m")) {
                    amPm = option.substring(option.length() - 2, option.length());
                }
                String replace = (option.endsWith("m") ? option.substring(0, option.length() - 2) : option) + ":" + StringUtils.padLeft("" + i, 2, '0') + amPm;
                replaceWord(replace, "");
            }
        }
        if (!text.contains(reminder)) {
            appendWord(reminder);
        }
        return this;
    }

    public TaskInputBuilder setCategoryInText(String oneWordName) {
        if (!text.contains(oneWordName)) {
            appendWord(oneWordName);
        }
        return this;
    }


    /**
     * The first word of DATES (in DATES order) found in the text is replaced, at every occurrence,
     * by the new date. If none is present, the date is appended.
     */
    public TaskInputBuilder setDateInText(String date) {

        if (date.toLowerCase().equals("this week")) {
            date = "eow";
        } else if (date.toLowerCase().equals("this month")) {
            date = "eom";
        }

        for (String replaceDate : DATES) {
            if (replaceWord(replaceDate, date)) {
                return this;
            }
        }
        appendWord(date);
        return this;
    }

    /**
     * Keeps a single separating space and leaves a trailing space.
     */
    private void appendWord(String word) {
        text = text.trim() + " " + word + " ";
    }

    /**
     * Unlike setStarInText, this check is case-sensitive.
     */
    public TaskInputBuilder toggleStar() {
        if (wordPattern("star").matcher(text).find()) {
            replaceWord("star", "");
        } else {
            appendWord("star");
        }
        return this;
    }
}

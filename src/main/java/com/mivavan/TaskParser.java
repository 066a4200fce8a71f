/*
 * Turns one line of typed text into a Task by passing each space-separated word to single-word
 * token parsers, then letting the multi-word parsers consume from the words nothing claimed, and
 * finally appending whatever remains to the title. Parser instances are built once per TaskParser
 * and shared between both passes, so the same label, priority and due-date parser sees a line in
 * both phases. A reminder time is dropped when no due date was found.
 */
package com.mivavan;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.parsers.CategoryParser;
import com.mivavan.domain.parsers.DueDateParser;
import com.mivavan.domain.parsers.LabelParser;
import com.mivavan.domain.parsers.PriorityParser;
import com.mivavan.domain.parsers.ReminderParser;
import com.mivavan.domain.parsers.StarParser;
import com.mivavan.domain.parsers.TokenParser;
import com.mivavan.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskParser {

    private TokenParser[] singleWordParsers = null;
    private TokenParser[] multiWordParsers = null;


    public TaskParser(List<Category> categories) {
        this(DateUtils.date(new Date()), categories);
    }

    public TaskParser(Date today, List<Category> categories) {
        LabelParser labelParser = new LabelParser();
        DueDateParser dueDateParser = new DueDateParser(today);
        PriorityParser priorityParser = new PriorityParser();
        CategoryParser categoryParser = new CategoryParser(categories);
        ReminderParser reminderParser = new ReminderParser();

        // Order matters: each lowercased token goes to the first parser in this list that accepts
        // it, so the star parser is tried before the category parser, and so on down the list.
        singleWordParsers = new TokenParser[]{new StarParser(), categoryParser, priorityParser, labelParser, dueDateParser, reminderParser};
        multiWordParsers = new TokenParser[]{priorityParser, labelParser, dueDateParser};
    }


    public Task parse(String line) {
        Task t = new Task();
        // Splitting on single spaces yields empty strings for runs of spaces; processSingleTokens
        // skips these.
        String tokens[] = line.split(" ");

        List<String> leftOverTokens = new ArrayList<String>();

        processSingleTokens(t, tokens, leftOverTokens);
        processMultiWordTokens(t, leftOverTokens);
        for (String leftOverToken : leftOverTokens) {
            t.appendTitle(leftOverToken);
        }

        if (t.getDueDate() == null && t.hasReminderTime()) {
            t.clearReminderTime();
        }
        return t;
    }

    private void processMultiWordTokens(Task t, List<String> leftOverTokens) {
        for (TokenParser parser : multiWordParsers) {
            parser.match(t, leftOverTokens);
        }
    }

    private void processSingleTokens(Task t, String[] tokens, List<String> leftOverTokens) {
        for (String token : tokens) {
            token = token.trim();
            if (token.length() > 0) {
                if (!processToken(t, token)) {
                    leftOverTokens.add(token);
                }
            }
        }
    }

    private boolean processToken(Task t, String token) {
        token = token.toLowerCase();
        for (TokenParser parser : singleWordParsers) {
            if (parser.match(t, token)) return true;
        }
        return false;
    }
}

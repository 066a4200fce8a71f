/*
 * Sets task priority from a keyword token; the list match marks the task high for any token
 * containing '!' and strips those marks.
 */
package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;

import java.util.List;

/**
 * Parses strings that indicate task priority
 */
public class PriorityParser implements TokenParser {

    @Override
    public boolean match(Task task, String token) {
        // Starts as matched and only the final else clears it, so #high on a task already high
        // falls through and returns false, while medium always matches.
        boolean match = true;
        if ((token.equals("#high") || token.equals("-h")) && task.getPriority() != Priority.HIGH) {
            task.setPriority(Priority.HIGH);
        }
        else if ((token.equals("#medium") || token.equals("med") || token.equals("-m"))) {
            task.setPriority(Priority.MED);
        }
        else if ((token.equals("#low") || token.equals("-l")) && task.getPriority() != Priority.LOW) {
            task.setPriority(Priority.LOW);
        }
        else {
            match = false;
        }
        return match;
    }

    @Override
    public void match(Task task, List<String> tokens) {
        String[] arrayTokens = tokens.toArray(new String[tokens.size()]);
        // The list is refilled in place so callers see the stripped tokens; "now!!" becomes "now"
        // and a lone "!" becomes an empty string that stays in the list.
        tokens.clear();
        for (String token: arrayTokens) {
            if (token.contains("!")) {
                task.setPriority(Priority.HIGH);
                tokens.add(token.replace("!", ""));
            }
            else {
                tokens.add(token);
            }
        }
    }
}

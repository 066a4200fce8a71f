/*
 * Marks the task starred for the tokens star, starred, -s or *, matching only while the task is
 * not yet starred; the list match does nothing.
 */
package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Task;

import java.util.List;

/**
 * Parses tokens that indicate task should be starred
 */
public class StarParser implements TokenParser {

    @Override
    public boolean match(Task task, String token) {
        boolean match = false;
        // On a task already starred every token returns false.
        if (!task.isStarred()) {
            if (token.equals("star") || token.equals("starred") || token.equals("-s") || token.equals("*")) {
                match = true;
            }
            if (match) {
                task.setStarred(match);
            }
        }
        return match;
    }

    @Override
    public void match(Task task, List<String> tokens) {

    }

}

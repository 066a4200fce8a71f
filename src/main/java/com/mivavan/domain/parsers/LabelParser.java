/*
 * Adds any token starting with @ or # to the task's labels, prefix included; the list match does
 * nothing.
 */
package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Task;

import java.util.List;

/**
 * Parses strings like @label that start with @ or #
 */
public class LabelParser implements TokenParser {

    @Override
    public boolean match(Task task, String token) {
        boolean match = false;
        // A bare "@" or "#" also matches.
        if (token.startsWith("@") || token.startsWith("#")) {
            task.addLabel(token);
            match = true;
        }
        return match;
    }

    @Override
    public void match(Task task, List<String> tokens) {

    }
}

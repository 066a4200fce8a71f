package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Task;

import java.util.List;

/**
 * Each parser handles one attribute. The single-token form reports whether it took the token. The
 * list form may rewrite or remove tokens in place.
 */
public interface TokenParser {

    /**
     * Given a particular token, try to match against an expected Task attribute. If matched, update a
     * Task object accodingly
     * @param task the task to be updated
     * @param token a string representing a token extracted from raw user input
     * @return true if token was matched and Task was updated
     */
    boolean match(Task task, String token);

    /**
     * Do a more intelligent parsing of full input to deduce the desired attributes of the task
     * For example, parsing the input "I need to go to the store tomorrow at 12pm" to get a due date
     * of tomorrow and and reminder time of 12pm
     *
     * @param tokenList a list of tokens
     */
    void match(Task task, List<String> tokenList);
}

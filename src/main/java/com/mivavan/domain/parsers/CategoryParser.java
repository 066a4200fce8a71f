/*
 * Looks a #-prefixed token up in a category list and, on the first hit, stores that category's id
 * on the task; the list match does nothing.
 */
package com.mivavan.domain.parsers;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;

import java.util.List;

/**
 * Parses strings like #proj1 that match a category name
 */
public class CategoryParser implements TokenParser {

    private List<Category> categories;

    public CategoryParser(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public boolean match(Task task, String token) {
        boolean match = false;
        if (token.startsWith("#")) {
            for (Category c: categories) {
                // The token keeps its '#', so a category matches only if its one-word name,
                // lowercased, equals the token exactly.
                if (c.getOneWordName().toLowerCase().equals(token)) {
                    task.setCategoryId(c.getId());
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    @Override
    public void match(Task task, List<String> tokens) {

    }

}

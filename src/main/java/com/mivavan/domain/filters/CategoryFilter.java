/*
 * Keeps a set of selected category ids plus a flag for tasks with no category. A task passes when
 * its category id is in the set, or when it is null and the flag is on; with nothing selected
 * every task passes. The one-argument constructor turns a null id into the flag rather than a set
 * entry, while add puts any id into the set unchanged. getFilterNames looks each selected id up in
 * the given model and joins the category names with commas.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryFilter implements TaskFilter, TaskMultiSelectFilter {

    private Set<String> categoryLookup = new HashSet<>();
    private boolean includeNullCategories = false;

    public CategoryFilter() {
    }

    public CategoryFilter(String categoryId) {
        if (categoryId == null) {
            includeNullCategories = true;
        } else {
            categoryLookup.add(categoryId);
        }
    }

    @Override
    public boolean accept(Task task) {
        // isDefault is checked first, so an empty filter passes every task before any lookup. With
        // set {"a"} and the flag off, a task whose category id is null is rejected.
        return isDefault() ||
                (includeNullCategories && task.getCategoryId() == null) ||
                categoryLookup.contains(task.getCategoryId());
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.CATEGORY;
    }

    @Override
    public boolean isDefault() {
        // Both the set and the null flag count, so a filter built with a null id is not default
        // even though its set is empty.
        return categoryLookup.size() == 0 && !includeNullCategories;
    }

    @Override
    public void clear() {
        categoryLookup.clear();
        includeNullCategories = false;
    }

    @Override
    public void add(String categoryId) {
        categoryLookup.add(categoryId);
    }

    public void remove(String categoryId) {
        categoryLookup.remove(categoryId);
    }

    public boolean contains(String categoryId) {
        return categoryLookup.contains(categoryId);
    }

    public String getCategoryId() {
        // HashSet iteration order is unspecified, so with several ids this returns any one of
        // them. It returns null when the set is empty, even if the null-category flag is on.
        return categoryLookup.size() > 0 ? categoryLookup.iterator().next() : null;
    }

    public String getFilterNames(TaskModel model) {
        List<String> tokens = new ArrayList<>();
        for (String categoryId : categoryLookup) {
            Category category = model.getCategoryById(categoryId);
            // Ids with no category in the model are skipped, so the joined names can be fewer than
            // the selected ids.
            if (category != null) {
                tokens.add(category.getName());
            }
        }
        return StringUtils.getListAsString(tokens, ", ");
    }
}

/*
 * Groups tasks by the category they belong to, using the category list given at construction. Each
 * category becomes a predefined group carrying its id, so categories without tasks still appear,
 * ordered by name because they have no sort index. Tasks with a null or unknown category id fall
 * back to the default-list category, or to a group named "Default" when no category is flagged.
 */
package com.mivavan.domain.group;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryTaskGrouper extends TaskGrouper {

    private List<Category> categories;

    public CategoryTaskGrouper(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Returns a single name. The first category whose id equals the given one wins, and a null id
     * matches the default-list category. For unknown id "x" with default category "Inbox", the
     * loop finds nothing and the result is {"Inbox"}.
     */
    private String[] getCategory(String categoryId) {
        for (Category category : categories) {
            if (category.getId().equals(categoryId) || (categoryId == null && category.isDefaultList())) {
                return new String[]{category.getName()};
            }
        }
        Category defaultCategory = getDefaultCategory();
        if (defaultCategory != null) {
            return new String[]{defaultCategory.getName()};
        }
        return new String[]{"Default"};
    }

    @Override
    protected String getGroupId(String groupName) {
        // A name no category carries, such as "Default", yields null, so TaskGroup.getGroupId
        // falls back to the name.
        for (Category category : categories) {
            if (category.getName().equals(groupName)) {
                return category.getId();
            }
        }
        return null;
    }

    @Override
    protected TaskAttribute getGroupBy() {
        return TaskAttribute.CATEGORY;
    }

    @Override
    protected int getIcon(String groupName) {
        return R.drawable.ic_menu_archive;
    }

    @Override
    protected String[] getGroupNames(Task task) {
        return getCategory(task.getCategoryId());
    }

    @Override
    protected TaskGroup[] getPredefinedGroups() {
        List<TaskGroup> taskGroups = new ArrayList<>();
        for (Category category : categories) {
            TaskGroup taskGroup = new TaskGroup(category.getName());
            taskGroup.setGroupId(category.getId());
            taskGroups.add(taskGroup);
        }
        return taskGroups.toArray(new TaskGroup[taskGroups.size()]);
    }

    public Category getDefaultCategory() {
        for (Category category : categories) {
            if (category.isDefaultList()) {
                return category;
            }
        }
        return null;
    }
}

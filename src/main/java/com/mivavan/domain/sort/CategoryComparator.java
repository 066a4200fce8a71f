/*
 * Orders tasks by category id, with tasks that have no category after those that do, and supplies
 * the icon and display name for this sort option.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

public class CategoryComparator implements TaskComparator {

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.CATEGORY;
    }

    @Override
    public int compare(Task task1, Task task2) {
        int result;
        // Null ids sort last: null against 5 gives 1, 5 against null gives -1, two nulls give 0;
        // otherwise the ids' own compareTo decides.
        if (task1.getCategoryId() == null && task2.getCategoryId() != null) {
            result = 1;
        }
        else if (task1.getCategoryId() !=  null && task2.getCategoryId() == null){
            result = -1;
        }
        else if (task1.getCategoryId() ==  null && task2.getCategoryId() == null){
            result = 0;
        }
        else {
            result = task1.getCategoryId().compareTo(task2.getCategoryId());
        }
        return result;
    }

    @Override
    public int getImageResource() {
        return R.drawable.ic_menu_archive;
    }

    @Override
    public String getName() {
        return "List";
    }
}

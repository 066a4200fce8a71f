/*
 * Orders tasks by title without regard to case, with a null title treated as empty so it sorts
 * first; also supplies the icon and display name.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

public class TitleComparator implements TaskComparator {

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.TITLE;
    }

    @Override
    public int compare(Task task1, Task task2) {
        return getSafeTitle(task1.getTitle()).compareTo(getSafeTitle(task2.getTitle()));
    }

    private String getSafeTitle(String title) {
        // toLowerCase without arguments uses the default locale.
        return title == null ? "" : title.toLowerCase();
    }

    @Override
    public int getImageResource() {
        return R.drawable.ic_menu_sort_alphabetically;
    }

    @Override
    public String getName() {
        return "Name";
    }
}

/*
 * With the flag on only starred tasks pass; with it off every task passes. No setting selects
 * unstarred tasks alone.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

public class StarFilter implements TaskFilter {

    private boolean starred;

    public StarFilter(boolean starred) {
        this.starred = starred;
    }

    @Override
    public boolean accept(Task task) {
        return !starred || task.isStarred();
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.STAR;
    }

    @Override
    public boolean isDefault() {
        return !starred;
    }

    @Override
    public void clear() {
        starred = false;
    }

    public void toggleSelection() {
        starred = !starred;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }
}

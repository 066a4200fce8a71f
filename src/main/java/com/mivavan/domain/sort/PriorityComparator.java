/*
 * Orders tasks by priority value, highest first, and supplies the icon and display name for this
 * sort option.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

public class PriorityComparator implements TaskComparator {

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.PRIORITY;
    }

    @Override
    public int compare(Task task1, Task task2) {
        Integer t2Value = new Integer(task2.getPriority().getValue());
        Integer t1Value = new Integer(task1.getPriority().getValue());
        // Comparing task2 against task1 reverses natural order: values 3 and 1 put the task with 3
        // first.
        return t2Value.compareTo(t1Value);
    }

    @Override
    public int getImageResource() {
        return R.drawable.ic_menu_info_details;
    }

    @Override
    public String getName() {
        return "Priority";
    }

}

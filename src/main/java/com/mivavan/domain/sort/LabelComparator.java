/*
 * Orders tasks so those with labels come before those without, and otherwise compares their
 * comma-separated label text case-sensitively; also supplies the icon and display name.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.trial.R;

public class LabelComparator implements TaskComparator {

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.LABEL;
    }

    @Override
    public int compare(Task task1, Task task2) {
        int result;
        if (task1.getLabels().size() == 0 && task2.getLabels().size() > 0) {
            result = 1;
        }
        else if (task1.getLabels().size() > 0 && task2.getLabels().size() == 0){
            result = -1;
        }
        else {
            // Reached when both tasks have labels or both have none; the two texts' String order
            // decides.
            result = task1.getLabelsAsCommaSeparatedList().compareTo(task2.getLabelsAsCommaSeparatedList());
        }
        return result;
    }

    @Override
    public int getImageResource() {
        return R.drawable.ic_action_collect;
    }

    @Override
    public String getName() {
        return "Labels";
    }
}

/*
 * Adds to a task Comparator the attribute it sorts by, an icon and a display name.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

import java.util.Comparator;

public interface TaskComparator extends Comparator<Task> {

    TaskAttribute getTaskAttribute();

    int getImageResource();

    String getName();
}

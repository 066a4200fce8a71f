/*
 * Contract shared by the single-attribute filters: a per-task test, the attribute it covers,
 * whether it is at its default setting, and a reset to that setting.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

public interface TaskFilter {

    boolean accept(Task task);

    TaskAttribute getTaskAttribute();

    boolean isDefault();

    void clear();
}

/*
 * Notified when a task is changed or its selection changes.
 */
package com.mivavan.android;

import com.mivavan.domain.data.Task;

public interface TaskAdapterListener {
    void taskChanged(Task task);

    void selectionChanged(Task task);
}

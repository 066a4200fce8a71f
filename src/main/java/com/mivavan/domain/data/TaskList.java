/*
 * Common view over task list entries: a count, access by position, and the full list of entries.
 */
package com.mivavan.domain.data;

import java.util.List;

public interface TaskList {

  int count();

  TaskListEntry getTaskListEntryAt(int pos);

  List<TaskListEntry> getTaskListEntries();

}

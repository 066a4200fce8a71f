package com.mivavan.domain.data;

import com.mivavan.domain.group.TaskGroup;

/**
 * Encapsulates a line item in the task list which is either a task or a divider
 * 
 * 
 */
public class TaskListEntry {
	private Task task;
	private TaskGroup taskGroup;

	/**
	 * Task line item
	 * 
	 * @param task
	 */
	public TaskListEntry(Task task) {
		this.task = task;
	}

	/**
	 * Divider line item
	 * 
	 * @param taskGroup
	 */
	public TaskListEntry(TaskGroup taskGroup) {
		this.taskGroup = taskGroup;
	}

	/**
	 * An entry built from a task leaves the group null, so only the group constructor can make a
	 * divider.
	 */
	public boolean isDivider() {
		return taskGroup != null;
	}

	public Task getTask() {
		return task;
	}

	public TaskGroup getTaskGroup() {
		return taskGroup;
	}
}

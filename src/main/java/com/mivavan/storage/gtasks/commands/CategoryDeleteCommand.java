/*
 * Deletes one remote task list through the API and, only when the API reports success, counts a
 * remote deletion in the stats and removes the matching category from the local model.
 */
package com.mivavan.storage.gtasks.commands;

import com.mivavan.android.settings.SyncSettings;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;

public class CategoryDeleteCommand implements GTasksCommand {
	private String categoryId;

	public CategoryDeleteCommand(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void execute(GTasksApi gTasksApi, TaskModel model,
			SyncSettings syncSettings, SyncStats stats) throws Exception {
		// A false result leaves the model and stats untouched, so the local category is kept when
		// the remote delete did not happen.
		if (gTasksApi.deleteTaskList(categoryId)) {
			stats.incrementDeletedRemotely();
			model.deleteCategory(categoryId);
		}
	}

}

/*
 * Renames a remote task list, and only when the API reports success counts a remote update and
 * renames the local category to the same title.
 */
package com.mivavan.storage.gtasks.commands;

import com.mivavan.android.settings.SyncSettings;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;

public class CategoryRenameCommand implements GTasksCommand {
	private String categoryId;
	private String title;

	public CategoryRenameCommand(String categoryId, String title) {
		this.categoryId = categoryId;
		this.title = title;
	}

	@Override
	public void execute(GTasksApi gTasksApi, TaskModel model,
			SyncSettings syncSettings, SyncStats stats) throws Exception {
		// The remote call runs first so the local title changes only after the API has accepted
		// the new one; on false neither the model nor the stats change.
		if (gTasksApi.updateTaskList(categoryId, title)) {
			stats.incrementUpdatedRemotely();
			model.renameCategory(categoryId, title);
		}
	}

}

/*
 * Creates a remote task list with the given title and, when the API returns a non-null id, adds a
 * local category under that id and counts a remote creation.
 */
package com.mivavan.storage.gtasks.commands;

import com.mivavan.android.settings.SyncSettings;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;

public class CategoryInsertCommand implements GTasksCommand {

	private String title;

	public CategoryInsertCommand(String title) {
		this.title = title;
	}

	@Override
	public void execute(GTasksApi gTasksApi, TaskModel model,
			SyncSettings syncSettings, SyncStats stats) throws Exception {
		String categoryId = gTasksApi.insertTaskList(title);
		// A null id means no list was created remotely, so nothing is added to the model and the
		// stats stay unchanged.
		if (categoryId != null) {
			model.addCategory(categoryId, title);
			stats.incrementCreatedRemotely();
		}
	}

}

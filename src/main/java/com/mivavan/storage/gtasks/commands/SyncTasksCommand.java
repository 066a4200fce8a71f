/*
 * Runs a full synchronization on the calling thread by building a SynchronizeTask with a fresh
 * TaskMapper and the given collaborators, then copies the API's gathered exceptions into the
 * stats.
 */
package com.mivavan.storage.gtasks.commands;

import com.mivavan.android.settings.SyncSettings;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.storage.gtasks.SynchronizeTask;
import com.mivavan.storage.gtasks.TaskMapper;

public class SyncTasksCommand implements GTasksCommand{

	@Override
	public void execute(GTasksApi gTasksApi, TaskModel model, SyncSettings syncSettings, SyncStats stats) throws Exception{
		SynchronizeTask synchronizeTask = new SynchronizeTask(gTasksApi, model, new TaskMapper(), syncSettings, stats);
		synchronizeTask.run();
		// Read after run so exceptions raised during this sync are included.
		stats.setExceptions(gTasksApi.getExceptions());
	}

}

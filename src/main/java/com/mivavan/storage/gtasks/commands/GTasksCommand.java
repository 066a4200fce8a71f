/*
 * Common contract for one unit of work against the remote task API, given the local model, sync
 * settings and a stats collector to update.
 */
package com.mivavan.storage.gtasks.commands;

import com.mivavan.android.settings.SyncSettings;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;

public interface GTasksCommand {

	public void execute(GTasksApi gTasksApi, TaskModel model, SyncSettings syncSettings, SyncStats stats) throws Exception;
	
}

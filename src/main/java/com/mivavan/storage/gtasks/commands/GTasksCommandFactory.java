/*
 * Static builders that wrap each category operation and the full sync in its command class, so
 * callers only handle the GTasksCommand interface.
 */
package com.mivavan.storage.gtasks.commands;

public class GTasksCommandFactory {
	public static GTasksCommand insertCategory(String title) {
		return new CategoryInsertCommand(title);
	}
	
	public static GTasksCommand renameCategory(String categoryId, String title) {
		return new CategoryRenameCommand(categoryId, title);
	}
	
	public static GTasksCommand deleteCategory(String categoryId) {
		return new CategoryDeleteCommand(categoryId);
	}

	public static GTasksCommand sync() {
		return new SyncTasksCommand();
	}
}

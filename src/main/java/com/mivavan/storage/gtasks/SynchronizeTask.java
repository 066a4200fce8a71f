/*
 * Runs a two-way sync between the local TaskModel and the remote task service reached through
 * gTasksApi, where each remote task list is a local category. run pulls remote lists and their
 * tasks only when the remote etag differs from the stored one, then pushes local deletions, edits
 * and new tasks, then lets the model reconcile categories with tasks. Conflicts are settled by
 * last-modified timestamps in merge. SyncStats counts every create, update and delete on either
 * side, and SyncSettings keeps the etags and sync time that decide what the next run fetches.
 */
package com.mivavan.storage.gtasks;

import android.util.Log;

import com.mivavan.android.settings.SyncSettings;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.CategoryUpdateType;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;
import com.google.api.services.tasks.v1.model.Tasks;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SynchronizeTask {

    private static final String TAG = "-Sync-SynchronizeTask";

    private GTasksApi gTasksApi;
    private TaskMapper mapper;
    private TaskModel model;
    /**
     * Holds the list response from the latest pull; its etag is stored once that pull finishes
     * without API exceptions.
     */
    private TaskLists taskLists;
    /**
     * Keyed by remote task id; filled with the mapped remote version of each task that
     * syncRemoteTasks creates or merge examines during this run.
     */
    private HashMap<String, Task> processedGoogleTask;
    private SyncSettings syncSettings;
    private SyncStats stats;

    public SynchronizeTask(GTasksApi gTasksApi, TaskModel model, TaskMapper mapper, SyncSettings syncSettings, SyncStats stats) {
        this.mapper = mapper;
        this.model = model;
        this.gTasksApi = gTasksApi;
        this.syncSettings = syncSettings;
        this.stats = stats;
        processedGoogleTask = new HashMap<String, Task>();
    }

    /**
     * When the etags match, the pull is skipped entirely and only local changes are pushed. The
     * pull runs first, so remote edits are merged before local modified tasks are sent.
     */
    public void run() throws Exception {

        String googleETag = gTasksApi.getETag();
        if (!googleETag.equals(syncSettings.getLastTaskListETag())) {
            Log.d(TAG, "Different etag - local=" + syncSettings.getLastTaskListETag() + " remote=" + googleETag);
            stats.log("Syncing Account Tasks");
            syncRemoteTaskLists();
        }

        stats.log("Syncing Local Tasks");
        syncLocalTasks();

        model.syncCategoriesWithTasks();

        // The etag and the last sync time advance only when the API recorded no exceptions, so a
        // run that missed remote changes pulls them again next time.
        if (!gTasksApi.hasExceptions()) {
            syncSettings.setLastTaskListETag(gTasksApi.getETag());
            syncSettings.setLastSyncMillis(System.currentTimeMillis());
        }

        Log.d(TAG, "sync done");
    }

    private void syncLocalTasks() throws Exception {
        Log.d(TAG, "syncLocalTasks()");
        List<Task> tasks = model.getTasks();
        for (Task t : tasks) {
            com.google.api.services.tasks.v1.model.Task googleTask = null;
            String taskListName;
            // A task without a category goes to the account's default list, addressed by the
            // "@default" alias.
            if (t.getCategoryId() == null) {
                taskListName = "@default";
            } else {
                taskListName = t.getCategoryId();
            }
            if (t.isDeleted()) {
                // A deleted task that was never uploaded has no remote copy, so it is only purged
                // locally by deleteMarkedForDeletion below.
                if (t.getGoogleTaskId() != null) {
                    gTasksApi.deleteTask(taskListName, t.getGoogleTaskId());
                    Log.d(TAG, "Deleted " + t.getTitle());
                    stats.incrementDeletedRemotely();
                }
            } else if (t.isModified()) {
                t.setModified(false);
                Log.d(TAG, t.getTitle() + " is modified");
                if (t.getGoogleTaskId() != null) {
                    googleTask = gTasksApi.updateTask(taskListName, t.getGoogleTaskId(), mapper.toGoogleTask(t));

                    // The local timestamp is set to the server's updated time, so the next merge
                    // compares against the remote clock and does not see this task as changed
                    // remotely.
                    model.update(t, getModifiedDateFromTask(googleTask));
                    stats.incrementUpdatedRemotely();
                } else {

                    googleTask = gTasksApi.insertTask(taskListName, mapper.toGoogleTask(t));
                    // Storing the new remote id makes later edits take the update branch instead
                    // of inserting a duplicate.
                    t.setGoogleTaskId(googleTask.id);
                    model.update(t, getModifiedDateFromTask(googleTask));
                    stats.incrementCreatedRemotely();
                }
            }
        }
        model.deleteMarkedForDeletion();
    }

    /**
     * Falls back to the current time when parseRFC3339Date yields null; a ParseException is passed
     * to the caller.
     */
    private long getModifiedDateFromTask(com.google.api.services.tasks.v1.model.Task googleTask) throws ParseException {
        Date d = CalendarUtils.parseRFC3339Date(googleTask.updated, true);
        if (d == null) {
            return System.currentTimeMillis();
        } else {
            return d.getTime();
        }
    }

    private void syncRemoteTaskLists() throws Exception {
        // The default list id comes from the local default category, or from the remote "@default"
        // list when none exists, and is handed to every updateCategory call.
        String defaultTaskListId = null;
        Category defaultCategory = model.getDefaultCategory();
        if (defaultCategory != null) {
            defaultTaskListId = defaultCategory.getId();
        } else {
            TaskList taskList = gTasksApi.getTaskList("@default");
            if (taskList != null) {
                defaultTaskListId = taskList.id;
            }
        }

        taskLists = gTasksApi.getTaskLists(syncSettings.getLastTaskListETag());
        // An empty or missing response returns before the category diff, so no local category is
        // deleted on that path.
        if (taskLists == null || taskLists.items == null || taskLists.items.size() == 0) {
            return;
        }
        Log.d(TAG, "fetched " + taskLists.items.size() + " remote task lists");

        // Starts with every local category id and drops each one seen remotely. For local {A, B,
        // C} and remote lists {A, C}, only B is left and deleted below.
        Set<String> missingCategoryIds = new HashSet<String>();
        List<Category> categories = model.getCategories();
        for (Category c : categories) {
            missingCategoryIds.add(c.getId());
        }

        for (TaskList taskList : taskLists.items) {
            missingCategoryIds.remove(taskList.id);
            CategoryUpdateType result = model.updateCategory(taskList.id, taskList.title, defaultTaskListId);
            if (result == CategoryUpdateType.RENAMED) {
                Log.d(TAG, "Category renamed " + taskList.title);
                stats.incrementCategoriesRenamed();
            } else if (result == CategoryUpdateType.CREATED) {
                Log.d(TAG, "Category created " + taskList.title);
                stats.incrementCategoriesCreated();
            }
            syncRemoteTasks(taskList.id, taskList.title);
        }

        for (String categoryId : missingCategoryIds) {
            model.deleteCategory(categoryId);
            stats.incrementCategoriesDeleted();
        }

        if (!gTasksApi.hasExceptions()) {
            syncSettings.setLastTaskListETag(taskLists.etag);
        }
    }

    /**
     * Only the listed fields are requested. Every remote id, including blank-title tasks that are
     * not imported, goes into googleTaskIdsToKeep, which deleteNotInList receives for this list.
     */
    private void syncRemoteTasks(String taskListId, String name) throws Exception {
        Log.d(TAG, "Syncing " + name);
        Tasks tasks = gTasksApi.getTasks(taskListId,
                null,
                false,
                null,
                "etag,nextPageToken,items(completed,deleted,due,etag,id,notes,status,title,updated,parent,position)");
        stats.log("Syncing " + name);
        if (tasks.isEmpty() || tasks.items == null) {
            return;
        }
        Log.d(TAG, name + " has " + tasks.items.size() + " tasks");
        List<String> googleTaskIdsToKeep = new ArrayList<String>();
        for (com.google.api.services.tasks.v1.model.Task gTask : tasks.items) {
            googleTaskIdsToKeep.add(gTask.id);
            Task t = model.getTaskByGoogleId(gTask.id);
            if (t == null) {
                t = mapper.fromGoogleTask(gTask);
                t.setCategoryId(taskListId);
                // Remote tasks whose title is blank after trimming are not created locally.
                if (t.getTitle().trim().length() != 0) {
                    Log.d(TAG, "created " + t.getTitle());
                    model.add(t, t.getLastModifiedMillis());
                    processedGoogleTask.put(t.getGoogleTaskId(), t);
                    stats.incrementCreatedLocally();
                }
            } else {
                merge(t, gTask, taskListId);
            }
        }
        int deletedLocally = model.deleteNotInList(taskListId, googleTaskIdsToKeep);
        stats.incrementDeletedLocally(deletedLocally);

        if (!gTasksApi.hasExceptions()) {
            // Each list's etag is stored separately, and only when no API exception was recorded.
            syncSettings.setLastTaskListETag(taskListId, tasks.etag);
        }
    }

    /**
     * Remote data replaces local data only when its timestamp is strictly newer and the contents
     * differ. Remote 2000 against local 1500 with a different title copies. Equal timestamps of
     * 1500 keep the local task.
     */
    private void merge(Task bhiveTask, com.google.api.services.tasks.v1.model.Task googleTask, String categoryId) {
        Task gBhiveTask = mapper.fromGoogleTask(googleTask);
        gBhiveTask.setCategoryId(categoryId);
        processedGoogleTask.put(gBhiveTask.getGoogleTaskId(), gBhiveTask);

        if (gBhiveTask.getLastModifiedMillis() > bhiveTask.getLastModifiedMillis() &&
                !bhiveTask.hasSameData(gBhiveTask)) {
            // fromGoogleTask never sets a recurring rule, so the local rule is saved here and
            // restored after copyFrom.
            RecurringRule existingRule = bhiveTask.getRecurringRule();
            bhiveTask.copyFrom(gBhiveTask);
            bhiveTask.setRecurringRule(existingRule); // keep the local recurring rule
            Log.d(TAG, "updated " + gBhiveTask.getTitle());
            model.update(bhiveTask, gBhiveTask.getLastModifiedMillis());
            stats.incrementUpdatedLocally();
        } else {
            Log.d(TAG, "Ignoring " + gBhiveTask.getTitle());
        }

    }
}

/*
 * Counts what one synchronization session between local tasks and the Google account changed,
 * split into local task changes, remote task changes and list (category) changes, and also holds
 * log lines and exceptions. Every increment and log call notifies the listener right after
 * updating its field, so a display can follow the sync while it runs. toString turns this state
 * into a user-facing summary: exception messages when any exist, otherwise per-side counts or "No
 * changes".
 */
package com.mivavan.storage.gtasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * All stats counter about the results of a synchronize session between
 * local tasks and Google Account.
 *
 */
public class SyncStats {

    private int createdLocally;
    private int updatedLocally;
    private int deletedLocally;
    private int createdRemotely;
    private int updatedRemotely;
    private int deletedRemotely;
    private int categoriesRenamed;
    private int categoriesCreated;
    private int categoriesDeleted;
    /**
     * Called after every increment and every log entry, but not by setExceptions.
     */
    private SyncStatsListener listener;
    private Stack<String> logs;
    private List<Exception> exceptions = new ArrayList<Exception>();

    public SyncStats(SyncStatsListener listener) {
        this.listener = listener;
        logs = new Stack<String>();
        exceptions = new ArrayList<Exception>();
    }

    /**
     * Lets callers record stats without observing them, since the supplied listener ignores every
     * notification.
     */
    public SyncStats() {
        this(new SyncStatsListener() {

            @Override
            public void syncStatsChanged() {}
        });
    }

    public void log(String log) {
        logs.push(log);
        listener.syncStatsChanged();
    }

    public void incrementUpdatedLocally() {
        updatedLocally++;
        listener.syncStatsChanged();
    }

    public void incrementCreatedLocally() {
        createdLocally++;
        listener.syncStatsChanged();
    }

    public void incrementDeletedLocally() {
        deletedLocally++;
        listener.syncStatsChanged();
    }

    /**
     * Adds count in one step with a single notification, instead of count separate notifications.
     */
    public void incrementDeletedLocally(int count) {
        deletedLocally += count;
        listener.syncStatsChanged();
    }

    public void incrementUpdatedRemotely() {
        updatedRemotely++;
        listener.syncStatsChanged();
    }

    public void incrementCreatedRemotely() {
        createdRemotely++;
        listener.syncStatsChanged();
    }

    public void incrementDeletedRemotely() {
        deletedRemotely++;
        listener.syncStatsChanged();
    }

    public void incrementCategoriesRenamed() {
        categoriesRenamed++;
        listener.syncStatsChanged();
    }

    public void incrementCategoriesCreated() {
        categoriesCreated++;
        listener.syncStatsChanged();
    }

    public void incrementCategoriesDeleted() {
        categoriesDeleted++;
        listener.syncStatsChanged();
    }

    public int getUpdatedLocally() {
        return updatedLocally;
    }

    public int getCreatedLocally() {
        return createdLocally;
    }

    public int getDeletedLocally() {
        return deletedLocally;
    }

    public int getUpdatedRemotely() {
        return updatedRemotely;
    }

    public int getCreatedRemotely() {
        return createdRemotely;
    }

    public int getDeletedRemotely() {
        return deletedRemotely;
    }

    public int getCategoriesRenamed() {
        return categoriesRenamed;
    }

    public int getCategoriesDeleted() {
        return categoriesDeleted;
    }

    public int getCategoriesCreated() {
        return categoriesCreated;
    }

    @Override
    public String toString() {
        String toString;
        // Any exception hides all counters; each message is followed by a newline, and this branch
        // is not trimmed.
        if (exceptions.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Exception e : exceptions) {
                sb.append(e.getMessage()).append("\n");
            }
            toString = sb.toString();
        } else {
            StringBuffer info = new StringBuffer();
            // Example: createdLocally 2 and categoriesRenamed 1 give "2 created" plus " 1 list
            // renamed ", trimmed together, so the block is "Phone\n2 created 1 list renamed\n".
            if (hasLocalChanges()) {
                info.append("Phone\n" + (
                        getStats(createdLocally, updatedLocally, deletedLocally) +
                        getCategoryStats()
                    ).trim() + "\n");
            }
            if (hasRemoteChanges()) {
                // A blank line separates the blocks only when the Phone block was written; with
                // only remote changes the text starts directly with the Google Account heading.
                if (info.toString().length() > 0) {
                    info.append("\n");
                }
                info.append(
                        "Google Account\n" + getStats(createdRemotely,
                        updatedRemotely, deletedRemotely)
                        );
            }
            if (info.toString().length() == 0) {
                info.append("No changes");
            }
            toString = info.toString().trim();
        }
        return toString;
    }

    private boolean hasRemoteChanges() {
        return createdRemotely > 0 || updatedRemotely > 0 || deletedRemotely > 0;
    }

    /**
     * The leading space keeps the first list count apart from the task stats it is appended to;
     * the caller's trim drops it when there are no task stats.
     */
    private String getCategoryStats() {
        StringBuffer info = new StringBuffer(" ");
        if (categoriesCreated > 0) {
            info.append(categoriesCreated).append(" list created ");
        }
        if (categoriesRenamed > 0) {
            info.append(categoriesRenamed).append(" list renamed ");
        }
        if (categoriesDeleted > 0) {
            info.append(categoriesDeleted).append(" list deleted ");
        }
        return info.toString();
    }

    /**
     * Each part ends with a space and the result is trimmed, so created 0, updated 3, deleted 1
     * gives "3 updated 1 deleted", and all zeros give an empty string.
     */
    private String getStats(int created, int updated, int deleted) {
        StringBuffer info = new StringBuffer();
        if (created > 0) {
            info.append(created).append(" created ");
        }
        if (updated > 0) {
            info.append(updated).append(" updated ");
        }
        if (deleted > 0) {
            info.append(deleted).append(" deleted ");
        }
        return info.toString().trim();
    }

    /**
     * Stores the given list itself, so later changes to the caller's list show up here.
     */
    public void setExceptions(List<Exception> exceptions) {
        this.exceptions = exceptions;
    }

    public List<Exception> getExceptions() {
        return exceptions;
    }

    /**
     * Sums all nine counters; hasLocalChanges leaves out the three remote ones, so list changes
     * count as local.
     */
    public boolean hasChanges() {
        return
            createdLocally + updatedLocally + deletedLocally +
            createdRemotely + updatedRemotely + deletedRemotely +
            categoriesCreated + categoriesDeleted + categoriesRenamed
            > 0;
    }

    /**
     * Has changes on the local data store, including list changes.
     * @return
     */
    public boolean hasLocalChanges() {
        return
            createdLocally + updatedLocally + deletedLocally +
            categoriesCreated + categoriesDeleted + categoriesRenamed
            > 0;
    }
}

package com.mivavan.android.settings;

public interface SyncSettings {
    /**
     * Boxed Long. The implementation returns 0 when no sync has been recorded.
     */
    Long getLastSyncMillis();

    void setLastSyncMillis(long lastSyncMillis);

    /**
     * Get the Last ETag downloaded from a previous sync.
     *
     * @return ETag, or an empty string when none exists.
     */
    String getLastTaskListETag();

    /**
     * Set the last ETag downloaded from sync
     *
     * @param etag
     */
    void setLastTaskListETag(String etag);

    /**
     * Get the Last ETag downloaded from a previous sync.
     *
     * @param taskListId
     * @return ETag, or an empty string when none exists.
     */
    String getLastTaskListETag(String taskListId);

    /**
     * Set the last ETag downloaded from sync
     *
     * @param taskListId
     * @param etag
     */
    void setLastTaskListETag(String taskListId, String etag);
}

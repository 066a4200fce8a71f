package com.mivavan.android.settings;

import android.content.Context;

/**
 * Wraps an android.content.SharedPreferences instance.
 *
 */
public class SyncSettingsImpl extends AbstractSettings implements SyncSettings {

    /**
     * The global ETag uses this key as-is. Per-list ETags append "_" plus the list id.
     */
    private static final String LAST_TASKLIST_ETAG = "lastTaskListETag";
    private static final String LAST_SYNC_MILLIS = "lastSyncMillis";
    /**
     * Sync state lives in its own private preferences file.
     */
    private static final String PREFERENCES_NAME = "SyncSettings";
    private Context context;

    public SyncSettingsImpl(Context context) {
        super(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
        this.context = context;
    }

    @Override
    public Long getLastSyncMillis() {
        // 0 means no sync has been recorded.
        return getLong(LAST_SYNC_MILLIS, 0L);
    }

    @Override
    public void setLastSyncMillis(long lastSyncMillis) {
        setLong(LAST_SYNC_MILLIS, lastSyncMillis);
    }


    /**
     * Get the Last ETag downloaded from a previous sync.
     *
     * @return ETag, or an empty string when none exists.
     */
    @Override
    public String getLastTaskListETag() {
        return getString(LAST_TASKLIST_ETAG, "");
    }

    /**
     * Set the last ETag downloaded from sync
     *
     * @param etag
     */
    @Override
    public void setLastTaskListETag(String etag) {
        setString(LAST_TASKLIST_ETAG, etag);
    }

    /**
     * Get the Last ETag downloaded from a previous sync.
     *
     * @param taskListId
     * @return ETag, or an empty string when none exists.
     */
    @Override
    public String getLastTaskListETag(String taskListId) {
        // For example, list "abc" is stored under "lastTaskListETag_abc". A null id becomes
        // "lastTaskListETag_null" through string concatenation.
        return getString(LAST_TASKLIST_ETAG + "_" + taskListId, "");
    }

    /**
     * Set the last ETag downloaded from sync
     *
     * @param taskListId
     * @param etag
     */
    @Override
    public void setLastTaskListETag(String taskListId, String etag) {
        // Must build the same key as the getter so the stored ETag can be read back.
        setString(LAST_TASKLIST_ETAG + "_" + taskListId, etag);
    }
}

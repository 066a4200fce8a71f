package com.mivavan.storage.gtasks;

/**
 * Callback for sync stats events
 *
 */
public interface SyncStatsListener {
    
    /**
     * Invoked everytime there are changes in sync stats
     */
    public void syncStatsChanged();
}

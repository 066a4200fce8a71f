/*
 * Holds the time of the last sync in milliseconds, stored by Gson under "lastSyncMillis";
 * getLastSyncedDate gives the epoch when it is unset.
 */
package com.mivavan.domain.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TaskSettings {
	@SerializedName("lastSyncMillis")
	private long lastSyncMillis;
	
	public Date getLastSyncedDate() {
		return new Date(lastSyncMillis);
	}
	
	public void setLastSyncMillis(long lastSyncMillis) {
		this.lastSyncMillis = lastSyncMillis;
	}
	
	public long getLastSyncMillis() {
		return lastSyncMillis;
	}

}

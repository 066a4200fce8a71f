/*
 * On the broadcast it receives, restarts periodic syncing by scheduling the next run through
 * AutoSyncScheduleService.
 */
package com.mivavan.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.android.services.AutoSyncScheduleService;

public class StartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new AutoSyncScheduleService(context).scheduleNextUpdate();
	}
}

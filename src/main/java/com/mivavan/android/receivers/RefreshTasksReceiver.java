/*
 * Lets a screen reload its tasks when the REFRESH_TASKS broadcast arrives. sendBroadcast fires
 * that action, and onReceive forwards it to the Refreshable given at construction.
 */
package com.mivavan.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.android.activities.Refreshable;

public class RefreshTasksReceiver extends BroadcastReceiver {

    public static final String REFRESH_TASKS = "com.mivavan.REFRESH_TASKS";

    /**
     * This is set only by the one-argument constructor; the empty constructor leaves it unset.
     */
    private Refreshable refreshable;

    public RefreshTasksReceiver() {

    }

    public RefreshTasksReceiver(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshable.refresh();
    }

    public static void sendBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(RefreshTasksReceiver.REFRESH_TASKS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(intent);
    }

}

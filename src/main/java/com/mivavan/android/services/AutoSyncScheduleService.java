/*
 * Schedules the next background sync by setting an alarm that starts AutoSyncService after the
 * sync interval. AutoSyncService calls this again after each run, which keeps the chain of alarms
 * going.
 */
package com.mivavan.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.mivavan.android.settings.PreferencesSettings;

public class AutoSyncScheduleService {

    private static final int MIN_SYNC_FREQUENCY = 5;

    private Context context;

    private PreferencesSettings preferencesSettings;

    public AutoSyncScheduleService(Context context) {
        this.context = context;
        preferencesSettings = new PreferencesSettings(context);
    }

    /**
     * Returns the delay until the next sync in milliseconds. For example,
     * 120 minutes gives 7,200,000. Returns 0 when nothing is scheduled.
     */
    public long scheduleNextUpdate() {
        int syncFrequencyInMinutes = 2 * 60;

        if (syncFrequencyInMinutes == 0) {
            return 0;
        }

        // Intervals under five minutes are raised to five; for example, 3 minutes becomes 5, a
        // delay of 300,000 ms.
        if (syncFrequencyInMinutes < MIN_SYNC_FREQUENCY) {
            syncFrequencyInMinutes = MIN_SYNC_FREQUENCY;
        }

        Intent i = new Intent(context, AutoSyncService.class);

        // Request code 0 with the same intent gives the same PendingIntent on each call, so
        // AlarmManager.set replaces any pending sync alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        long currentTimeMillis = System.currentTimeMillis();
        long nextUpdateTimeMillis = currentTimeMillis + syncFrequencyInMinutes * DateUtils.MINUTE_IN_MILLIS;
        Time nextUpdateTime = new Time();
        nextUpdateTime.set(nextUpdateTimeMillis);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a sync that falls due while it sleeps runs when it next
        // wakes.
        am.set(AlarmManager.RTC, nextUpdateTimeMillis, pendingIntent);

        return nextUpdateTimeMillis - currentTimeMillis;
    }
}

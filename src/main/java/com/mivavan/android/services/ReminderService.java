/*
 * Sets and cancels per-task reminder alarms that broadcast to AlarmReceiver at the task's due date
 * and reminder time. Each alarm carries a "timer:" URI with the task's unique id, so setting and
 * cancelling for one task address the same alarm.
 */
package com.mivavan.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mivavan.android.receivers.AlarmReceiver;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Task;

public class ReminderService {
    private Context context;

    public ReminderService(Context context) {
        this.context = context;
    }

    public void setAlarm(Task task) {
        // Cancelling first means a changed or removed reminder never leaves the old alarm pending.
        cancelAlarm(task);

        if (task.getDueDate() == null || !task.hasReminderTime()) {
            return;
        }

        long time = CalendarUtils.convertToLong(task.getDueDate(), task.getReminderTimeHour(), task.getReminderTimeMinute());

        // Only strictly earlier times are skipped; a time equal to now is still set.
        if (isTimeInPast(time)) {
            Toast.makeText(context, "Due in past" + ((System.currentTimeMillis() - time) / 1000), Toast.LENGTH_LONG);
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent(task));
    }

    private PendingIntent getPendingIntent(Task task) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setData(Uri.parse("timer:" + task.getUniqueId()));

        // Intents that differ only in their data URI are distinct PendingIntents, so each task has
        // its own alarm despite the shared request code 1.
        return PendingIntent.getBroadcast(context, 1, intent, 0);
    }

    public void cancelAlarm(Task task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(task));
    }

    private boolean isTimeInPast(long dueTime) {
        return ((dueTime - System.currentTimeMillis()) < 0);
    }
}

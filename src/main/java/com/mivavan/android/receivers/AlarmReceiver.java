/*
 * Posts a status-bar reminder when a task alarm set by ReminderService fires. The task is reloaded
 * by its unique id and a notification that opens TaskActivity is shown. Done or reminder-less
 * tasks end silently, and other failures end in a toast.
 */
package com.mivavan.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mivavan.android.activities.TaskActivity;
import com.mivavan.android.settings.ReminderSettings;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.AndroidFileStorage;
import com.mivavan.storage.TaskRepository;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ReminderSettings reminderSettings = new ReminderSettings(context);

            Intent i = new Intent(context, TaskActivity.class);

            Task task = null;
            // The data has the form "timer:<uniqueId>", so the scheme-specific part is the task's
            // unique id.
            String uniqueId = intent.getData().getSchemeSpecificPart().trim();
            try {
                TaskModel taskModel = new TaskModel(new TaskRepository(new AndroidFileStorage(context)));
                task = taskModel.getTaskByUniqueId(uniqueId);
            } catch (IllegalArgumentException ex) {
                // The model rejected this id, so no notification is posted.
                return;
            }

            // This is checked again at fire time because the task may have been completed, or its
            // reminder cleared, after the alarm was set.
            if (task.isCompleted() || !task.hasReminderTime()) {
                return;
            }

            i.putExtra("id", task.getUniqueId());
            i.putExtra("notification", "notification");
            // PendingIntent matching ignores extras, so a distinct action per fire gives each
            // notification its own PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite
            // the "id" extra of an earlier, still-visible notification.
            i.setAction(Long.toString(System.currentTimeMillis()));

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification(R.drawable.btn_check_on_holo_dark, task.getTitle(), System.currentTimeMillis());
            notification.setLatestEventInfo(context, task.getTitle(), DateUtils.shortDateFormat(task.getDueDate()) + " " + task.getDescription(), pendingIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.sound = reminderSettings.getRingToneUri(task.getPriority());
            notification.vibrate = reminderSettings.getVibratePattern(task.getPriority());

            // The task id is parsed as the notification id, so a later reminder for the same task
            // replaces its earlier notification. An id that is not an integer throws and lands in
            // the toast below.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Send the notification, keyed by the task id.
            notificationManager.notify(Integer.parseInt(task.getId()), notification);
        } catch (Exception ex) {
            Toast.makeText(context, "Exception " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

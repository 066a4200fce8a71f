/*
 * Covers task reminders end to end: a time chosen on the task screen schedules a wake-up alarm,
 * the fired alarm posts a notification, and snoozing from the screen that notification opens
 * schedules the alarm again. setUp puts a task due tomorrow, without a reminder time, into a fresh
 * shared model and keeps the alarm manager's shadow. The second test calls
 * ReminderService.setAlarm directly to show which tasks get an alarm and which fired alarms post
 * nothing.
 */
package com.mivavan.android.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mivavan.android.activities.TaskActivity;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TaskModel model;
    private ShadowAlarmManager alarms;
    /**
     * Due tomorrow with no reminder time; the first test sets one through the screen, the second
     * sets and clears it in code.
     */
    private Task task;

    @Before
    public void setUp() {
        TaskModel.clearSharedInstance();
        model = TaskModel.getSharedInstance(ctx);
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        task = new Task();
        task.setTitle("Dentist");
        task.setDescription("bring card");
        // Due tomorrow, so a reminder time on that day lies in the future.
        task.setDueDate(CalendarUtils.addDays(new Date(), 1));
        model.add(task);
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper so dialog results and receivers take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedTimeSetsAlarmThatNotifiesAndSnoozeResaves() {
        // Opens the edit screen for the seeded task by its unique id.
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class,
                new Intent(ctx, TaskActivity.class).putExtra("id", task.getUniqueId())).setup().get();
        a.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        // Confirms 9:30; the idle after it lets the picked time reach the screen before done saves
        // the task.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is the due date at 9:30 as CalendarUtils turns it into milliseconds.
        assertEquals(CalendarUtils.convertToLong(task.getDueDate(), 9, 30), alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        idle();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the task's numeric id parsed from its string form.
        Notification n = shadowOf(nm).getNotification(Integer.parseInt(task.getId()));
        assertEquals("Dentist", n.tickerText);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The content intent's saved intent is the one tapping the notification would start; the
        // screen it opens shows a snooze button.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        TaskActivity b = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        assertNotNull(b.getSupportActionBar().getCustomView().findViewById(R.id.snooze));
        b.getSupportActionBar().getCustomView().findViewById(R.id.snooze).performClick();
        // Taken just before the snooze choice, so the expected time is before + 900,000 ms (15
        // minutes), allowed to differ by under a minute.
        long before = System.currentTimeMillis();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 15 minutes
        assertTrue(b.isFinishing());

        // Still one alarm: the snooze took the place of the fired one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarm = alarms.peekNextScheduledAlarm();
        long expected = before + 15 * 60000;
        assertTrue(Math.abs(alarm.triggerAtTime - expected) < 60000);
        Task saved = model.getTaskByUniqueId(task.getUniqueId());
        // The snoozed time is saved on the task, so its due date and reminder hour and minute
        // convert to exactly the alarm's trigger.
        assertEquals(CalendarUtils.convertToLong(saved.getDueDate(), saved.getReminderTimeHour(),
                saved.getReminderTimeMinute()), alarm.triggerAtTime);
    }

    /**
     * Builds an unsaved task due the given number of days from today, negative for the past, with
     * a reminder at hour:00.
     */
    private Task due(String title, int days, int hour) {
        Task t = new Task();
        t.setTitle(title);
        t.setDueDate(CalendarUtils.addDays(new Date(), days));
        t.setReminderTime(hour, 0);
        return t;
    }

    @Test
    public void alarmRulesAndReceiverSkips() {
        ReminderService s = new ReminderService(ctx);
        Task noDate = due("No date", 0, 9);
        noDate.setDueDate(null);
        s.setAlarm(noDate);
        s.setAlarm(due("Past", -1, 9));
        s.setAlarm(task); // no reminder time
        // No due date, a past due date, or no reminder time each leave the alarm list empty.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        task.setReminderTime(9, 0);
        s.setAlarm(task);
        Task other = due("Other", 1, 10);
        // Added to the model so the later completion can be saved through update.
        model.add(other);
        s.setAlarm(other);
        assertEquals(2, alarms.getScheduledAlarms().size());
        task.clearReminderTime();
        s.setAlarm(task); // a cleared reminder drops its alarm only
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm is the other task's, at 10:00 on its due date.
        assertEquals(CalendarUtils.convertToLong(other.getDueDate(), 10, 0), alarms.peekNextScheduledAlarm().triggerAtTime);

        // Completed since the alarm was set, or no longer stored: no notification.
        other.setCompleted(true);
        model.update(other);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Task gone = due("Gone", 1, 11);
        // Never added to the model, so the receiver finds no stored task under this id.
        gone.setUniqueId("gone");
        s.setAlarm(gone);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // Neither fired alarm posts a notification or shows a toast.
        assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(ShadowToast.getLatestToast());
    }
}

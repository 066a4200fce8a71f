/*
 * Runs the complete command under Robolectric with a real ReminderService. It checks the toast
 * text, how completing a recurring task appends its next occurrence and schedules that task's
 * reminder through the shadow AlarmManager, and how undo takes the appended task back out.
 */
package com.mivavan.domain.command;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.mivavan.android.services.ReminderService;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.DailyRecurringRule;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CompleteCommandTest {

    /**
     * Adds the task to the model before returning it; an interval above zero attaches a
     * DailyRecurringRule with that interval.
     */
    private static Task task(TaskModel model, String title, Date due, int interval) {
        Task t = new Task();
        t.setTitle(title);
        t.setDueDate(due);
        if (interval > 0) {
            DailyRecurringRule r = new DailyRecurringRule();
            r.setRepeatInterval(interval);
            t.setRecurringRule(r);
        }
        model.add(t);
        return t;
    }

    @Test
    public void nextOccurrenceToastsAndUndo() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        ReminderService reminders = new ReminderService(a);
        TaskModel model = new TaskModel();
        Date due = CalendarUtils.addDays(new Date(), 3);

        // A recurring task with a reminder completes, a completed one reopens.
        Task water = task(model, "Water plants", due, 2);
        water.setReminderTime(8, 15);
        Task done = task(model, "Old", null, 0);
        done.setCompleted(true);
        water.setSelected(true);
        done.setSelected(true);
        // The cast gives access to undo on the concrete command.
        CompleteCommand c = (CompleteCommand) TaskCommand.completeCommand(model, reminders);
        c.run(a, null);
        assertEquals("1 Changed to Open\n1 Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(water.isCompleted());
        // The completed original loses its rule. Its next occurrence is appended as the third
        // task, open, with the same rule and a due date two days after the old one.
        assertFalse(water.isRecurring());
        assertFalse(done.isCompleted());
        Task next = model.getTasks().get(2);
        assertFalse(next.isCompleted());
        assertTrue(CalendarUtils.matchDate(CalendarUtils.addDays(due, 2), next.getDueDate()));
        assertEquals("Every 2nd day", next.getRecurringRule().toString());
        // The scheduled alarm fires at the new due date at the reminder's 8:15.
        assertEquals(CalendarUtils.convertToLong(next.getDueDate(), 8, 15), alarms.peekNextScheduledAlarm().triggerAtTime);

        // Undo reopens the original, gives its rule back and removes the appended task, leaving
        // two.
        c.undo(water);
        assertFalse(water.isCompleted());
        assertEquals("Every 2nd day", water.getRecurringRule().toString());
        assertEquals(2, model.getTasks().size());

        // Without a due date the next occurrence counts from today.
        model.clearSelection();
        Task daily = task(model, "Stretch", null, 1);
        daily.setSelected(true);
        // A single recurring task reports "Next Occurrence" with the month and day rather than
        // counts; its next task is appended at index 3, after the three already in the model.
        TaskCommand.completeCommand(model, reminders).run(a, null);
        Date tomorrow = CalendarUtils.addDays(new Date(), 1);
        assertTrue(CalendarUtils.matchDate(tomorrow, model.getTasks().get(3).getDueDate()));
        assertEquals("Next Occurrence " + CalendarUtils.getDateAsMonthAndDay(tomorrow), ShadowToast.getTextOfLatestToast());
    }
}

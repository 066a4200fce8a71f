/*
 * Drives the repeat-rule screen end to end under Robolectric. A TaskActivity opens
 * RecurringActivity, and the chosen rule travels back in the "recurringRule" extra of the result
 * intent; TaskActivity then stores it on the task when Done is tapped. Each test first resets the
 * shared TaskModel, because the activities find their task in that singleton through the "id"
 * extra. Tabs are chosen by index, and the assertions tie index 1 to daily, 2 to weekly and 3 to
 * monthly rules. The main looper is idled after a tab switch so the posted change finishes before
 * views are read.
 */
package com.mivavan.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.MonthlyDay;
import com.mivavan.domain.calendar.recurring.MonthlyRelativeDay;
import com.mivavan.domain.calendar.recurring.MonthlyRelativeRecurringRule;
import com.mivavan.domain.calendar.recurring.OnceRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecurringActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TaskModel model;

    @Before
    public void setUp() {
        // Drops the singleton so tasks from an earlier test do not leak in; getSharedInstance then
        // builds a fresh one.
        TaskModel.clearSharedInstance();
        model = TaskModel.getSharedInstance(ctx);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fully started TaskActivity for an existing task, found through its unique id.
     */
    private TaskActivity open(Task t) {
        return Robolectric.buildActivity(TaskActivity.class,
                new Intent(ctx, TaskActivity.class).putExtra("id", t.getUniqueId())).setup().get();
    }

    /**
     * Reads the rule RecurringActivity put into its result intent.
     */
    private static RecurringRule rule(Activity a) {
        return (RecurringRule) shadowOf(a).getResultIntent().getSerializableExtra("recurringRule");
    }

    @Test
    public void weeklyRuleReturnsToTaskAndCompletingCreatesNextOccurrence() {
        Task t = new Task();
        t.setTitle("Gym");
        t.setDueDate(CalendarUtils.date(2031, 4, 15)); // a Thursday
        model.add(t);
        TaskActivity a = open(t);
        // Tapping the repetition spinner starts RecurringActivity rather than opening a dropdown;
        // the started intent is kept so the result can be matched to it below.
        a.findViewById(R.id.repetition).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        RecurringActivity r = Robolectric.buildActivity(RecurringActivity.class, started).setup().get();
        // Tab 2 is the weekly one; with only Monday ticked, the rule prints as "Weekly on Mo".
        r.getSupportActionBar().setSelectedNavigationItem(2);
        idle();
        ((CheckBox) r.findViewById(R.id.monday)).performClick();
        shadowOf(r).clickMenuItem(R.id.recurring_done);
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        // Delivers the result as onActivityResult would; the spinner then shows the rule's text.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals("Weekly on Mo", ((Spinner) a.findViewById(R.id.repetition)).getSelectedItem());
        a.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
        assertEquals("Weekly on Mo", t.getRecurringRule().toString());

        // The first instance finished on Done, so a new one is opened to complete the task.
        a = open(t);
        shadowOf(a).clickMenuItem(R.id.task_complete);
        assertTrue(t.isCompleted());
        // Completing moves the rule from the task onto a new open copy. From Thursday 15 May, the
        // next Monday is four days on, 19 May; the month argument 4 prints as 05, so it is
        // zero-based.
        assertFalse(t.isRecurring());
        List<Task> open = model.getOpenTasks();
        assertEquals(1, open.size());
        assertEquals("2031-05-19", new SimpleDateFormat("yyyy-MM-dd").format(open.get(0).getDueDate()));
        assertEquals("Weekly on Mo", open.get(0).getRecurringRule().toString());
        assertEquals("Next Occurrence " + CalendarUtils.getDateAsMonthAndDay(CalendarUtils.date(2031, 4, 19)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlyRuleShownOnItsTabAndBackReturnsItUpCancels() {
        MonthlyRelativeRecurringRule m = new MonthlyRelativeRecurringRule();
        m.setRelativeDay(MonthlyRelativeDay.Last);
        m.setDay(MonthlyDay.Friday);
        m.setRepeatInterval(2);
        Intent i = new Intent(ctx, RecurringActivity.class).putExtra("recurringRule", m);
        ActivityController<RecurringActivity> controller = Robolectric.buildActivity(RecurringActivity.class, i).setup();
        idle();
        // A monthly rule that arrives in the intent opens on tab 3.
        assertEquals(3, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        ((Spinner) controller.get().findViewById(R.id.monthlyRepeatSpinner)).setSelection(2);
        // The device turns before Back: the edit stays.
        RecurringActivity r = controller.recreate().get();
        idle();
        r.onBackPressed();
        // Spinner position 2 gives interval 3 (position plus one), and Back returns the edited
        // rule instead of cancelling.
        assertEquals("Last Friday Every 3rd Month", rule(r).toString());

        r = Robolectric.buildActivity(RecurringActivity.class, i).setup().get();
        // Up (home) cancels and returns no rule.
        shadowOf(r).clickMenuItem(android.R.id.home);
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
    }

    @Test
    public void dailyIntervalAndWeeklyWithoutDays() {
        Intent i = new Intent(ctx, RecurringActivity.class).putExtra("recurringRule", new OnceRecurringRule());
        RecurringActivity r = Robolectric.buildActivity(RecurringActivity.class, i).setup().get();
        r.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        ((Spinner) r.findViewById(R.id.everyDaySpinner)).setSelection(2);
        shadowOf(r).clickMenuItem(R.id.recurring_done);
        assertEquals("Every 3rd day", rule(r).toString());

        r = Robolectric.buildActivity(RecurringActivity.class, i).setup().get();
        r.getSupportActionBar().setSelectedNavigationItem(2);
        idle();
        // With no weekday ticked, Done returns a rule that still prints as "Once".
        shadowOf(r).clickMenuItem(R.id.recurring_done);
        assertEquals("Once", rule(r).toString());
    }
}

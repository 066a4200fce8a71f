/*
 * Exercises the task editor: opening it from a list row or by id, changing fields through views
 * and pickers, then saving with Done, completing from the menu or deleting from the widget
 * toolbar. setUp leaves one task, "Buy milk", in list "a" (Home), with list "b" (Work) also
 * available. Each test checks the shared TaskModel after the editor finishes. Dialog buttons are
 * pressed and the main looper is then idled, so their posted callbacks run before the next step.
 */
package com.mivavan.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivavan.android.fragments.TaskListFragment;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TaskModel model;
    private Task task;

    @Before
    public void setUp() {
        TaskModel.clearSharedInstance();
        model = TaskModel.getSharedInstance(ctx);
        // Two lists give the list spinner a second entry, "b" at position 1.
        model.addCategory("a", "Home");
        model.addCategory("b", "Work");
        task = add("Buy milk");
    }

    /**
     * Adds a task to list "a" and returns it, so tests can keep the reference.
     */
    private Task add(String title) {
        Task t = new Task();
        t.setTitle(title);
        t.setCategoryId("a");
        model.add(t);
        return t;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    /**
     * Opens the editor for the current task; a non-null extra is sent with its own name as the
     * value, which is how a widget launch is marked.
     */
    private TaskActivity open(String extra) {
        Intent i = new Intent(ctx, TaskActivity.class).putExtra("id", task.getUniqueId());
        if (extra != null)
            i.putExtra(extra, extra);
        return Robolectric.buildActivity(TaskActivity.class, i).setup().get();
    }

    @Test
    public void tapRowEditAndSave() {
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        TaskListFragment page = (TaskListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Row 0 is "Buy milk", the only task; the tap starts TaskActivity, and that intent is
        // reused here.
        shadowOf(page.getListView()).performItemClick(0);
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TaskActivity a = controller.get();

        ((EditText) a.findViewById(R.id.name)).setText("Buy oat milk");
        ((EditText) a.findViewById(R.id.description)).setText("2 litres");
        ((Spinner) a.findViewById(R.id.tasklist)).setSelection(1);
        ((Spinner) a.findViewById(R.id.priority)).setSelection(0);
        idle();
        a.findViewById(R.id.calendar_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May and the task is saved as 2031-05-15.
        date.updateDate(2031, 4, 15);
        press(date, DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.labels).performClick();
        AlertDialog labels = ShadowAlertDialog.getLatestAlertDialog();
        // Label item 1 is "#home" in the default label list.
        shadowOf(labels).clickOnItem(1);
        press(labels, DialogInterface.BUTTON_POSITIVE);
        // The device turns before Done: every choice stays.
        a = controller.recreate().get();
        idle();
        a.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();

        assertTrue(a.isFinishing());
        // Moving to another list replaces the task by a copy in that list.
        assertTrue(task.isDeleted());
        // Only the copy is open, since the original is marked deleted.
        List<Task> open = model.getOpenTasks();
        assertEquals(1, open.size());
        Task saved = open.get(0);
        assertEquals("Buy oat milk", saved.getTitle());
        assertEquals("2 litres", saved.getDescription());
        assertEquals("b", saved.getCategoryId());
        assertEquals(Priority.HIGH, saved.getPriority());
        assertEquals("2031-05-15 09:30", new SimpleDateFormat("yyyy-MM-dd").format(saved.getDueDate())
                + String.format(" %02d:%02d", saved.getReminderTimeHour(), saved.getReminderTimeMinute()));
        assertEquals(Arrays.asList("#home"), saved.getLabels());

        // Nothing changed: Done just closes and saves nothing.
        task = saved;
        long modified = saved.getLastModifiedMillis();
        // Cleared so the null check below sees only toasts from this Done.
        ShadowToast.reset();
        a = open(null);
        a.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
        assertTrue(a.isFinishing());
        // An unchanged modification time shows that the second Done wrote nothing.
        assertEquals(modified, saved.getLastModifiedMillis());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void completeFromMenuAndDeleteFromWidgetToolbar() {
        TaskActivity a = open(null);
        shadowOf(a).clickMenuItem(R.id.task_complete);
        assertTrue(a.isFinishing());
        assertTrue(model.getTaskByUniqueId(task.getUniqueId()).isCompleted());
        assertEquals("Completed", ShadowToast.getTextOfLatestToast());

        task = add("Call bank");
        // A widget launch shows a delete button on the toolbar.
        a = open(TaskActivity.PARAM_WIDGET);
        a.getSupportActionBar().getCustomView().findViewById(R.id.delete).performClick();
        assertTrue(a.isFinishing());
        assertTrue(task.isDeleted());
        assertEquals("1 Deleted", ShadowToast.getTextOfLatestToast());
        // The first task is completed and the second deleted, so no open task remains.
        assertTrue(model.getOpenTasks().isEmpty());
    }
}

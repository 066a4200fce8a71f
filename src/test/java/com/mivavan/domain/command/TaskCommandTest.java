/*
 * Runs each bulk command against a freshly cleared shared TaskModel holding three tasks in list
 * "w", each labelled "old", with a TaskListActivity as host. Commands that can be undone show a
 * popup holding a text and an Undo button; runAndUndo reads the text and clicks Undo. The tests
 * check the counts in each message and that undo gives every task back its own earlier value.
 */
package com.mivavan.domain.command;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavan.android.Callback;
import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskCommandTest {

	private TaskModel model;
	private TaskListActivity a;
	private Task x, y, z;
	private List<Task> undone;
	/**
	 * Stores the list handed to the undo callback so tests can check which tasks were restored.
	 */
	private final Callback<List<Task>> onUndo = new Callback<List<Task>>() {
		public void run(List<Task> tasks) {
			undone = tasks;
		}
	};

	@Before
	public void setUp() {
		new AccountSettings(RuntimeEnvironment.getApplication()).setSyncedAsked(true);
		// Clearing the shared instance first makes getSharedInstance build a new model for each
		// test.
		TaskModel.clearSharedInstance();
		model = TaskModel.getSharedInstance(RuntimeEnvironment.getApplication());
		model.addCategory("w", "Work");
		model.addCategory("h", "Home");
		x = add("X");
		y = add("Y");
		z = add("Z");
		a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
	}

	private Task add(String title) {
		Task t = new Task();
		t.setTitle(title);
		t.setCategoryId("w");
		t.setLabels(new ArrayList<String>(Arrays.asList("old")));
		model.add(t);
		return t;
	}

	private void select(Task... tasks) {
		model.clearSelection();
		for (Task t : tasks)
			t.setSelected(true);
	}

	/** Runs the command, returns the undo toast's text and presses its Undo. */
	private String runAndUndo(TaskCommand command) {
		command.run(a, onUndo);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		String text = ((TextView) p.getContentView().findViewById(R.id.text)).getText().toString();
		// The text is read before the click, since the click runs the undo.
		p.getContentView().findViewById(R.id.undo).performClick();
		return text;
	}

	@Test
	public void completeCountsOpenedAndCompletedAndUndoRestores() {
		x.setCompleted(true);
		select(x, y, z);
		// x was completed, so it reopens while y and z complete; undo gives all three to the
		// callback and leaves y marked modified.
		assertEquals("1 Changed to Open\n2 Completed", runAndUndo(TaskCommand.completeCommand(model, null)));
		assertTrue(x.isCompleted());
		assertFalse(y.isCompleted() || z.isCompleted());
		assertEquals(3, undone.size());
		assertTrue(y.isModified());
		select(x);
		// For a single task the message drops the count.
		assertEquals("Changed to Open", runAndUndo(TaskCommand.completeCommand(model, null)));
		select(x, y);
		assertEquals("1 Changed to Open\n1 Completed", runAndUndo(TaskCommand.completeCommand(model, null)));
	}

	@Test
	public void deleteUndoKeepsAnEarlierDeletedFlag() {
		x.setDeleted(true);
		select(x, y);
		// The count includes x, which was already deleted, and undo keeps x deleted while
		// restoring y.
		assertEquals("2 Deleted", runAndUndo(TaskCommand.deleteCommand(model)));
		assertTrue(x.isDeleted());
		assertFalse(y.isDeleted());
	}

	@Test
	public void moveToListCopiesAndUndoRemovesTheCopies() {
		select(x, y);
		TaskCommand move = TaskCommand.categoryCommand(model, new Category("h", "Home"));
		// Moving copies each task into list "h" and marks the originals deleted, so the model
		// grows from 3 to 5 tasks with the copies at the end.
		move.run(a, null);
		assertEquals("2 Moved to Home", ShadowToast.getTextOfLatestToast());
		assertEquals(5, model.getTasks().size());
		assertTrue(x.isDeleted() && y.isDeleted());
		assertEquals("h", model.getTasks().get(4).getCategoryId());
		select(z);
		assertEquals("1 Moved to Home", runAndUndo(TaskCommand.categoryCommand(model, new Category("h", "Home"))));
		assertFalse(z.isDeleted());
		// After undo, z is not deleted and the count stays at 5, so z's copy is no longer in the
		// model.
		assertEquals(5, model.getTasks().size());
	}

	@Test
	public void labelsPriorityAndDateUndoRestoreEachTasksOwnValue() {
		y.setLabels(new ArrayList<String>());
		select(x, y);
		// An empty label list reads "no labels", and undo gives x its ["old"] and y its empty
		// list.
		assertEquals("2 Assigned no labels", runAndUndo(TaskCommand.labelsCommand(model, new ArrayList<String>())));
		assertEquals("[old]", x.getLabels().toString());
		assertEquals("[]", y.getLabels().toString());
		assertEquals("2 Assigned a,b", runAndUndo(TaskCommand.labelsCommand(model, Arrays.asList("a", "b"))));
		y.setPriority(com.mivavan.domain.data.Priority.LOW);
		// The priority name appears in lowercase, and undo gives y back LOW rather than the new
		// value.
		assertEquals("2 Assigned high", runAndUndo(TaskCommand.priorityCommand(model, com.mivavan.domain.data.Priority.HIGH)));
		assertEquals(com.mivavan.domain.data.Priority.LOW, y.getPriority());
		x.setDueDate(new java.util.Date(86400000));
		// Undo restores x's own date and y's null date separately.
		runAndUndo(TaskCommand.dateCommand(model, new java.util.Date()));
		assertEquals(new java.util.Date(86400000), x.getDueDate());
		assertNull(y.getDueDate());
	}
}

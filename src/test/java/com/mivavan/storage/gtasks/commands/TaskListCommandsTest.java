/*
 * UI tests for creating, renaming and deleting task lists from the main menu of TaskListActivity
 * and from CategoriesCrudActivity, checked against the server's list titles and the local model.
 * setUp clears the shared model, starts the server with one list "Tasks", and adds an account
 * whose name it stores. The helper answer fills in and confirms the latest dialog, and
 * waitForProgress waits for the latest dialog to close. The last test runs the rename and delete
 * commands directly on a list the server does not have.
 */
package com.mivavan.storage.gtasks.commands;

import static com.mivavan.storage.gtasks.SyncTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivavan.storage.gtasks.SyncTest;
import com.mivavan.android.activities.CategoriesCrudActivity;
import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.adapters.AdapterIconLabel;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.settings.SyncSettingsImpl;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.GTasksApiTest;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.stub.TasksServer;
import com.mivavan.trial.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskListCommandsTest {
	TasksServer server = new TasksServer("token");
	String tasks;

	@Before
	public void setUp() throws Exception {
		TaskModel.clearSharedInstance();
		server.start(0);
		System.setProperty("tasks.rootUrl", server.getRootUrl());
		tasks = server.addList("Tasks");
		// The stored account name means the commands use that account without showing a picker.
		new AccountSettings(RuntimeEnvironment.getApplication()).setAccountName(SyncTest.addAccount().name);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Types into the latest input dialog and presses its positive button. */
	static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null is passed for confirm dialogs that have no text field, such as delete.
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void waitForProgress() throws Exception {
		// The latest dialog is read at call time, so it must be the one opened by the command.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	String remoteTitles() {
		StringBuilder titles = new StringBuilder();
		for (Map<String, Object> list : server.listLists()) {
			// Titles are joined in the server's order, each one followed by ';', for example
			// "Tasks;Work;".
			titles.append(list.get("title")).append(';');
		}
		return titles.toString();
	}

	@Test
	public void mainMenuCreatesRenamesAndDeletesAList() throws Exception {
		TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.menu_create_tasklist);
		answer("Work");
		waitForProgress();
		assertEquals("Tasks;Work;", remoteTitles());
		TaskModel model = TaskModel.getSharedInstance(activity);
		assertEquals("Work", model.getCategoriesSorted().get(0).getName());
		// the new list is the one shown
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());

		shadowOf(activity).clickMenuItem(R.id.menu_rename_tasklist);
		answer("Job");
		waitForProgress();
		assertEquals("Tasks;Job;", remoteTitles());
		assertNotNull(TaskModel.getSharedInstance(activity).getCategoryByName("Job"));

		shadowOf(activity).clickMenuItem(R.id.menu_delete_tasklist);
		answer(null);
		waitForProgress();
		assertEquals("Tasks;", remoteTitles());
		assertNull(TaskModel.getSharedInstance(activity).getCategoryByName("Job"));
		// The deleted list is named in the toast, and the selection goes back to index 0.
		assertEquals("Deleted Job", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void settingsListsAddsRenamesAndDeletes() throws Exception {
		CategoriesCrudActivity activity = Robolectric.buildActivity(CategoriesCrudActivity.class).setup().get();
		EditText add = (EditText) activity.findViewById(R.id.addField);
		ListView list = (ListView) activity.findViewById(R.id.crudList);
		// Only the class bits are compared, so flags added to the text class do not matter.
		assertEquals(InputType.TYPE_CLASS_TEXT, add.getInputType() & InputType.TYPE_MASK_CLASS); // a text keyboard

		add.setText("Home");
		// Pressing Enter in the field submits the new list name.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForProgress();
		assertEquals("Tasks;Home;", remoteTitles());
		assertEquals("Home", ((AdapterIconLabel) list.getAdapter().getItem(0)).getLabel());

		shadowOf(list).performItemClick(0);
		answer("House");
		waitForProgress();
		assertEquals("Tasks;House;", remoteTitles());
		assertEquals("House", ((AdapterIconLabel) list.getAdapter().getItem(0)).getLabel());

		// Clicking the right icon of row 0 asks for confirmation before deleting that list.
		activity.rightIconClicked(0);
		answer(null);
		waitForProgress();
		assertEquals("Tasks;", remoteTitles());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aListTheServerNoLongerHasStaysLocal() throws Exception {
		TaskModel model = new TaskModel();
		// The list "gone" exists only in the model, so the server rejects both the rename and the
		// delete.
		model.addCategory("gone", "Gone");
		GTasksApi api = GTasksApiTest.api("token");
		SyncStats stats = new SyncStats();
		SyncSettingsImpl settings = new SyncSettingsImpl(RuntimeEnvironment.getApplication());
		GTasksCommandFactory.renameCategory("gone", "Went").execute(api, model, settings, stats);
		GTasksCommandFactory.deleteCategory("gone").execute(api, model, settings, stats);
		// The failed rename leaves the old name in place, and the failed delete leaves the list,
		// with no changes counted and both errors collected by the api.
		assertEquals("Gone", model.getCategoryById("gone").getName());
		assertFalse(stats.hasChanges());
		assertEquals(2, api.getExceptions().size());
	}
}

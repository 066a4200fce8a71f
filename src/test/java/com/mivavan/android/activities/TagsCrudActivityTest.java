/*
 * Walks the label editor from Settings. The "tags" preference's intent opens TagsCrudActivity,
 * where labels are added from a text field, renamed through a dialog when tapped and deleted
 * through a row icon plus a confirmation. Changes go to the shared TaskModel, reach the tasks that
 * carry the label and are written to file storage.
 */
package com.mivavan.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivavan.android.activities.settings.SettingsMenuActivity;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.AndroidFileStorage;
import com.mivavan.storage.TaskRepository;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagsCrudActivityTest {
	@Before
	public void setUp() {
		// A fresh shared model, so only the default labels and this test's task exist.
		TaskModel.clearSharedInstance();
	}

	@Test
	public void addRenameDeleteLabel() {
		// The user reaches the screen from Settings > Labels.
		SettingsMenuActivity settings = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();
		Task task = new Task();
		task.setTitle("Buy milk");
		task.setLabels(Arrays.asList("#home"));
		TaskModel.getSharedInstance(settings).add(task);
		// Uses the intent the preference itself would fire, not a hand-built one.
		Intent labels = settings.getPreferenceScreen().findPreference("tags").getIntent();
		TagsCrudActivity activity = Robolectric.buildActivity(TagsCrudActivity.class, labels).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.crudList);
		EditText add = (EditText) activity.findViewById(R.id.addField);

		assertEquals(InputType.TYPE_CLASS_TEXT, add.getInputType() & InputType.TYPE_MASK_CLASS); // a text keyboard
		add.setText("my shop"); // the field takes no spaces
		// A string containing a space is rejected whole, not stripped.
		assertEquals("", add.getText().toString());
		add.setText("shop");
		// Enter commits the field; the new label gets a "#" prefix and takes its place in
		// alphabetical order, which puts "#home" at position 1.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// next to the default labels
		assertEquals(Arrays.asList("#computer", "#home", "#phone", "#shop"), TaskModel.getSharedInstance(activity).getLabels());
		assertEquals(4, list.getAdapter().getCount());

		// tap "#home", rename it to "house"
		shadowOf(list).performItemClick(1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(rename).getView();
		// The dialog shows the label without its "#".
		assertEquals("home", input.getText().toString());
		input.setText("house");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The rename reaches the task's own label list.
		assertEquals(Arrays.asList("#house"), task.getLabels());

		// delete "#shop" through its icon and the confirmation
		list.getAdapter().getView(3, null, list).findViewById(R.id.rightIconWrapper).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		// A new model loaded from file storage shows that the rename and the delete were saved,
		// not only held in memory.
		TaskModel stored = new TaskModel(new TaskRepository(new AndroidFileStorage(RuntimeEnvironment.getApplication())));
		assertEquals(Arrays.asList("#computer", "#house", "#phone"), stored.getLabels());
		assertEquals(Arrays.asList("#house"), stored.getTasks().get(0).getLabels());
	}
}

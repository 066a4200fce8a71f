/*
 * Drives the sort dialog of the task list screen with simulated touches and checks what reaches
 * the list and the stored sort preference. setUp seeds a fresh shared model with three tasks,
 * opens the list activity, taps the sort menu item and keeps the dialog's draggable key list.
 * touch and drag build raw motion events aimed at a row's vertical middle. rows reads the first
 * pager page and joins the task titles with spaces, so each order is compared as one string.
 */
package com.mivavan.android.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.fragments.TaskListFragment;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.settings.PreferencesSettings;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SortDialogTest {

	private TaskModel model;
	private TaskListActivity a;
	/**
	 * Draggable sort-key list from the dialog opened in setUp; rows are reached by child index, so
	 * the tests rely on all four keys being laid out.
	 */
	private ListView keys;

	@Before
	public void setUp() {
		new AccountSettings(RuntimeEnvironment.getApplication()).setSyncedAsked(true);
		// Drops any model left by an earlier test, so the next line returns one that holds only
		// these three tasks.
		TaskModel.clearSharedInstance();
		model = TaskModel.getSharedInstance(RuntimeEnvironment.getApplication());
		for (String title : new String[] { "Report", "Slides", "Dishes" }) {
			Task t = new Task();
			t.setTitle(title);
			// Only "Slides" is high priority, which is why it comes first under the default order.
			t.setPriority(title.equals("Slides") ? Priority.HIGH : Priority.MED);
			model.add(t);
		}
		a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.menu_sort);
		// The menu click posts its work to the main looper; idling lets the dialog show before
		// getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		keys = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dragNdropListView);
	}

	private void touch(int action, View row, int x) {
		// row.getTop is relative to the list, so the y lands on the row's middle in the list's own
		// coordinates.
		keys.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, row.getTop() + row.getHeight() / 2, 0));
	}

	/**
	 * from and to are child indexes; an upX below zero keeps move and up on the handle's x, any
	 * other value sends both at upX, so drag(3, 3, width - 1) grabs the fourth key and releases it
	 * at the list's right edge without changing rows.
	 */
	private void drag(int from, int to, int upX) {
		View handle = keys.getChildAt(from).findViewById(R.id.sortMoveIcon);
		// The press starts at the centre of the move icon, the only place a drag begins.
		int x = handle.getLeft() + handle.getWidth() / 2;
		touch(MotionEvent.ACTION_DOWN, keys.getChildAt(from), x);
		touch(MotionEvent.ACTION_MOVE, keys.getChildAt(to), upX < 0 ? x : upX);
		touch(MotionEvent.ACTION_UP, keys.getChildAt(to), upX < 0 ? x : upX);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rows() {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		ListView lv = ((TaskListFragment) ((TaskListActivity.TaskPagerAdapter) pager.getAdapter()).getItem(0)).getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((Task) lv.getAdapter().getItem(i)).getTitle()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void dragReordersAndRemovesSortKeysThenDoneSavesAndSorts() {
		assertEquals("Slides Dishes Report", rows());
		// Four keys, matching the four comparators of the default string checked in the other
		// test.
		assertEquals(4, keys.getAdapter().getCount());
		// Moves the third key (title) to the top: title, due date, priority, label.
		drag(2, 0, -1);
		// Releasing the label key at the right edge removes it, leaving the three keys seen in the
		// saved string.
		drag(3, 3, keys.getWidth() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
		assertEquals("TitleComparator,DueDateComparator,PriorityComparator",
				new PreferencesSettings(a).getSortOrder());
		assertEquals("Dishes Report Slides", rows());
		// A new activity over a cleared model shows the order comes from the saved preference, not
		// from the old comparator.
		TaskModel.clearSharedInstance();
		a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		assertEquals("Dishes Report Slides", rows());
	}

	@Test
	public void backWithoutDragOrTouchOffTheHandleSavesNothing() {
		// The press is on the title text rather than the move icon, so no drag starts.
		View title = keys.getChildAt(2).findViewById(R.id.sortTitle);
		touch(MotionEvent.ACTION_DOWN, keys.getChildAt(2), title.getLeft() + 5);
		touch(MotionEvent.ACTION_UP, keys.getChildAt(0), title.getLeft() + 5);
		Dialog d = ShadowDialog.getLatestDialog();
		d.onBackPressed();
		assertFalse(d.isShowing());
		assertNull(new PreferencesSettings(a).getSortOrder());
		// Back alone leaves the model on the default comparator chain.
		assertEquals("DueDateComparator,PriorityComparator,TitleComparator,LabelComparator",
				model.getComparator().getComparatorsAsString());
	}
}

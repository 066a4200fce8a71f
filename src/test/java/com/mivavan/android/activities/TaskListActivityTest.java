/*
 * Covers the main list screen: a ViewPager of TaskListFragment pages whose layout comes from the
 * view menu, an action-bar spinner that filters by list, multi-select through row checkboxes with
 * an action mode, and the theme and trial extras. setUp fills the shared model with two tasks in
 * "w" (Work) and one in "h" (Home). Each test builds the screen with start(), which idles so
 * fragments and rows are laid out. Helpers turn pager titles, row titles, the private action mode
 * and the latest popup text into plain values, so assertions compare strings.
 */
package com.mivavan.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.google.ads.AdView;
import com.mivavan.BR;
import com.mivavan.android.MultiSelectBox;
import com.mivavan.android.fragments.TaskListFragment;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.settings.DefaultSettings;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;
import com.viewpagerindicator.TitleProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {

	private TaskModel model;
	private TaskListActivity a;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Stored before any screen is built, so the list screen finds the sync question already
		// asked.
		new AccountSettings(ctx).setSyncedAsked(true);
		TaskModel.clearSharedInstance();
		model = TaskModel.getSharedInstance(ctx);
		model.addCategory("w", "Work");
		model.addCategory("h", "Home");
		add("Report", "w");
		add("Slides", "w");
		add("Dishes", "h");
	}

	private void add(String title, String list) {
		Task t = new Task();
		t.setTitle(title);
		t.setCategoryId(list);
		model.add(t);
	}

	private void start() {
		a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) a.findViewById(R.id.pager);
	}

	/**
	 * Joins every page title with a '|' after each one, for example "Open (3)|Completed|".
	 */
	private String titles() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager().getAdapter().getCount(); i++)
			sb.append(((TitleProvider) pager().getAdapter()).getTitle(i)).append('|');
		return sb.toString();
	}

	/**
	 * The list view of the page the pager currently shows.
	 */
	private ListView page() {
		return ((TaskListFragment) ((TaskListActivity.TaskPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem())).getListView();
	}

	/**
	 * Titles of the current page's adapter items, separated by spaces.
	 */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < page().getAdapter().getCount(); i++)
			sb.append(((Task) page().getAdapter().getItem(i)).getTitle()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Depth-first search that returns the first Spinner under v, here the action bar's list
	 * navigation; returns null when there is none.
	 */
	private static Spinner find(View v) {
		if (v instanceof Spinner) return (Spinner) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Spinner s = find(((ViewGroup) v).getChildAt(i));
				if (s != null) return s;
			}
		return null;
	}

	/**
	 * row is a child index of the list view, so that row must be on screen.
	 */
	private void check(int row) {
		page().getChildAt(row).findViewById(R.id.checked).performClick();
	}

	/**
	 * Idles so rows exist, then pairs child i with adapter item i, which holds only while the list
	 * is not scrolled.
	 */
	private void check(String title) {
		idle();
		for (int i = 0; i < page().getChildCount(); i++)
			if (((Task) page().getAdapter().getItem(i)).getTitle().equals(title))
				check(i);
	}

	/**
	 * Text of the latest popup, the bar that reports an action and offers undo.
	 */
	private String popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return ((TextView) p.getContentView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Skips deleted tasks, so after a move the live copy is found.
	 */
	private Task task(String title) {
		for (Task t : model.getTasks())
			if (t.getTitle().equals(title) && !t.isDeleted()) return t;
		return null;
	}

	/**
	 * Reads the private actionMode field; it is null when no action mode is running.
	 */
	private ActionMode mode() {
		return ReflectionHelpers.getField(a, "actionMode");
	}

	@Test
	public void listScreenShowsPagesAndFiltersByList() {
		start();
		// Pages show their task count in parentheses; the Completed page has none.
		assertEquals("Open (3)|Completed|", titles());
		assertEquals("Dishes Report Slides", rows());
		Spinner nav = find(a.getWindow().getDecorView());
		// "All Lists" plus one entry per list, sorted by name, so index 2 is Work.
		assertEquals(3, nav.getAdapter().getCount());
		assertEquals("All Lists Home (1) Work (2)", nav.getAdapter().getItem(0) + " " + nav.getAdapter().getItem(1) + " " + nav.getAdapter().getItem(2));
		a.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		assertEquals("Report Slides", rows());
		assertEquals("Open (2)|Completed|", titles());
	}

	@Test
	public void addTaskTakesListDayAndPriorityFromPage() {
		start();
		a.getSupportActionBar().setSelectedNavigationItem(2);
		// View item 2 gives the day pages (Overdue, Today, ...); page 3 is two days from today,
		// which matches the due-date check below.
		shadowOf(a).clickMenuItem(R.id.menu_view);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		pager().setCurrentItem(3);
		idle();
		shadowOf(a).clickMenuItem(R.id.menu_add);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		TaskActivity t = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
		((EditText) t.findViewById(R.id.name)).setText("Call Bob");
		// Back saves a named new task and shows a toast.
		t.onBackPressed();
		assertTrue(t.isFinishing());
		assertEquals("Task created.", ShadowToast.getTextOfLatestToast());
		// The new task comes after the three from setUp.
		Task task = model.getTasks().get(3);
		assertEquals("Call Bob", task.getTitle());
		assertEquals("w", task.getCategoryId());
		assertTrue(CalendarUtils.matchDate(CalendarUtils.addDays(new Date(), 2), task.getDueDate()));

		shadowOf(a).clickMenuItem(R.id.menu_view);
		// View item 3 gives the priority pages, with High first and selected, so the new task gets
		// HIGH.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();
		shadowOf(a).clickMenuItem(R.id.menu_add);
		t = Robolectric.buildActivity(TaskActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		((EditText) t.findViewById(R.id.name)).setText("Urgent");
		t.findViewById(R.id.done).performClick();
		assertEquals(Priority.HIGH, model.getTasks().get(4).getPriority());

		shadowOf(a).clickMenuItem(R.id.menu_add);
		t = Robolectric.buildActivity(TaskActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		((EditText) t.findViewById(R.id.name)).setText("x");
		((EditText) t.findViewById(R.id.name)).setText(" ");
		t.findViewById(R.id.done).performClick();
		assertEquals("Empty task not created.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, model.getTasks().size());
	}

	@Test
	public void checkedTasksCompleteAndUndo() {
		start();
		// Rows 0 and 2 are Dishes and Slides, which leaves Report open.
		check(0);
		check(2);
		assertEquals("2 selected", mode().getTitle());
		mode().getMenu().performIdentifierAction(R.id.selected_complete, 0);
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("2 Completed", popup());
		assertEquals("Report", rows());
		assertEquals("Open (1)|Completed (2)|", titles());
		// Undo puts both tasks back on the Open page.
		popup.getContentView().findViewById(R.id.undo).performClick();
		idle();
		assertEquals("Dishes Report Slides", rows());
	}

	@Test
	public void actionModeSetsPriorityListLabelsDateAndShares() {
		start();
		// The first label is read here so the assertion below need not hard-code it.
		String label = model.getLabelsAsArray()[0];
		check("Report");
		mode().getMenu().performIdentifierAction(R.id.selected_priority, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1 Assigned high", popup());
		assertEquals(Priority.HIGH, task("Report").getPriority());
		// The previous action ended the selection, so the task is checked again before each
		// action.
		check("Report");
		mode().getMenu().performIdentifierAction(R.id.selected_list, 0);
		// Item 0 here is Home, unlike the navigation spinner, where it is All Lists.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1 Moved to Home", popup());
		assertEquals("h", task("Report").getCategoryId());
		check("Dishes");
		mode().getMenu().performIdentifierAction(R.id.selected_labels, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Labels use a multi-choice dialog, so the tick takes effect only when the positive button
		// is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1 Assigned " + label, popup());
		assertEquals("[" + label + "]", task("Dishes").getLabels().toString());
		check("Dishes");
		mode().getMenu().performIdentifierAction(R.id.selected_date, 0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January.
		picker.updateDate(2030, 0, 15);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(CalendarUtils.matchDate(task("Dishes").getDueDate(), 2030, 0, 15));
		check("Slides");
		mode().getMenu().performIdentifierAction(R.id.selected_share, 0);
		// Sharing starts a chooser; the send intent travels inside EXTRA_INTENT, and its subject
		// ends with the number of shared tasks.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("BHive Google Tasks (1)", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Slides"));
	}

	@Test
	public void selectAllChecksEveryTaskOfThePage() {
		start();
		shadowOf(a).clickMenuItem(R.id.menu_select_all);
		assertEquals("3 selected", mode().getTitle());
		assertEquals(3, model.getSelected().size());
		mode().finish();
		// Page 1 is the empty Completed page, so select-all there starts no action mode and
		// selects nothing.
		pager().setCurrentItem(1);
		idle();
		shadowOf(a).clickMenuItem(R.id.menu_select_all);
		assertNull(mode());
		assertEquals(0, model.getSelected().size());
	}

	@Test
	public void uncheckingTheLastOrLeavingActionModeClearsTheSelection() {
		start();
		check(0);
		// A second tap on the same box unchecks it; with nothing left checked, the action mode
		// ends.
		check(0);
		assertNull(mode());
		check(0);
		check(1);
		// Finishing the mode unchecks the boxes and empties the model's selection.
		mode().finish();
		idle();
		assertNull(mode());
		assertEquals(0, model.getSelected().size());
		assertFalse(((MultiSelectBox) page().getChildAt(0).findViewById(R.id.checked)).isChecked());
	}

	@Test
	public void savedListReopensFilteredAndAStaleOneFallsBackToAllLists() {
		DefaultSettings settings = new DefaultSettings(RuntimeEnvironment.getApplication());
		// Index 1 of the list navigation is Home, so only Dishes shows.
		settings.setDefaultTaskList(1);
		start();
		assertEquals("Dishes", rows());
		assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
		// Index 5 is beyond the three entries, so the screen falls back to All Lists and writes 0
		// back to the setting.
		settings.setDefaultTaskList(5);
		start();
		assertEquals("Dishes Report Slides", rows());
		assertEquals(0, settings.getDefaultTaskList());
	}

	@Test
	public void datePickerOpensOnTheCommonDueDayOfCheckedTasks() {
		// Report and Slides share 6 May 2030 (month 4, zero-based) at different hours, while
		// Dishes has no due date.
		model.getTasks().get(0).setDueDate(new GregorianCalendar(2030, 4, 6, 9, 0).getTime());
		model.getTasks().get(1).setDueDate(new GregorianCalendar(2030, 4, 6, 17, 0).getTime());
		start();
		check("Report");
		check("Slides");
		check("Dishes");
		mode().getMenu().performIdentifierAction(R.id.selected_date, 0);
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The picker opens on that day even though the times differ and one task has no date.
		assertEquals("2030 4 6", picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());
		// Now the dates differ, so the picker opens on today.
		model.getTasks().get(1).setDueDate(new Date());
		mode().getMenu().performIdentifierAction(R.id.selected_date, 0);
		picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + " " + today.get(Calendar.MONTH) + " " + today.get(Calendar.DAY_OF_MONTH),
				picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());
	}

	@Test
	public void layoutPreferenceSwitchesViews() {
		start();
		String[] expected = { "Open (3)|Completed|", "Overdue|Today|Later (3)|", "Overdue|Today|", "High|Medium (3)|Low|" };
		// Walks the view options from 3 down to 0. Each option sets its own page titles, page
		// count and start page, and is stored as the default view; for example, v=2 gives 9 pages
		// starting on Today at index 1.
		for (int v = 3; v >= 0; v--) {
			shadowOf(a).clickMenuItem(R.id.menu_view);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(v);
			idle();
			assertTrue(titles().startsWith(expected[v]));
			assertEquals(v == 2 ? 9 : v == 1 ? 3 : v == 0 ? 2 : 3, pager().getAdapter().getCount());
			assertEquals(v == 0 || v == 3 ? 0 : 1, pager().getCurrentItem());
			assertEquals(v, new DefaultSettings(a).getDefaultView());
		}
	}

	@Test
	public void themeSwitchRestartsInDarkAndBack() {
		start();
		// Switching theme stores the choice, finishes the screen and restarts it through the
		// started intent.
		shadowOf(a).clickMenuItem(R.id.menu_dark_theme);
		assertTrue(a.isFinishing());
		assertTrue(new ThemeSettings(a).isDarkTheme());
		Intent next = shadowOf(a).getNextStartedActivity();
		a = Robolectric.buildActivity(TaskListActivity.class, next).setup().get();
		// The restarted screen uses BHiveTheme.
		assertEquals(R.style.BHiveTheme, a.getThemeResId());
		shadowOf(a).clickMenuItem(R.id.menu_light_theme);
		assertFalse(new ThemeSettings(a).isDarkTheme());
	}

	@Test
	public void trialTaskScreenShowsAdCaptionAndBanner() {
		// Built without an intent; in the trial build, the editor carries the ad caption and an
		// AdView as the second child of its content.
		TaskActivity t = Robolectric.buildActivity(TaskActivity.class).setup().get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.task_ad_text).getVisibility());
		assertTrue(((ViewGroup) t.findViewById(R.id.task_content)).getChildAt(1) instanceof AdView);
		// Tapping the caption offers the full version's store page.
		t.findViewById(R.id.task_ad_text).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pro Version Feature", shadowOf(d).getTitle().toString());
		// The positive button starts a view intent for the full version's store page.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.mivavan.full", store.getDataString());
		assertTrue(BR.isTrial());
	}
}

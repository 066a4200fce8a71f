/*
 * Runs the main task list screen: a spinner in the action bar picks a category filter on the
 * shared TaskModel, and a ViewPager shows one TaskListFragment for each TaskGroup of the current
 * grouping. The saved default view indexes viewAttributes to choose that grouping, and refresh
 * rebuilds the spinner, groups and fragments while keeping each list's scroll position. Checking
 * tasks opens an action mode whose TaskCommands use undoCallback, then refresh and schedule a
 * delayed background sync through GoogleSyncTask. Task list create, rename and delete go through a
 * sync task whose completion reloads the shared model on the UI thread. firstNavigationCallback
 * decides whether the spinner callback fired by a refresh is swallowed.
 */
package com.mivavan.android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mivavan.android.Callback;
import com.mivavan.android.ParamUtils;
import com.mivavan.android.activities.settings.SettingsMenuActivity;
import com.mivavan.android.components.ListViewPosition;
import com.mivavan.android.dialogs.DialogHelper;
import com.mivavan.android.dialogs.SortDialog;
import com.mivavan.android.dialogs.SortOrderDialogListener;
import com.mivavan.android.fragments.TaskListFragment;
import com.mivavan.android.receivers.RefreshTasksReceiver;
import com.mivavan.android.services.ReminderService;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.DefaultSettings;
import com.mivavan.android.settings.PreferencesSettings;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.android.sync.GoogleSyncTask;
import com.mivavan.android.widget.WidgetRefreshUtils;
import com.mivavan.domain.TaskTextFormatter;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.command.TaskCommand;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.domain.filters.CategoryFilter;
import com.mivavan.domain.group.TaskGroup;
import com.mivavan.domain.group.TaskGroupModel;
import com.mivavan.domain.sort.TaskComparator;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.storage.gtasks.commands.GTasksCommandFactory;
import com.mivavan.trial.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskListActivity extends SherlockFragmentActivity implements
		ActionBar.OnNavigationListener, ViewPager.OnPageChangeListener, Refreshable {

	public static final int PICK_DATE = 1;
	/**
	 * Request code for TaskActivity launches; onActivityResult refreshes and syncs when such a
	 * result carries data.
	 */
	public static final int EDIT_TASK = 2;
	/**
	 * Indexed by the saved default view, in the same order as the options of the layout dialog: 0
	 * STATUS (Open/Complete), 1 DUE_DATE (Overdue/Today/Later), 2 DAILY (weekdays), 3 PRIORITY
	 * (High/Med/Low).
	 */
	private static List<TaskAttribute> viewAttributes = new ArrayList<TaskAttribute>();

	/**
	 * Intent parameter holding a category id; onCreate turns it into a spinner index and saves it
	 * as the default task list.
	 */
	public static final String PARAM_CATEGORY = "category";

	public static final String PLEASE_WAIT_MESSAGE = "Please wait while we sync with your google account";

	private TaskModel model;

	private DateFormatSettings dateFormatSettings;
	private DefaultSettings defaultSettings;
	/**
	 * Set in onCreateOptionsMenu and again when refresh is tapped; its action view holds the
	 * spinning icon during a sync, and it is null until the menu exists.
	 */
	private MenuItem refreshMenuItem;
	private MenuItem renameTaskListItem;
	private MenuItem deleteTaskListItem;
	private ThemeSettings themeSettings;

	static {
		viewAttributes.add(TaskAttribute.STATUS);
		viewAttributes.add(TaskAttribute.DUE_DATE);
		viewAttributes.add(TaskAttribute.DAILY);
		viewAttributes.add(TaskAttribute.PRIORITY);
	}

	private ViewPager pager;

	/**
	 * Index of the visible page, kept current by onPageSelected and read for new-task defaults and
	 * select all.
	 */
	private int selectedPage;

	private TaskGroupModel taskGroupModel;

	private ActionBar actionBar;

	private PageIndicator indicator;

	private ActionMode actionMode;

	private TaskPagerAdapter adapter;
	private RefreshTasksReceiver refreshTasksReceiver;

	private ReminderService reminderService;

	private GoogleSyncTask syncTask;
	private AccountSettings accountSettings;
	private ProgressDialog progressDialog;

	/**
	 * While true, the next onNavigationItemSelected call only resets this flag; onCreate and
	 * refresh(boolean) set it.
	 */
	private boolean firstNavigationCallback;
	private EditText search;

	private PreferencesSettings preferencesSettings;

	/**
	 * Given to every TaskCommand run here and receives a task list. It refreshes at once, then
	 * after 5 seconds marks each task modified and calls sync, which waits 2 more seconds, so the
	 * sync starts about 7 seconds later.
	 */
	private Callback<List<Task>> undoCallback = new Callback<List<Task>>() {
		@Override
		public void run(final List<Task> tasks) {
			refresh();

			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						for (Task task : tasks) {
							task.setModified(true);
						}
						sync();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 5 * 1000);
		}
	};

	/**
	 * Contextual action bar for checked tasks; its menu follows the theme and its actions apply to
	 * model.getSelected().
	 */
	private ActionMode.Callback contextCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The mode starts on the first checked task, so one is assumed; taskChecked and
			// selectAll then set the real count.
			mode.setTitle("1 selected");
			MenuInflater inflater = new MenuInflater(TaskListActivity.this);
			int menuResId = themeSettings.isDarkTheme() ? R.menu.selected_dark
					: R.menu.selected_light;
			inflater.inflate(menuResId, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Complete, delete and date return true. Share, priority, list and labels fall through
			// to false; the last three open dialogs whose listeners do their own refresh and sync.
			if (item.getItemId() == R.id.selected_complete) {
				TaskCommand.completeCommand(model, reminderService).run(
						TaskListActivity.this, undoCallback);
				refresh();
				sync();
				return true;
			} else if (item.getItemId() == R.id.selected_delete) {
				TaskCommand.deleteCommand(model).run(TaskListActivity.this,
						undoCallback);
				refresh();
				sync();
				return true;
			} else if (item.getItemId() == R.id.selected_date) {
				// getDateOfSelected gives a date only when the dated tasks share one day, so the
				// picker opens on that day in that case.
				Calendar cal = CalendarUtils.getCalendar(getDateOfSelected());
				DatePickerDialog picker = new DatePickerDialog(
						TaskListActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero based like Calendar.MONTH, which is
								// what the picker was seeded with.
								Date date = CalendarUtils.date(year,
										monthOfYear, dayOfMonth);
								TaskCommand
										.dateCommand(model, date)
										.run(TaskListActivity.this, undoCallback);
								refresh();
								sync();
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				picker.show();
				return true;
			} else if (item.getItemId() == R.id.selected_share) {
				shareSelected();
			} else if (item.getItemId() == R.id.selected_priority) {
				selectPriority();
			} else if (item.getItemId() == R.id.selected_list) {
				selectCategory();
			} else if (item.getItemId() == R.id.selected_labels) {
				selectLabels();
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The fragments' checked state is cleared only while something is still selected.
			// refresh clears the selection before finishing the mode, so this step is skipped
			// there. actionMode is reset so taskChecked starts a new mode.
			if (model.getSelected().size() > 0) {
				adapter.clearAll();
			}
			actionMode = null;
		}
	};

	/**
	 * Completion of an automatic sync, moved onto the UI thread: the icon spins for 3.5 seconds,
	 * and only a sync with local changes refreshes and shows the stats.
	 */
	private Callback<SyncStats> autosyncCompleted = new Callback<SyncStats>() {
		@Override
		public void run(final SyncStats syncStats) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rotateSyncIcon();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								stopRotateSyncIcon();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 3500);
					if (syncStats.hasLocalChanges()) {
						// false lets the spinner callback that the refresh fires run in full,
						// which reapplies the category filter and rebuilds the pages.
						refresh(false);
						Toast.makeText(TaskListActivity.this,
								syncStats.toString(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	};

	/**
	 * Completion of a user-started sync. With local changes the shared TaskModel is dropped and
	 * reloaded so the screen shows synced data; either way the spinning icon is removed.
	 */
	private Callback<SyncStats> syncCompleted = new Callback<SyncStats>() {

		@Override
		public void run(final SyncStats syncStats) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (syncStats.hasLocalChanges()) {
						TaskModel.clearSharedInstance();
						model = TaskModel.getSharedInstance(TaskListActivity.this);
						if (refreshMenuItem.getActionView() != null) {
							refreshMenuItem.getActionView().clearAnimation();
							refreshMenuItem.setActionView(null);
						}

						refresh(false);
						Toast.makeText(TaskListActivity.this,
								syncStats.toString(), Toast.LENGTH_LONG).show();
					} else {
						if (refreshMenuItem.getActionView() != null) {
							refreshMenuItem.getActionView().clearAnimation();
							refreshMenuItem.setActionView(null);
						}
					}
				}
			});
		}

	};


	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		themeSettings = new ThemeSettings(this);
		// The theme is set before super.onCreate and setContentView so the views inflate with it.
		setTheme(themeSettings.isDarkTheme() ? R.style.BHiveTheme
				: R.style.BHiveLightTheme);
		super.onCreate(savedInstanceState);

		firstNavigationCallback = true;

		model = TaskModel.getSharedInstance(this);
		dateFormatSettings = new DateFormatSettings(this);
		defaultSettings = new DefaultSettings(this);
		reminderService = new ReminderService(this);
		accountSettings = new AccountSettings(this);
		preferencesSettings = new PreferencesSettings(this);

		// The saved sort order is applied before any groups are built, so the first pages come out
		// already sorted.
		String sortOrder = preferencesSettings.getSortOrder();
		if (sortOrder != null) {
			model.getComparator().setComparatorsList(sortOrder);
		}

		taskGroupModel = model.getTaskGroupModel(viewAttributes
				.get(defaultSettings.getDefaultView()), new Date());

		// Task list index 0 means all lists; n selects getCategoriesSorted().get(n - 1), so 2
		// filters on the second sorted category.
		int taskList = defaultSettings.getDefaultTaskList();
		String categoryId = ParamUtils.getParameter(getIntent(), PARAM_CATEGORY);
		if (categoryId != null) {
			// A category passed in the intent overrides the saved list and becomes the new
			// default.
			taskList = model.getCategoryIndexByCategoryId(categoryId);
			defaultSettings.setDefaultTaskList(taskList);
		}
		// An index beyond the category count falls back to all lists and is saved as 0.
		if (taskList == 0 || taskList > model.getCategoriesSorted().size()) {
			model.getFilter().getCategoryFilter().clear();
			defaultSettings.setDefaultTaskList(0);
		} else {
			model.getFilter().setCategoryFilter(
					new CategoryFilter(model.getCategoriesSorted()
							.get(taskList - 1).getId()));
		}
		// Choose the selected page based on default settings
		int defaultView = defaultSettings.getDefaultView();
		// Views 0 and 3 open on their first page; views 1 and 2 open on page 1, which is Today in
		// the due-date view and today's day in the daily view.
		selectedPage = defaultView == 0 || defaultView == 3 ? 0 : 1;

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		setProgressBarIndeterminateVisibility(false);
		setSupportProgressBarIndeterminateVisibility(false);

		adapter = new TaskPagerAdapter(getSupportFragmentManager(),
				taskGroupModel);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (PageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(selectedPage);

		pager.setCurrentItem(selectedPage);
		indicator.setOnPageChangeListener(this);

		// Lets REFRESH_TASKS broadcasts reload this screen; onDestroy unregisters the receiver.
		registerRefreshTasksListener();

		// refresh needs actionBar, adapter and indicator, so it runs after they are set up.
		refresh();

		// Asks once on a device with no account: the asked flag is stored before the dialog, so
		// declining does not bring the question back.
		if (accountSettings.getAccountName() == null
				&& !accountSettings.hasSyncedAsked()) {
			accountSettings.setSyncedAsked(true);
			DialogHelper
					.showConfirmation(
							this,
							"Automatic Sync",
							"BHive will automatically sync with your google account so that tasks are accessible from your computer.\n\nSync now? (recommended)",
							new Runnable() {
								@Override
								public void run() {
									rotateSyncIcon();
									syncTask = new GoogleSyncTask(
											TaskListActivity.this, GTasksCommandFactory
													.sync(), syncCompleted);
									syncTask.sync(false);
								}
							});
		}
	}

	private void registerRefreshTasksListener() {
		// Matches REFRESH_TASKS broadcasts in the default category; the receiver is given this
		// activity to refresh.
		IntentFilter filter = new IntentFilter(RefreshTasksReceiver.REFRESH_TASKS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		refreshTasksReceiver = new RefreshTasksReceiver(this);
		registerReceiver(refreshTasksReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (refreshTasksReceiver != null) {
			unregisterReceiver(refreshTasksReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		int menuResId = themeSettings.isDarkTheme() ? R.menu.main_dark
				: R.menu.main_light;
		inflater.inflate(menuResId, menu);
		refreshMenuItem = menu.findItem(R.id.menu_refresh);
		renameTaskListItem = menu.findItem(R.id.menu_rename_tasklist);
		deleteTaskListItem = menu.findItem(R.id.menu_delete_tasklist);
		// Rename and delete need a specific list, so they are enabled only for index 1 and up;
		// onNavigationItemSelected keeps them in step afterwards.
		boolean enabled = defaultSettings.getDefaultTaskList() > 0;
		renameTaskListItem.setEnabled(enabled);
		deleteTaskListItem.setEnabled(enabled);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each menu id is tested in its own if, and the method always returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			Intent intent = new Intent(this, TaskActivity.class);
			// Spinner index n above 0 preselects sorted category n - 1 for the new task.
			if (actionBar.getSelectedNavigationIndex() > 0) {
				intent.putExtra(TaskActivity.PARAM_CATEGORY, model.getCategoriesSorted()
						.get(actionBar.getSelectedNavigationIndex() - 1).getId());
			}
			// In the daily view page p from 1 to 7 is today plus p - 1 days, so page 3 gives a due
			// date two days ahead; page 0 and pages past 7 give none.
			if (taskGroupModel.getGroupedByAttribute() == TaskAttribute.DAILY
					&& selectedPage > 0 && selectedPage < 8) {
				intent.putExtra(
						TaskActivity.PARAM_DUEDATE,
						CalendarUtils.addDays(new Date(), selectedPage - 1)
								.getTime());
			}

			// In the priority view the page index is passed on as the priority.
			if (taskGroupModel.getGroupedByAttribute() == TaskAttribute.PRIORITY) {
				intent.putExtra(TaskActivity.PARAM_PRIORITY, selectedPage);
			}

			startActivityForResult(intent, EDIT_TASK);
		}

		if (item.getItemId() == R.id.menu_refresh) {
			// Keeps the tapped item so the spinning icon attaches to it even if the menu was
			// rebuilt.
			refreshMenuItem = item;

			rotateSyncIcon();

			// User syncs call sync(false) and report to syncCompleted; automatic ones call
			// sync(true) and report to autosyncCompleted.
			syncTask = new GoogleSyncTask(TaskListActivity.this, GTasksCommandFactory.sync(),
					syncCompleted);
			syncTask.sync(false);
		}
		if (item.getItemId() == R.id.menu_sort) {
			// A new order re-sorts every fragment and is saved as a string, which onCreate reads
			// back.
			List<TaskComparator> comparators = model.getComparator()
					.getComparators();
			SortDialog sortDialog = new SortDialog(this, comparators,
					new SortOrderDialogListener() {
						@Override
						public void notifyOrderChanged() {
							adapter.sort();
							preferencesSettings
									.setSortOrder(model.getComparator()
											.getComparatorsAsString());
						}
					}, themeSettings.isDarkTheme() ? R.style.BHiveDialog
							: R.style.BHiveDialogLight);
			sortDialog.show();
		}
		if (item.getItemId() == R.id.menu_view) {
			// The position of each option is the view index stored in DefaultSettings.
			String[] viewOptions = new String[] { "Open  |  Complete",
					"Overdue  |  Today  |  Later", "Mon  |  Tue  |  Wed ...",
					"High  |  Med  |  Low" };

			new AlertDialog.Builder(TaskListActivity.this).setTitle(
					"Layout Preference").setSingleChoiceItems(viewOptions,
					defaultSettings.getDefaultView(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							defaultSettings.setDefaultView(which);
							int originalSelectedPage = selectedPage;
							selectedPage = which == 0 || which == 3 ? 0 : 1;
							refresh();
							// refresh() fires onPageSelected when the page count shrinks below the
							// current page, so the start page is set again.
							selectedPage = which == 0 || which == 3 ? 0 : 1;

							// The pager moves only when the start page differs from the page
							// before the change; switching from view 1 to view 2 keeps page 1.
							if (originalSelectedPage != selectedPage) {
								indicator.setCurrentItem(selectedPage);
								pager.setCurrentItem(selectedPage);
							}

							dialog.dismiss();
						}
					}).show();
		}
		if (item.getItemId() == R.id.menu_select_all) {
			selectAll();
		}
		// The theme is applied only in onCreate, so the activity restarts with its own intent.
		if (item.getItemId() == R.id.menu_dark_theme) {
			themeSettings.setDarkTheme();
			// need to refresh the theme
			Intent intent = getIntent();
			finish();
			startActivity(intent);

		} else if (item.getItemId() == R.id.menu_light_theme) {
			themeSettings.setLightTheme();
			// need to refresh the theme
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsMenuActivity.class));
		}
		if (item.getItemId() == R.id.menu_create_tasklist) {
			// Creates the list remotely. When done, the model is reloaded, the new list becomes
			// the default by name, and refresh(false) lets the spinner callback apply its filter.
			// The progress dialog is shown before the sync starts and closed in the callback.
			DialogHelper.showInput(this, "Create Task List", "",
					new Callback<String>() {
						@Override
						public void run(final String categoryName) {
							syncTask = new GoogleSyncTask(TaskListActivity.this,
									GTasksCommandFactory
											.insertCategory(categoryName),
									new Callback<SyncStats>() {
										public void run(SyncStats syncStats) {
											runOnUiThread(new Runnable() {
												public void run() {
													TaskModel.clearSharedInstance();
													model = TaskModel.getSharedInstance(TaskListActivity.this);
													defaultSettings.setDefaultTaskList(

													model.getCategoryIndex(categoryName));
													refresh(false);
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
												}
											});
										}
									});
							progressDialog = ProgressDialog.show(
									TaskListActivity.this, "Creating "
											+ categoryName, PLEASE_WAIT_MESSAGE,
									false, true);
							progressDialog.setProgress(0);
							syncTask.sync(false);
						}
					});
		}
		if (item.getItemId() == R.id.menu_rename_tasklist) {
			// getSelectedCategory relies on the saved index being 1 or more, which holds while
			// this item is enabled.
			DialogHelper.showInput(this, "Rename Task List",
					getSelectedCategory().getName(), new Callback<String>() {
						@Override
						public void run(final String name) {
							syncTask = new GoogleSyncTask(TaskListActivity.this,
									GTasksCommandFactory.renameCategory(
											getSelectedCategory().getId(), name),
									new Callback<SyncStats>() {
										public void run(SyncStats syncStats) {
											runOnUiThread(new Runnable() {
												public void run() {
													TaskModel.clearSharedInstance();
													model = TaskModel.getSharedInstance(TaskListActivity.this);
													refresh(false);
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
												}
											});
										}
									});
							progressDialog = ProgressDialog.show(
									TaskListActivity.this, "Renaming to " + name,
									PLEASE_WAIT_MESSAGE, false, true);
							progressDialog.setProgress(0);
							syncTask.sync(false);
						}
					});
		}
		if (item.getItemId() == R.id.menu_delete_tasklist) {
			// The name is read before deletion for the toast; after deletion the default is reset
			// to all lists.
			final String categoryName = getSelectedCategory().getName();
			DialogHelper.showConfirmation(this, "Delete " + categoryName + "?",
					"This operation cannot be undone", new Runnable() {
						@Override
						public void run() {
							syncTask = new GoogleSyncTask(TaskListActivity.this,
									GTasksCommandFactory
											.deleteCategory(getSelectedCategory()
													.getId()), new Callback<SyncStats>() {
										@Override
										public void run(SyncStats syncStats) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													defaultSettings.setDefaultTaskList(0);
													TaskModel.clearSharedInstance();
													model = TaskModel.getSharedInstance(TaskListActivity.this);
													refresh(false);
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
													Toast.makeText(
															TaskListActivity.this,
															"Deleted "
																	+ categoryName,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									});
							progressDialog = ProgressDialog.show(
									TaskListActivity.this, "Deleting "
											+ getSelectedCategory().getName(),
									PLEASE_WAIT_MESSAGE, false, true);
							progressDialog.setProgress(0);
							syncTask.sync(false);
						}
					});
		}
		return true;
	}

	/**
	 * Maps the saved index n to sorted category n - 1, so callers need the saved index to be at
	 * least 1.
	 */
	private Category getSelectedCategory() {
		return model.getCategoriesSorted()
				.get(defaultSettings.getDefaultTaskList() - 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_AUTHENTICATE is handled as an account authorization result for the pending syncTask.
		// On success authorization is retried; otherwise account selection is shown again.
		if (requestCode == GoogleSyncTask.REQUEST_AUTHENTICATE) {
			if (resultCode == RESULT_OK) {
				syncTask.authorize(false);
			} else {
				syncTask.showSelectAccountDialog();
			}
		}

		// EDIT_TASK results without data lead to no refresh or sync.
		if (data != null) {
			if (requestCode == EDIT_TASK) {
				refresh();
				sync();
			}
		}
	}

	/**
	 * Starts spinning only when no action view is set, so repeated calls do not stack icons;
	 * stopRotateSyncIcon and syncCompleted remove it.
	 */
	public void rotateSyncIcon() {
		if (refreshMenuItem != null && refreshMenuItem.getActionView() == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutResId = themeSettings.isDarkTheme() ? R.layout.refresh_action_view_dark
					: R.layout.refresh_action_view_light;
			ImageView iconView = (ImageView) inflater.inflate(layoutResId, null);
			Animation rotation = AnimationUtils.loadAnimation(this,
					R.anim.clockwise_refresh);
			// A repeat count of 30 plays the rotation 31 times in all, so the icon stops on its
			// own.
			rotation.setRepeatCount(30);
			iconView.startAnimation(rotation);
			refreshMenuItem.setActionView(iconView);
		}
	}

	public void stopRotateSyncIcon() {
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}

	/**
	 * Selects the tasks on the visible page using a fresh group model for the current grouping.
	 * refreshStructureChanged is used instead of refresh because refresh clears the selection. An
	 * empty page ends with a plain refresh.
	 */
	public void selectAll() {
		TaskGroup selectedGroup = model.getTaskGroupModel(
				taskGroupModel.getGroupedByAttribute(), new Date())
				.getTaskGroups().get(selectedPage);
		selectedGroup.selectAll();
		if (model.getSelected().size() == 0) {
			refresh();
		} else {
			actionMode = this.startActionMode(contextCallback);
			actionMode.setTitle(model.getSelected().size() + " selected");

			List<ListViewPosition> positions = adapter.getListViewPositions();
			refreshStructureChanged();
			adapter.restorePositions(positions);
		}
	}

	public void refresh() {
		refresh(true);
	}

	/**
	 * The parameter has the same name as the field and sets it before the spinner is rebuilt,
	 * since setting the adapter and selection can fire onNavigationItemSelected.
	 */
	public void refresh(boolean firstNavigationCallback) {
		try {
			this.firstNavigationCallback = firstNavigationCallback;
			int navigationItem = defaultSettings.getDefaultTaskList();
			ArrayAdapter<CharSequence> navigationAdapter = new ArrayAdapter<CharSequence>(
					this, R.layout.sherlock_spinner_item, model.getCategoriesWithCounts());
			navigationAdapter
					.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			actionBar.setListNavigationCallbacks(navigationAdapter, this);
			// A saved index at or past the spinner's item count is reset to 0 and saved.
			if(navigationItem >= navigationAdapter.getCount()) {
				navigationItem = 0;
				defaultSettings.setDefaultTaskList(navigationItem);
			}
			actionBar.setSelectedNavigationItem(navigationItem);
			// capture the scroll position of each page's list
			List<ListViewPosition> positions = adapter.getListViewPositions();
			// Selection is cleared before the pages are rebuilt, so new fragments start unchecked;
			// finishing the action mode then finds nothing selected.
			model.clearSelection();
			refreshStructureChanged();
			if (actionMode != null) {
				actionMode.finish();
			}
			// Positions are matched to pages by index; restorePositions stops at the shorter list.
			adapter.restorePositions(positions);
			// Home screen widgets are refreshed with the screen. Any Throwable from the whole
			// refresh is only printed.
			WidgetRefreshUtils.refreshAll(this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void refreshStructureChanged() {
		// A saved view index past the view list is reset to 0 so get() stays in range.
		if (defaultSettings.getDefaultView() >= TaskListActivity.viewAttributes
				.size()) {
			defaultSettings.setDefaultView(0);
		}
		// Regroups with today's date, so date-based pages track the current day on each refresh.
		taskGroupModel = model.getTaskGroupModel(viewAttributes
				.get(defaultSettings.getDefaultView()), new Date());
		// An IllegalStateException from updating the adapter or indicator is caught and ignored.
		try {
			adapter.setTaskGroupModel(taskGroupModel);
			adapter.notifyDataSetChanged();
			indicator.setViewPager(pager);
		} catch (IllegalStateException ignore) {
		}
	}


	/**
	 * Holds one TaskListFragment per TaskGroup, created up front, with page index i matching group
	 * index i and titles taken from the fragments.
	 */
	public class TaskPagerAdapter extends FragmentStatePagerAdapter implements
			TitleProvider {

		private TaskGroupModel taskGroupModel;
		private ArrayList<TaskListFragment> fragments;

		public TaskPagerAdapter(FragmentManager fm, TaskGroupModel taskGroupModel) {
			super(fm);
			fragments = new ArrayList<TaskListFragment>();
			setTaskGroupModel(taskGroupModel);
		}

		/**
		 * Replaces every fragment: each group gets a fragment built from the grouping attribute,
		 * its index and the group's toString as title.
		 */
		public void setTaskGroupModel(TaskGroupModel taskGroupModel) {
			this.taskGroupModel = taskGroupModel;
			fragments.clear();
			int i = 0;
			for (TaskGroup taskGroup : taskGroupModel.getTaskGroups()) {
				fragments.add(TaskListFragment.getInstance(taskGroupModel
						.getGroupedByAttribute(), i++, taskGroup.toString()));
			}
		}

		public void sort() {
			for (TaskListFragment fragment : fragments) {
				fragment.sort(model.getComparator());
			}
		}

		/**
		 * POSITION_NONE makes the pager drop and re-request every page on notifyDataSetChanged,
		 * which is needed because setTaskGroupModel replaces the fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public String getTitle(int position) {
			return fragments.get(position).getTitle();
		}

		public void clearAll() {
			for (TaskListFragment fragment : fragments) {
				fragment.clear();
			}
		}

		public void refresh() {
			for (TaskListFragment fragment : fragments) {
				fragment.refresh();
			}
		}

		/**
		 * Returns one position per fragment in page order, for restorePositions to apply after a
		 * rebuild.
		 */
		public List<ListViewPosition> getListViewPositions() {
			List<ListViewPosition> result = new ArrayList<ListViewPosition>();
			for (TaskListFragment fragment : fragments) {
				result.add(fragment.getListViewPosition());
			}
			return result;
		}

		public void restorePositions(List<ListViewPosition> positions) {
			// Bounded by both sizes because the page count can change between capture and restore,
			// for example when switching from a 3-page to a 9-page view.
			for (int i = 0; i < positions.size() && i < fragments.size(); i++) {
				fragments.get(i).setListViewPosition(positions.get(i));
			}
		}
	}

	/**
	 * Returns after only clearing the flag on the call that follows a refresh(true). Otherwise it
	 * applies the picked list like onCreate, where 0 or an index past the categories means no
	 * filter, rebuilds the pages on the current page, and saves the index.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (firstNavigationCallback) {
			firstNavigationCallback = false;
			return true;
		} else {
			renameTaskListItem.setEnabled(itemPosition > 0);
			deleteTaskListItem.setEnabled(itemPosition > 0);

			if (itemPosition == 0 || itemPosition > model.getCategoriesSorted().size()) {
				model.getFilter().getCategoryFilter().clear();
			} else {
				model.getFilter().setCategoryFilter(
						new CategoryFilter(model.getCategoriesSorted().get(
								itemPosition - 1).getId()));
			}
			// The group model has to be rebuilt because grouping reads the category filter just
			// set.
			taskGroupModel = model.getTaskGroupModel(viewAttributes
					.get(defaultSettings.getDefaultView()), new Date());
			indicator.setCurrentItem(selectedPage);
			adapter.setTaskGroupModel(taskGroupModel);
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(selectedPage); // remember last page
			indicator.setViewPager(pager);
			defaultSettings.setDefaultTaskList(itemPosition);
		}
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectedPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Collects due dates stripped to the day, skipping tasks with no due date, and gives a date
	 * only when exactly one distinct day remains. Two tasks due the same day at different times
	 * give that day; no dated tasks, or two different days, give null.
	 */
	private Date getDateOfSelected() {
		Set<Long> dates = new HashSet<Long>();
		for (Task task : model.getSelected()) {
			if (task.getDueDate() != null) {
				dates.add(CalendarUtils.stripTime(task.getDueDate())
						.getTimeInMillis());
			}
		}
		return dates.size() == 1 ? new Date(dates.iterator().next()) : null;
	}

	/**
	 * Does nothing when manual sync is set; otherwise starts a background sync 2 seconds later and
	 * replaces syncTask with it.
	 */
	private void sync() {
		if (!preferencesSettings.isManualSync()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						syncTask = new GoogleSyncTask(TaskListActivity.this,
								GTasksCommandFactory.sync(), autosyncCompleted);
						syncTask.sync(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 2 * 1000);
		}
	}

	/**
	 * Nothing is preselected (-1); the choice index 0 to 2 goes to Priority.fromIndex, and the
	 * command applies to all selected tasks.
	 */
	private void selectPriority() {
		new AlertDialog.Builder(TaskListActivity.this).setTitle("Priority")
				.setSingleChoiceItems(new String[] { "High", "Medium", "Low" },
						-1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TaskCommand.priorityCommand(model,
										Priority.fromIndex(which)).run(
										TaskListActivity.this, undoCallback);
								dialog.dismiss();
								refresh();
								sync();
							}
						}).show();
	}

	private void selectCategory() {
		// Taken when the dialog is built, so the index clicked picks from this list.
		final List<Category> categories = model.getCategoriesSorted();
		new AlertDialog.Builder(TaskListActivity.this)
				.setTitle("Move to").setSingleChoiceItems(
						model.getCategoryNames(), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TaskCommand.categoryCommand(model,
										categories.get(which)).run(
										TaskListActivity.this, undoCallback);
								refresh();
								sync();
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Every label starts unchecked and selectedLabels follows the checks; OK applies that list,
	 * even when empty, and Cancel only closes.
	 */
	private void selectLabels() {
		final String[] labels = model.getLabelsAsArray();
		final List<String> selectedLabels = new ArrayList<String>();
		new AlertDialog.Builder(TaskListActivity.this).setTitle("Label as")
				.setMultiChoiceItems(labels, new boolean[labels.length],
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
								if (isChecked) {
									selectedLabels.add(labels[which]);
								} else {
									selectedLabels.remove(labels[which]);
								}
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								TaskCommand.labelsCommand(model, selectedLabels).run(
										TaskListActivity.this, undoCallback);
								refresh();
								sync();
							}
						}).show();
	}

	/**
	 * Sends the selected tasks as plain text in the user's date and 24-hour settings, with the
	 * count in the subject.
	 */
	private void shareSelected() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				"BHive Google Tasks (" + model.getSelected().size() + ")");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				new TaskTextFormatter(dateFormatSettings.getDateFormat(),
						dateFormatSettings.isTime24Hour()).format(model
						.getSelected()));
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}

	/**
	 * Opens the editor by unique id with a slide transition; the result comes back through
	 * onActivityResult as EDIT_TASK.
	 */
	public void taskSelected(final Task t) {
		Intent intent = new Intent(TaskListActivity.this, TaskActivity.class);
		intent.putExtra(TaskActivity.PARAM_ID, t.getUniqueId());
		startActivityForResult(intent, EDIT_TASK);
		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_left_exit);
	}

	public void taskChecked(Task t) {
		// The first checked task starts the action mode and later checks reuse it.
		if (actionMode == null) {
			actionMode = this.startActionMode(contextCallback);
		}
		actionMode.setTitle(model.getSelected().size() + " selected");
		// Finishing on an empty selection runs onDestroyActionMode, which resets actionMode.
		if (model.getSelected().size() == 0) {
			actionMode.finish();
		}
	}
}

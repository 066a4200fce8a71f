/*
 * Shows a form for creating a new task or editing an existing one: title, description, task list,
 * priority, due date, reminder time, repetition and labels. onCreate loads the task from the
 * shared TaskModel, or starts a blank Task seeded from intent extras, and copies its values into
 * activity fields; refresh() then rebuilds every spinner from those fields. Edits change only the
 * fields until save() writes them back into the Task, adds or updates it in the model, sets its
 * alarm, refreshes widgets and may start a sync. The launch source (notification, widget or plain)
 * picks the toolbar, and it also governs the options menu, the exit animation and automatic sync.
 * In trial builds a banner ad is inserted into the form.
 */
package com.mivavan.android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mivavan.BR;
import com.mivavan.android.Callback;
import com.mivavan.android.ParamUtils;
import com.mivavan.android.UIUtils;
import com.mivavan.android.components.CustomSpinner;
import com.mivavan.android.components.CustomTimePicker;
import com.mivavan.android.receivers.RefreshTasksReceiver;
import com.mivavan.android.services.ReminderService;
import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.PreferencesSettings;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.android.sync.GoogleSyncTask;
import com.mivavan.android.widget.WidgetRefreshUtils;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.DateSummary;
import com.mivavan.domain.calendar.recurring.OnceRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.command.TaskCommand;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.storage.gtasks.commands.GTasksCommandFactory;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;
import com.mivavan.utils.StringUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TaskActivity extends SherlockActivity {
    private static final String AD_PUBLISHER_ID = "YOUR_AD_PUBLISHER_ID";

    /**
     * Intent extra keys read through ParamUtils. A non-empty id selects an existing task; without
     * one, a new task is seeded from the category, due and priority extras. The notification and
     * widget extras only need to be non-null to select their toolbar.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_NOTIFICATION = "notification";
    public static final String PARAM_WIDGET = "widget";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_DUEDATE = "due";
    public static final String PARAM_PRIORITY = "priority";

    /**
     * Request codes checked in onActivityResult. The repetition spinner starts RECURRING_SELECT; a
     * PICK_DATE result carries the date as a long "date" extra.
     */
    private static final int PICK_DATE = 1;
    private static final int RECURRING_SELECT = 2;

    private TaskModel model;
    private EditText nameText;
    private EditText descriptionText;
    private Spinner dueSpinner;
    private ImageButton calendarButton;
    private ImageButton clearRepeatButton;
    private ImageButton clearLabelsButton;
    private Spinner taskListSpinner;
    private Spinner prioritySpinner;
    /**
     * Working due date. Null means no due date, which also disables the time spinner.
     */
    private Date dueDate;
    /**
     * Set and cleared together with reminderMinute; a null hour means the task has no reminder
     * time.
     */
    private Integer reminderHour;
    private Integer reminderMinute;
    /**
     * The task being edited, either taken from the model or new and unsaved. It is written only in
     * save(), so changesMade() can compare the form against it.
     */
    private Task task;
    /**
     * May be null. refreshCategory then selects the model's default list.
     */
    private String categoryId;
    private CustomSpinner repetitionSpinner;
    private CustomSpinner labelsSpinner;
    private CustomSpinner timeSpinner;
    /**
     * Replaced in onCreate by the task's own rule.
     */
    private RecurringRule recurringRule = new OnceRecurringRule();
    private Priority priority;
	private ThemeSettings themeSettings;

    private ActionBar actionBar;
    private View customNav;
	private DateFormatSettings dateFormatSettings;
	private PreferencesSettings preferencesSettings;

	/**
	 * Set in initToolbar from the intent extras; read by onCreateOptionsMenu, overrideAnimation
	 * and sync.
	 */
	private boolean sourceIsWidget;
	private boolean sourceIsNotification;
	private ReminderService reminderService;
	/**
	 * Dates behind the due spinner. Spinner position p maps to dates[p - 1], because position 0
	 * holds the leading "No Date"/"Date" entry.
	 */
	private List<DateSummary> dates = new ArrayList<DateSummary>();
    /**
     * Replaced as a whole by the label dialog's OK and by state restore, and emptied in place by
     * the clear button.
     */
    private List<String> labels = new ArrayList<String>();
	private AdView adView;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // take it.
        themeSettings = new ThemeSettings(this);
        setTheme(themeSettings.isDarkTheme() ? R.style.BHiveTheme : R.style.BHiveLightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        dateFormatSettings = new DateFormatSettings(this);
        preferencesSettings = new PreferencesSettings(this);

        model = TaskModel.getSharedInstance(this);

        nameText = (EditText) findViewById(R.id.name);
        descriptionText = (EditText) findViewById(R.id.description);
        taskListSpinner = (Spinner) findViewById(R.id.tasklist);
        prioritySpinner = (Spinner) findViewById(R.id.priority);
        dueSpinner = (Spinner) findViewById(R.id.due);
        timeSpinner = (CustomSpinner) findViewById(R.id.time);
        repetitionSpinner = (CustomSpinner) findViewById(R.id.repetition);
        labelsSpinner = (CustomSpinner) findViewById(R.id.labels);
        calendarButton = (ImageButton) findViewById(R.id.calendar_button);
        clearRepeatButton = (ImageButton) findViewById(R.id.clear_repeat);
        clearLabelsButton = (ImageButton) findViewById(R.id.clear_labels);
        if (themeSettings.isDarkTheme()) {
            calendarButton.setImageResource(R.drawable.calendar_dark);
            clearRepeatButton.setImageResource(R.drawable.cancel_dark);
            clearLabelsButton.setImageResource(R.drawable.cancel_dark);
            nameText.setTextColor(Color.WHITE);
            descriptionText.setTextColor(Color.WHITE);
        }

        // Listeners are attached before any values are loaded; refresh() fills the adapters once
        // all fields are set.
        initTaskListSpinner();
        initDueSpinner();
        initTimeSpinner();
        initRepetitionSpinner();
        initLabelSpinner();

        final String taskId = ParamUtils.getParameter(getIntent(), PARAM_ID);
        // An empty or missing id starts a new Task; otherwise the task is looked up in the model
        // by unique id.
        task = StringUtils.isEmptyOrNull(taskId) ? new Task() : model.getTaskByUniqueId(taskId);
        nameText.setText(task.getTitle());
        // A new task takes its category and due date from the extras, while an existing task keeps
        // its own.
        categoryId = StringUtils.isEmptyOrNull(taskId) ? ParamUtils.getParameter(getIntent(), PARAM_CATEGORY) : task.getCategoryId();
        priority = task.getPriority();
        descriptionText.setText(task.getDescription());
        labels = task.getLabels();
        dueDate = StringUtils.isEmptyOrNull(taskId) ? ParamUtils.getDateParameter(getIntent(), PARAM_DUEDATE) : task.getDueDate();
        // Reminder fields are copied only when the task has a reminder time, so they stay null
        // otherwise.
        if (task.hasReminderTime()) {
            reminderHour = task.getReminderTimeHour();
            reminderMinute = task.getReminderTimeMinute();
        }
        
        // The priority parameter uses the spinner order: 0 = high, 2 = low
        int priorityIndex = ParamUtils.getIntParameter(getIntent(), PARAM_PRIORITY);
        // Any other index, including 1, keeps the priority read from the task.
        if (priorityIndex == 0)
			this.priority = Priority.HIGH;
        if (priorityIndex == 2)
    		this.priority = Priority.LOW;
        
        // Replaces the initial once rule with the task's rule.
        recurringRule = task.getRecurringRule();

        initToolbar();

        // Runs after all fields are loaded because it builds every spinner from them.
        refresh();

        // New tasks open with the keyboard shown on the title; existing tasks keep it hidden.
        if (StringUtils.isEmptyOrNull(taskId)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            UIUtils.focusAndShowKeyboard(this, nameText);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
		reminderService = new ReminderService(this);
		
		initAd();
    }

	/**
	 * Only when BR.isTrial() is true: it creates a banner, shows the ad text view, inserts the
	 * banner at index 1 of the task_content layout and loads a request. AdLoadListener hides the
	 * text once an ad arrives.
	 */
	private void initAd() {
		if (BR.isTrial()) {
			adView = new AdView(this, AdSize.BANNER, AD_PUBLISHER_ID);
	        adView.setAdListener(new AdLoadListener());
			
	        findViewById(R.id.task_ad_text).setVisibility(View.VISIBLE);
	
	        LinearLayout layout = (LinearLayout) findViewById(R.id.task_content);
	        layout.addView(adView, 1);
	        AdRequest request = new AdRequest();
	        // The request marks the emulator and one listed device as test devices.
	        request.addTestDevice(AdRequest.TEST_EMULATOR);
	        request.addTestDevice("A10FEB50A8D414E764FA30A9D167B3B8");
	        adView.loadAd(request);
		}
	}
    
    /**
     * Takes a View to fit the click-handler signature; it only shows the pro version message.
     */
    public void addFreeClicked(View view) {
        UIUtils.showProVesionMessage(this);
    }
    
    /**
     * Picks one of three toolbar layouts, and the notification extra takes priority over the
     * widget extra. addListener skips ids a layout lacks, so each layout can carry only some of
     * the five buttons.
     */
    private void initToolbar() {
        if (ParamUtils.getParameter(getIntent(), PARAM_NOTIFICATION) != null) {
            customNav = LayoutInflater.from(this).inflate(R.layout.task_toolbar_notification, null);
            sourceIsNotification = true;
        } else if (ParamUtils.getParameter(getIntent(), PARAM_WIDGET) != null) {
            customNav = LayoutInflater.from(this).inflate(R.layout.task_toolbar_widget, null);
            sourceIsWidget = true;
        } else
            customNav = LayoutInflater.from(this).inflate(R.layout.task_toolbar, null);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        addListener(R.id.complete, new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
        addListener(R.id.delete, new Runnable() {
            @Override
            public void run() {
                delete();
            }
        });
        addListener(R.id.snooze, new Runnable() {
            @Override
            public void run() {
                snooze();
            }
        });
        addListener(R.id.cancel, new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
        addListener(R.id.done, new Runnable() {
            @Override
            public void run() {
            	// With no changes it just leaves. Otherwise it saves and shows the due message
            	// whenever save succeeds, unlike onBackPressed, which also checks the reminder.
            	if (!changesMade()) {
            		// Calls the superclass directly so this class's onBackPressed override, which
            		// re-checks changes and saves, is bypassed.
            		TaskActivity.super.onBackPressed();
            		overrideAnimation();
            	} else {
            		if (save()) {
            			UIUtils.showDueMessage(TaskActivity.this, task);
            		}
            	}
            }
	    });
    }

    /**
     * Slides right only for an existing task opened normally; new tasks and widget or notification
     * launches keep the default transition.
     */
    private void overrideAnimation() {
        if (!StringUtils.isEmptyOrNull(task.getUniqueId()) && !sourceIsWidget && !sourceIsNotification)
        	overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	}
    
    /**
     * Looks the id up in the custom toolbar and skips it if absent. A found view is cast to Button
     * so its text color can follow the theme: white on dark, black on light.
     */
    private void addListener(int id, final Runnable r) {
        View v = customNav.findViewById(id);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    r.run();
                }
            });
            ((Button) v).setTextColor(themeSettings.isDarkTheme() ? Color.WHITE : Color.BLACK);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete/complete menu is inflated only for an existing task opened normally.
        if (!StringUtils.isEmptyOrNull(task.getUniqueId()) && !sourceIsNotification && !sourceIsWidget) {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.task, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The minute is written only together with the hour, so restore checks the hour key alone.
        if (reminderHour != null) {
            outState.putInt("reminderHour", reminderHour);
            outState.putInt("reminderMinute", reminderMinute);
        }
		outState.putStringArray("labels", labels.toArray(new String[labels.size()]));
        outState.putSerializable("rule", recurringRule);
        outState.putSerializable("dueDate", dueDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("reminderHour")) {
            reminderHour = savedInstanceState.getInt("reminderHour");
            reminderMinute = savedInstanceState.getInt("reminderMinute");
        }
        recurringRule = (RecurringRule) savedInstanceState.getSerializable("rule");
        dueDate = (Date) savedInstanceState.getSerializable("dueDate");
		labels = new ArrayList<String>(Arrays.asList(savedInstanceState.getStringArray("labels")));
        refresh();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Task commands act on the model's selection. The selection is cleared, only this task is
     * marked, the command runs, and the selection is cleared again so nothing stays selected.
     * Other form edits are not saved before leaving.
     */
    private void complete() {
        model.clearSelection();
        task.setSelected(true);
        TaskCommand.completeCommand(model, reminderService).run(this, null);
        model.clearSelection();
        RefreshTasksReceiver.sendBroadcast(TaskActivity.this);
        WidgetRefreshUtils.refreshAll(TaskActivity.this);
        sync();
        super.onBackPressed();
        overrideAnimation();
    }

    /**
     * Same selection pattern as complete(), running the delete command with no confirmation step.
     */
    private void delete() {
        model.clearSelection();
        task.setSelected(true);
        TaskCommand.deleteCommand(model).run(this, null);
        model.clearSelection();
        RefreshTasksReceiver.sendBroadcast(TaskActivity.this);
        WidgetRefreshUtils.refreshAll(TaskActivity.this);
        sync();
        super.onBackPressed();
        overrideAnimation();
    }

    private void snooze() {
        // The labels and the minutes array below are parallel: index i of one matches index i of
        // the other, for example "1 hour" at index 7 maps to 60.
        final String[] options = { "5 minutes", "10 minutes", "15 minutes", "20 minutes", "25 minutes",
                "30 minutes", "45 minutes", "1 hour", "2 hours", "3 hours", "12 hours", "1 day" };
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle("Snooze");
        final int[] minutes = { 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 720, 1440 };
        alert.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The new reminder is now plus the chosen minutes. For example, choosing 15
                // minutes at 23:50 gives a reminder of 0:05 and moves dueDate to the next day,
                // date only.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, minutes[i]);
                reminderHour = cal.get(Calendar.HOUR_OF_DAY);
                reminderMinute = cal.get(Calendar.MINUTE);
                dueDate = CalendarUtils.stripTime(cal.getTime()).getTime();
                RefreshTasksReceiver.sendBroadcast(TaskActivity.this);
                dialogInterface.dismiss();
                // save() persists and finishes the activity; with an empty title it finishes
                // without saving.
                save();
            }
        }).show();
    }

    private void initTaskListSpinner() {
        taskListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on getCategoryNames, which refreshCategory uses for the adapter, listing
                // categories in the same order as getCategoriesSorted.
                categoryId = model.getCategoriesSorted().get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initDueSpinner() {
        dueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the leading entry and clears the due date; position p takes
                // dates[p - 1]. For example, position 3 picks the third listed date. The time
                // spinner is usable only with a due date.
                dueDate = position == 0 ? null : dates.get(position - 1).getDate();
                timeSpinner.setEnabled(dueDate != null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initTimeSpinner() {
        timeSpinner.setClickListener(new Runnable() {
            @Override
            public void run() {
                // The picker opens on the current reminder, or 12:00 when none is set, using the
                // 24-hour setting.
                TimePickerDialog picker = new CustomTimePicker(TaskActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        reminderHour = hourOfDay;
                        reminderMinute = minute;
                        refreshTime();
                    }
                }, reminderHour == null
                        ? 12 : reminderHour,
                        reminderMinute == null ? 0 : reminderMinute,
                        dateFormatSettings.isTime24Hour());
                picker.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chained assignment clears both reminder fields.
                        reminderHour = reminderMinute = null;
                        refreshTime();
                    }
                });
                picker.show();
            }
        });
    }

    private void initRepetitionSpinner() {
        repetitionSpinner.setClickListener(new Runnable() {
            @Override
            public void run() {
                // Hands the current rule to RecurringActivity; the chosen rule comes back in
                // onActivityResult under RECURRING_SELECT.
                Intent intent = new Intent(TaskActivity.this, RecurringActivity.class);
                intent.putExtra("recurringRule", recurringRule);
                startActivityForResult(intent, RECURRING_SELECT);
            }
        });
    }

    private void initLabelSpinner() {
        labelsSpinner.setClickListener(new Runnable() {
            @Override
            public void run() {
				// Works on a copy so Cancel discards the toggles. checks pre-marks each model
				// label already chosen; chosen labels not in the model's list stay in the copy
				// because they have no row.
				final String[] allLabels = model.getLabelsAsArray();
                final List<String> selectedLabels = new ArrayList<String>(labels);
				boolean[] checks = new boolean[allLabels.length];
				for (int i = 0; i < checks.length; i++)
					checks[i] = selectedLabels.contains(allLabels[i]);
                new AlertDialog.Builder(TaskActivity.this)
                		.setTitle("Label as")
                		.setMultiChoiceItems(allLabels, checks, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								if (isChecked)
									selectedLabels.add(allLabels[which]);
								else
									selectedLabels.remove(allLabels[which]);
							}
						})
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog, int id) {
            	                dialog.dismiss();
            	            }
    	        		})
    	        		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog, int id) {
            	            	// The copy becomes the new list, sorted, and refresh() updates the
            	            	// label text.
            	            	labels = selectedLabels;
            	            	Collections.sort(labels);
            	            	refresh();
            	            }
    	        		})
                        .show();
            }
        });
    }

    public void calendarClicked(View view) {
        // The dialog opens on the current due date. The picked date becomes dueDate, and refresh()
        // rebuilds the date list around it.
        Calendar cal = CalendarUtils.getCalendar(dueDate);
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                dueDate = CalendarUtils.date(year, monthOfYear, dayOfMonth);
                refresh();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        picker.show();
    }

    public void clearRepeatClicked(View view) {
        // Resets repetition to a OnceRecurringRule.
        recurringRule = new OnceRecurringRule();
        refresh();
    }

    public void clearLabelsClicked(View view) {
        // Empties the list in place, which is why labels is always held as a mutable ArrayList.
        labels.clear();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data are ignored, so a dismissed screen leaves the state alone.
        // PICK_DATE does not check resultCode, and a missing "date" extra yields time 0.
        if (data != null) {
            if (requestCode == PICK_DATE) {
                dueDate = new Date(data.getLongExtra("date", 0));
                refresh();
            }
            if (requestCode == RECURRING_SELECT && resultCode == RESULT_OK) {
                recurringRule = (RecurringRule) data.getExtras().getSerializable("recurringRule");
                refreshRepetition();
            }
        }
    }

    /**
     * Rebuilds every spinner from the fields after a change. Label text is "None" for an empty
     * list, otherwise the labels joined by two spaces.
     */
    public void refresh() {
        refreshCategory();
        refreshPriority();
        refreshTime();
        refreshRepetition();
        refreshDueDate();
        labelsSpinner.setLabel(labels.size() == 0
        		? "None" : StringUtils.getListAsString(labels, "  "));
    }

    private void refreshPriority() {
        // Keeps the user's pick across refreshes (date, labels, clear buttons), which rebuild the
        // adapter.
        if (prioritySpinner.getAdapter() != null)
            this.priority = getPriority();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "High", "Medium", "Low" });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(adapter);
        // MED and any other value select the middle entry.
        if (this.priority == Priority.HIGH)
            prioritySpinner.setSelection(0);
        else if (this.priority == Priority.LOW)
            prioritySpinner.setSelection(2);
        else
            prioritySpinner.setSelection(1);
    }

    private void refreshCategory() {
        // The adapter is rebuilt on every refresh. An exact id match selects that row, and a null
        // categoryId selects the default list.
        ArrayAdapter<String> taskListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, model.getCategoryNames());
        taskListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskListSpinner.setAdapter(taskListAdapter);

        List<Category> categories = model.getCategoriesSorted();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equals(categoryId)) {
                taskListSpinner.setSelection(i);
            }
            if (categories.get(i).isDefaultList() && categoryId == null) {
                taskListSpinner.setSelection(i);
            }
        }
    }

    private void refreshDueDate() {
        List<String> dueDates = new ArrayList<String>();
        // With a due date, the leading entry reads "No Date", and choosing it clears the date.
        // Without one it reads "Date", and the list starts today.
        if (dueDate != null) {
            dueDates.add("No Date");
            // With a due date set, the 40-day list starts 20 days earlier so the current date sits
            // mid-list. For example, a due date of the 21st lists 40 days starting on the 1st.
            Date start = CalendarUtils.addDays(dueDate, -20);
            dates = DateSummary.getNext(start, model.getOpenTasks(), 40);
        } else {
            dueDates.add("Date");
            dates = DateSummary.getNext(new Date(), model.getOpenTasks(), 40);
        }
        for (DateSummary summary : dates)
            dueDates.add(DateUtils.shortDateFormat(summary.getDate(),
            								   	   dateFormatSettings.getDateFormat(), ""));
        ArrayAdapter<String> dueDatesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dueDates);
        dueDatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dueSpinner.setAdapter(dueDatesAdapter);
        // Positions start at 1 because of the leading entry. When no listed date matches, as with
        // a null dueDate, the selection is left at the leading entry.
        int i = 1;
        for (DateSummary summary : dates) {
            if (CalendarUtils.matchDate(summary.getDate(), dueDate))
                dueSpinner.setSelection(i, true);
            i += 1;
        }
    }

    private void refreshRepetition() {
        repetitionSpinner.setLabel(recurringRule.toString());
	}

    private void refreshTime() {
        // Shows "Time" when no reminder is set. Without a due date the spinner is disabled, but
        // the reminder values are kept.
        timeSpinner.setLabel(reminderHour == null
        					? "Time" : CalendarUtils.formatTime(reminderHour, reminderMinute,
        														dateFormatSettings.isTime24Hour()));
        timeSpinner.setEnabled(dueDate != null);
    }

    private boolean changesMade() {
        // Any difference counts. Priority is read from the spinner, labels are compared by joining
        // them with ", " against the task's comma list, and rules are compared by their toString.
        return !nameText.getText().toString().equals(task.getTitle())
            || !descriptionText.getText().toString().equals(task.getDescription())
            || getPriority() != task.getPriority()
            || categoryChanged()
            || dueChanged()
            || !task.getLabelsAsCommaSeparatedList().equals(StringUtils.getListAsString(new ArrayList<String>(labels), ", "))
            || !task.getRecurringRule().toString().equals(recurringRule.toString());
	}

    private boolean categoryChanged() {
        // For a task with no category, choosing the default list is not a change; this needs
        // getCategoryById to find categoryId.
        return (task.getCategoryId() == null && categoryId != null && !model.getCategoryById(categoryId).isDefaultList()) ||
                (task.getCategoryId() != null && !task.getCategoryId().equals(categoryId));
	}

    private boolean dueChanged() {
        // The date is compared with matchDate and the reminder time against the task with
        // matchTime.
        return !CalendarUtils.matchDate(dueDate, task.getDueDate()) ||
                !CalendarUtils.matchTime(reminderHour, reminderMinute, task);
	}

    private void cancel() {
        super.onBackPressed();
        overrideAnimation();
    }

    /**
     * Back with changes saves rather than discarding them; the cancel button is the path that
     * discards.
     */
    @Override
    public void onBackPressed() {
        if (!changesMade()) {
            super.onBackPressed();
            overrideAnimation();
        } else {
	        boolean showMessage = dueChanged(); 
	        // Also captured before saving, because save() gives a new task its id.
	        boolean created = StringUtils.isEmptyOrNull(task.getId());
        	if (save()) {
		        // The due message appears only when the due date or time changed and a reminder is
		        // set; otherwise a toast shows "created" or "saved".
		        if (showMessage && reminderHour != null)
		        	UIUtils.showDueMessage(this, task);
		        else
		        	Toast.makeText(this, created ? "Task created." : "Task saved.",
		        				   Toast.LENGTH_SHORT).show();
        	}
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.task_delete)
            delete();
        if (item.getItemId() == R.id.task_complete)
        	complete();
        return super.onOptionsItemSelected(item);
    }

    private boolean save() {
		boolean saved = false;
		// A blank or whitespace-only title shows a toast, returns RESULT_OK, finishes and returns
		// false. Nothing is written to the task or model, so a new task is never added.
		if (nameText.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Empty task not created.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
		} else {
	        task.setTitle(nameText.getText().toString());
	        task.setDueDate(dueDate);
	        task.setRecurringRule(recurringRule);
	        task.setPriority(getPriority());
	        if (reminderHour != null)
	            task.setReminderTime(reminderHour, reminderMinute);
	        else
	            task.clearReminderTime();
			task.setLabels(labels);
	        task.setDescription(descriptionText.getText().toString());
	        // An existing task that moves to another list goes through model.changeCategory, and
	        // the returned task is used from then on; other cases just set the id.
	        if (categoryChanged() && task.getUniqueId() != null && categoryId != null)
	            task = model.changeCategory(task, model.getCategoryById(categoryId));
	        else
	            task.setCategoryId(categoryId);
	        task.setModified(true);
	        // A null unique id means the task is not yet in the model, so it is added; otherwise
	        // it is updated.
	        if (task.getUniqueId() == null)
	            model.add(task);
	        else
	            model.update(task);
	        model.addLastChangedId(task.getUniqueId());
	        // The alarm is set from the task's saved reminder fields after the model add or
	        // update.
	        reminderService.setAlarm(task);
			model.addLastChangedId(task.getUniqueId());
	        setResult(RESULT_OK, new Intent());
	        // finish() only ends the activity once this method returns, so the animation, widget
	        // refresh and sync below still run.
	        finish();
	        overrideAnimation();
	        WidgetRefreshUtils.refreshAll(TaskActivity.this);
	        sync();
	        saved = true;
		}
		return saved;
	}

	private void sync() {
		// Syncs automatically only when manual sync is off and the task was opened from a widget
		// or notification; the callback ignores the stats.
		if (!preferencesSettings.isManualSync() && (sourceIsWidget || sourceIsNotification))
            new GoogleSyncTask(this, GTasksCommandFactory.sync(), new Callback<SyncStats>() {
                @Override
                public void run(SyncStats stats) {
                }
            }).sync(true);
	}

	private Priority getPriority() {
        int selected = prioritySpinner.getSelectedItemPosition();
        // Position 0 is high and 2 is low; 1, or -1 when nothing is selected, gives medium.
        return selected == 0 ? Priority.HIGH : (selected == 2 ? Priority.LOW : Priority.MED);
    }

	@Override
	protected void onDestroy() {
		// adView exists only in trial builds.
		if (adView != null)
        	adView.destroy();
		super.onDestroy();
	}
	
    /**
     * Only onReceiveAd acts, hiding the ad text shown in initAd; if loading fails the text stays
     * visible.
     */
    private class AdLoadListener implements AdListener {
		@Override
		public void onReceiveAd(Ad ad) {
			findViewById(R.id.task_ad_text).setVisibility(View.GONE);
		}
		
		@Override
		public void onPresentScreen(Ad ad) {}
		
		@Override
		public void onLeaveApplication(Ad ad) {}
		
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
		
		@Override
		public void onDismissScreen(Ad ad) {}
    }
    
}

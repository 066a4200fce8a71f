/*
 * Builds sample tasks for tests once, in the static initializer. TASKS use fixed dates,
 * DEFAULT_TASKS use dates relative to when the class loads, and MODEL is an in-memory TaskModel
 * holding the TASKS entries.
 */
package com.mivavan.domain.data;

import com.mivavan.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestData {
	public static List<Task> TASKS = new ArrayList<Task>();
	public static List<Task> DEFAULT_TASKS = new ArrayList<Task>();
	/**
	 * These four dates differ only in the day argument and have all time fields zero; the TASKS
	 * entries are due on them.
	 */
	public static Date YESTERDAY = DateUtils.date(2011, 6, 20, 0, 0, 0, 0);
	public static Date TODAY = DateUtils.date(2011, 6, 21, 0, 0, 0, 0);
	public static Date TOMORROW = DateUtils.date(2011, 6, 22 , 0, 0, 0, 0);
	public static Date IN2DAYS = DateUtils.date(2011, 6, 23 , 0, 0, 0, 0);

	public static TaskModel MODEL;

	static {
		TASKS.add(task(false, "Pickup Juice", false, Priority.LOW, YESTERDAY, new String[]{"#food"}));
		TASKS.add(task(false, "Buy Groceries", false, Priority.LOW, TODAY, new String[]{"#food"}));
		TASKS.add(task(false, "Dinner at Charcut", true, Priority.MED, TODAY, new String[]{"#food", "@charcut"}));
		TASKS.add(task(false, "Pay Mortgage", true, Priority.HIGH, TOMORROW, new String[]{"#bills", "@home"}));
		TASKS.add(task(false, "Watch Bill Maher", true, Priority.LOW, IN2DAYS, new String[]{"@tv"}));
		
		// Due dates are computed at class load as two days ago, today, five days and two days
		// ahead, with the time stripped, so they depend on the run date.
		DEFAULT_TASKS.add(task(false, "Pickup Juice", false, Priority.LOW, DateUtils.stripTime(DateUtils.addDays(new Date(),-2)), new String[]{}));
		DEFAULT_TASKS.add(task(false, "Dinner at Charcut", true, Priority.MED, DateUtils.stripTime(DateUtils.addDays(new Date(),0)), new String[]{}));
		DEFAULT_TASKS.add(task(false, "Pay Mortgage", false, Priority.HIGH, DateUtils.stripTime(DateUtils.addDays(new Date(),5)), new String[]{}));
		DEFAULT_TASKS.add(task(false, "Submit Timesheet", true, Priority.HIGH, DateUtils.stripTime(DateUtils.addDays(new Date(),2)), new String[]{}));
		DEFAULT_TASKS.add(task(false, "Download Game of Thrones", false, Priority.LOW, DateUtils.stripTime(DateUtils.addDays(new Date(),0)), new String[]{}));
		
		// No-arg model backed by NullFileStorage; each add stamps the current time and merges the
		// task's labels into the model's label set.
		MODEL = new TaskModel();
		for (Task t : TASKS) {
			MODEL.add(t);
		}
	}

	/**
	 * Sets each given field on a new Task and adds the labels one by one through addLabel.
	 */
	private static Task task(boolean completed, String title, boolean starred, Priority priority, Date dueDate, String[] labels) {
		Task t = new Task();
		t.setCompleted(completed);
		t.setTitle(title);
		t.setStarred(starred);
		t.setPriority(priority);
		t.setDueDate(dueDate);
		for (String label: labels) {
			t.addLabel(label);
		}
		return t;
	}
}

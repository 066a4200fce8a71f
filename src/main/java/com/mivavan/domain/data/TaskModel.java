/*
 * Holds the in-memory list of tasks with the label set, the categories, the active filter and the
 * sort comparator, and writes each change through to a TaskRepository. The repository constructor
 * loads tasks, labels and categories, then merges labels found on tasks into the label set. The
 * no-arg constructor uses a repository over NullFileStorage and starts with empty lists. Views are
 * built by filtering the tasks, sorting them with the comparator and optionally grouping them
 * through TaskGrouperFactory. Deletion has two stages: markSelectedForDeletion and deleteNotInList
 * set the deleted flag, and deleteMarkedForDeletion later removes every flagged task from memory
 * and storage.
 */
package com.mivavan.domain.data;

import android.content.Context;
import android.util.Log;

import com.mivavan.android.services.ReminderService;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.filters.CompositeTaskFilter;
import com.mivavan.domain.group.TaskGroup;
import com.mivavan.domain.group.TaskGroupModel;
import com.mivavan.domain.group.TaskGrouper;
import com.mivavan.domain.group.TaskGrouperFactory;
import com.mivavan.domain.sort.CompositeTaskComparator;
import com.mivavan.storage.AndroidFileStorage;
import com.mivavan.storage.NullFileStorage;
import com.mivavan.storage.TaskRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskModel {

	private static final String TAG = "-Sync-TaskModel";
	/**
	 * Cached model returned by getSharedInstance; clearSharedInstance sets it back to null so the
	 * next call builds a new model from storage.
	 */
	private static TaskModel instance;
	/**
	 * Every task, including those flagged deleted; getTasks hands out this same list, so changes
	 * made by callers change the model directly.
	 */
	private List<Task> tasks = new ArrayList<Task>();
	private CompositeTaskFilter filter = new CompositeTaskFilter();
	private CompositeTaskComparator comparator = new CompositeTaskComparator();
	private TaskGrouperFactory taskGrouperFactory;
	private TaskRepository repository;
	/**
	 * Known labels; syncLabelsWithTasks checks task labels against this set in lowercase form.
	 */
	private Set<String> labels = new HashSet<String>();
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Ids kept only in memory; nothing here saves them to the repository.
	 */
	private Set<String> lastChangedIds = new HashSet<String>();

	/**
	 * Tasks, labels and categories stay empty; TestData builds its model this way.
	 */
	public TaskModel() {
		repository = new TaskRepository(new NullFileStorage());
	}

	/**
	 * If loaded tasks carry labels missing from the stored label list, syncLabelsWithTasks adds
	 * them and saves the labels during construction.
	 */
	public TaskModel(TaskRepository repository) {
		this.repository = repository;
		tasks = repository.getAll();
		labels = new HashSet<String>(repository.getLabels());
		categories = repository.getCategories();
		syncLabelsWithTasks();
	}

	public synchronized static void clearSharedInstance() {
		TaskModel.instance = null;
	}

	/**
	 * Creates the model backed by AndroidFileStorage on the first call; later calls ignore the
	 * context and return the cached instance until clearSharedInstance runs.
	 */
	public synchronized static TaskModel getSharedInstance(Context context) {
		if (TaskModel.instance == null) {
			TaskModel.instance = new TaskModel(new TaskRepository(
					new AndroidFileStorage(context)));
		}
		return TaskModel.instance;
	}

	/**
	 * Linear scan that throws IllegalArgumentException when nothing matches, unlike
	 * getTaskByGoogleId, which returns null.
	 */
	public Task getTaskById(String id) {
		for (Task t : tasks) {
			if (t.getId().equals(id)) {
				return t;
			}
		}
		throw new IllegalArgumentException(String.format(
				"Task with id %s not found", id));
	}

	public Task getTaskByUniqueId(String id) {
		for (Task t : tasks) {
			if (t.getUniqueId().equals(id)) {
				return t;
			}
		}
		throw new IllegalArgumentException(String.format(
				"Task with unique id %s not found", id));
	}

	/**
	 * Tasks without a Google id are skipped; null means no match.
	 */
	public Task getTaskByGoogleId(String id) {
		for (Task t : tasks) {
			if (t.getGoogleTaskId() != null && t.getGoogleTaskId().equals(id)) {
				return t;
			}
		}
		return null;
	}

	public TaskModel add(Task t) {
		return add(t, System.currentTimeMillis());
	}

	/**
	 * Appends the task, stamps the given time and saves it, then syncs labels so that labels
	 * introduced by this task reach the label set and storage.
	 */
	public TaskModel add(Task t, long lastModified) {
		tasks.add(t);
		t.setLastModifiedMillis(lastModified);
		repository.save(t);
		syncLabelsWithTasks();
		return this;
	}

	/**
	 * A label counts as new when its lowercase form is not in the set; it is then added with its
	 * original case. Labels are saved once at the end, and only if any label counted as new.
	 */
	public void syncLabelsWithTasks() {
		boolean foundNewLabels = false;
		for (Task t : tasks) {
			for (String label : t.getLabels()) {
				if (!labels.contains(label.toLowerCase())) {
					labels.add(label);
					foundNewLabels = true;
				}
			}
		}
		if (foundNewLabels) {
			saveLabels();
		}
	}

	/**
	 * Only stamps and saves the task; unlike add, it does not sync labels.
	 */
	public TaskModel update(Task t, long lastModified) {
		t.setLastModifiedMillis(lastModified);
		repository.save(t);
		return this;
	}

	public TaskModel update(Task t) {
		return update(t, System.currentTimeMillis());
	}

	public void saveLabels() {
		repository.saveLabels(new ArrayList<String>(labels));
	}

	/**
	 * Filters the tasks, passing groupBy to the filter as the attribute to exclude, sorts them,
	 * then groups them with the comparator also handed to the grouper.
	 */
	public TaskGroupModel getTaskGroupModel(TaskAttribute groupBy, Date now) {

		TaskGrouperFactory factory = new TaskGrouperFactory(now, getCategories());
		return factory.create(groupBy).execute(
				getFilteredAndSortedTasks(groupBy), comparator);
	}

	/**
	 * Groups by the attribute of the first comparator, unless there are no comparators or that
	 * attribute is TITLE, in which case the list is flat. For example, a first comparator on
	 * CATEGORY gives a GroupedTaskList by category, while [] or [TITLE] gives a
	 * NonGroupedTaskList.
	 */
	public com.mivavan.domain.data.TaskList getTaskList(Date now) {
		com.mivavan.domain.data.TaskList taskList;
		if (comparator.getComparators().size() != 0 && comparator.getComparators().get(0).getTaskAttribute() != TaskAttribute.TITLE) {
			TaskGrouperFactory factory = new TaskGrouperFactory(now, getCategories());
			TaskGrouper grouper = factory.create(comparator.getComparators()
					.get(0).getTaskAttribute());
			TaskGroupModel model = grouper
					.execute(getFilteredAndSortedTasks());
			taskList = new GroupedTaskList(model);
		} else {
			taskList = new NonGroupedTaskList(getFilteredAndSortedTasks());
		}
		return taskList;
	}

	public List<Task> getFilteredAndSortedTasks() {
		return getFilteredAndSortedTasks(TaskAttribute.NONE);
	}

	/**
	 * Builds a new list on each call, so the order of tasks itself is never changed; the public
	 * overload passes NONE as the excluded attribute.
	 */
	private List<Task> getFilteredAndSortedTasks(TaskAttribute excludeAttribute) {
		List<Task> filteredTasks = new ArrayList<Task>();
		for (Task t : tasks) {
			if (filter.accept(t, excludeAttribute)) {
				filteredTasks.add(t);
			}
		}
		Collections.sort(filteredTasks, comparator);
		return filteredTasks;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Task> getTasks() {
		return tasks;
	}

	/**
	 * Builds the next occurrence as a new uncompleted copy of t; t itself is left unchanged. The
	 * due date is the rule's next occurrence after t's due date, or after today with the time
	 * stripped when t has none. t must have a recurring rule, or the call fails with a
	 * NullPointerException. The alarm is set only after add has saved the new task.
	 */
	public Task addRecurring(ReminderService reminderService, Task t) {
		Task newTask = new Task();
		newTask.copyFrom(t);
		newTask.setLastModifiedMillis(System.currentTimeMillis());
		newTask.setCompleted(false);
		newTask.setRecurringRule(t.getRecurringRule());

		Date baseDate = t.getDueDate();
		if (baseDate == null) {
			baseDate = CalendarUtils.stripTime(new Date()).getTime();
		}

		newTask.setDueDate(t.getRecurringRule().getNextOccurrence(baseDate));
		if (t.hasReminderTime()) {
			newTask.setReminderTime(t.getReminderTimeHour(),
					t.getReminderTimeMinute());
		}
		newTask.setModified(true);
		add(newTask);

		if (t.hasReminderTime()) {
			reminderService.setAlarm(newTask);
		}
		return newTask;
	}

	/**
	 * Returns a list of all selected tasks
	 * 
	 * @return
	 */
	public List<Task> getSelected() {
		List<Task> selected = new ArrayList<Task>();
		for (Task t : tasks) {
			if (t.isSelected()) {
				selected.add(t);
			}
		}
		return selected;
	}

	/**
	 * Joins the unique ids with commas and no trailing comma; for example, ids a, b, c give
	 * "a,b,c", and no selection gives "".
	 */
	public String getSelectedUniqueIds() {
		StringBuffer sb = new StringBuffer();
		List<Task> selected = getSelected();
		for (int i = 0 ; i < selected.size(); i++) {
			sb.append(selected.get(i).getUniqueId());
			if (i < selected.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Each task is saved after it is unselected, so the cleared selection is written to storage.
	 */
	public void clearSelection() {
		for (Task t : getSelected()) {
			t.setSelected(false);
			repository.save(t);
		}
	}

	public CompositeTaskFilter getFilter() {
		return filter;
	}

	public CompositeTaskComparator getComparator() {
		return comparator;
	}

	public void setTaskGrouperFactory(TaskGrouperFactory taskGrouperFactory) {
		this.taskGrouperFactory = taskGrouperFactory;
	}

	@Override
	public String toString() {
		return "TaskModel{" + "tasks=" + tasks + ", filter=" + filter
				+ ", comparator=" + comparator + ", taskGrouperFactory="
				+ taskGrouperFactory + '}';
	}

	/**
	 * Sorted copy in natural String order, so uppercase letters sort before lowercase.
	 */
	public List<String> getLabels() {
		ArrayList<String> list = new ArrayList<String>(labels);
		Collections.sort(list);
		return list;
	}

	/**
	 * Matches the label exactly, including case. It is removed from the set, from the label filter
	 * and from every task that has it, and each changed task is saved through update before the
	 * label list is saved.
	 */
	public void deleteLabel(String label) {
		labels.remove(label);
		filter.getLabelFilter().remove(label);
		for (Task t : tasks) {
			if (t.getLabels().contains(label)) {
				t.getLabelsSet().remove(label);
				update(t);
			}
		}
		repository.saveLabels(new ArrayList<String>(labels));
	}

	/**
	 * Normalizes the label first, then adds and saves it only if that form is new; for example,
	 * "my list" is stored as "#my" plus "list" joined, "#mylist".
	 */
	public void addLabel(String label) {
		StringBuilder actualLabel = convertToLabel(label);
		if (!labels.contains(actualLabel.toString())) {
			labels.add(actualLabel.toString());
			repository.saveLabels(new ArrayList<String>(labels));
		}
	}

	public void addCategory(String categoryId, String name) {
		categories.add(new Category(categoryId, name));
		repository.saveCategories(categories);
	}

	public void renameCategory(String categoryId, String name) {
		Category cat = getCategoryById(categoryId);
		cat.setName(name);
		repository.saveCategories(categories);
	}

	/**
	 * Adds a leading "#" unless one is already there, and drops each character that
	 * Character.isSpace treats as whitespace; for example, " work " gives "#work" and "#a b" gives
	 * "#ab".
	 */
	private StringBuilder convertToLabel(String label) {
		StringBuilder actualLabel = new StringBuilder();
		if (!label.startsWith("#")) {
			actualLabel.append("#");
		}
		for (char c : label.toCharArray()) {
			if (!Character.isSpace(c)) {
				actualLabel.append(c);
			}
		}
		return actualLabel;
	}

	/**
	 * The old label is matched exactly and the new one is normalized. The label is replaced in the
	 * model set and in each task's label set, saving only the tasks that changed, and then in the
	 * label filter, before the labels are saved.
	 */
	public void renameLabel(String label, String newLabel) {
		String actualLabel = convertToLabel(newLabel).toString();
		replaceLabel(label, actualLabel, labels);
		for (Task t : tasks) {
			Set<String> taskLabels = t.getLabelsSet();
			if (replaceLabel(label, actualLabel, taskLabels)) {
				update(t);
			}
		}

		if (filter.getLabelFilter().contains(label)) {
			filter.getLabelFilter().remove(label);
			filter.getLabelFilter().add(actualLabel);
		}
		repository.saveLabels(new ArrayList<String>(labels));
	}

	/**
	 * Returns whether a replacement happened, so callers save only the tasks that changed; the
	 * parameter hides the labels field.
	 */
	private boolean replaceLabel(String label, String actualLabel,
			Set<String> labels) {
		if (labels.contains(label)) {
			labels.remove(label);
			labels.add(actualLabel);
			return true;
		}
		return false;
	}

	/**
	 * Open means neither completed nor flagged deleted.
	 */
	public List<Task> getOpenTasks() {
		List<Task> openTasks = new ArrayList<Task>();
		for (Task t : tasks) {
			if (!t.isCompleted() && !t.isDeleted()) {
				openTasks.add(t);
			}
		}
		return openTasks;
	}

	/**
	 * Physically removes this task
	 * 
	 * @param task
	 */
	public void delete(Task task) {
		// Removes the task from storage first and then from the list.
		repository.delete(task);
		tasks.remove(task);
	}

	/**
	 * Marks all selected tasks for deletion. Tasks that have a Google task id
	 * are kept in storage with the deleted flag set; the others are removed
	 * from storage right away.
	 */
	public void markSelectedForDeletion() {
		// Tasks removed from storage here still stay in the tasks list, flagged deleted, until
		// deleteMarkedForDeletion drops them.
		for (Task t : getSelected()) {
			t.setDeleted(true);
			if (t.getGoogleTaskId() == null) {
				// we can delete tasks that were never synced
				repository.delete(t);
			} else {
				repository.save(t);
			}
		}
	}

	/**
	 * Physically removes all tasks that are marked for deletion.
	 */
	public void deleteMarkedForDeletion() {
		// Flagged tasks are collected before deleting because delete removes from tasks, and
		// removing while iterating tasks would throw ConcurrentModificationException.
		List<Task> removeTasks = new ArrayList<Task>();
		for (Task t : tasks) {
			if (t.isDeleted()) {
				removeTasks.add(t);
			}
		}
		for (Task t : removeTasks) {
			delete(t);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Sorted copy by name, case-sensitive; the stored order is left unchanged.
	 */
	public List<Category> getCategoriesSorted() {
		List<Category> sorted = new ArrayList<Category>(categories);
		Collections.sort(sorted, new Comparator<Category>() {
			@Override
			public int compare(Category a, Category b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return sorted;
	}

	public String[] getCategoryNames() {
		return getCategoryNames(false);
	}

	/**
	 * With includeAllLists, "All Lists" takes index 0 and shifts each name up by one, which the
	 * index methods below match by returning i + 1.
	 */
	public String[] getCategoryNames(boolean includeAllLists) {
		List<Category> sorted = getCategoriesSorted();
		List<String> categoryNames = new ArrayList<String>();
		if (includeAllLists) {
			categoryNames.add("All Lists");
		}
		for (int i = 0; i < sorted.size(); i++) {
			categoryNames.add(sorted.get(i).getName());
		}
		return categoryNames.toArray(new String[categoryNames.size()]);
	}

	/**
	 * Returns the position in the getCategoryNames(true) array: 1-based over the sorted names, or
	 * 0, the "All Lists" slot, when no name matches. For example, categories "Home" and "Work"
	 * give 2 for "Work".
	 */
	public int getCategoryIndex(String categoryName) {
		List<Category> sorted = getCategoriesSorted();
		for (int i = 0; i < sorted.size(); i++) {
			if (sorted.get(i).getName().equals(categoryName)) {
				return i + 1;
			}
		}
		return 0;
	}

	public int getCategoryIndexByCategoryId(String categoryId) {
		List<Category> sorted = getCategoriesSorted();
		for (int i = 0; i < sorted.size(); i++) {
			if (sorted.get(i).getId().equals(categoryId)) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Lists "All Lists" first, then each category group from the current filter and sort. A count
	 * is appended only when the group is non-empty; for example, "Work (3)" beside a plain "Home".
	 */
	public String[] getCategoriesWithCounts() {
		List<String> result = new ArrayList<String>();
		result.add("All Lists");
		TaskGroupModel m = getTaskGroupModel(TaskAttribute.CATEGORY,
				new Date());
		for (TaskGroup taskGroup : m.getTaskGroups()) {
			result.add(taskGroup.getGroupName()
					+ (taskGroup.getTasks().size() == 0 ? "" : " ("
							+ taskGroup.getTasks().size() + ")"));
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Replaces the list reference without saving it.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	/**
	 * Matches by id; a null id instead matches the first default list.
	 */
	public Category getCategoryById(String googleId) {
		for (Category c : categories) {
			if (c.getId().equals(googleId) || (googleId == null && c.isDefaultList())) {
				return c;
			}
		}
		return null;
	}

	public Category getCategoryByName(String categoryName) {
		for (Category c : categories) {
			if (c.getName().equals(categoryName)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Does nothing when no category matches. Otherwise it removes the id from the category filter,
	 * drops and saves the category, and then physically deletes every task with that category id.
	 */
	public void deleteCategory(String categoryId) {
		Category category = getCategoryById(categoryId);
		if (category != null) {
			// remove the category
			this.filter.getCategoryFilter().remove(categoryId);
			categories.remove(category);
			repository.saveCategories(categories);

			// remove the tasks of the category
			List<Task> tasksToDelete = new ArrayList<Task>();
			for (Task task : tasks) {
				if (categoryId.equals(task.getCategoryId())) {
					tasksToDelete.add(task);
				}
			}

			for (Task task : tasksToDelete) {
				delete(task);
			}
		}
	}

	/**
	 * Either adds, updates or renames the provided category to the list, and
	 * returns what type of change was made
	 * 
	 * @param googleId
	 * @param name
	 * @param defaultListId
	 * @return
	 */
	public CategoryUpdateType updateCategory(String googleId, String name,
			String defaultListId) {
		// Returns RENAMED only when the stored name differs; a change to the default flag alone
		// stays UNCHANGED, and a new id gives CREATED. Categories are saved in every case, and
		// googleId must not be null.
		CategoryUpdateType categoryUpdateType = CategoryUpdateType.UNCHANGED;
		// The list whose id equals defaultListId becomes the default.
		boolean defaultList = googleId.equals(defaultListId);
		Category existingCategory = getCategoryById(googleId);
		if (existingCategory != null) {
			if (!existingCategory.getName().equals(name)) {
				categoryUpdateType = CategoryUpdateType.RENAMED;
			}
			existingCategory.setName(name);
			existingCategory.setDefaultList(defaultList);
		} else {
			categories
					.add(new Category(googleId, name, defaultList));
			categoryUpdateType = CategoryUpdateType.CREATED;
		}
		repository.saveCategories(categories);
		return categoryUpdateType;
	}

	/**
	 * Flips the selection of each task that passes the current filter, so tasks already selected
	 * become unselected; nothing is saved.
	 */
	public void selectAll() {
		for (Task task : getFilteredAndSortedTasks()) {
			task.setSelected(!task.isSelected());
		}
	}

	/**
	 * Returns the default category
	 * 
	 * @return
	 */
	public Category getDefaultCategory() {
		// Returns the first category flagged as default, or null when there is none.
		for (Category category : categories) {
			if (category.isDefaultList()) {
				return category;
			}
		}
		return null;

	}

	/**
	 * Sets a default category for any tasks with null categories.
	 * 
	 */
	public void syncCategoriesWithTasks() {
		// Changes tasks in memory only; nothing is saved, and nothing happens when there is no
		// default category.
		Category defaultCategory = getDefaultCategory();
		if (defaultCategory != null) {
			for (Task t : tasks) {
				if (t.getCategoryId() == null) {
					t.setCategoryId(defaultCategory.getId());
				}
			}
		}
	}

	/**
	 * Replaces the existing task with a new task in a different category.
	 * 
	 * @param task
	 * @param categorySelected
	 */
	public Task changeCategory(Task task, Category categorySelected) {
		// The old task is flagged deleted and saved. A copy carrying the new category id is then
		// added as a separate task and returned.
		task.setDeleted(true);
		update(task);
		Task newTask = new Task();
		newTask.copyFrom(task);
		newTask.setCategoryId(categorySelected.getId());
		newTask.setModified(true);
		add(newTask);
		return newTask;
	}

	
	/**
	 * Records an id in the in-memory set that containsLastChanged reads and removeLastChangedId
	 * removes from.
	 */
	public void addLastChangedId(String googleId) {
		if (lastChangedIds != null) {
			lastChangedIds.add(googleId);
		}
	}

	public boolean containsLastChanged(String googleId) {
		return lastChangedIds.contains(googleId);
	}
	
	public void removeLastChangedId(String googleId) {
		lastChangedIds.remove(googleId);
	}

	/**
	 * Array built from the sorted copy returned by getLabels.
	 */
	public String[] getLabelsAsArray() {
		return getLabels().toArray(new String[labels.size()]);
	}


	/**
	 * Marks as deleted all tasks of the supplied categoryId that have a Google
	 * task id which is not part of the detailIds list.
	 * 
	 * @param categoryId
	 * @param detailIds
	 * @return the number of tasks marked as deleted
	 * 
	 */
	public int deleteNotInList(String categoryId, List<String> detailIds) {
		// Only sets the flag; tasks stay in memory and storage until deleteMarkedForDeletion runs.
		// Tasks already flagged are counted again. For example, a category holding tasks g1, g2
		// and g3 with detailIds [g1] flags g2 and g3 and returns 2.
		int deleteCount = 0;
		for (Task task : tasks) {
			if (task.getCategoryId() != null && task.getGoogleTaskId() != null
					&& categoryId.equals(task.getCategoryId()) && !detailIds.contains(task.getGoogleTaskId())) {
				task.setDeleted(true);
				deleteCount++;
				Log.d(TAG, "Deleted " + task.getTitle());
			}	
		}
		return deleteCount;
	}
}

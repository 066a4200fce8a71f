/*
 * Checks the shared TaskModel's handling of labels, categories, selection and deletion marks, and
 * what it saves. reload drops the shared instance and builds a new one from the same context, so
 * assertions on its result show what was stored. Each test starts from a cleared shared instance
 * whose labels start as #computer, #home and #phone.
 */
package com.mivavan.domain.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivavan.domain.sort.TitleComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskModelTest {

    private Context ctx;
    private TaskModel model;

    @Before
    public void setUp() {
        TaskModel.clearSharedInstance();
        ctx = RuntimeEnvironment.getApplication();
        model = TaskModel.getSharedInstance(ctx);
    }

    /**
     * Adds the task to the model before returning it; a non-null googleId makes it a synced task
     * in these tests.
     */
    private Task task(String title, String categoryId, String googleId, String... labels) {
        Task t = new Task();
        t.setTitle(title);
        t.setCategoryId(categoryId);
        t.setGoogleTaskId(googleId);
        t.setLabels(Arrays.asList(labels));
        model.add(t);
        return t;
    }

    private TaskModel reload() {
        TaskModel.clearSharedInstance();
        TaskModel m = TaskModel.getSharedInstance(ctx);
        // The new model must be a different object, so its content comes from storage and not from
        // the cached instance.
        assertNotSame(model, m);
        return m;
    }

    @Test
    public void labelsAreConvertedSyncedRenamedAndDeletedEverywhere() {
        assertEquals(Arrays.asList("#computer", "#home", "#phone"), model.getLabels());
        model.addLabel("my list");
        // "my list" is stored as "#mylist", with the space dropped and "#" added, so adding
        // "#mylist" again makes no duplicate.
        model.addLabel("#mylist");
        Task a = task("a", null, null, "@Work", "#HOME");
        // A task label whose lowercase form is known is not added again.
        assertEquals(Arrays.asList("#computer", "#home", "#mylist", "#phone", "@Work"), model.getLabels());

        model.getFilter().getLabelFilter().add("@Work");
        // Renaming converts "office  work" to "#officework" both on the task and in the active
        // label filter.
        model.renameLabel("@Work", "office  work");
        assertTrue(a.getLabels().contains("#officework"));
        assertTrue(model.getFilter().getLabelFilter().contains("#officework"));
        // Deleting the label removes it from the task and empties the label filter.
        model.deleteLabel("#officework");
        assertEquals(Arrays.asList("#HOME"), a.getLabels());
        assertEquals(0, model.getFilter().getLabelFilter().getLabelCount());

        TaskModel back = reload();
        assertArrayEquals(new String[]{"#computer", "#home", "#mylist", "#phone"}, back.getLabelsAsArray());
        assertEquals(Arrays.asList("#HOME"), back.getTaskById(a.getId()).getLabels());
    }

    @Test
    public void categoriesUpdateSortIndexAndDelete() {
        assertEquals(CategoryUpdateType.CREATED, model.updateCategory("g1", "Zed", "g2"));
        assertEquals(CategoryUpdateType.CREATED, model.updateCategory("g2", "apple", "g2"));
        model.addCategory("g3", "Home");
        // The same name gives UNCHANGED and a new name gives RENAMED; after these calls g1 is the
        // default list.
        assertEquals(CategoryUpdateType.UNCHANGED, model.updateCategory("g1", "Zed", "g1"));
        assertEquals(CategoryUpdateType.RENAMED, model.updateCategory("g2", "Work", "g1"));
        model.renameCategory("g3", "home");
        assertEquals("g1", model.getDefaultCategory().getId());
        // A null id falls back to the default list.
        assertEquals("g1", model.getCategoryById(null).getId());

        // Case-sensitive name order; indexes are 1-based like the "All Lists" names.
        String[] names = model.getCategoryNames(true);
        assertArrayEquals(new String[]{"All Lists", "Work", "Zed", "home"}, names);
        assertArrayEquals(new String[]{"Work", "Zed", "home"}, model.getCategoryNames());
        // The index points into the array that includes "All Lists" at 0, so an unknown name also
        // gives 0.
        assertEquals("Zed", names[model.getCategoryIndex("Zed")]);
        assertEquals("home", names[model.getCategoryIndexByCategoryId("g3")]);
        assertEquals(0, model.getCategoryIndex("none"));

        Task none = task("no list", null, null);
        Task work = task("w", "g2", null);
        task("h", "g3", null);
        // The task with no list is given the default list, and each list's task count appears in
        // parentheses.
        model.syncCategoriesWithTasks();
        assertEquals("g1", none.getCategoryId());
        assertArrayEquals(new String[]{"All Lists", "Work (1)", "Zed (1)", "home (1)"}, model.getCategoriesWithCounts());

        model.getFilter().getCategoryFilter().add("g3");
        // Deleting the list removes its id from the category filter and deletes its task, leaving
        // 2 of 3, and the reloaded model shows the same.
        model.deleteCategory("g3");
        assertFalse(model.getFilter().getCategoryFilter().contains("g3"));
        assertEquals(2, model.getTasks().size());
        TaskModel back = reload();
        assertEquals(2, back.getTasks().size());
        assertEquals(2, back.getCategories().size());
        assertEquals("Work", back.getCategoryById("g2").getName());
        assertNull(back.getCategoryByName("home"));
        assertEquals("w", back.getTaskById(work.getId()).getTitle());
    }

    @Test
    public void selectionAndDeletionMarks() {
        Task synced = task("b", null, "G1");
        Task local = task("a", null, null);
        Task done = task("c", null, null);
        done.setCompleted(true);
        done.setSelected(true);
        // Select all flips only the visible (open) tasks.
        model.selectAll();
        assertTrue(synced.isSelected() && local.isSelected() && done.isSelected());
        done.setSelected(false);
        // The selected ids are unique ids joined with commas in model order.
        assertEquals(synced.getUniqueId() + "," + local.getUniqueId(), model.getSelectedUniqueIds());

        // Both open tasks are flagged deleted and drop out of the open and the filtered lists.
        model.markSelectedForDeletion();
        assertTrue(synced.isDeleted() && local.isDeleted());
        assertEquals(0, model.getOpenTasks().size());
        assertEquals(0, model.getFilteredAndSortedTasks().size());
        // The never-synced task left storage at once; the synced one is kept with its flag.
        TaskModel back = reload();
        assertEquals(2, back.getTasks().size());
        assertTrue(back.getTaskByGoogleId("G1").isDeleted());
        // This removes the marked tasks from the model, leaving only done, and the reload shows
        // one stored task.
        model.deleteMarkedForDeletion();
        assertEquals(Arrays.asList(done), model.getTasks());
        assertEquals(1, reload().getTasks().size());

        done.setSelected(true);
        model.update(done);
        model.clearSelection();
        // After clearSelection, the reloaded task is not selected and no selected ids remain.
        assertFalse(reload().getTasks().get(0).isSelected());
        assertEquals("", model.getSelectedUniqueIds());
    }

    @Test
    public void changeCategoryAndDeleteNotInList() {
        Task a = task("a", "g1", "G1");
        Task b = task("b", "g1", "G2");
        task("c", "g1", null);
        task("d", "g2", "G4");
        // The move returns a modified copy with a new id, the new list and no Google id, while the
        // original is marked deleted and saved that way.
        Task moved = model.changeCategory(a, new Category("g2", "Other"));
        assertTrue(a.isDeleted());
        assertEquals("g2", moved.getCategoryId());
        assertEquals("a", moved.getTitle());
        assertTrue(moved.isModified());
        assertFalse(moved.isDeleted());
        assertNull(moved.getGoogleTaskId());
        assertFalse(moved.getId().equals(a.getId()));
        assertTrue(reload().getTaskById(a.getId()).isDeleted());

        // Only synced tasks of that list whose Google id is missing from the list are marked.
        assertEquals(1, model.deleteNotInList("g1", Arrays.asList("G1")));
        assertTrue(b.isDeleted());
        // d is the only synced task in g2 and its id is in the list, so nothing is marked.
        assertEquals(0, model.deleteNotInList("g2", Arrays.asList("G4")));
    }

    @Test
    public void taskListIsGroupedByTheFirstSortKeyUnlessTitle() {
        Task hi = task("x", null, null);
        hi.setPriority(Priority.HIGH);
        task("y", null, null);
        model.getComparator().setComparatorsList("PriorityComparator,TitleComparator");
        // With priority as the first key, entries alternate a group header and its tasks: High,
        // hi, Medium, y.
        List<TaskListEntry> entries = model.getTaskList(new Date()).getTaskListEntries();
        assertEquals(4, entries.size());
        assertEquals("High", entries.get(0).getTaskGroup().getGroupName());
        assertEquals(hi, entries.get(1).getTask());
        assertEquals("Medium", entries.get(2).getTaskGroup().getGroupName());
        model.getComparator().clear().add(new TitleComparator());
        // With title as the only key the list is not grouped, and its count is 2, one for each
        // task.
        assertEquals(2, model.getTaskList(new Date()).count());
    }
}

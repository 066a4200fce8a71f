/*
 * Tests TaskRepository on top of a DefaultLocalFileStorage rooted in a JUnit temporary folder, and
 * on top of NullFileStorage. setUp builds a new repository for each test over the empty folder, so
 * the tests share no files. The tests check that file ids are assigned and task fields read back,
 * that the labels and categories files keep their defaults and their saved values, and that a
 * store with no backing still gives ids but keeps nothing.
 */
package com.mivavan.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivavan.domain.calendar.recurring.DailyRecurringRule;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.utils.DateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskRepositoryTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private TaskRepository repo;

    @Before
    public void setUp() {
        // JUnit creates and removes the TemporaryFolder around each test, so every test starts
        // with an empty directory.
        repo = new TaskRepository(new DefaultLocalFileStorage(dir.getRoot().getPath()));
    }

    @Test
    public void tasksGetRisingFileIdsAndReadBack() throws Exception {
        // The labels and categories files are written first, and the next file id is still 1, so
        // those files do not count as task ids.
        repo.saveLabels(Arrays.asList("#a"));
        repo.saveCategories(Arrays.asList(new Category("g1", "Work")));
        assertEquals(1, repo.getNextFileId());
        Task a = new Task();
        a.setTitle("Pay rent");
        a.setDescription("line 1\nline 2");
        a.setPriority(Priority.HIGH);
        a.addLabel("@home");
        a.setDueDate(DateUtils.date(2030, 1, 8));
        a.setReminderTime(9, 30);
        a.setRecurringRule(new DailyRecurringRule());
        repo.save(a);
        String uid = a.getUniqueId();
        assertEquals("1", a.getId());
        assertNotNull(uid);
        a.setCompleted(true);
        // A second save of the same task keeps both its id "1" and its unique id, so ids are
        // assigned only on the first save.
        repo.save(a);
        assertEquals("1", a.getId());
        assertEquals(uid, a.getUniqueId());

        // A task file written directly as 7.json moves the next id past it: with 1.json and 7.json
        // on disk, the new task gets "8", not "2".
        Files.write(new File(dir.getRoot(), "7.json").toPath(), "{\"title\":\"old\"}".getBytes());
        Task b = new Task();
        repo.save(b);
        assertEquals("8", b.getId());

        List<Task> all = repo.getAll();
        // The three tasks are a, the hand-written 7.json and b; the labels and categories files
        // are not returned as tasks.
        assertEquals(3, all.size());
        Task back = null;
        for (Task t : all) {
            if ("1".equals(t.getId())) back = t;
        }
        assertTrue(back.hasSameData(a));
        assertEquals(uid, back.getUniqueId());
        // The reminder is compared as minutes since midnight: 9 * 60 + 30 = 570.
        assertEquals(9 * 60 + 30, back.getReminderTimeHour() * 60 + back.getReminderTimeMinute());
        assertTrue(back.isRecurring());

        repo.delete(a);
        assertEquals(2, repo.getAll().size());
        assertFalse(new File(dir.getRoot(), "1.json").exists());
    }

    @Test
    public void labelsAndCategoriesFilesAndTheirDefaults() {
        // With no labels file, the three default labels come back; with no categories file, the
        // list is empty.
        assertEquals(Arrays.asList("#computer", "#home", "#phone"), repo.getLabels());
        assertEquals(0, repo.getCategories().size());
        repo.saveLabels(new ArrayList<String>());
        // A saved empty list stays empty and does not fall back to the defaults.
        assertEquals(0, repo.getLabels().size());
        repo.saveLabels(Arrays.asList("#x", " #y "));
        // Saved labels are trimmed on the way back: " #y " reads as "#y".
        assertEquals(Arrays.asList("#x", "#y"), repo.getLabels());

        repo.saveCategories(Arrays.asList(new Category("g1", "My Work", true), new Category("g2", "Home")));
        List<Category> back = repo.getCategories();
        assertEquals(2, back.size());
        assertEquals("g1", back.get(0).getId());
        assertEquals("My Work", back.get(0).getName());
        assertTrue(back.get(0).isDefaultList());
        assertFalse(back.get(1).isDefaultList());
        // Saving categories does not make getAll report them as tasks.
        assertEquals(0, repo.getAll().size());
    }

    @Test
    public void storesWithoutBackingOrDirectory() {
        try {
            // A directory that does not exist is rejected in the constructor with
            // IllegalArgumentException.
            new DefaultLocalFileStorage(new File(dir.getRoot(), "missing").getPath());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // NullFileStorage still lets save assign an id and a unique id, but it stores nothing, so
        // getAll is empty and labels return to their defaults.
        TaskRepository nul = new TaskRepository(new NullFileStorage());
        Task t = new Task();
        nul.save(t);
        nul.save(new Task());
        assertEquals("1", t.getId());
        assertNotNull(t.getUniqueId());
        nul.saveLabels(Arrays.asList("#x"));
        nul.delete(t);
        assertEquals(0, nul.getAll().size());
        assertEquals(Arrays.asList("#computer", "#home", "#phone"), nul.getLabels());
        assertEquals(0, nul.getCategories().size());
        assertArrayEquals(new String[0], new NullFileStorage().fileList());
    }
}

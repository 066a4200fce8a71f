/*
 * Checks the task domain rules with plain JUnit: filters, groupers, the composite comparator and
 * the text formatter. Each test builds new tasks with the task helper and checks what comes out.
 * Dates are built through DateUtils around the fixed NOW, a Monday, so day-based results such as
 * the Monday-to-Sunday daily groups do not depend on the clock. The names helper turns a grouped
 * model into its group labels, so one string comparison checks both the group order and the counts
 * in parentheses.
 */
package com.mivavan.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.DailyRecurringRule;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.DueDateGroup;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.filters.CategoryFilter;
import com.mivavan.domain.filters.CompositeTaskFilter;
import com.mivavan.domain.filters.DueDateFilter;
import com.mivavan.domain.filters.MultiDueDateFilter;
import com.mivavan.domain.group.TaskGroup;
import com.mivavan.domain.group.TaskGroupModel;
import com.mivavan.domain.group.TaskGrouperFactory;
import com.mivavan.domain.sort.CategoryComparator;
import com.mivavan.domain.sort.CompositeTaskComparator;
import com.mivavan.domain.sort.TitleComparator;
import com.mivavan.utils.DateUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DomainRulesTest {

    // Monday, 7 January 2030, noon.
    private static final Date NOW = DateUtils.date(2030, 1, 7, 12, 0, 0, 0);

    /**
     * Builds a bare task with only a title and a due date; a null due date means the task has no
     * date, which several filters and groupers treat as a case of its own.
     */
    private static Task task(String title, Date due) {
        Task t = new Task();
        t.setTitle(title);
        t.setDueDate(due);
        return t;
    }

    /**
     * Shortcut for a day of January 2030 through the three-argument DateUtils.date, whose time of
     * day is left to that method.
     */
    private static Date day(int d) {
        return DateUtils.date(2030, 1, d);
    }

    /**
     * Collects each group's toString in model order, e.g. "[Overdue (1), Today (2), Later (4)]"; a
     * group without tasks prints only its name, as "Tue" in the daily result shows.
     */
    private static String names(TaskGroupModel m) {
        List<String> r = new ArrayList<>();
        for (TaskGroup g : m.getTaskGroups()) r.add(g.toString());
        return r.toString();
    }

    @Test
    public void compositeFilterCombinesAttributeFilters() {
        CompositeTaskFilter f = new CompositeTaskFilter();
        Task open = task("Buy milk", null);
        Task done = task("Bread", null);
        done.setCompleted(true);
        Task gone = task("milk", null);
        gone.setDeleted(true);
        assertTrue(f.accept(open));
        assertFalse(f.accept(done));
        assertFalse(f.accept(gone));
        // Completed and deleted tasks were rejected above, yet no filter counts as enabled, so
        // those status and deletion checks are not reported by hasFiltersEnabled.
        assertFalse(f.hasFiltersEnabled());
        // Excluding an attribute skips its filter; deleted tasks stay out.
        assertTrue(f.accept(done, TaskAttribute.STATUS));
        assertFalse(f.accept(gone, TaskAttribute.STATUS));

        // Once priority passes, the padded, mixed-case query "  MiLK " still matches "Buy milk",
        // so the title filter trims the query and ignores case. The toggled priority filter
        // rejects the task until its priority is set to HIGH.
        f.getTitleFilter().setQuery("  MiLK ");
        f.getPriorityFilter().toggleSelection();
        assertTrue(f.hasFiltersEnabled());
        assertFalse(f.accept(open));
        open.setPriority(Priority.HIGH);
        assertTrue(f.accept(open));
        // Toggling the star filter rejects the unstarred task, but leaving TaskAttribute.STAR out
        // of the check lets it through again.
        f.getStarFilter().toggleSelection();
        assertFalse(f.accept(open));
        assertTrue(f.accept(open, TaskAttribute.STAR));
        // With "@home" in the label filter the task fails until it carries that label; the extra
        // "@work" label does not stop the match.
        f.getLabelFilter().add("@home");
        open.setStarred(true);
        assertFalse(f.accept(open));
        open.addLabel("@work");
        open.addLabel("@home");
        assertTrue(f.accept(open));
        f.clearFilters();
        assertFalse(f.hasFiltersEnabled());

        // A null list id selects tasks without a list; added ids are alternatives.
        CategoryFilter c = new CategoryFilter(null);
        Task inG1 = task("x", null);
        inG1.setCategoryId("g1");
        assertFalse(c.isDefault());
        assertTrue(c.accept(done));
        assertFalse(c.accept(inG1));
        c.add("g1");
        assertTrue(c.accept(inG1) && c.accept(done));
        // clear returns the filter to its default state, in which a task of any list passes.
        c.clear();
        assertTrue(c.isDefault() && c.accept(inG1));
    }

    @Test
    public void dueDateFiltersUseDayBoundariesOfToday() {
        // The tasks straddle the day boundaries around NOW: day 6, midnight of day 7, day(7),
        // midnight of day 8, day 9 and no date, always passed to accepts in this order.
        Task overdue = task("o", day(6));
        Task todayStart = task("t0", DateUtils.date(2030, 1, 7, 0, 0, 0, 0));
        Task todayEnd = task("t1", day(7));
        Task tomorrow = task("tm", DateUtils.date(2030, 1, 8, 0, 0, 0, 0));
        Task later = task("l", day(9));
        Task none = task("n", null);
        DueDateFilter od = new DueDateFilter(DueDateGroup.OVERDUE, NOW);
        DueDateFilter td = new DueDateFilter(DueDateGroup.TODAY, NOW);
        DueDateFilter tm = new DueDateFilter(DueDateGroup.TOMORROW, NOW);
        DueDateFilter lt = new DueDateFilter(DueDateGroup.LATER, NOW);
        // Only the day-6 task is overdue; the undated task is not.
        assertEquals("[true, false, false, false, false, false]", accepts(od, overdue, todayStart, todayEnd, tomorrow, later, none));
        assertEquals("[false, true, true, false, false, false]", accepts(td, overdue, todayStart, todayEnd, tomorrow, later, none));
        assertEquals("[false, false, false, true, false, false]", accepts(tm, overdue, todayStart, todayEnd, tomorrow, later, none));
        // LATER accepts all six tasks, including the overdue and the undated one, so it sets no
        // limit here.
        assertEquals("[true, true, true, true, true, true]", accepts(lt, overdue, todayStart, todayEnd, tomorrow, later, none));

        // An empty multi filter accepts even an undated task; once groups are added, a task passes
        // if any one of them accepts it.
        MultiDueDateFilter multi = new MultiDueDateFilter();
        assertTrue(multi.accept(none));
        multi.add(od);
        multi.add(tm);
        assertEquals("[true, false, false, true, false, false]", accepts(multi, overdue, todayStart, todayEnd, tomorrow, later, none));
        // Names are joined with ", " in the order the filters were added.
        assertEquals("Overdue, Tomorrow", multi.getFilterNames());
        multi.remove(od);
        assertEquals("Tomorrow", multi.getFilterNames());
        assertEquals(DueDateGroup.TOMORROW, DueDateGroup.lookup("Tomorrow"));
        // lookup matches the display name exactly, so the lowercase name gives null.
        assertNull(DueDateGroup.lookup("tomorrow"));
    }

    /**
     * Applies f to each task in turn and prints the results, e.g. "[true, false]", so one
     * assertion checks a filter against many cases.
     */
    private static String accepts(com.mivavan.domain.filters.TaskFilter f, Task... tasks) {
        List<Boolean> r = new ArrayList<>();
        for (Task t : tasks) r.add(f.accept(t));
        return r.toString();
    }

    @Test
    public void groupersPlaceTasksInOrderedGroups() {
        Category work = new Category("g1", "Work");
        Category inbox = new Category("g2", "Inbox", true);
        // Inbox is built with the extra true flag; the CATEGORY case below shows it is the list
        // that takes tasks with an unknown or missing list id.
        TaskGrouperFactory factory = new TaskGrouperFactory(NOW, Arrays.asList(work, inbox));
        try {
            factory.create(TaskAttribute.TITLE);
            // TITLE has no grouper, so create must throw IllegalArgumentException; fail() catches
            // the case where it returns normally.
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Task od = task("od", day(5));
        Task b = task("b", day(7));
        Task a = task("A", DateUtils.date(2030, 1, 7, 8, 0, 0, 0));
        Task wed = task("wed", day(9));
        Task sun = task("sun", day(13));
        Task mon = task("mon", day(14));
        Task none = task("none", null);
        List<Task> all = Arrays.asList(od, b, a, wed, sun, mon, none);

        // DAILY gives Overdue, one group for each day from Monday 7 to Sunday 13, then Later.
        // Monday 14 and the undated task both fall into Later, giving "Later (2)", and empty days
        // keep their group.
        TaskGroupModel daily = factory.create(TaskAttribute.DAILY).execute(all);
        assertEquals("[Overdue (1), Mon (2), Tue, Wed (1), Thu, Fri, Sat, Sun (1), Later (2)]", names(daily));
        // Within Monday, the 8:00 task "A" comes before b.
        assertEquals(Arrays.asList(a, b), daily.getGroup("Mon").getTasks());

        TaskGroupModel due = factory.create(TaskAttribute.DUE_DATE).execute(all);
        // DUE_DATE makes only three groups here, so Wednesday, Sunday, the next Monday and the
        // undated task all land in Later (4).
        assertEquals("[Overdue (1), Today (2), Later (4)]", names(due));

        a.setPriority(Priority.HIGH);
        b.setPriority(Priority.LOW);
        // The five tasks with no priority set count as Medium, and the groups run High, Medium,
        // Low.
        assertEquals("[High (1), Medium (5), Low (1)]", names(factory.create(TaskAttribute.PRIORITY).execute(all)));

        b.setCompleted(true);
        assertEquals("[Open (6), Completed (1)]", names(factory.create(TaskAttribute.STATUS).execute(all)));

        a.addLabel("@x");
        a.addLabel("@y");
        b.addLabel("@y");
        // A task with two labels appears in both label groups, tasks without labels appear in
        // none, and the given TitleComparator orders "A" before "b" inside @y.
        TaskGroupModel labels = factory.create(TaskAttribute.LABEL).execute(all, new TitleComparator());
        assertEquals("[@x (1), @y (2)]", names(labels));
        assertEquals(Arrays.asList(a, b), labels.getGroup("@y").getTasks());

        // Unknown or missing list ids fall into the default list; every list has a group.
        a.setCategoryId("g1");
        b.setCategoryId("gone");
        // a lands in Work, while b's unknown id "gone" and none's null id both land in Inbox,
        // which keeps its id "g2".
        TaskGroupModel lists = factory.create(TaskAttribute.CATEGORY).execute(Arrays.asList(a, b, none));
        assertEquals("[Inbox (2), Work (1)]", names(lists));
        assertEquals("g2", lists.getGroup("Inbox").getGroupId());
        // With no flagged list among the categories, a group named "Default" takes b's unknown id.
        TaskGroupModel noDefault = new TaskGrouperFactory(NOW, Collections.singletonList(work))
                .create(TaskAttribute.CATEGORY).execute(Arrays.asList(a, b));
        assertEquals("[Default (1), Work (1)]", names(noDefault));
    }

    @Test
    public void compositeComparatorSortsByKeysInOrder() {
        Task noDate = task("a", null);
        Task late = task("b", day(8));
        Task nine = task("c", day(8));
        nine.setReminderTime(9, 0);
        Task nineHigh = task("d", day(8));
        nineHigh.setReminderTime(9, 0);
        nineHigh.setPriority(Priority.HIGH);
        Task first = task("e", day(7));
        Task apple = task("apple", null);
        apple.addLabel("#z");
        Task banana = task("Banana", null);
        Task banana2 = task("banana", null);
        banana2.addLabel("#a");
        List<Task> list = new ArrayList<>(Arrays.asList(banana, noDate, late, nine, nineHigh, first, apple, banana2));
        CompositeTaskComparator c = new CompositeTaskComparator();
        // With the default keys, the earlier due date goes first. On day 8 the HIGH task leads,
        // and a 9:00 reminder sorts "c" before "b", which has no reminder. Undated tasks come last
        // and sort by title ignoring case; the two "banana" titles tie, so banana2 with label "#a"
        // goes before the unlabelled one.
        Collections.sort(list, c);
        assertEquals(Arrays.asList(first, nineHigh, nine, late, noDate, apple, banana2, banana), list);

        assertEquals("DueDateComparator,PriorityComparator,TitleComparator,LabelComparator", c.getComparatorsAsString());
        // A blank list is ignored, so the four default keys stay.
        c.setComparatorsList(" ");
        assertEquals(4, c.getComparators().size());
        // CategoryComparator is dropped when the list is set from a string, leaving only the two
        // keys that are kept.
        c.setComparatorsList("CategoryComparator,TitleComparator,PriorityComparator");
        assertEquals("TitleComparator,PriorityComparator", c.getComparatorsAsString());
        c.moveFirst("PriorityComparator");
        assertEquals("PriorityComparator,TitleComparator", c.getComparatorsAsString());
        Collections.sort(list, c);
        // With priority first, nineHigh leads and the rest tie, so title order puts noDate "a"
        // next.
        assertEquals(nineHigh, list.get(0));
        assertEquals(noDate, list.get(1));
        // A key that only add(TaskComparator) knows moves first instead of leaving a null there.
        c.add(new CategoryComparator()).moveFirst("CategoryComparator");
        assertEquals("CategoryComparator,PriorityComparator,TitleComparator", c.getComparatorsAsString());
        // The sort must complete with the category key at the head.
        Collections.sort(list, c);

        // Priority dialogs list High, Medium, Low.
        assertEquals(Arrays.asList(Priority.HIGH, Priority.MED, Priority.LOW),
                Arrays.asList(Priority.fromIndex(0), Priority.fromIndex(1), Priority.fromIndex(2)));
        List<Category> cats = new ArrayList<>(Arrays.asList(new Category("1", "b"), new Category("2", "B"), new Category("3", "a")));
        // Names sort case-sensitively, so "B" comes before "a" and "b".
        Collections.sort(cats);
        assertEquals("B", cats.get(0).getName());
        // The one-word form drops the spaces and adds a leading "#".
        assertEquals("#MyWorkList", new Category("4", "My Work List").getOneWordName());
    }

    @Test
    public void textFormatterWritesAChecklist() {
        Task t = task("Pay rent", day(8));
        t.setPriority(Priority.HIGH);
        t.setReminderTime(9, 5);
        t.setRecurringRule(new DailyRecurringRule());
        t.setDescription("by cheque");
        t.addLabel("@home");
        Task done = task("Done", null);
        done.setCompleted(true);
        done.setDescription("  ");
        // An open task starts with "[ ]" and a completed one with "[x]", and "(!)" marks HIGH
        // priority. The second line holds the date in the given pattern, the reminder time and " -
        // " with the rule. The third line holds the description followed by the labels. Tasks are
        // separated by a blank line, and the whitespace-only description of done adds no line.
        assertEquals("[ ] Pay rent (!)\n2030-01-08 09:05 - Daily\nby cheque @home\n\n[x] Done",
                new TaskTextFormatter("yyyy-MM-dd", true).format(Arrays.asList(t, done)));
        t.setReminderTime(13, 5);
        t.setRecurringRule(null);
        // With false the reminder time is printed in 12-hour form, 13:05 as "1:05pm", and without
        // a rule no " - " part appears.
        assertEquals("[ ] Pay rent (!)\n08.01 1:05pm\nby cheque @home",
                new TaskTextFormatter("dd.MM", false).format(Arrays.asList(t)));
        assertEquals("", new TaskTextFormatter("dd.MM", false).format(new ArrayList<Task>()));
        // In 12-hour form midnight prints "12am" without minutes, while the 24-hour form pads the
        // hour to "09:05".
        assertEquals("12am 12:30pm 09:05",
                CalendarUtils.formatTime(0, 0, false) + " " + CalendarUtils.formatTime(12, 30, false)
                        + " " + CalendarUtils.formatTime(9, 5, true));
    }
}

package com.mivavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.utils.DateUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class TaskParserTest {

    // Monday, 7 January 2030, end of day as TaskParser's own "today" is.
    private static final Date TODAY = DateUtils.date(2030, 1, 7);
    private final TaskParser parser = new TaskParser(TODAY,
            Arrays.asList(new Category("c1", "Home Jobs"), new Category("c2", "Work")));

    /** J19: a quick-add line becomes a task; the builder edits the line and the edit parses back. */
    @Test
    public void quickAddLineParsesAndBuilderEditsIt() {
        String line = "Pay rent tomorrow #high @home";
        Task t = parser.parse(line);
        assertEquals("Pay rent", t.getTitle());
        assertEquals(DateUtils.date(2030, 1, 8), t.getDueDate());
        assertEquals(Priority.HIGH, t.getPriority());
        assertEquals(Collections.singletonList("@home"), t.getLabels());
        assertFalse(t.isStarred());

        String edited = new TaskInputBuilder(line).setPriorityInText("low").setStarInText()
                .setDateInText("today").getText();
        assertEquals("Pay rent tomorrow #low @home star today ", edited);
        Task e = parser.parse(edited);
        assertEquals("Pay rent", e.getTitle());
        assertEquals(Priority.LOW, e.getPriority());
        assertTrue(e.isStarred());
        assertEquals(TODAY, e.getDueDate());
        // Only whole words are replaced: "Simon" keeps its "mon" and the date is appended.
        assertEquals("Call Simon about the lease fri ",
                new TaskInputBuilder("Call Simon about the lease").setDateInText("fri").getText());
    }

    @Test
    public void singleWordTokensAreClaimedInParserOrder() {
        // A star token after the first is not claimed and stays in the title; case is kept there.
        Task t = parser.parse("Buy  MILK * star");
        assertTrue(t.isStarred());
        assertEquals("Buy MILK star", t.getTitle());
        // A category name in one lowercase word wins over the label parser; other # words are labels.
        t = parser.parse("Fix tap #HomeJobs #misc");
        assertEquals("c1", t.getCategoryId());
        assertEquals(Collections.singletonList("#misc"), t.getLabels());
        assertEquals("Fix tap", t.getTitle());
        // A repeated #high is no longer a priority token, so the label parser takes it.
        t = parser.parse("x #high #high");
        assertEquals(Priority.HIGH, t.getPriority());
        assertEquals(Collections.singletonList("#high"), t.getLabels());
        assertEquals(Priority.LOW, parser.parse("x -l").getPriority());
        assertEquals(Priority.MED, parser.parse("x -h med").getPriority());
        // "!" anywhere in a word makes the task high and is dropped from the title.
        t = parser.parse("Call mom!");
        assertEquals(Priority.HIGH, t.getPriority());
        assertEquals("Call mom", t.getTitle());
    }

    @Test
    public void dueDateWordsCountFromTheGivenToday() {
        assertEquals(TODAY, due("tod"));
        assertEquals(TODAY, due("MON"));
        assertEquals(DateUtils.date(2030, 1, 9), due("wed"));
        assertEquals(DateUtils.date(2030, 1, 13), due("eow"));
        assertEquals(DateUtils.date(2030, 1, 31), due("eom"));
        assertEquals(DateUtils.date(2030, 1, 3), due("3rd"));
        assertEquals(DateUtils.date(2030, 1, 11), due("11th"));
        assertEquals(DateUtils.date(2030, 2, 10), due("2030-02-10"));
        assertEquals(DateUtils.date(2030, 2, 10), due("10/02/30"));
        assertNull(due("10.02.30"));
        // Two-word forms: the number may come first or second; the words leave the title.
        Task t = parser.parse("Call Bob in 2 Weeks");
        assertEquals(DateUtils.date(2030, 1, 21), t.getDueDate());
        assertEquals("Call Bob in", t.getTitle());
        assertEquals(DateUtils.date(2030, 1, 10), due("days 3"));
        // Day and month are taken from the clock: the next 5 Jan from now.
        Date jan5 = due("jan 5");
        Calendar c = Calendar.getInstance();
        c.setTime(jan5);
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertTrue(jan5.after(new Date()));
        assertTrue(jan5.getTime() - System.currentTimeMillis() < 367L * 24 * 3600 * 1000);
    }

    private Date due(String line) {
        return parser.parse("x " + line).getDueDate();
    }

    @Test
    public void reminderNeedsAnEarlierDueDateAndAValidTime() {
        Task t = parser.parse("Meet tomorrow 9:30pm");
        assertEquals(21, t.getReminderTimeHour());
        assertEquals(30, t.getReminderTimeMinute());
        assertEquals("Meet", t.getTitle());
        t = parser.parse("Meet tomorrow 12am");
        assertEquals(0, t.getReminderTimeHour());
        assertEquals(12, parser.parse("Meet today 12pm").getReminderTimeHour());
        t = parser.parse("Meet today 1405");
        assertEquals(14, t.getReminderTimeHour());
        assertEquals(5, t.getReminderTimeMinute());
        // Before the date word, without a date, or out of range: the time stays in the title.
        t = parser.parse("Meet 9am tomorrow");
        assertFalse(t.hasReminderTime());
        assertEquals("Meet 9am", t.getTitle());
        assertEquals("Meet 930", parser.parse("Meet 930").getTitle());
        assertEquals("Meet 13pm 2400 9", parser.parse("Meet today 13pm 2400 9").getTitle());
    }

    @Test
    public void builderReplacesOrAppendsWords() {
        // Medium removes the tag; a missing tag is appended.
        assertEquals(Priority.MED, parser.parse(new TaskInputBuilder("a #high b").setPriorityInText("med").getText()).getPriority());
        assertEquals("a #low ", new TaskInputBuilder("a").setPriorityInText("low").getText());
        assertEquals("a #high b ", new TaskInputBuilder("a #low b").setPriorityInText("high").getText());
        // Star, label and list are added once.
        assertEquals("a star ", new TaskInputBuilder("a").setStarInText().setStarInText().getText());
        assertEquals("a ", new TaskInputBuilder("a star").removeStarFromText().getText());
        assertEquals("a ", new TaskInputBuilder("a").toggleStar().toggleStar().getText());
        // A word that only contains "star" is no star marker.
        assertEquals("Restart server star ", new TaskInputBuilder("Restart server").setStarInText().getText());
        assertEquals("Restart server star ", new TaskInputBuilder("Restart server").toggleStar().getText());
        assertEquals("Fix startup ", new TaskInputBuilder("Fix startup star").removeStarFromText().getText());
        assertEquals("a @x #Work ", new TaskInputBuilder("a").setLabelInText("@x").setLabelInText("@x")
                .setCategoryInText("#Work").setCategoryInText("#Work").getText());
        // Dates: a known date word is replaced, "this week"/"this month" become eow/eom.
        assertEquals("a eow ", new TaskInputBuilder("a today").setDateInText("This week").getText());
        assertEquals("a eom ", new TaskInputBuilder("a fri").setDateInText("this month").getText());
        assertEquals("a tomorrow ", new TaskInputBuilder("a").setDateInText("tomorrow").getText());
        assertEquals("Buy fries fri ", new TaskInputBuilder("Buy fries").setDateInText("fri").getText());
        // Reminder: earlier :MM times of each option are removed before the new one is added.
        assertEquals("a today 10am ", new TaskInputBuilder("a 9:35am today 14:20")
                .setReminderInText("10am", new String[]{"9am", "10am", "14"}).getText());
    }
}

/*
 * Converts tasks between the local Task model and the Google Tasks API model, encoding fields the
 * remote side lacks as hashtag words inside the notes. On read, words starting with "@" or "#"
 * become labels; priority and star are taken from the predefined tags, which are then stripped
 * from both the labels and the notes to leave the description. On write, the description, star,
 * priority and labels are joined back into the notes. Two static helpers parse and format dates
 * with a fixed local pattern.
 */
package com.mivavan.storage.gtasks;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskMapper {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String LOW = "#low";
    private static final String MED_LONG = "#medium";
    private static final String HIGH = "#high";
    private static final String MED_SHORT = "#med";
    private static final String STAR_SHORT = "#star";
    private static final String STAR_LONG = "#starred";
    private static String[] PRE_DEFINED_TAGS = {LOW, MED_LONG, MED_SHORT, HIGH, STAR_LONG, STAR_SHORT};

    public Task fromGoogleTask(com.google.api.services.tasks.v1.model.Task gTask) {
        Task t = new Task();
        t.setGoogleTaskId(gTask.id);
        t.setPosition(gTask.position);
        t.setParent(gTask.parent);
        // Any status other than "completed", including null, maps to not completed.
        t.setCompleted("completed".equals(gTask.status));
        try {
            t.setDueDate(CalendarUtils.parseRFC3339Date(gTask.due, false));
        } catch (Exception e) {
            // A due date that fails to parse is only printed, and the Task keeps its default due
            // date.
            e.printStackTrace();
        }
        t.setTitle(gTask.title);

        try {
            if(gTask.updated != null) {
                t.setLastModifiedMillis(CalendarUtils.parseRFC3339Date(gTask.updated, true).getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<String> labels = parseLabels(gTask.notes);
        t.setPriority(getPriority(labels));
        t.setStarred(getStarred(labels));

        String content = gTask.notes == null ? "" : gTask.notes;
        // "#medium" comes before "#med", and "#starred" before "#star", in PRE_DEFINED_TAGS. Because
        // replace works on substrings, the reverse order would strip "#med" out of "#medium" and
        // leave "ium" behind.
        for(String labelToRemove : PRE_DEFINED_TAGS) {
            labels.remove(labelToRemove);
            content = content.replace(labelToRemove, "");
        }

        // Custom labels stay in the label list but are removed from the text. For notes "buy milk
        // #high @shop", the priority is HIGH, the labels are [@shop] and the description is "buy
        // milk".
        for(String label : labels) {
            content = content.replace(label, "");
        }
        t.setLabels(labels);
        t.setDescription(content.trim());

        return t;
    }

    private boolean getStarred(List<String> labels) {
        return labels.contains(STAR_SHORT) || labels.contains(STAR_LONG);
    }

    /**
     * HIGH wins over the medium and low tags, so [#low, #high] gives HIGH, and no priority tag at
     * all defaults to MED.
     */
    private Priority getPriority(List<String> labels) {
        Priority priority;
        if(labels.contains(HIGH)) {
            priority = Priority.HIGH;
        } else if(labels.contains(MED_SHORT) || labels.contains(MED_LONG)) {
            priority = Priority.MED;
        } else if(labels.contains(LOW)){
            priority = Priority.LOW;
        } else {
            priority = Priority.MED;
        }
        return priority;
    }

    /**
     * Words are split on single spaces, and trim then removes any surrounding whitespace. A null
     * note yields an empty list.
     */
    private List<String> parseLabels(String content) {
        List<String> labels = new ArrayList<String>();
        if(content != null) {
            String[] words = content.split(" ");
            for(String word : words) {
                word = word.trim();
                if(word.length() != 0 && (word.startsWith("@") || word.startsWith("#"))) {
                    labels.add(word);
                }
            }
        }
        return labels;
    }

    public com.google.api.services.tasks.v1.model.Task toGoogleTask(Task task) {
        com.google.api.services.tasks.v1.model.Task gTask = new com.google.api.services.tasks.v1.model.Task();
        gTask.id = task.getGoogleTaskId();
        if (task.getDueDate() != null) {
            gTask.due = CalendarUtils.formatRFC3339Date(task.getDueDate(), false);
        }
        // The updated field always carries the local last-modified time, even when the task has
        // never been uploaded.
        gTask.updated = CalendarUtils.formatRFC3339Date(new Date(task.getLastModifiedMillis()), true);
        gTask.title = task.getTitle();
        gTask.status = task.isCompleted() ? "completed" : "needsAction";
        gTask.notes = appendDescriptionWithLabels(task);
        return gTask;

    }

    /**
     * MED is never written, because reading treats a missing priority tag as MED. The star is
     * written as the short tag, and the final trim drops the trailing space, or the leading one
     * when the description is empty.
     */
    private String appendDescriptionWithLabels(Task task) {
        StringBuilder description = new StringBuilder();
        description.append(task.getDescription());
        description.append(" ");
        if(task.isStarred()) {
            description.append(STAR_SHORT).append(" ");
        }
        if(task.getPriority() == Priority.LOW || task.getPriority() == Priority.HIGH) {
            description.append("#").append(task.getPriority().getDescription().toLowerCase()).append(" ");
        }
        for(String label : task.getLabels()) {
            description.append(label).append(" ");
        }
        return description.toString().trim();
    }

    /**
     * The pattern has no zone, so the JVM default time zone applies. Null or unparseable input
     * returns null. A new SimpleDateFormat is made for each call because instances hold mutable
     * state and are not thread-safe.
     */
    public static Date parseDate(String dateString) {
        Date d = null;
        if (dateString != null) {
            try {
                d = new SimpleDateFormat(DATE_FORMAT).parse(dateString);
            } catch (ParseException e) {
                // do nothing it will return null
            }
        }
        return d;
    }

    /**
     * Uses the same zone-less pattern and default time zone as parseDate, so its output parses
     * back there.
     */
    public static String toDateString(Date d) {
        return new SimpleDateFormat(DATE_FORMAT).format(d);
    }

}

/*
 * Checks TaskMapper both ways. fromGoogleTask reads priority tags (#high, #med, #medium, #low) and
 * star tags (#star, #starred) out of the notes, keeps other # and @ words as labels, and leaves
 * the rest as the description. toGoogleTask writes the tags back, leaving out medium, and maps
 * completion to the status strings "completed" and "needsAction".
 */
package com.mivavan.storage.gtasks;

import static org.junit.Assert.*;

import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TaskMapperTest {
	TaskMapper mapper = new TaskMapper();

	/**
	 * Wraps the notes in a Google task with a fixed title and maps it back.
	 */
	Task fromNotes(String notes) {
		com.google.api.services.tasks.v1.model.Task g = new com.google.api.services.tasks.v1.model.Task();
		g.title = "t";
		g.notes = notes;
		return mapper.fromGoogleTask(g);
	}

	@Test
	public void noteTagsGivePriorityStarAndLabels() {
		// "#urgent" is not a known tag, so it stays a label next to "@shop".
		Task t = fromNotes("buy milk #high @shop #star #urgent");
		assertEquals(Priority.HIGH, t.getPriority());
		assertTrue(t.isStarred());
		assertEquals(new HashSet<String>(Arrays.asList("@shop", "#urgent")), t.getLabelsSet());
		assertEquals("buy milk", t.getDescription());

		// #medium is removed whole, not as #med + "ium"
		t = fromNotes("call #medium");
		assertEquals(Priority.MED, t.getPriority());
		assertEquals("call", t.getDescription());
		assertTrue(t.getLabels().isEmpty());
		assertEquals(Priority.MED, fromNotes("#med").getPriority());
		assertEquals(Priority.LOW, fromNotes("x #low #starred").getPriority());
		assertTrue(fromNotes("x #low #starred").isStarred());
		assertEquals("x", fromNotes("x #starred").getDescription());
		// high beats low; no tag is medium and not starred
		assertEquals(Priority.HIGH, fromNotes("#low #high").getPriority());
		// Null notes give medium priority, no star and an empty description.
		Task plain = fromNotes(null);
		assertEquals(Priority.MED, plain.getPriority());
		assertFalse(plain.isStarred());
		assertEquals("", plain.getDescription());
	}

	@Test
	public void tagsAreWrittenBackIntoTheNotesExceptMedium() {
		Task t = new Task();
		t.setTitle("Pay rent");
		t.setDescription("by cheque");
		t.setStarred(true);
		t.setPriority(Priority.LOW);
		t.setLabels(Arrays.asList("@home"));
		t.setCompleted(true);
		com.google.api.services.tasks.v1.model.Task g = mapper.toGoogleTask(t);
		// Tags follow the description in this order: star, priority, then labels.
		assertEquals("by cheque #star #low @home", g.notes);
		assertEquals("completed", g.status);

		t.setPriority(Priority.MED);
		t.setStarred(false);
		t.setCompleted(false);
		g = mapper.toGoogleTask(t);
		// Medium priority and no star add no tags, so the round trip gives back the same data.
		assertEquals("by cheque @home", g.notes);
		assertEquals("needsAction", g.status);
		Task back = mapper.fromGoogleTask(g);
		assertTrue(back.hasSameData(t));
	}
}

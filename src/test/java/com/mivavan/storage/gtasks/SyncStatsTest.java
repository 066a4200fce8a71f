/*
 * Checks the text SyncStats gives for a summary. An empty instance reads "No changes". Local
 * counts appear under "Phone" and account counts appear under "Google Account" after a blank line.
 * Once exceptions are set, their messages, one per line, replace all the counts.
 */
package com.mivavan.storage.gtasks;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class SyncStatsTest {

	@Test
	public void summaryListsPhoneThenAccountCounts() {
		SyncStats stats = new SyncStats();
		assertEquals("No changes", stats.toString());
		assertFalse(stats.hasChanges());

		stats.incrementCategoriesCreated();
		// A list created on the phone counts as a local change.
		assertTrue(stats.hasLocalChanges());
		assertEquals("Phone\n1 list created", stats.toString());

		stats.incrementCreatedLocally();
		stats.incrementDeletedLocally(2);
		stats.incrementCategoriesRenamed();
		// Counts appear in this order: created, deleted, list created, list renamed;
		// incrementDeletedLocally(2) adds 2 at once.
		assertEquals("Phone\n1 created 2 deleted 1 list created 1 list renamed", stats.toString());

		stats.incrementUpdatedRemotely();
		stats.incrementDeletedRemotely();
		assertEquals("Phone\n1 created 2 deleted 1 list created 1 list renamed\n\n"
				+ "Google Account\n1 updated 1 deleted", stats.toString());

		SyncStats remote = new SyncStats();
		remote.incrementCreatedRemotely();
		// Remote-only counts make hasChanges true while hasLocalChanges stays false, and the Phone
		// section is left out.
		assertFalse(remote.hasLocalChanges());
		assertTrue(remote.hasChanges());
		assertEquals("Google Account\n1 created", remote.toString());
	}

	@Test
	public void exceptionsReplaceTheCounts() {
		SyncStats stats = new SyncStats();
		stats.incrementCreatedLocally();
		stats.setExceptions(Arrays.<Exception>asList(new IOException("404 Not Found"), new IOException("timeout")));
		// The count from incrementCreatedLocally is not shown once exceptions are set.
		assertEquals("404 Not Found\ntimeout\n", stats.toString());
	}
}

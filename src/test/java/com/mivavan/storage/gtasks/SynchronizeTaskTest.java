/*
 * Runs SynchronizeTask directly, with no UI, against the TasksServer stub, using a plain TaskModel
 * and SyncSettingsImpl on the Robolectric application. A second client, other, plays another
 * device that edits the server between runs. Each call to sync() builds a new api and a new
 * SyncStats, runs one pass and returns the stats. The tests cover how conflicts are settled by
 * modification time, how remote deletions arrive, and how a stored account etag skips the pull.
 */
package com.mivavan.storage.gtasks;

import static org.junit.Assert.*;

import com.google.api.services.tasks.v1.model.Task;
import com.mivavan.android.settings.SyncSettingsImpl;
import com.mivavan.domain.calendar.recurring.DailyRecurringRule;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.stub.TasksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeTaskTest {
	TasksServer server = new TasksServer("token");
	TaskModel model = new TaskModel();
	SyncSettingsImpl settings = new SyncSettingsImpl(RuntimeEnvironment.getApplication());
	GTasksApi other;

	@Before
	public void setUp() throws Exception {
		server.start(0);
		System.setProperty("tasks.rootUrl", server.getRootUrl());
		other = GTasksApiTest.api("token");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	SyncStats sync() throws Exception {
		SyncStats stats = new SyncStats();
		new SynchronizeTask(GTasksApiTest.api("token"), model, new TaskMapper(), settings, stats).run();
		return stats;
	}

	/** Another client changes a task on the server. */
	void remoteEdit(String list, String id, String title) throws Exception {
		Task t = new Task();
		t.title = title;
		// The short pause keeps the remote edit's time later than the previous run's.
		Thread.sleep(5);
		other.updateTask(list, id, t);
	}

	@Test
	public void newerDifferentRemoteWinsAndRemoteDeletionsArrive() throws Exception {
		String list = server.addList("Tasks");
		String a = server.addTask(list, "A", null);
		String b = server.addTask(list, "B", null);
		String c = server.addTask(list, "C", null);
		String d = server.addTask(list, "D", null);
		// The blank-titled task is not pulled: six tasks are on the server, but only five are
		// created locally, in two categories.
		server.addTask(list, " ", null);
		String old = server.addList("Old");
		server.addTask(old, "In old", null);
		SyncStats first = sync();
		assertEquals(5, first.getCreatedLocally());
		assertEquals(2, first.getCategoriesCreated());
		assertEquals(5, model.getTasks().size());

		// The recurring rule exists only locally, and it survives the remote title change to A.
		model.getTaskByGoogleId(a).setRecurringRule(new DailyRecurringRule());
		com.mivavan.domain.data.Task localC = model.getTaskByGoogleId(c);
		localC.setTitle("C here");
		// Moving C's local time a minute ahead makes the local "C here" newer than the remote "C
		// there", so the local title is kept.
		localC.setLastModifiedMillis(System.currentTimeMillis() + 60000);
		remoteEdit(list, a, "A there");
		// Setting B to its current title makes it newer but not different, so the only local
		// update counted is A's.
		remoteEdit(list, b, "B");
		remoteEdit(list, c, "C there");
		other.deleteTask(list, d);
		// Deleting the list removes "In old" and its category, taking the model from 5 tasks to 3:
		// D is counted as deleted and "In old" is not.
		other.deleteTaskList(old);
		SyncStats second = sync();

		com.mivavan.domain.data.Task localA = model.getTaskByGoogleId(a);
		assertEquals("A there", localA.getTitle());
		assertTrue(localA.isRecurring());
		assertEquals("C here", localC.getTitle());
		assertEquals(1, second.getUpdatedLocally());
		assertNull(model.getTaskByGoogleId(d));
		assertEquals(1, second.getDeletedLocally());
		assertEquals(1, second.getCategoriesDeleted());
		assertEquals(3, model.getTasks().size());
		assertEquals(1, model.getCategories().size());
	}

	@Test
	public void anUnchangedAccountEtagSkipsThePull() throws Exception {
		String list = server.addList("Tasks");
		server.addTask(list, "A", null);
		// Storing the account's current etag makes the run see no change, so it pulls nothing even
		// though the server has a task; the last sync time is still set.
		settings.setLastTaskListETag(other.getETag());
		SyncStats stats = sync();
		assertTrue(model.getTasks().isEmpty());
		assertFalse(stats.hasChanges());
		assertTrue(settings.getLastSyncMillis() > 0);

		// A push the server refuses is recorded: the etag does not take in this run's other
		// pushes, so the next run pulls again.
		for (String category : new String[] { "missing", null }) {
			// One task names a category the server does not have and the other has no category.
			com.mivavan.domain.data.Task local = new com.mivavan.domain.data.Task();
			local.setTitle("Local");
			local.setCategoryId(category);
			local.setModified(true);
			model.add(local);
		}
		sync();
		assertNotEquals(other.getETag(), settings.getLastTaskListETag());
	}
}

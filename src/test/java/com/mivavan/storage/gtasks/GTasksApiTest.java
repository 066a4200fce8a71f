/*
 * Tests GTasksApi against a TasksServer stub that accepts only the token "token". setUp starts the
 * server and puts its root URL into the tasks.rootUrl system property, and the second test later
 * points that property at an unreachable address. The tests cover paging and etags on reads, write
 * errors that are collected instead of thrown, a 401 that is thrown, and failures outside HTTP.
 */
package com.mivavan.storage.gtasks;

import static org.junit.Assert.*;

import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.mivavan.stub.TasksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GTasksApiTest {
	TasksServer server = new TasksServer("token");

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for any free port, and getRootUrl reports the one that was chosen.
		server.start(0);
		System.setProperty("tasks.rootUrl", server.getRootUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a client whose requests carry the given token; SynchronizeTaskTest and
	 * TaskListCommandsTest reuse it.
	 */
	public static GTasksApi api(String token) {
		return new GTasksApi(new Tasks(new ApacheHttpTransport(), new GoogleAccessProtectedResource(token), new JacksonFactory()));
	}

	@Test
	public void pagesAreJoinedAndAnUnchangedListEtagGivesNoItems() throws Exception {
		String list = null;
		// The totals of 105 lists and 150 tasks, with "T149" last, show that the results arrive
		// whole and in order.
		for (int i = 0; i < 105; i++) {
			list = server.addList("L" + i);
		}
		for (int i = 0; i < 150; i++) {
			server.addTask(list, "T" + i, null);
		}
		GTasksApi api = api("token");
		assertEquals(105, api.getTaskLists(null).items.size());
		com.google.api.services.tasks.v1.model.Tasks tasks = api.getTasks(list, null, false, null, null);
		assertEquals(150, tasks.items.size());
		assertEquals("T149", tasks.items.get(149).title);
		// Passing back the etag from the first read returns the same etag with an empty item list
		// instead of the 150 tasks.
		com.google.api.services.tasks.v1.model.Tasks unchanged = api.getTasks(list, tasks.etag, false, null, null);
		assertEquals(tasks.etag, unchanged.etag);
		assertTrue(unchanged.items.isEmpty());
	}

	@Test
	public void writeErrorsAreCollectedButA401IsThrown() throws Exception {
		String list = server.addList("Tasks");
		GTasksApi api = api("token");
		Task t = new Task();
		t.id = "mine";
		t.title = "x";
		// updateTask on a missing task returns the very object it was given, and insertTask into a
		// missing list keeps the task's own id.
		assertSame(t, api.updateTask(list, "missing", t));
		assertEquals("mine", api.insertTask("nolist", t).id);
		assertFalse(api.updateTaskList("nolist", "x"));
		assertFalse(api.deleteTaskList("nolist"));
		api.deleteTask("nolist", "missing");
		// Each of the five failed writes adds one exception, and the first one is the server's
		// 404.
		assertEquals(5, api.getExceptions().size());
		assertEquals(404, ((HttpResponseException) api.getExceptions().get(0)).response.statusCode);

		GTasksApi rejected = api("expired");
		try {
			// With the "expired" token the server answers 401, which is thrown rather than
			// collected, so hasExceptions stays false and no list is created.
			rejected.insertTaskList("Work");
			fail();
		} catch (HttpResponseException e) {
			assertEquals(401, e.response.statusCode);
		}
		assertFalse(rejected.hasExceptions());
		assertEquals("[Tasks]", server.listLists().stream().map(l -> l.get("title")).toList().toString());

		// a failure outside HTTP clears the id of the task to insert
		System.setProperty("tasks.rootUrl", "http://127.0.0.1:1/tasks/v1/");
		GTasksApi offline = api("token");
		// Nothing listens on port 1 of the loopback address, so the insert fails without an HTTP
		// response; the task's id comes back null, insertTaskList returns null, and both failures
		// are collected.
		assertNull(offline.insertTask(list, t).id);
		assertNull(offline.insertTaskList("Work"));
		assertEquals(2, offline.getExceptions().size());
	}
}

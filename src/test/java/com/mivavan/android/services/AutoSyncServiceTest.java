/*
 * Runs the scheduled background sync against a local stub tasks server. setUp clears the shared
 * model, starts the server, points the "tasks.rootUrl" property at it, seeds one list holding one
 * task and stores a registered account's name. runScheduledSync fires the next alarm, checks that
 * it starts the sync service, runs that service, waits until it stops itself and returns the next
 * service it started. The tests pair this with a boot broadcast, a rejected token and the sync
 * option.
 */
package com.mivavan.android.services;

import static com.mivavan.storage.gtasks.SyncTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mivavan.storage.gtasks.SyncTest;
import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.widget.WidgetUpdateService;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.stub.TasksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncServiceTest {
	/**
	 * Built with "token", the value the second test expects to end up stored once "expired" has
	 * been dropped.
	 */
	TasksServer server = new TasksServer("token");
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's alarm manager; peekNextScheduledAlarm on it shows what the service
	 * scheduled.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void setUp() throws Exception {
		TaskModel.clearSharedInstance();
		// Port 0 lets the server pick a free port, read back through getRootUrl.
		server.start(0);
		// Set before any sync runs, so the sync's requests go to the stub server.
		System.setProperty("tasks.rootUrl", server.getRootUrl());
		server.addTask(server.addList("Tasks"), "Pay rent", null);
		new AccountSettings(app).setAccountName(SyncTest.addAccount().name);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the service the way the alarm's PendingIntent does and waits for its worker. */
	Intent runScheduledSync() throws Exception {
		// Clearing first makes the getNextStartedService below return the service this alarm
		// started.
		shadowOf(app).clearStartedServices();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoSyncService.class.getName(), started.getComponent().getClassName());
		// startCommand returns on the test thread while the sync runs on a worker thread, hence
		// the polling loop.
		AutoSyncService service = Robolectric.buildService(AutoSyncService.class, started).create().startCommand(0, 1).get();
		// Polls every 50 ms up to 200 times, about ten seconds; the assertion after it turns a
		// timeout into a failure.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootSchedulesTheSyncWhichRefreshesOpenListsAndWidgets() throws Exception {
		new AccountSettings(app).setAccessToken("token");
		TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		// Before any sync the navigation has one entry; the sync adds the "Tasks" list, making
		// two.
		assertEquals(1, activity.getSupportActionBar().getNavigationItemCount());
		shadowOf(app).clearStartedServices();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver schedules the alarm asynchronously, so this waits for it to appear.
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		// 2 * 60 * 60 * 1000 = 7,200,000 ms from now, compared with a one-minute tolerance because
		// the alarm was set a little earlier.
		long in2h = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
		assertEquals(in2h, alarms.peekNextScheduledAlarm().triggerAtTime, 60 * 1000);
		assertEquals(AlarmManager.RTC, alarms.peekNextScheduledAlarm().type);

		// the alarm fires: the account's tasks arrive, the widgets are redrawn, the next sync is set
		Intent widgets = runScheduledSync();
		assertEquals(WidgetUpdateService.class.getName(), widgets.getComponent().getClassName());
		assertEquals("Pay rent", TaskModel.getSharedInstance(app).getTasks().get(0).getTitle());
		assertNotNull(alarms.peekNextScheduledAlarm());
		// REFRESH_TASKS reaches the open list screen: "All Lists" and "Tasks (1)"
		waitFor(() -> activity.getSupportActionBar().getNavigationItemCount() == 2);
	}

	@Test
	public void rejectedTokenIsRenewedAndManualModeStopsTheChain() throws Exception {
		new AccountSettings(app).setAccessToken("expired");
		// Schedules the first alarm directly instead of through a boot broadcast.
		new AutoSyncScheduleService(app).scheduleNextUpdate();
		runScheduledSync();
		// the service drops the stored token, takes the account's current one and syncs again on
		// its own worker, before it stops
		assertFalse(TaskModel.getSharedInstance(app).getTasks().isEmpty());
		assertEquals("token", new AccountSettings(app).getAccessToken());

		// After this option is stored the run sets no next alarm and does not fetch the task added
		// on the server, so the model still holds one task.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("syncOption", "1").commit();
		server.addTask(server.listLists().get(0).get("id").toString(), "Call Bob", null);
		runScheduledSync();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(1, TaskModel.getSharedInstance(app).getTasks().size());
	}
}

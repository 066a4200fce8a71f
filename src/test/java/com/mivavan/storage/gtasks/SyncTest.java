/*
 * End-to-end sync tests that run TaskListActivity under Robolectric against the TasksServer stub.
 * setUp clears the shared TaskModel, starts the server, sets tasks.rootUrl and adds a Google
 * account holding the token the server accepts. Sync work reports back through the main looper, so
 * the tests wait with waitFor, which polls a condition and idles that looper. The tests cover the
 * first-run prompt and pull, pushing local edits, the 401 consent flow, a non-401 error, the
 * offline dialog and the account picker.
 */
package com.mivavan.storage.gtasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.sync.GoogleSyncTask;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.commands.GTasksCommandFactory;
import com.mivavan.stub.TasksServer;
import com.google.api.client.http.HttpResponseException;
import com.mivavan.trial.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	TasksServer server = new TasksServer("token");

	@Before
	public void setUp() throws Exception {
		// The shared TaskModel is reset so that tasks from an earlier test do not show up in this
		// one.
		TaskModel.clearSharedInstance();
		server.start(0);
		System.setProperty("tasks.rootUrl", server.getRootUrl());
		addAccount();
	}

	/** Adds the Google account with the token the stand-in server accepts. */
	public static Account addAccount() {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("user@gmail.com", "com.google");
		// The account is added on the shadow AccountManager, and the token is stored under
		// AUTH_TOKEN_TYPE; TaskListCommandsTest reuses this helper.
		shadowOf(am).addAccount(account);
		am.setAuthToken(account, AccountSettings.AUTH_TOKEN_TYPE, "token");
		return account;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (worker threads report through it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
		// time so posted results are delivered; the assertion then fails if the condition never
		// held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
		// One more idle runs any callbacks posted in the same turn that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunPromptPullsThenRefreshPushesLocalChanges() throws Exception {
		String list = server.addList("Tasks");
		// The notes "by cheque #high @home" come back as the description "by cheque" plus the
		// label @home, with #high taken out of the notes.
		String pay = server.addTask(list, "Pay rent", "by cheque #high @home");
		String call = server.addTask(list, "Call Bob", null);
		String gone = server.addTask(list, "Old", null);
		TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();

		// first run: the prompt asks to sync, OK pulls the account's lists and tasks
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Automatic Sync", shadowOf(prompt).getTitle());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// "3 created 1 list created" counts the three pulled tasks and the one pulled list.
		assertEquals("Phone\n3 created 1 list created", ShadowToast.getTextOfLatestToast());
		TaskModel model = TaskModel.getSharedInstance(activity);
		Task t = model.getTaskByGoogleId(pay);
		assertEquals("Pay rent", t.getTitle());
		assertEquals("by cheque", t.getDescription());
		assertEquals("[@home]", t.getLabels().toString());
		// The local category id is the Google list id itself.
		assertEquals(list, t.getCategoryId());
		assertEquals("Tasks", model.getCategories().get(0).getName());

		// local add, edit, complete and delete reach the server on the next sync (menu refresh)
		Task added = new Task();
		added.setTitle("Buy milk");
		// setModified(true) marks a task to be pushed; the deleted task g is marked through
		// setDeleted instead.
		added.setModified(true);
		model.add(added);
		t.setTitle("Pay the rent");
		t.setModified(true);
		model.update(t);
		Task c = model.getTaskByGoogleId(call);
		c.setCompleted(true);
		c.setModified(true);
		model.update(c);
		Task g = model.getTaskByGoogleId(gone);
		g.setDeleted(true);
		model.update(g);
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The wait ends when the added task has a Google id and the deleted one is no longer in
		// the model, so both pushes have finished.
		waitFor(() -> added.getGoogleTaskId() != null && model.getTaskByGoogleId(gone) == null);
		Map<String, Object> pushed = null, paid = null, called = null, deleted = null;
		for (Map<String, Object> task : server.listTasks(list)) {
			if (task.get("id").equals(added.getGoogleTaskId())) pushed = task;
			if (task.get("id").equals(pay)) paid = task;
			if (task.get("id").equals(call)) called = task;
			if (task.get("id").equals(gone)) deleted = task;
		}
		assertEquals("Buy milk", pushed.get("title"));
		assertEquals("Pay the rent", paid.get("title"));
		// Only the title was edited, and the notes still hold the description together with its
		// tags.
		assertEquals("by cheque #high @home", paid.get("notes"));
		assertEquals("completed", called.get("status"));
		// The server keeps the deleted task and flags it as deleted.
		assertEquals(Boolean.TRUE, deleted.get("deleted"));
		assertEquals(list, added.getCategoryId());
	}

	@Test
	public void rejectedTokenIsInvalidatedAndSyncRunsAfterConsent() throws Exception {
		server.addTask(server.addList("Tasks"), "Pay rent", null);
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = am.getAccountsByType("com.google")[0];
		// An "expired" token makes the first request get a 401; the account name is set so no
		// picker is shown.
		am.setAuthToken(account, AccountSettings.AUTH_TOKEN_TYPE, "expired");
		shadowOf(am).addAuthenticator("com.google");
		new AccountSettings(RuntimeEnvironment.getApplication()).setAccountName(account.name);
		TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// the server answers 401: the token is dropped and the consent screen is asked for
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, consent.requestCode);
		// After the 401, the token is gone from both AccountManager and AccountSettings.
		assertNull(am.peekAuthToken(account, AccountSettings.AUTH_TOKEN_TYPE));
		assertNull(new AccountSettings(activity).getAccessToken());

		// the user grants access: the sync runs with the new token
		am.setAuthToken(account, AccountSettings.AUTH_TOKEN_TYPE, "token");
		// Returning RESULT_OK for request 0 starts the sync again, and it now finds the accepted
		// token.
		shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Phone\n1 created 1 list created", ShadowToast.getTextOfLatestToast());
		assertEquals("Pay rent", TaskModel.getSharedInstance(activity).getTasks().get(0).getTitle());
	}

	@Test
	public void anHttpErrorOtherThan401EndsTheSyncWithTheErrorRecorded() throws Exception {
		// The account has no lists, so the server answers 404 for "@default".
		TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		SyncStats[] done = new SyncStats[1];
		// Builds GoogleSyncTask directly with a callback that stores the finished stats in the
		// one-slot array, which the lambda can write to.
		new GoogleSyncTask(activity, GTasksCommandFactory.sync(), stats -> done[0] = stats).sync(false);
		waitFor(() -> done[0] != null);
		// The sync ends with the 404 recorded as its first exception instead of being thrown.
		assertEquals(404, ((HttpResponseException) done[0].getExceptions().get(0)).response.statusCode);
	}

	@Test
	public void offlineAsksForAConnectionAndSeveralAccountsGetAPicker() throws Exception {
		server.addTask(server.addList("Tasks"), "Pay rent", null);
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account work = new Account("work@gmail.com", "com.google");
		shadowOf(am).addAccount(work);
		am.setAuthToken(work, AccountSettings.AUTH_TOKEN_TYPE, "token");
		// Marking the prompt as already asked skips the first-run dialog, so refresh goes straight
		// to the connection check.
		new AccountSettings(RuntimeEnvironment.getApplication()).setSyncedAsked(true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, refresh shows the "No Internet Connection" dialog instead of
		// syncing.
		shadowOf(cm).setActiveNetworkInfo(null);
		TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(offline).getTitle());
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sync with...", shadowOf(picker).getTitle());
		assertEquals("work@gmail.com", shadowOf(picker).getItems()[1]);
		shadowOf(picker).clickOnItem(1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("work@gmail.com", new AccountSettings(activity).getAccountName());
		assertEquals("Pay rent", TaskModel.getSharedInstance(activity).getTasks().get(0).getTitle());
	}
}

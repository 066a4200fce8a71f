/*
 * Puts a task server holding one list of two tasks behind the app, registers an account with the
 * server's token, launches the package's launcher activity and confirms its first dialog. It then
 * waits for a toast, prints the dialog title, the toast, each page title and each row of the
 * current page, and saves the drawn window as a PNG.
 */
package com.mivavan;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.fragments.TaskListFragment;
import com.mivavan.domain.data.Task;
import com.mivavan.stub.TasksServer;
import com.mivavan.trial.R;
import com.viewpagerindicator.TitleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app the way the host does (not a test; README runs it with -Dtest=StartApp): the
 * Tasks stand-in server, an account with its token, the launcher activity, the first-run sync,
 * then a PNG of the window in target/start.png and the page titles and rows on stdout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TasksServer server = new TasksServer("token");
		// The root URL is read only after start and goes into the tasks.rootUrl system property
		// before any activity is built.
		server.start(0);
		System.setProperty("tasks.rootUrl", server.getRootUrl());
		String list = server.addList("Tasks");
		server.addTask(list, "Pay rent", "before the 5th");
		server.addTask(list, "Buy milk", null);
		Context ctx = RuntimeEnvironment.getApplication();
		Account account = new Account("user@gmail.com", "com.google");
		AccountManager am = AccountManager.get(ctx);
		shadowOf(am).addAccount(account);
		// The token string is the same one the server was built with.
		am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", "token");

		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// setup drives the activity through create, start and resume, so a dialog it shows on
		// start-up can be read next.
		TaskListActivity a = (TaskListActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(TaskListActivity.class), launch).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Prompt: " + shadowOf(prompt).getTitle());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls up to 150 times, 100 ms apart (about 15 seconds), idling the main looper each time
		// so posted work runs; it stops at the first toast, and the toast line prints null if none
		// came.
		for (int i = 0; i < 150 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// One more idle runs work posted along with the toast before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			System.out.println("Page: " + ((TitleProvider) pager.getAdapter()).getTitle(i));
		ListView rows = ((TaskListFragment) ((TaskListActivity.TaskPagerAdapter) pager.getAdapter())
				.getItem(pager.getCurrentItem())).getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			System.out.println("Row: " + ((Task) rows.getAdapter().getItem(i)).getTitle());

		View decor = a.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(png));
		// FileOutputStream throws if the target directory does not exist; the quality argument has
		// no effect on PNG output.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}

/*
 * Places home-screen widgets the way a launcher does, runs the widget configuration activity
 * through its three steps, and checks what the update service and the list widget's row factory
 * render. setUp fills a fresh shared model with two lists, three open tasks and one completed
 * task, so the counts of three seen below leave the completed one out. place reads the provider
 * xml named in the manifest for the initial layout and the configure activity, keeping the latter
 * in configure. refreshed runs the update service the app started and waits for its worker before
 * reading the widget's views.
 */
package com.mivavan.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
// The host clock stands still in these two classes, so every widget of one pass is built in the
// same millisecond.
@Config(instrumentedPackages = { "com.mivavan.android.widget.WidgetUpdateService", "com.mivavan.android.widget.ListWidgetProvider" })
public class WidgetTest {
	// Android resource namespace, used to read attributes from the provider xml.
	private static final String NS = "http://schemas.android.com/apk/res/android";
	private Application app;
	private ShadowAppWidgetManager widgets;
	// Configure activity class named by the provider xml of the last place call.
	private String configure;

	@Before
	public void setUp() {
		TaskModel.clearSharedInstance();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		TaskModel model = TaskModel.getSharedInstance(app);
		model.addCategory("w1", "Work");
		// Work holds a task due today, an undated one and the completed one; Home holds only the
		// rent task.
		model.addCategory("h1", "Home");
		model.add(task("Call Bob", "w1", new Date()));
		model.add(task("Answer mail", "w1", null));
		model.add(task("Pay rent", "h1", null));
		Task old = task("Old", "w1", null);
		old.setCompleted(true);
		model.add(old);
	}

	private static Task task(String title, String list, Date due) {
		Task t = new Task();
		t.setTitle(title);
		t.setCategoryId(list);
		t.setDueDate(due);
		return t;
	}

	/** Places a widget as the home screen does, with the layout of the provider xml the manifest names. */
	private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
		// The receiver's metadata gives the resource id of the provider xml, opened here as a
		// parser.
		XmlResourceParser xml = app.getResources().getXml(app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
				PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		while (xml.next() != XmlPullParser.START_TAG) ;
		configure = xml.getAttributeValue(NS, "configure");
		// A missing initialLayout gives resource id 0.
		return widgets.createWidget(provider, xml.getAttributeResourceValue(NS, "initialLayout", 0));
	}

	/** Runs the refresh service the app started and waits for its worker thread to rebuild this widget. */
	private View refreshed(int id) throws Exception {
		// Expects a service start queued earlier; fails if the app started none or a different
		// one.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
		WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1).get();
		// Polls up to 100 times at 50 ms, about five seconds, without failing on timeout; the
		// widget's views are read as they stand.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
		return widgets.getViewFor(id);
	}

	private static ViewGroup rows(View widget) {
		// Each task shown on the widget is one child of this layout.
		return (ViewGroup) widget.findViewById(R.id.LinearLayoutWidget);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		// Builds a single-pointer event at coordinates relative to v.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void placeConfigureAndRefreshWidgets() throws Exception {
		int small = place(AppWidget_2_2.class);
		assertEquals(ConfigureWidgetActivity.class.getName(), configure);
		int big = place(AppWidget_4_4.class);
		// Clearing here makes the service start read by refreshed the one triggered by the
		// configuration.
		shadowOf(app).clearStartedServices();

		Intent config = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small);
		ConfigureWidgetActivity activity = Robolectric.buildActivity(ConfigureWidgetActivity.class, config).setup().get();
		ListView options = (ListView) activity.findViewById(R.id.widget_configure_list);
		assertEquals(4, options.getAdapter().getCount()); // All Tasks, Due Today, Home, Work
		// Position 3 is the Work list, as the title checked later shows.
		shadowOf(options).performItemClick(3);
		assertEquals(ConfigureWidgetActivity.STEP_2_TITLE, activity.getTitle());
		activity.onBackPressed(); // back goes one step back
		assertEquals(ConfigureWidgetActivity.STEP_1_TITLE, activity.getTitle());
		shadowOf(options).performItemClick(3);
		// drag the third sort key (Title) by its handle to the top
		shadowOf(Looper.getMainLooper()).idle();
		ListView sort = (ListView) activity.findViewById(R.id.dragNdropListView);
		View handle = sort.getChildAt(2).findViewById(R.id.sortMoveIcon);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		// y is the third row's top plus half the handle's bottom, near the handle's middle.
		touch(sort, MotionEvent.ACTION_DOWN, x, sort.getChildAt(2).getTop() + handle.getBottom() / 2f);
		// Moving to y 1 drops the key on the top row.
		touch(sort, MotionEvent.ACTION_MOVE, x, 1);
		touch(sort, MotionEvent.ACTION_UP, x, 1);
		activity.findViewById(R.id.next).performClick();
		assertEquals(ConfigureWidgetActivity.STEP_3_TITLE, activity.getTitle());
		activity.onBackPressed();
		assertEquals(ConfigureWidgetActivity.STEP_2_TITLE, activity.getTitle());
		activity.findViewById(R.id.next).performClick();
		// taskOnly hides descriptions, as the GONE row below shows.
		activity.findViewById(R.id.taskOnly).performClick();
		activity.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result echoes the configured widget's id so the host can finish placing it.
		assertEquals(small, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		View widget = refreshed(small);
		assertEquals("Work", text(widget, R.id.widget_title_text));
		// Work's two open tasks; the completed one stays out.
		assertEquals(2, rows(widget).getChildCount());
		assertEquals("Answer mail", text(rows(widget).getChildAt(0), R.id.widgetTitle));
		assertEquals(View.GONE, rows(widget).getChildAt(0).findViewById(R.id.widgetDescription).getVisibility());
		widget.findViewById(R.id.widget_add).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals("com.mivavan.android.activities.TaskActivity", add.getComponent().getClassName());
		// The add button opens the task screen with the widget's list as the category extra.
		assertEquals("w1", add.getStringExtra("category"));

		// the unconfigured 4x4 shows every open task with its description
		View all = widgets.getViewFor(big);
		assertEquals("All Tasks", text(all, R.id.widget_title_text));
		// All three open tasks; the only dated one comes first under the default order.
		assertEquals(3, rows(all).getChildCount());
		assertEquals("Call Bob", text(rows(all).getChildAt(0), R.id.widgetTitle));
		assertEquals(View.VISIBLE, rows(all).getChildAt(0).findViewById(R.id.widgetDescription).getVisibility());
		all.findViewById(R.id.widget_add).performClick();
		// An unconfigured widget passes no category to the task screen.
		assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("category"));
	}

	@Test
	public void listWidgetAndItsRows() throws Exception {
		int id = place(ListWidgetProvider.class);
		View widget = widgets.getViewFor(id);
		assertEquals("All Tasks", text(widget, R.id.widget_title_text));
		// Builds the list widget's service directly and asks it for a row factory for this widget
		// id.
		RemoteViewsService service = Robolectric.buildService(ListWidgetService.class).create().get();
		RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		rows.onCreate();
		// onCreate loads the rows: the three open tasks.
		assertEquals(3, rows.getCount());
		// apply inflates the RemoteViews into a real view so its text can be read.
		View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
		assertEquals("Call Bob", text(row, R.id.widgetTitle));
		TaskModel.getSharedInstance(app).add(task("Walk dog", "h1", null));
		app.sendBroadcast(new Intent(ListWidgetProvider.UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		// After the new task and the update broadcast, onDataSetChanged reloads and the count
		// becomes four.
		rows.onDataSetChanged();
		assertEquals(4, rows.getCount());

		// two list widgets on other lists, updated in one pass: each opens its own list
		int work = place(ListWidgetProvider.class);
		for (int w : new int[] { id, work }) {
			WidgetConfigurationSettings config = new WidgetConfigurationSettings(app, w);
			config.setView(WidgetConfigurationSettings.VIEW_CATEGORY);
			// The first widget shows Home, the second Work.
			config.setCategoryId(w == id ? "h1" : "w1");
		}
		// One onUpdate for both ids, so each widget's buttons must still carry its own list.
		new ListWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id, work });
		for (int w : new int[] { id, work }) {
			for (int button : new int[] { R.id.widget_add, R.id.widget_title }) {
				widgets.getViewFor(w).findViewById(button).performClick();
				// Both the add button and the title open the task screen with that widget's list.
				assertEquals(w == id ? "h1" : "w1", shadowOf(app).getNextStartedActivity().getStringExtra("category"));
			}
		}
	}
}

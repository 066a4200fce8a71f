/*
 * Builds the scrolling list widget. For each widget id it reads that widget's configuration,
 * points the list at ListWidgetService through a per-widget intent, sets the title and wires three
 * click targets, then pushes the RemoteViews to AppWidgetManager. Rows are filled later by the
 * service's factory, so this class supplies only the frame, the empty view and the click
 * templates. Broadcasting the UPDATE action makes onReceive tell every installed instance that its
 * list data changed, which makes the launcher call the factory's onDataSetChanged without
 * rebuilding the frame.
 */
package com.mivavan.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.mivavan.android.activities.TaskActivity;
import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

public class ListWidgetProvider extends AppWidgetProvider
{	
	/**
	 * Custom broadcast action. The base class has no handling for it, so its only effect is the
	 * list data refresh in onReceive.
	 */
	public static final String UPDATE = "com.mivavan.android.widget.UPDATE";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{	
		// The base class first dispatches standard widget broadcasts to onUpdate and the other
		// callbacks. The UPDATE check then adds the list refresh on top.
		super.onReceive(context, intent);	
		if( UPDATE.equals(intent.getAction()))
		{
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			// Looks up every instance of this provider, so one UPDATE broadcast refreshes all of
			// them. With none installed the array is empty.
			int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context,
					ListWidgetProvider.class));
			mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{
		// One model serves every id in the loop. Here it only supplies the title, since the rows
		// come from the service.
		TaskModel model = TaskModel.getSharedInstance(context);
		for(int i = 0; i < appWidgetIds.length; i++)
		{
			int appWidgetId = appWidgetIds[i];
			
			// Settings are keyed by widget id, so two widgets can show different views, categories
			// or sort orders.
			WidgetConfigurationSettings config = new WidgetConfigurationSettings(context, appWidgetId);
			
			Intent svcIntent = new Intent(context, ListWidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);

			// Embed the extras in the data URI so each widget gets its own factory
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			RemoteViews widget = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_v11);
			widget.setTextViewText(R.id.widget_title_text, WidgetHelper.getTitle(config, model));
			// The widget id ties the adapter to this instance, and the distinct data URI set above
			// makes the service build a separate factory for it.
			widget.setRemoteAdapter(appWidgetIds[i], R.id.list_view, svcIntent);
			// The launcher shows empty_view while the factory's getCount returns 0.
			widget.setEmptyView(R.id.list_view, R.id.empty_view);
			 
			bindAddClick(context, widget, config, appWidgetId);
			bindTitleClick(context, widget, config, appWidgetId);
			// The list gets only a template here. Each row's fill-in intent from getViewAt adds
			// the task id at click time.
			bindListViewClick(context, widget);
			
			appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Wires the add button to TaskActivity. In category view it passes the configured category id
	 * under the key category.
	 */
	private void bindAddClick(Context context, RemoteViews widget, WidgetConfigurationSettings config, int appWidgetId)
	{
		Intent i = new Intent(context, TaskActivity.class);
		// PendingIntent matching ignores extras. A fresh timestamp action with the widget id keeps
		// each widget's intent distinct, even within one millisecond, so FLAG_UPDATE_CURRENT
		// cannot overwrite one widget's category with another's.
		i.setAction(System.currentTimeMillis() + "/" + appWidgetId);
		if(config.getView() == WidgetConfigurationSettings.VIEW_CATEGORY)
		{
			Bundle b = new Bundle();
			b.putString("category", config.getCategoryId());
			i.putExtras(b);
		}

		// Request code 1 together with the unique action gives each widget its own PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		widget.setOnClickPendingIntent(R.id.widget_add, pi);
	}
	
	/**
	 * Template for row clicks: the launcher merges a row's fill-in intent, carrying the id and
	 * widget extras, into this TaskActivity intent. It has no action or extras, so every widget
	 * gets the same matching PendingIntent.
	 */
	private void bindListViewClick(Context context, RemoteViews widget)
	{
		Intent i = new Intent(context, TaskActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		widget.setPendingIntentTemplate(R.id.list_view, pi);
	}

	/**
	 * Wires the title to TaskListActivity with the same per-widget action and optional category
	 * extra as the add button. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task
	 * forward and closes the activities above it.
	 */
	private void bindTitleClick(Context context, RemoteViews widget, WidgetConfigurationSettings config, int appWidgetId) 
	{
		Intent i = new Intent(context, TaskListActivity.class);
		i.setAction(System.currentTimeMillis() + "/" + appWidgetId);
		if(config.getView() == WidgetConfigurationSettings.VIEW_CATEGORY)
		{
			Bundle b = new Bundle();
			b.putString("category", config.getCategoryId());
			i.putExtras(b);
		}
		
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 differs from the add button's 1, though the different component and
		// action already keep the two apart.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		widget.setOnClickPendingIntent(R.id.widget_title, pi); 		
	}	
}

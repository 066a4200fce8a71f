/*
 * Supplies the rows of the list widget that ListWidgetProvider sets up. The launcher binds this
 * service with the provider's per-widget intent, and onGetViewFactory returns a factory that reads
 * the widget id from that intent, loads that widget's settings and keeps a task list for it. The
 * launcher then calls onCreate, getCount and getViewAt to draw rows. After
 * notifyAppWidgetViewDataChanged it calls onDataSetChanged, which reloads tasks from storage. Each
 * row carries a fill-in intent that completes the provider's click template.
 */
package com.mivavan.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.AndroidFileStorage;
import com.mivavan.storage.TaskRepository;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.List;

public class ListWidgetService extends RemoteViewsService
{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent)
	{
		// The factory keeps the application context for building rows and reloading data.
		return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
	}

	class ListRemoteViewsFactory implements RemoteViewsFactory
	{	
		private int appWidgetId;	
		/**
		 * Current rows in display order. getCount and getViewAt read it, and onDataSetChanged
		 * replaces it.
		 */
		private List<Task> tasks;
		private DateFormatSettings dateFormatSettings;
		private TaskModel model;
		private WidgetConfigurationSettings settings;
		private Context context;
		
		public ListRemoteViewsFactory(Context context, Intent intent)
		{
			tasks = new ArrayList<Task>();
			this.context = context;
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing, and settings are then
			// read for that id.
			appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		
			model = TaskModel.getSharedInstance(context);
			settings = new WidgetConfigurationSettings(context, appWidgetId);
			
			// Loads tasks at once, so the list is filled even before onCreate. onCreate reloads it
			// anyway.
			tasks = WidgetHelper.getTasks(settings, model);
		
			dateFormatSettings = new DateFormatSettings(context);
		}

		@Override
		public void onCreate()
		{
			onDataSetChanged();
		}

		@Override
		public void onDestroy()
		{

		}

		@Override
		public int getCount()
		{
			return tasks.size();
		}

		@Override
		public RemoteViews getViewAt(int position)
		{
			Task t = tasks.get(position);
			RemoteViews row = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_row);
			row.setTextViewText(R.id.widgetTitle, t.getTitle());
			
			// The description and divider appear only in DISPLAY_NAME_DESCRIPTION mode. Otherwise
			// both are GONE, so they take no space in the row.
			if(settings.getDisplay() == WidgetConfigurationSettings.DISPLAY_NAME_DESCRIPTION)
			{
				row.setTextViewText(R.id.widgetDescription,
						WidgetHelper.getDescription(dateFormatSettings, t));
				
				row.setViewVisibility(R.id.widgetDescription, View.VISIBLE);
				row.setViewVisibility(R.id.widgetDivider, View.VISIBLE);
			}
			else
			{
				row.setViewVisibility(R.id.widgetDescription, View.GONE);
				row.setViewVisibility(R.id.widgetDivider, View.GONE);
			}

			// These extras are merged into the provider's TaskActivity template on click: id
			// carries the task's unique id and widget is a fixed marker extra.
			Bundle extras = new Bundle();
			extras.putString("id", t.getUniqueId());
			extras.putString("widget", "widget");
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			row.setOnClickFillInIntent(R.id.appwidget_row, fillInIntent);

			return row;
		}

		@Override
		public RemoteViews getLoadingView()
		{
			// Null makes the launcher use its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount()
		{
			// Every row inflates appwidget_row, so one view type covers them all.
			return 1;
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are row positions: row 0 has id 0, row 3 has id 3.
			return position;
		}

		@Override
		public boolean hasStableIds()
		{
			// The ids are positions, which change when tasks are added, removed or re-sorted.
			return false;
		}

		@Override
		public void onDataSetChanged()
		{
			// Reads tasks through a freshly built model backed by file storage rather than the
			// shared instance. If anything throws, the stack trace is printed, and model and tasks
			// keep whatever was assigned before the throw.
			try
			{
				model = new TaskModel(new TaskRepository(new AndroidFileStorage(context)));
				tasks = WidgetHelper.getTasks(settings, model);
			}
			catch(Throwable t)
			{
				t.printStackTrace();	
			}
		}
	}
}

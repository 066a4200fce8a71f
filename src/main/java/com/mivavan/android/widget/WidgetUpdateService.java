/*
 * Rebuilds the row-based widgets on a background thread. With no widget id extra, or 0, it
 * rebuilds every instance of the three AppWidget provider classes; with an id it rebuilds only
 * that one. buildUpdate inflates appwidget_big, adds one appwidget_row per task from WidgetHelper
 * into the LinearLayoutWidget container, and attaches click intents for the body and the add
 * button. The service stops itself once the work is done.
 */
package com.mivavan.android.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.mivavan.android.activities.TaskActivity;
import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import java.util.List;

public class WidgetUpdateService extends Service
{
    /**
     * Extra key for a single widget id. Absent or 0 means update all widgets.
     */
    public static String WIDGET_ID = "widgetId";

    /**
     * Starts the service without an id, so every widget is rebuilt.
     */
    public static void updateWidgets(Context context)
    {
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onStart(final Intent intent, int startId)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                startServiceInBackgroundThread(intent);
            }
        }).start();
    }

    public void startServiceInBackgroundThread(final Intent intent)
    {

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // 0 selects the all-widgets path, and a null intent also leads there.
        int id = 0;
        if(intent != null)
            id = intent.getIntExtra(WIDGET_ID, 0);

        if(id==0)
        {
            updateViews(manager, AppWidget_2_2.class);
            updateViews(manager, AppWidget_2_4.class);
            updateViews(manager, AppWidget_4_4.class);
        }
        else
        {
            RemoteViews views = buildUpdate(this, id);
            manager.updateAppWidget(id, views);
        }
        // Stops the service after this thread has pushed its updates.
        stopSelf();
    }

    /**
     * Rebuilds every installed instance of one provider class. If none are installed, nothing
     * happens.
     */
    private void updateViews(AppWidgetManager manager, Class<? extends AppWidgetProvider> providerClass)
    {
        ComponentName thisWidget = new ComponentName(this, providerClass);
        for (int widgetId : manager.getAppWidgetIds(thisWidget))
        {
            RemoteViews views = buildUpdate(this, widgetId);
            manager.updateAppWidget(widgetId, views);
        }
    }

    public RemoteViews buildUpdate(Context context, int appWidgetId)
    {
        DateFormatSettings settings = new DateFormatSettings(context);
        WidgetConfigurationSettings config = new WidgetConfigurationSettings(this, appWidgetId);
        TaskModel model = TaskModel.getSharedInstance(this);
        String widgetTitle = WidgetHelper.getTitle(config, model);

        List<Task> tasks = WidgetHelper.getTasks(config, model);


        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_big);
        // Removes any rows already in the container before adding the current ones, so rows are
        // not appended on top of an earlier build.
        views.removeAllViews(R.id.LinearLayoutWidget);

        views.setTextViewText(R.id.widget_title_text, widgetTitle);

        // Every task becomes a row, with no limit. An empty list leaves the container empty.
        for (Task task : tasks)
        {
            RemoteViews taskView = new RemoteViews(context.getPackageName(), R.layout.appwidget_row);
            taskView.setTextViewText(R.id.widgetTitle, task.getTitle());

            if (config.getDisplay() == WidgetConfigurationSettings.DISPLAY_NAME_DESCRIPTION)
            {
                taskView.setTextViewText(R.id.widgetDescription, WidgetHelper.getDescription(settings, task));
                taskView.setViewVisibility(R.id.widgetDescription, View.VISIBLE);
                taskView.setViewVisibility(R.id.widgetDivider, View.VISIBLE);
            }
            else
            {
                taskView.setViewVisibility(R.id.widgetDescription, View.GONE);
                taskView.setViewVisibility(R.id.widgetDivider, View.GONE);
            }

            views.addView(R.id.LinearLayoutWidget, taskView);
        }

        addOnClickListener(context, config, views, appWidgetId);
        addOnNewClickListener(context, config, views, appWidgetId);
        return views;
    }

    /**
     * Wires the add button to TaskActivity, with the category extra in category view. Unlike the
     * list widget, it uses flags 0 and request code 0.
     */
    private void addOnNewClickListener(Context context, WidgetConfigurationSettings config, RemoteViews views, int appWidgetId)
    {
        Intent i = new Intent(context, TaskActivity.class);
        // The timestamp and widget id action makes a new PendingIntent for each build of each
        // widget. With flags 0, a matching earlier one would otherwise be reused with its old extras.
        i.setAction(System.currentTimeMillis() + "/" + appWidgetId);
        if(config.getView() == WidgetConfigurationSettings.VIEW_CATEGORY)
        {
            Bundle b = new Bundle();
            b.putString("category", config.getCategoryId());
            i.putExtras(b);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                0);
        views.setOnClickPendingIntent(R.id.widget_add, pi);
    }

    /**
     * Clicking anywhere in the task container opens TaskListActivity, with the category in
     * category view. The rows have no click targets of their own.
     */
    private void addOnClickListener(Context context, WidgetConfigurationSettings config, RemoteViews views, int appWidgetId)
    {
        Intent i = new Intent(context, TaskListActivity.class);
        // The timestamp action gives a fresh PendingIntent on each build, so a changed category
        // reaches the click.
        i.setAction(System.currentTimeMillis() + "/" + appWidgetId);
        if(config.getView() == WidgetConfigurationSettings.VIEW_CATEGORY)
        {
            Bundle b = new Bundle();
            b.putString("category", config.getCategoryId());
            i.putExtras(b);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 matches the add button's, but the different component and action keep the
        // two PendingIntents apart.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                0);
        views.setOnClickPendingIntent(R.id.LinearLayoutWidget, pi);
    }
}

/*
 * Single entry point for refreshing all widgets after task data changes. When the isFroyoOrLower
 * resource is false it refreshes the list widgets directly. In every case it then starts
 * WidgetUpdateService, which rebuilds the widgets made of fixed rows.
 */
package com.mivavan.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mivavan.trial.R;

public class WidgetRefreshUtils
{	    
	public static void refreshAll(Context context)
	{
		if(!context.getResources().getBoolean(R.bool.isFroyoOrLower))
		{
			refreshICSWidget(context);
		}
		
		context.startService(new Intent(context, WidgetUpdateService.class));
	}
	
	private static void refreshICSWidget(Context context)
	{
		try
		{
			AppWidgetManager awm = AppWidgetManager.getInstance(context);	
			int[] appWidgetIds = awm.getAppWidgetIds(new ComponentName(context,
					ListWidgetProvider.class));
			awm.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);	
			int[] ids = awm.getAppWidgetIds(new ComponentName(context,
					ListWidgetProvider.class));
			if (ids != null && ids.length != 0)
			{
				// Rebuilding through onUpdate also refreshes the header title and click intents,
				// which the data notification above leaves unchanged.
				new ListWidgetProvider().onUpdate(context, awm, ids);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}      
}

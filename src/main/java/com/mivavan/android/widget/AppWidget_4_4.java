/*
 * Handles widget update requests by refreshing all task widgets through WidgetUpdateService,
 * silently ignoring exceptions.
 */
package com.mivavan.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class AppWidget_4_4 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{	
		try
		{
			WidgetUpdateService.updateWidgets(context);
		}
		catch(Exception e)
		{
		}
	}
}

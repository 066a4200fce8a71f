/*
 * Refreshes every task widget through WidgetUpdateService whenever the system asks this provider
 * for an update, and discards any exception.
 */
package com.mivavan.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class AppWidget_2_2 extends AppWidgetProvider {
	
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

/*
 * On each system update request, refreshes all task widgets through WidgetUpdateService and
 * swallows any exception raised.
 */
package com.mivavan.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class AppWidget_2_4 extends AppWidgetProvider {
	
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

/*
 * Hands the widget host a new list factory for each bound intent, passing the application context
 * and the intent so the factory can read the widget id itself.
 */
package com.dranerel.android.businesscalendar.trail;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTodayBillsService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
		        AppWidgetManager.INVALID_APPWIDGET_ID);
		return new WidgetTodayBillsListProvider(getApplicationContext(), intent);
	}

}

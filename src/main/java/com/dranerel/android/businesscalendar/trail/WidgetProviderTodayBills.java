/*
 * Sets up a list widget whose rows come from WidgetTodayBillsService. For each widget id, onUpdate
 * builds a layout and binds its list to the service through an intent that carries that id. It
 * then sets the title, a click that opens Main and a row-click template, asks the host to reload
 * the list data, and applies the views. onReceive reruns this for all instances on any broadcast.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

public class WidgetProviderTodayBills extends AppWidgetProvider{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Utils.setLanguage(context);
		
		int[] ids = appWidgetIds;
		final int N = ids.length;
		for (int i=0; i<N; i++) {
			int appWidgetId = ids[i];
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_list);
			// Intent for the service that supplies the list items
            Intent serviceIntent = new Intent(context, WidgetTodayBillsService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent comparison ignores extras, so encoding the whole intent, id included, into
            // its data URI makes each widget's service intent distinct and keeps widgets from
            // sharing one list factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            
            // Bind the list to the remote views service
            updateViews.setRemoteAdapter(appWidgetId, R.id.lists, serviceIntent);
            
            // Set the title
            updateViews.setTextViewText(R.id.title, context.getString(R.string.app_name));
	    	updateViews.setTextViewText(R.id.date, context.getString(R.string.today) + " " + context.getString(R.string.event));
	    	
	    	// Open the main activity when the widget is clicked
	    	Intent mainIntent = new Intent(context, Main.class);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0,
                    mainIntent, PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.mainLayout, mainPendingIntent);
            // Rows carry fill-in intents; a tapped row starts this template with its fill-in.
            updateViews.setPendingIntentTemplate(R.id.lists, PendingIntent.getActivity(context, 1,
                    new Intent(context, Main.class), PendingIntent.FLAG_MUTABLE));
	    	
	    	
            // Marking the list data as changed makes the host call onDataSetChanged on the list
            // factory, which queries today's events again.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lists);
	    	appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		}
	}
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Every broadcast delivered here, whatever its action, refreshes all instances of this
		// provider.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
}

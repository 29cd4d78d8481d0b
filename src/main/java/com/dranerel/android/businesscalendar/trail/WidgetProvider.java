/*
 * Refreshes a home-screen widget with today's date and the number of today's events in each task
 * state. onUpdate builds one RemoteViews and queries the event provider for rows dated from 00:00
 * to 23:59 of the current day. It tallies each row's STATUS into four counters, writes the counts
 * and the formatted date into the layout, and pushes it to every instance of this provider at
 * once. onReceive sends each broadcast it gets through that same refresh.
 */
package com.dranerel.android.businesscalendar.trail;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The language is applied before any string resource is read, so the formatted date uses
		// the chosen locale.
		Utils.setLanguage(context);
		
	    ComponentName thisWidget = new ComponentName(context,WidgetProvider.class);
	    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);
	    
	    // Set the info for today on widget
	    
	    Calendar cal = Calendar.getInstance(Locale.getDefault());
	    int month 	= cal.get(Calendar.MONTH);
	    int year 	= cal.get(Calendar.YEAR);
	    int day 	= cal.get(Calendar.DAY_OF_MONTH);
	    
	    /*-----Show how many events are there today and their status----------*/
	    int notStartedCount = 0;
	    int startedCount = 0;
	    int waitingCount = 0;
	    int completedCount = 0;
		
	    // The day window runs from 00:00 to 23:59 of today, both ends included; an event whose
	    // EVENT_DATE falls between the two serializations counts as today's.
	    DateSerializer dsStart = new DateSerializer(year, month, day, 0, 0);
		DateSerializer dsFinish = new DateSerializer(year, month, day, 23, 59);
		
		String selection = Event.EVENT_DATE +	" >= " + dsStart.getSerializedDate() + " AND " +
				Event.EVENT_DATE + " <= " + dsFinish.getSerializedDate(); 
		
		Cursor c = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, selection, null, Event.DEFAULT_SORT_ORDER );
		
		while(c.moveToNext()){
			int status = c.getInt(c.getColumnIndex(Event.STATUS));
			
			// A status outside the four known states is counted as not started, so the four totals
			// always add up to the number of rows returned.
			switch(status){
			case Utils.TASK_STATE_NOT_STARTED:
				notStartedCount++;
				break;
			case Utils.TASK_STATE_STARTED:
				startedCount++;
				break;
			case Utils.TASK_STATE_WAITING:
				waitingCount++;
				break;
			case Utils.TASK_STATE_COMPLETED:
				completedCount++;
				break;
			default:
				notStartedCount++;
				break;
			}
		}
		try{
			if( c!= null)
				c.close();
			
		}catch (Exception e) {
			
		}
	    
    	remoteViews.setTextViewText(R.id.date, 			Utils.getFormattedDate(context, day, month, year));
	    remoteViews.setTextViewText(R.id.status_not_started, 	String.valueOf(notStartedCount));
	    remoteViews.setTextViewText(R.id.status_started, 		String.valueOf(startedCount));
	    remoteViews.setTextViewText(R.id.status_waiting, 		String.valueOf(waitingCount));
	    remoteViews.setTextViewText(R.id.status_completed, 		String.valueOf(completedCount));
	    
	    // This widget hides the add and tools controls of the shared layout.
	    remoteViews.setViewVisibility(R.id.add, View.GONE);
	    remoteViews.setViewVisibility(R.id.tools, View.GONE);
	    
	    // Updating by ComponentName gives every placed instance of this provider the same views.
	    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// All instance ids of this provider are looked up, so any broadcast delivered here
		// refreshes the widget, not only an update request.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		
		onUpdate(context, appWidgetManager, appWidgetIds);
	}
}

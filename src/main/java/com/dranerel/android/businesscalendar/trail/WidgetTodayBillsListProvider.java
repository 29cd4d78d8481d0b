/*
 * Supplies the rows of the today list widget. On construction and on each onDataSetChanged, it
 * queries the event provider for today's events whose status is not 4. Each result becomes a
 * ListItem holding the title and a localized status label, and an empty result becomes one
 * placeholder row. getCount and getViewAt serve that cached list to the widget host, and every row
 * gets the same fill-in intent for the template set by the widget provider.
 */
package com.dranerel.android.businesscalendar.trail;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.ArrayList;

public class WidgetTodayBillsListProvider implements RemoteViewsService.RemoteViewsFactory {
	
	
	/**
	 * These are the cached rows, rebuilt in place by populateListItem and read by the host through
	 * getCount and getViewAt.
	 */
	private ArrayList<ListItem> listItemList = new ArrayList<>();
	private Context context = null;
	/**
	 * The widget id comes from the intent, or is INVALID_APPWIDGET_ID when the extra is absent.
	 */
	private int appWidgetId;
	
	public WidgetTodayBillsListProvider(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
		        AppWidgetManager.INVALID_APPWIDGET_ID);
		Utils.setLanguage(context);
		
		// Loading here makes the list ready before the host first asks for a count.
		populateListItem();
	      
	}

	private void populateListItem() {
		// The list is cleared first so that a refresh replaces the rows instead of appending
		// duplicates.
		listItemList.clear();
		ListItem listItem;
		final Resources res = context.getResources();
		
		String[] PROJECTION = new String[] {
				Event._ID, // 0
				Event.TITLE, // 1
				Event.EVENT_DATE, // 2
				Event.EVENT_START_TIME, // 3
				Event.EVENT_END_TIME, //4 
				Event.PRIORITY_ID, // 5
				Event.STATUS // 6

		};
		
		ContentResolver cr = context.getContentResolver();
		
		// get the start and end of the day
		
		DateSerializer dsNow = new DateSerializer();
		
		int year = dsNow.getYear();
		int month = dsNow.getMonth();
		int day = dsNow.getDay();
		
		DateSerializer dsStart = new DateSerializer(year, month, day, 0, 0);
		// This is the same day window as the counting widget: 00:00 to 23:59 of today, both ends
		// included.
		DateSerializer dsFinish = new DateSerializer(year, month, day, 23, 59);
		
		// today's events that are not completed
		String selection = Event.EVENT_DATE +	" >= " + dsStart.getSerializedDate() + " AND " +
				Event.EVENT_DATE + " <= " + dsFinish.getSerializedDate() + " AND " +
				Event.STATUS +  " != 4";
		
		Cursor c = cr.query(Event.CONTENT_URI, PROJECTION, selection, null, Event.DEFAULT_SORT_ORDER );
		
		// Rows are read by position from 0 to count-1, so the list follows the provider's default
		// sort order.
		for(int k=0; k<c.getCount(); k++){
			c.moveToPosition(k);
			
			listItem = new ListItem();
			
			listItem.name = c.getString(c.getColumnIndex(Event.TITLE));
			// An unknown status falls back to the not-started label.
			int status = c.getInt(c.getColumnIndex(Event.STATUS));
			
			//set status
			if(status==Utils.TASK_STATE_NOT_STARTED)
				listItem.subText = res.getString(R.string.status_not_started);
			else if(status==Utils.TASK_STATE_STARTED)
				listItem.subText = res.getString(R.string.status_started);
			else if(status==Utils.TASK_STATE_WAITING)
				listItem.subText = res.getString(R.string.status_waiting);
			else if(status==Utils.TASK_STATE_COMPLETED)
				listItem.subText = res.getString(R.string.status_completed);
			else
				listItem.subText = res.getString(R.string.status_not_started);
			
			listItemList.add(listItem);
		}
		
		// When no event matches, a single row shows the no-events text; its subText "-1" is a
		// marker that getViewAt checks.
		if(listItemList.size()==0){
			listItem = new ListItem();
			listItem.name = context.getResources().getString(R.string.no_events);
			listItem.subText = "-1";
			listItemList.add(listItem);
		}
		
		try{
			if( c!= null)
				c.close();
			
		}catch (Exception e) {
			
		}
		
	}

	@Override
	public int getCount() {
		return listItemList.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rView = new RemoteViews(context.getPackageName(), 
				R.layout.widget_list_item);
		
		ListItem listItem = listItemList.get(position);
		rView.setTextViewText(R.id.item_title, listItem.name);
		
		// The marker row gets no status text set on its description view.
		if(!listItem.subText.equals("-1"))
			rView.setTextViewText(R.id.description, listItem.subText);
		
		Intent fillIntent = new Intent(context, Main.class);
		
		// Every row opens the main screen through the list's template; the intent carries nothing
		// about the tapped event.
		rView.setOnClickFillInIntent(R.id.list_item, fillIntent);
		return rView;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are list positions, which shift when the list is rebuilt, so they are reported as
		// not stable.
		return false;
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDataSetChanged() {
		// The host calls this over binder. Clearing the caller's identity makes the content
		// resolver query run as this app, and restoring it afterwards hands the thread back to the
		// caller's identity.
		final long identityToken = Binder.clearCallingIdentity();
		
		populateListItem();
		
		Binder.restoreCallingIdentity(identityToken);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds one row: the title text, and either a status label or the "-1" marker.
	 */
	class ListItem{
	    String name;
	    String subText;
	}
}

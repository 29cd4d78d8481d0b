/*
 * Renders each event row of a cursor-backed list: the title, a line with an optional date, the
 * start and end times and the status, and a priority colour strip. The constructor reads the
 * dark-theme flag and theme once, so a preference change only takes effect in a new adapter.
 * getView moves its own copy of the cursor to the row position and reads columns by name.
 * changeCursor keeps that copy in step with the superclass cursor.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {

	private Context context;
	/**
	 * getView reads rows from this reference, so it has to match the superclass cursor, which
	 * changeCursor ensures.
	 */
	private Cursor cursor;
	Resources r;
	/**
	 * When true, each description line starts with the event's formatted date and a " | "
	 * separator.
	 */
	boolean showDate;
	boolean isDarkTheme = false;
	private DarkTheme darkTheme;
	
	public SimpleCursorAdapterEventList(Context context, int layout, Cursor c, boolean showDate, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		r = context.getResources();
		this.showDate = showDate;
		this.isDarkTheme = Preferences.getIsDarkTheme(context);
		this.darkTheme = Preferences.getDarkTheme(context);
	}

	// Creamos nuestra propia vista (getView es llamado cada vez que tiene que pintar un ítem de la lista).
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the text, priority colour and background are set on every
		// call, so values from a previous row are overwritten.
		View view = convertView;

		if (view == null) { // if it's not recycled, initialize some attributes
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.list_item, parent, false);
		}

		TextView renderedText = view.findViewById(R.id.item_title);

		TextView description = view.findViewById(R.id.description);

		TextView priority = view.findViewById(R.id.priority_color);

		// The cursor is positioned on each call because one cursor serves all rows. Columns are
		// looked up by name, so the projection must include title, status, start, end, priority
		// and, when showDate is set, date.
		cursor.moveToPosition(position);
		String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
		renderedText.setText(title);
				
		String statusText = "";
		int statusId = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
		// Status values that match none of the four states fall back to the not-started text.
		if (statusId == Utils.TASK_STATE_NOT_STARTED) { // Not Started
			statusText = r.getString(R.string.status_not_started);
		} else if (statusId == Utils.TASK_STATE_STARTED) {
			statusText = r.getString(R.string.status_started);
		} else if (statusId == Utils.TASK_STATE_WAITING) {
			statusText = r.getString(R.string.status_waiting);
		} else if (statusId == Utils.TASK_STATE_COMPLETED) {
			statusText = r.getString(R.string.status_completed);
		} else { // default Not Started
			statusText = r.getString(R.string.status_not_started);
		}
		
		
		DateSerializer start = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_START_TIME)));
		
		DateSerializer end = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_END_TIME)));
		
		String dateText = "";
		if (showDate) {
			DateSerializer eventDate = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
			int year = eventDate.getYear();
			int month = eventDate.getMonth();
			int day = eventDate.getDay();
			dateText = Utils.getFormattedDate(context, day, month, year) + " | ";
		}
		
		int startHour = start.getHours();
		int startMinute = start.getMinutes();
		int endHour = end.getHours();
		int endMinute = end.getMinutes();
		
		// The finished line has the shape "<date> | <start> - <end> | <status>"; without showDate
		// the date part and its separator are absent.
		dateText = dateText + Utils.buildTimeString(context, startHour, startMinute) +
				" - " + Utils.buildTimeString(context, endHour, endMinute);
		dateText = dateText+" | "+statusText;
		description.setText(dateText);

		int priorityId = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));

		// The colour starts at normal, so priority values other than high, normal or low show as
		// normal.
		int rgb = r.getColor(R.color.priority_normal);
		if (priorityId == Utils.PRIORITY_LEVEL_HIGH) { // High
			rgb = r.getColor(R.color.priority_high);
		} else if (priorityId ==Utils.PRIORITY_LEVEL_NORMAL) { // Normal
			rgb = r.getColor(R.color.priority_normal);
		} else if (priorityId == Utils.PRIORITY_LEVEL_LOW) { // Low
			rgb = r.getColor(R.color.priority_low);
		}

		priority.setBackgroundColor(rgb);
		priority.setText(" ");
		// The dark theme uses one selector for every row. The light theme alternates, so row 0
		// gets the even selector and row 1 the odd one.
		if (isDarkTheme){
			view.setBackgroundResource(R.drawable.list_selector_dark);
			renderedText.setTextColor(darkTheme.getTextColor());
			description.setTextColor(darkTheme.getSubTextColor());
		}else if (position % 2 == 0) { // Intercalate colors
			view.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			view.setBackgroundResource(R.drawable.list_selector_odd);
		}

		view.setTag(title);
		
		return view;
	}
	
	// Keep our own reference in sync with the adapter's cursor
	 public void changeCursor(Cursor cursor) {
		// The superclass swaps in the new cursor and closes the previous one. Updating the field
		// afterwards keeps getView from reading the closed cursor.
		super.changeCursor(cursor);
		this.cursor = cursor;
	}
}

/*
 * Supplies the header row of weekday names for the month grid. The constructor loads the localized
 * week_days array and rotates it one step so that its last entry comes first. getView shows the
 * entry at each position in a themed cell, and getCount is the array length.
 */
package com.dranerel.android.businesscalendar.trail.copy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.R;
import com.dranerel.android.businesscalendar.trail.themes.Theme;

public class CalendarDaysAdapter extends BaseAdapter {
	private static final String tag = "GridCellAdapter";
	private final Context mContext;

	private static final int DAY_OFFSET = 1;
	private String[] weekdays;
	
	Theme calendarTheme;
	
	public CalendarDaysAdapter(Context context, int textViewResourceId) {
		
		super();
		this.mContext = context;
		
		calendarTheme = Preferences.getCalendarTheme(context);
		
		String[] orderedDays = context.getResources().getStringArray(R.array.week_days);
		
		// With a seven-entry array, entries 0 to 5 move to positions 1 to 6 and entry 6 becomes
		// position 0, so the header starts on the array's last day.
		weekdays = new String[orderedDays.length];
		
		// Move the last day of the array to the front
		System.arraycopy(orderedDays, 0, weekdays, 1, orderedDays.length -1);
		weekdays[0] = orderedDays[orderedDays.length -1];
		
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.day_gridcell, parent, false);
		}

		// Get a reference to the Day gridcell
		TextView gridcell = convertView.findViewById(R.id.day);
		gridcell.setText(weekdays[position]);
		// Size 15 is in scaled pixels, the unit setTextSize uses by default.
		gridcell.setTextSize(15);
		gridcell.setTextColor(calendarTheme.getDayColor());
		gridcell.setBackgroundResource(calendarTheme.getDayHeader());
		
		// Both the text view and its container get the header background, so the themed header
		// fills the whole cell.
		convertView.setBackgroundResource(calendarTheme.getDayHeader());

		return convertView;
	}
	
	@Override
	public int getCount() {
		return weekdays.length;
	}

	@Override
	public Object getItem(int position) {
		return weekdays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

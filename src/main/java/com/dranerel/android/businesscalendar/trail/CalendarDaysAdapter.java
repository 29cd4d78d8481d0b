/*
 * Supplies the row of weekday name headers for the calendar grid, ordered to begin at
 * CalendarStyle.startDayOfWeek. The constructor reads the week_days resource, moves its last entry
 * to the front, then rotates the result left by the start day. getView shows one name per cell and
 * styles it from the chosen theme.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.themes.DarkCalendar;
import com.dranerel.android.businesscalendar.trail.themes.Theme;

public class CalendarDaysAdapter extends BaseAdapter {

	private static final String tag = "GridCellAdapter";
	private final Context mContext;
	private String[] weekdays;
	private static final int DAY_OFFSET = 1;
	Theme calendarTheme;
	boolean isDarkTheme;
	
	public CalendarDaysAdapter(Context context, int textViewResourceId) {
		mContext = context;
		
		// The assignment inside the condition also stores the flag for getView, where it decides
		// whether getDayHeader is used as a colour or as a drawable resource.
		if(isDarkTheme = Preferences.getIsDarkTheme(context))
		{
			calendarTheme = new DarkCalendar();		
		}
		else
		{
			calendarTheme = Preferences.getCalendarTheme(context);
		}
		
		// With a resource array A to G, days becomes G,A,B,C,D,E,F; with stPos 1 the loops below
		// turn that back into A to G, and with stPos 0 it stays G first.
		weekdays = mContext.getResources().getStringArray(R.array.week_days);
		String[] days = new String[weekdays.length];
		System.arraycopy(weekdays, 0, days, 1, weekdays.length - 1);
		days[0] = weekdays[weekdays.length-1 ];
		
		int stPos = CalendarStyle.startDayOfWeek;
		weekdays = days.clone();
		
		//Changing the days as per start of week
		for (int i = 0; i < 7 - stPos; i++) {
			weekdays[i] = days[i + stPos];
		}
		
		for (int i = 0; i < stPos; i++) {
			weekdays[(7 - stPos) + i] = days[i];

		}	
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.day_gridcell, parent, false);
		}
		TextView dateTextView = row.findViewById(R.id.day);
		dateTextView.setText(weekdays[position]);
		dateTextView.setTextSize(15);
		dateTextView.setTextColor(calendarTheme.getDayColor());
		if(isDarkTheme)
		{
			dateTextView.setBackgroundColor(calendarTheme.getDayHeader());
			row.setBackgroundColor(calendarTheme.getDayHeader());
		}
		else
		{
			dateTextView.setBackgroundResource(calendarTheme.getDayHeader());
			row.setBackgroundResource(calendarTheme.getDayHeader());
		}
		return row;
	}

	@Override
	public int getCount() {

		return weekdays.length;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public Object getItem(int position) {
		return weekdays[position];
	}
}

/*
 * Feeds a month grid in which each cell is one day, with days of the previous and next month
 * padding the chosen month. The constructor builds the cell strings, reads the calendar theme,
 * then queries the event provider once for every event between the first and last cell, keeping
 * only their EVENT_DATE values. getView parses a cell string back into day, month and year and
 * colours it as today, selected, current month or outside month. It tags the view "day-month-year"
 * and shows the theme's event indicator when a collected date matches that day's 00:00
 * serialization.
 */
package com.dranerel.android.businesscalendar.trail.copy;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.R;
import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarDateAdapter extends BaseAdapter {
	private static final String tag = "GridCellAdapter";
	private final Context mContext;

	private final List<String> list;
	private static final int DAY_OFFSET = 1;
	/**
	 * Days per month in a non-leap year, indexed by Calendar month 0 to 11; buildCalendar adds the
	 * leap day itself.
	 */
	private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private int daysInMonth;
	/**
	 * currentDayOfMonth and currentWeekDay hold the clock's values at construction; the weekday
	 * here is DAY_OF_WEEK from 1 to 7, unlike the 0-based local in buildCalendar.
	 */
	private int currentDayOfMonth;
	private int currentWeekDay;
	
	Theme calendarTheme;
	/**
	 * This is the day of month to highlight; it is compared only with current-month cells numbered
	 * 1 to daysInMonth, so a value outside that range highlights nothing.
	 */
	private int selectedDate;
	
	private DateSerializer today;
	/**
	 * Holds the EVENT_DATE values of all events in the shown range, filled once in the
	 * constructor; a later change appears only in a newly built adapter.
	 */
	private final List<Long> eventsList;
	Cursor eventCursor;
	
	public final static String[] PROJECTION = new String[] {
		Event._ID, // 0
		Event.EVENT_DATE, // 1
		Event.STATUS // 2
		
	};
	
	public CalendarDateAdapter(Context context, int textViewResourceId, int month, int year, int sDate) {
		
		super();
		this.mContext = context;
		this.list = new ArrayList<String>();
		this.eventsList = new ArrayList<Long>();

		Calendar calendar = Calendar.getInstance();

		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
		
		selectedDate = sDate;
		today = new DateSerializer();
		
		// The cell list must exist before the range query below, which reads its first and last
		// entries.
		buildCalendar(month, year);
		
		calendarTheme = Preferences.getCalendarTheme(context);
		
		// Collect the event dates within the displayed range
		String[] tokens = this.list.get(0).split("-");
		// The cell format is day-type-month-year, so index 0 is the day, 2 the month and 3 the
		// year, while index 1 is the cell type.
		int dStart		= Integer.parseInt(tokens[0]);
		int mStart		= Integer.parseInt(tokens[2]);
		int yStart		= Integer.parseInt(tokens[3]);
		
		DateSerializer dsStart = new DateSerializer(yStart, mStart, dStart, 0, 0);
		
		tokens = this.list.get(this.list.size() - 1).split("-");
		int dEnd		= Integer.parseInt(tokens[0]);
		int mEnd		= Integer.parseInt(tokens[2]);
		int yEnd		= Integer.parseInt(tokens[3]);
		
		// Both bounds use 00:00 of their day, the same form getView looks up for each cell.
		DateSerializer dsFinish = new DateSerializer(yEnd, mEnd, dEnd, 0, 0);
		
		String selection = Event.EVENT_DATE +	" >= " + dsStart.getSerializedDate() + " AND " +
													 Event.EVENT_DATE + " <= " + dsFinish.getSerializedDate(); 
		
		// When the hide-completed preference is on, events with status 4 are left out, so their
		// days show no indicator.
		if(Preferences.getIsHideCompleted(context) )
			selection = selection + " AND " + Event.STATUS +  " != 4";
		
		this.eventCursor = context.getContentResolver().query(Event.CONTENT_URI, PROJECTION, selection, null, Event.DEFAULT_SORT_ORDER );
		
		if(eventCursor != null) {
			while(eventCursor.moveToNext()) {
				eventsList.add(eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE)));
			}
		}
		
		try {
	    	if(eventCursor != null) eventCursor.close();
    	} catch (Exception e) {
    	}
		
	}
	private int getNumberOfDaysOfMonth(int i) {
		return daysOfMonth[i];
	}

	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Builds the cells of the month, padded with days of the previous and next month.
	 * Each cell is "day-type-month-year", type 1 = previous, 2 = current, 4 = next month.
	 */
	private void buildCalendar(int month, int year) {
		int prevMonth;
		int prevYear;
		int nextMonth;
		int nextYear;
		int daysInPrevMonth;
		
		daysInMonth = getNumberOfDaysOfMonth(month);
		
		// First day of the month
		GregorianCalendar cal = new GregorianCalendar(year, month, 1);
		
		// Neighbouring months wrap across the year: January's previous month is December of
		// year-1, and December's next month is January of year+1.
		if (month == Calendar.DECEMBER) {
			prevMonth = month - 1;
			daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			nextMonth = Calendar.JANUARY;
			prevYear = year;
			nextYear = year + 1;
		} else if (month == Calendar.JANUARY) {
			prevMonth = Calendar.DECEMBER;
			prevYear = year - 1;
			nextYear = year;
			nextMonth = Calendar.FEBRUARY;
			daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
		} else {
			prevMonth = month - 1;
			daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
			nextMonth = month + 1;
			nextYear = year;
			prevYear = year;
		}
		
		// A February previous month gains its leap day; for example, March 2024 is padded from a
		// 29-day February.
		if (prevMonth == Calendar.FEBRUARY && cal.isLeapYear(prevYear))
			++daysInPrevMonth;
		
		// DAY_OF_WEEK counts 1 to 7 from Sunday, so this is the number of cells before day 1 in a
		// Sunday-first grid. For example, a month starting on Wednesday gives 3, and with a 30-day
		// previous month the loop adds 28, 29 and 30.
		int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		//Build the cells for Previous Month
		int k = 0;
		for (int i = 0; i < currentWeekDay; i++) {
			list.add(String.valueOf(daysInPrevMonth - currentWeekDay + 1 + k++) + "-1-" + prevMonth + "-" + prevYear);
		}
		
		// The chosen month gains the leap day only for February of a leap year. This runs after
		// the leading cells, so daysInPrevMonth is untouched.
		if (cal.isLeapYear(cal.get(Calendar.YEAR)))
			if (month == Calendar.FEBRUARY)
				++daysInMonth;
			
		
		
		//Build the cells for Current Month
		for (int i = 1; i <= daysInMonth; i++) {
			list.add(String.valueOf(i) + "-2-" + month + "-" + year);
		}
		
		//Build the cells for next Month
		for (int i = 0; i < list.size() % 7; i++) {
			list.add(String.valueOf(i + 1) + "-4-" + nextMonth + "-" + nextYear);
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.date_gridcell, parent, false);
		}

		// Get a reference to the Day gridcell
		TextView gridcell = convertView.findViewById(R.id.day);
		ImageView eventIndicator = convertView.findViewById(R.id.event_indicator);
		

		String[] tokens = list.get(position).split("-");
		int gridDay = Integer.parseInt(tokens[0]);
		int gridMonth = Integer.parseInt(tokens[2]);
		int gridYear = Integer.parseInt(tokens[3]);
		
		gridcell.bringToFront();
		gridcell.setText("" + gridDay);
		convertView.setBackgroundResource(calendarTheme.getDateGridCellBackground());
		
		// The today colour is set first and is overridden below when the cell is the selected day
		// or lies outside the chosen month.
		if(today.getYear() == gridYear && today.getMonth() == gridMonth && today.getDay() == gridDay)
			gridcell.setTextColor(calendarTheme.getTodayDateFontColor());
		else
			gridcell.setTextColor(calendarTheme.getDateFontColor());
		
		// A reused cell may have hidden its indicator as the selected day.
		eventIndicator.setVisibility(View.VISIBLE);
		if (tokens[1].equals("2")) {
			// Set the Tags
			convertView.setTag(gridDay+"-"+gridMonth+"-"+gridYear);
			
			// Selection compares only the day number, so the type-2 check above keeps padding days
			// with the same number from being highlighted. The indicator is hidden on the selected
			// cell.
			if(gridDay==selectedDate){
				gridcell.setTextColor(calendarTheme.getActiveDateFontColor());
				convertView.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());
				eventIndicator.setVisibility(View.GONE);
			}
		}
		
		// Padding cells get the disabled colour. Every cell, whatever its type, is tagged
		// "day-month-year", with the month as a Calendar index.
		if(tokens[1].equals("1") || tokens[1].equals("4")){
			gridcell.setTextColor(calendarTheme.getDisabledDateFontColor());
			convertView.setTag(gridDay+"-"+gridMonth+"-"+gridYear);
		} else {
			convertView.setTag(gridDay+"-"+gridMonth+"-"+gridYear);
		}
		
		DateSerializer ds = new DateSerializer(gridYear, gridMonth, gridDay, 0, 0);
		// The indicator shows only when a collected EVENT_DATE equals this day's 00:00
		// serialization; otherwise its background is cleared with resource 0.
		if(eventsList.contains(ds.getSerializedDate()))
			eventIndicator.setBackgroundResource(calendarTheme.getEventIndicator());
		else
			eventIndicator.setBackgroundResource(0);
		
		// Fill event bar if option is set to fill
		if(calendarTheme.isFillEventIndicator())
			eventIndicator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		return convertView;
	}
	
	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}

	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}
	public int getCurrentWeekDay() {
		return currentWeekDay;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}

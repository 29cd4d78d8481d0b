/*
 * Builds a month grid of day cells for a calendar view. buildCalendar fills list with
 * "day-kind-month-year" strings: the trailing days of the previous month get kind 1, every day of
 * the given month gets kind 2, and days of the next month get kind 4. The constructor then reads
 * the first and last cells to bound a content-provider query, and keeps each returned row's event
 * date in eventsList. getView parses each string back, colours the cell for today, the selected
 * day and days outside the month, and shows the event indicator where a stored event date matches
 * the cell's midnight date. Months are 0-based Calendar values throughout.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.themes.DarkCalendar;
import com.dranerel.android.businesscalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarDateAdapter extends BaseAdapter {

	private static final String tag = "GridCellAdapter";
	/**
	 * Cell strings in grid order; for example, 15 March 2024 in the shown month reads
	 * "15-2-2-2024", because March is Calendar month 2.
	 */
	private final List<String> list;
	private final Context mContext;
	/**
	 * Raw EVENT_DATE values of every fetched event, filled once in the constructor; getView only
	 * tests whether a value is in it.
	 */
	private final List<Long> eventsList;

	/**
	 * Indexed by 0-based month; getNumberOfDaysOfMonth returns 29 instead of February's 28 in leap
	 * years.
	 */
	private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
			31, 30, 31 };
	private static final int DAY_OFFSET = 1;

	/**
	 * Day number to highlight; it is compared only against cells of the shown month, so the same
	 * number in a leading or trailing cell stays unmarked.
	 */
	private int selectedDate;

	private int daysInMonth;

	private int currentDayOfMonth;
	private int currentWeekDay;
	Cursor eventCursor;
	
	/**
	 * Compared by year, month and day with each cell in getView to pick the today colour.
	 */
	private DateSerializer today;
	Theme calendarTheme;

	// ---- Constructor
	public CalendarDateAdapter(Context context, int textViewResourceId,
			int month, int year, int selectedDate) {
		mContext = context;
		list = new ArrayList<String>();
		eventsList = new ArrayList<Long>();
		Calendar calendar = Calendar.getInstance();
		// Stores the day of the month and the Calendar weekday (1 for Sunday to 7 for Saturday);
		// within this class only the getters read them, and buildCalendar uses its own local
		// weekday.
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
		this.selectedDate = selectedDate;
		today = new DateSerializer();
		// Must run before the query below, which reads the first and last cells of list.
		buildCalendar(month, year);
		
		if(Preferences.getIsDarkTheme(context)){
			calendarTheme = new DarkCalendar();
		}
		else
		{
			calendarTheme = Preferences.getCalendarTheme(context);
		}
		
		// --- Fetch the events for that month and collect to list --//
		String smin[] = list.get(0).split("-");
		// Fields 0, 2 and 3 of a split cell are day, month and year; field 1 is the kind flag and
		// is skipped.
		int day = Integer.parseInt(smin[0]);
		int month1 = Integer.parseInt(smin[2]);
		int year1 = Integer.parseInt(smin[3]);
		DateSerializer min = new DateSerializer(year1, month1, day, 00, 00);

		String smax[] = list.get(list.size() - 1).split("-");
		day = Integer.parseInt(smax[0]);
		month1 = Integer.parseInt(smax[2]);
		year1 = Integer.parseInt(smax[3]);
		DateSerializer max = new DateSerializer(year1, month1, day, 00, 00);
		// Both bounds are inclusive and come from the first and last visible cells, so events on
		// leading and trailing days are fetched too.
		String selection = Event.EVENT_DATE + " >= " + min.getSerializedDate()
				+ " AND " + Event.EVENT_DATE + " <= " + max.getSerializedDate();
		if(Preferences.getIsHideCompleted(context))
		{
			selection = selection + " AND " + Event.STATUS + " != 4";
		}
		
		eventCursor = mContext.getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, selection, null,
				Event.DEFAULT_SORT_ORDER);

		if (null != eventCursor) {
			while (eventCursor.moveToNext()) {
				Long time = eventCursor.getLong(eventCursor
						.getColumnIndex(Event.EVENT_DATE));
				eventsList.add(time);
			}
		}

		// The values are already copied out, so the cursor can be closed here; any exception from
		// close is ignored.
		try {
			if (eventCursor != null) {
				eventCursor.close();
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Find Number Of Days in a month
	 */
	private int getNumberOfDaysOfMonth(int month, int year) {
		// Expects a 0-based month, because any other value throws ArrayIndexOutOfBoundsException
		// from daysOfMonth; for February 2024 isLeapYear is true and 29 is returned.
		if (month == Calendar.FEBRUARY) {
			GregorianCalendar mCalendar = new GregorianCalendar(year, month, 1);
			if (mCalendar.isLeapYear(mCalendar.get(Calendar.YEAR)))
				return 29;
			else
				return daysOfMonth[month];
		} else
			return daysOfMonth[month];
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	// ----- buildCalendar ----//
	private void buildCalendar(int month, int year) {

		daysInMonth = getNumberOfDaysOfMonth(month, year);

		GregorianCalendar cal = new GregorianCalendar(year, month, 1);

		int preMonth;
		int nextMonth;
		int preYear;
		int nextYear;

		// Sets the neighbouring months for leading and trailing cells; only January and December
		// cross a year, so January 2024 takes its leading days from December 2023.
		if (month == Calendar.DECEMBER) {
			preMonth = month - 1;
			preYear = year;
			nextMonth = Calendar.JANUARY;
			nextYear = year + 1;
		} else if (month == Calendar.JANUARY) {
			preMonth = Calendar.DECEMBER;
			preYear = year - 1;
			nextYear = year;
			nextMonth = Calendar.FEBRUARY;
		} else {
			preMonth = month - 1;
			preYear = year;
			nextYear = year;
			nextMonth = month + 1;
		}

		// Maps Calendar's 1 (Sunday) to 7 (Saturday) onto 0 to 6 so it can be compared with
		// CalendarStyle.startDayOfWeek.
		int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int leadingDays = 0;

		// Counts the days from the week start up to the 1st. With weeks starting Monday (1) and
		// the 1st on a Wednesday (3) this gives 2 cells; with weeks starting Saturday (6) and the
		// 1st on a Tuesday (2) it gives 2 + 1 = 3.
		if (currentWeekDay == CalendarStyle.startDayOfWeek) {
			leadingDays = 0;
		} else if (currentWeekDay > CalendarStyle.startDayOfWeek) {
			leadingDays = currentWeekDay - CalendarStyle.startDayOfWeek;
		} else {
			leadingDays = currentWeekDay + (7 - CalendarStyle.startDayOfWeek);
		}

		int daysOfpreviousMonth = getNumberOfDaysOfMonth(preMonth, preYear);

		// Gives the first leading day number: a 30-day previous month with 2 leading days gives
		// 29, so those cells read 29 and 30.
		int initialPosition = daysOfpreviousMonth - leadingDays + 1;

		for (int i = 0; i < leadingDays; i++) {

			list.add(String.valueOf(initialPosition + i) + "-" + "1" + "-"
					+ preMonth + "-" + preYear);
		}

		for (int i = 1; i <= daysInMonth; i++) {

			list.add(String.valueOf(i) + "-" + "2" + "-" + month + "-" + year);
		}

		// Fill with days of the next month until the last week is complete
		for (int i = 0; i < list.size() % 7; i++) {

			list.add(String.valueOf(i + 1) + "-" + "4" + "-" + nextMonth + "-"
					+ nextYear);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled cell keeps its earlier state, so every visual property below is set on each
		// call, not only on inflation.
		View row = convertView;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.date_gridcell, parent, false);
		}

		TextView dateTextView = row.findViewById(R.id.day);
		ImageView eventIndicator = (ImageView) row
				.findViewById(R.id.event_indicator);

		String[] day_color = list.get(position).split("-");
		int day = Integer.parseInt(day_color[0]);
		int month = Integer.parseInt(day_color[2]);
		int year = Integer.parseInt(day_color[3]);
		dateTextView.bringToFront();
		dateTextView.setText(Utils.englishToLocalizedNumber(mContext, day));
		row.setBackgroundResource(calendarTheme.getDateGridCellBackground());
		
		//Setting today date
		if (today.getYear() == year && today.getMonth() == month
				&& today.getDay() == day) {
			dateTextView.setTextColor(calendarTheme.getTodayDateFontColor());
		}
		else
		{
			dateTextView.setTextColor(calendarTheme.getDateFontColor());
		}
		
		// A reused cell may have hidden its indicator as the selected day.
		eventIndicator.setVisibility(View.VISIBLE);
		//Setting selected date
		if (day_color[1].equals("2")) {
			row.setTag(day + "-" + month + "-" + year);
			if (day == selectedDate) {
				dateTextView.setTextColor(calendarTheme
						.getActiveDateFontColor());
				row.setBackgroundResource(calendarTheme
						.getActiveDateGridCellBackground());
				eventIndicator.setVisibility(View.GONE);
			}
		}
		
		//Setting previous/next dates as disabled
		if (day_color[1].equals("1") || day_color[1].equals("4")) {
			dateTextView
					.setTextColor(calendarTheme.getDisabledDateFontColor());
			row.setTag(day + "-" + month + "-" + year);
		} else {
			row.setTag(day + "-" + month + "-" + year);
		}
		
		//setting the event indicator
		DateSerializer date = new DateSerializer(year, month, day, 00, 00);
		// An event shows only when its stored value equals this day's serialized 00:00 value
		// exactly; a time later on the same day does not match.
		if (eventsList.contains(date.getSerializedDate())) {
			eventIndicator.setBackgroundResource(calendarTheme
					.getEventIndicator());
		} else {
			// Resource 0 clears the background, so a recycled cell drops the indicator left from
			// its previous day.
			eventIndicator.setBackgroundResource(0);
		}
		
		if(calendarTheme.isFillEventIndicator())
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			eventIndicator.setLayoutParams(params);
		}
		return row;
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
		// The position doubles as the id, since cells carry no stable key.
		return position;
	}

}

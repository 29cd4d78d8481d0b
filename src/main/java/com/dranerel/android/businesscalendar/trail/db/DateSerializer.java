/*
 * Wraps a Calendar in the device's default time zone and converts between it and the
 * epoch-millisecond longs that DBProvider stores in its date columns. The constructors seed the
 * calendar from the current time, a stored long, picker widgets or explicit fields; the getters
 * and setters read or change single fields before getSerializedDate turns the result back into a
 * long.
 */
package com.dranerel.android.businesscalendar.trail.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer
{
	private Calendar mDate = Calendar.getInstance();
	
	public DateSerializer()
	{
		// Zeroing seconds and milliseconds makes two instances created in the same minute
		// serialize to equal values.
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}
	
	public DateSerializer(long date)
	{
		// No truncation here: a stored long comes back exactly.
		mDate.setTimeInMillis(date);
	}
	
	public DateSerializer(DatePicker datePicker)
	{
		mDate.set(Calendar.YEAR, datePicker.getYear());
		// Calendar.MONTH is zero-based, the same convention DatePicker.getMonth uses, so January
		// is 0.
		mDate.set(Calendar.MONTH, datePicker.getMonth());
		mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		// The time is set to 00:00, so the result is the start of the chosen day.
		mDate.set(Calendar.HOUR_OF_DAY, 0);
		mDate.set(Calendar.MINUTE, 0);
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}

	public DateSerializer(DatePicker datePicker, TimePicker timePicker)
	{
		mDate.set(Calendar.YEAR, datePicker.getYear());
		mDate.set(Calendar.MONTH, datePicker.getMonth());
		mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		mDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		mDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}
	
	public DateSerializer(int year, int month, int day, int hour, int minute)
	{
		mDate.set(Calendar.YEAR, year);
		mDate.set(Calendar.MONTH, month);
		mDate.set(Calendar.DAY_OF_MONTH, day);
		mDate.set(Calendar.HOUR_OF_DAY, hour);
		mDate.set(Calendar.MINUTE, minute);
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Returns a long representation of the internal date, suitable for storing in the database
	 */
	public long getSerializedDate()
	{
		return mDate.getTimeInMillis();
	}
	
	public int getYear()
	{
		return mDate.get(Calendar.YEAR);
	}
	
	public void setYear(int year)
	{
		mDate.set(Calendar.YEAR, year);
	}
	
	public int getMonth()
	{
		return mDate.get(Calendar.MONTH);
	}
	
	public void setMonth(int month)
	{
		// Calendar is lenient by default, so out-of-range values roll over: setMonth(0) then
		// setDay(32) reads back as month 1, day 1.
		mDate.set(Calendar.MONTH, month);
	}
	
	public int getDay()
	{
		return mDate.get(Calendar.DAY_OF_MONTH);
	}
	
	public void setDay(int day)
	{
		mDate.set(Calendar.DAY_OF_MONTH, day);
	}
	
	public int getHours()
	{
		return mDate.get(Calendar.HOUR_OF_DAY);
	}
	
	public void setHours(int hours)
	{
		mDate.set(Calendar.HOUR_OF_DAY, hours);
	}
	
	public int getMinutes()
	{
		return mDate.get(Calendar.MINUTE);
	}
	
	public void setMinutes(int minutes)
	{
		mDate.set(Calendar.MINUTE, minutes);
	}	
}

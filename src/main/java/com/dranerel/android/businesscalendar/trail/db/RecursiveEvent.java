/*
 * Column names and content URI (path recursive_event) for the recurring-events table; DBProvider
 * creates the table from these names, requires TITLE on insert and fills category, priority,
 * amount, payment_date and created_date when they are absent.
 */
package com.dranerel.android.businesscalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class RecursiveEvent implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://" +  DBProvider.AUTHORITY + "/recursive_event");
	public static String TITLE = "title";
	public static String RECURSIVE_ID = "recursive_id";
	public static String TYPE = "type";
	public static String CATERGORY_ID = "category_id";
	public static String PRIORITY_ID = "priority_id";
	public static String AMOUNT = "amount";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	public static String EVENT_DATE = "payment_date";
	public static String PAID_DATE = "paid_date";
	public static String EVENT_START_TIME = "start_time";
	public static String EVENT_END_TIME = "end_time";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	/**
	 * RECURSIVE_START_DATE and RECURSIVE_END_DATE get no default on insert, so they stay NULL
	 * unless given.
	 */
	public static String RECURSIVE_START_DATE = "rstart_date";
	public static String RECURSIVE_END_DATE = "rend_date";
	public static String CREATED_DATE = "created_date";

	/**
	 * Sort text for callers to pass as sortOrder; DBProvider does not use it itself.
	 */
	public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";


}

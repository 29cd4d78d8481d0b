package com.dranerel.android.businesscalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Event implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://" +  DBProvider.AUTHORITY + "/event");
	public static String TITLE = "title";
	public static String RECURSIVE_ID = "recursive_id";
	public static String TYPE = "type";
	public static String CATERGORY_ID = "category_id";
	public static String PRIORITY_ID = "priority_id";
	public static String SYNC_ID = "sync_id";
	public static String AMOUNT = "amount";
	public static String IS_REMIND = "is_remind";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	/**
	 * The column behind EVENT_DATE is named payment_date, the same name Template and
	 * RecursiveEvent use.
	 */
	public static String EVENT_DATE = "payment_date";
	public static String PAID_DATE = "paid_date";
	public static String EVENT_START_TIME = "start_time";
	public static String EVENT_END_TIME = "end_time";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	public static String IS_DELETED = "is_deleted";
	public static String CREATED_DATE = "created_date";

	/**
	 * Plain ORDER BY text for callers to pass as sortOrder; DBProvider never applies it on its
	 * own.
	 */
	public static final String DEFAULT_SORT_ORDER = TITLE + " ASC ";
}

/*
 * Column names and content URI (path priority) for the priority table, which DBProvider uses to
 * build, route and fill rows; only PRIORITY_NAME is required on insert.
 */
package com.dranerel.android.businesscalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PriorityLevel  implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://" +  DBProvider.AUTHORITY + "/priority");

	public static String PRIORITY_NAME = "priority_name";
	public static String DESCRIPTION = "description";
	public static String COLOR = "color";
	public static String CREATED_DATE = "created_date";

	public static final String DEFAULT_SORT_ORDER = PRIORITY_NAME + " ASC";
}

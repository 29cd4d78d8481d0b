/*
 * Defines the content URI, column names and default sort for the category table, so queries and
 * inserts on categories name their columns through these shared constants.
 */
package com.dranerel.android.businesscalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns {

	/**
	 * Content URI for the category table; it has the authority and a "category" path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.businesscalendar.trail/category");
	
	public static String CATERGORY_NAME = "category_name";
	public static String CATERGORY_TYPE = "category_type";
	public static String CATERGORY_DESCRIPTION = "description";
	public static String COLOR = "color";
    public static String IS_DELETED = "is_deleted";

    public static String CREATED_DATE = "created_date";
    
    
    /**
     * Sorts rows by category name in ascending order.
     */
    public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME+" ASC";

}

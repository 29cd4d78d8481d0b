/*
 * Content provider over one SQLite database with five tables: events, templates, recurring events,
 * categories and priority levels. Each operation picks its table by comparing the request URI with
 * the CONTENT_URI constants of Event, Template, Category, PriorityLevel and RecursiveEvent, and
 * any other URI throws IllegalArgumentException. query and insert take the bare table URI, while
 * update and delete expect the row id as the second path segment and strip it off before matching.
 * DatabaseHelper builds the tables from the statements array when the file is first created, and
 * insert, update and delete each notify the content resolver so cursors returned by query can
 * refresh.
 */
package com.dranerel.android.businesscalendar.trail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DBProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.dranerel.android.businesscalendar.trail";
	private static final String TAG = "BusinessCalendarProvider";
	private static final String DATABASE_NAME = "businesscalendar.db";
	/**
	 * Raising this makes DatabaseHelper.onUpgrade drop and recreate every table on existing
	 * installs, so stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String EVENT_TABLE = "events";
	private static final String TEMPLATE_TABLE = "template";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String PRIORITY_TABLE = "priority";
	private static final String RECURSIVE_EVENT_TABLE = "recursive_events";

	/**
	 * Columns declared LONG get NUMERIC affinity in SQLite, so the string "0" defaults that insert
	 * puts into id and amount columns are stored as the integer 0.
	 */
	static String DATABASE_CREATE1 = "create table "
			+ EVENT_TABLE + "( _id INTEGER PRIMARY KEY  , "
			+ Event.TITLE + " TEXT , "
			+ Event.RECURSIVE_ID + " LONG  , "
			+ Event.TYPE + " INTEGER  , "
			+ Event.CATERGORY_ID + " LONG  , "
			+ Event.PRIORITY_ID + " LONG  , "
			+ Event.SYNC_ID + " TEXT  , "
			+ Event.AMOUNT + " LONG  , "
			+ Event.IS_REMIND + " INTEGER  , "
			+ Event.REMIND_BEFORE + " INTEGER  , "
			+ Event.REMINDER_DATE + " LONG  , "
			+ Event.EVENT_DATE + " LONG  , "
			+ Event.PAID_DATE + " LONG  , "
			+ Event.EVENT_START_TIME + " LONG  , "
			+ Event.EVENT_END_TIME + " LONG  , "
			+ Event.STATUS + " INTEGER  , "
			+ Event.DESCRIPTION + " TEXT  , "
			+ Event.IS_DELETED + " INTEGER  , "
			+ Event.CREATED_DATE + " LONG  ); ";

	static String DATABASE_CREATE2 = "create table "
		+ TEMPLATE_TABLE + "( _id INTEGER PRIMARY KEY  , "
		+ Template.TITLE + " TEXT , "
		+ Template.TYPE + " INTEGER  , "
		+ Template.CATERGORY_ID + " LONG  , "
		+ Template.PRIORITY_ID + " LONG  , "
		+ Template.AMOUNT + " LONG  , "
		+ Template.REMIND_BEFORE + " INTEGER  , "
		+ Template.REMINDER_DATE + " LONG  , "
		+ Template.EVENT_DATE + " LONG  , "
		+ Template.PAID_DATE + " LONG  , "
		+ Template.EVENT_START_TIME + " LONG  , "
		+ Template.EVENT_END_TIME + " LONG  , "
		+ Template.STATUS + " INTEGER  , "
		+ Template.DESCRIPTION + " TEXT  , "
		+ Template.CREATED_DATE + " LONG ); ";

	static String DATABASE_CREATE3 = "create table "
		+ RECURSIVE_EVENT_TABLE + "( _id INTEGER PRIMARY KEY  , "
		+ RecursiveEvent.TITLE + " TEXT , "
		+ RecursiveEvent.RECURSIVE_ID + " LONG  , "
		+ RecursiveEvent.TYPE + " INTEGER  , "
		+ RecursiveEvent.CATERGORY_ID + " LONG  , "
		+ RecursiveEvent.PRIORITY_ID + " LONG  , "
		+ RecursiveEvent.AMOUNT + " LONG  , "
		+ RecursiveEvent.REMIND_BEFORE + " INTEGER  , "
		+ RecursiveEvent.REMINDER_DATE + " LONG  , "
		+ RecursiveEvent.EVENT_DATE + " LONG  , "
		+ RecursiveEvent.PAID_DATE + " LONG  , "
		+ RecursiveEvent.EVENT_START_TIME + " LONG  , "
		+ RecursiveEvent.EVENT_END_TIME + " LONG  , "
		+ RecursiveEvent.STATUS + " INTEGER  , "
		+ RecursiveEvent.DESCRIPTION + " TEXT  , "
		+ RecursiveEvent.RECURSIVE_START_DATE + " LONG  , "
		+ RecursiveEvent.RECURSIVE_END_DATE + " LONG  , "
		+ RecursiveEvent.CREATED_DATE + " LONG  ); ";

	static String DATABASE_CREATE4 = "create table "
		+ CATEGORIES_TABLE + "( _id INTEGER PRIMARY KEY  , "
		+ Category.CATERGORY_NAME + " TEXT , "
		+ Category.CATERGORY_TYPE + " INTEGER , "
		+ Category.CATERGORY_DESCRIPTION + " TEXT , "
		+ Category.COLOR + " INTEGER , "
		+ Category.IS_DELETED + " INTEGER , "
		+ Category.CREATED_DATE + " LONG); ";

	static String DATABASE_CREATE5 = "create table "
		+ PRIORITY_TABLE + "( _id INTEGER PRIMARY KEY  , "
		+ PriorityLevel.PRIORITY_NAME + " TEXT , "
		+ PriorityLevel.DESCRIPTION + " TEXT , "
		+ PriorityLevel.COLOR + " INTEGER , "
		+ Category.CREATED_DATE + " LONG ); ";

	/**
	 * DatabaseHelper.onCreate runs these in array order, both on a new file and after onUpgrade
	 * drops the tables, so a new table needs its statement added here.
	 */
	static String[] statements =  {DATABASE_CREATE1, DATABASE_CREATE2, DATABASE_CREATE3, DATABASE_CREATE4, DATABASE_CREATE5};
	/**
	 * Set in onCreate, but the database file is only opened by the first getWritableDatabase call
	 * from any operation.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate()
	{
		mOpenHelper = new DatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Only an exact match counts, so a URI with an id appended, such as .../event/5, falls
		// through to the exception; filtering by row has to go through selection.
		if(uri.equals(Event.CONTENT_URI))
		{
			qb.setTables(EVENT_TABLE);
		}
		else if(uri.equals(Template.CONTENT_URI))
		{
			qb.setTables(TEMPLATE_TABLE);
		}
		else if(uri.equals(Category.CONTENT_URI))
		{
			qb.setTables(CATEGORIES_TABLE);
		}
		else if(uri.equals(PriorityLevel.CONTENT_URI))
		{
			qb.setTables(PRIORITY_TABLE);
		}
		else if(uri.equals(RecursiveEvent.CONTENT_URI))
		{
			qb.setTables(RECURSIVE_EVENT_TABLE);
		}
		else
		{
            throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Opening here rather than in onCreate means whichever operation runs first creates the
		// file and triggers DatabaseHelper.onCreate.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// This overload has no GROUP BY or HAVING; null projection, selection or sortOrder mean
		// all columns, no filter and default order.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Not a ContentProvider override, so it can only be called on this class directly, not through
	 * a ContentResolver. having comes before groupBy in this signature but they are passed on in
	 * groupBy, having order, so a caller who swaps the arguments swaps the clauses.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder, String having,
						String groupBy)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if(uri.equals(Event.CONTENT_URI))
		{
			qb.setTables(EVENT_TABLE);
		}
		else if(uri.equals(Template.CONTENT_URI))
		{
			qb.setTables(TEMPLATE_TABLE);
		}
		else if(uri.equals(Category.CONTENT_URI))
		{
			qb.setTables(CATEGORIES_TABLE);
		}
		else if(uri.equals(PriorityLevel.CONTENT_URI))
		{
			qb.setTables(PRIORITY_TABLE);
		}
		else if(uri.equals(RecursiveEvent.CONTENT_URI))
		{
			qb.setTables(RECURSIVE_EVENT_TABLE);
		}
		else
		{
            throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String id = uri.getPathSegments().get(1);
		// Quoted form of the id segment for use inside SQL statements
		String quotedId = DatabaseUtils.sqlEscapeString(id);

		// Removing "/" plus the id turns .../event/5 back into .../event so the plain equals tests
		// below can match the table URIs.
		String uri2 = uri.toString().replace("/" + id, "");
		uri = Uri.parse(uri2);
		String table;

		if(uri.equals(Event.CONTENT_URI))
		{
			// The matched constant replaces the parsed URI so the notification at the end goes to
			// the table URI, not the row URI.
			uri = Event.CONTENT_URI;
			table = EVENT_TABLE;
		}
		else if(uri.equals(Template.CONTENT_URI))
		{
			uri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
		}
		else if(uri.equals(Category.CONTENT_URI))
		{
			uri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;

			// Before a category row is removed, every event, template and recurring event that
			// points at it is reset to category 0, the same value insert uses when no category is
			// given; these updates run even if the delete below then removes no row.
			db.execSQL("UPDATE " + EVENT_TABLE + " "      + " SET  " + Event.CATERGORY_ID  + " = " +  0   + "   where " +  Event.CATERGORY_ID 	+ " = " + quotedId );
			db.execSQL("UPDATE " + TEMPLATE_TABLE + " "      + " SET  " + Template.CATERGORY_ID  + " = " +  0   + "   where " +  Template.CATERGORY_ID 	+ " = " + quotedId );
			db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + " "      + " SET  " + RecursiveEvent.CATERGORY_ID  + " = " +  0   + "   where " +  RecursiveEvent.CATERGORY_ID 	+ " = " + quotedId );
		}
		else if(uri.equals(PriorityLevel.CONTENT_URI))
		{
			uri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;

			// Same reset for priority references, setting priority_id to 0 in all three tables
			// that carry one.
			db.execSQL("UPDATE " + EVENT_TABLE + " "      + " SET  " + Event.PRIORITY_ID  + " = " +  0   + "   where " +  Event.PRIORITY_ID 	+ " = " + quotedId );
			db.execSQL("UPDATE " + TEMPLATE_TABLE + " "      + " SET  " + Template.PRIORITY_ID  + " = " +  0   + "   where " +  Template.PRIORITY_ID 	+ " = " + quotedId );
			db.execSQL("UPDATE " + RECURSIVE_EVENT_TABLE + " "      + " SET  " + RecursiveEvent.PRIORITY_ID  + " = " +  0   + "   where " +  RecursiveEvent.PRIORITY_ID 	+ " = " + quotedId );
		}
		else if(uri.equals(RecursiveEvent.CONTENT_URI))
		{
			uri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
		}
		else
		{
            throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The id is always part of the WHERE clause and any caller condition is ANDed in
		// parentheses: id 5 with where "status=?" gives _id='5' AND (status=?). SQLite applies the
		// integer column's affinity to the quoted text, so '5' still matches row 5.
		int count = db.delete(table, "_id=" + quotedId
			+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
			whereArgs);

		// Sent even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		// Defaults are added to a copy, so they never appear in the caller's ContentValues.
		ContentValues vals;
		if(initialValues != null)
		{
			vals = new ContentValues(initialValues);
		}
		else
		{
			vals = new ContentValues();
		}
		String table;
		Uri outURI;
		// One timestamp serves every date default: the current time in epoch milliseconds with
		// seconds and milliseconds zeroed, so EVENT_DATE and CREATED_DATE get the same value.
		Long now = new DateSerializer().getSerializedDate();

		if(uri.equals(Event.CONTENT_URI))
		{
			outURI = Event.CONTENT_URI;

			table = EVENT_TABLE;
			// Make sure that the fields are all set
			if(!vals.containsKey(Event.TITLE))
			{
                throw new IllegalArgumentException("Event title is missing ");
			}
			// Missing category, priority and amount default to 0, as does a missing reminder flag;
			// other absent columns, such as description or status, are stored as NULL.
			if(!vals.containsKey(Event.CATERGORY_ID))
			{
				vals.put(Event.CATERGORY_ID, "0");
			}
			if(!vals.containsKey(Event.PRIORITY_ID))
			{
				vals.put(Event.PRIORITY_ID, "0");
			}
			if(!vals.containsKey(Event.AMOUNT))
			{
				vals.put(Event.AMOUNT, "0");
			}
			if(!vals.containsKey(Event.EVENT_DATE))
			{
				vals.put(Event.EVENT_DATE, now);
			}
			if(!vals.containsKey(Event.IS_REMIND))
			{
				vals.put(Event.IS_REMIND, 0);
			}
			if(!vals.containsKey(Event.CREATED_DATE))
			{
				vals.put(Event.CREATED_DATE, now);
			}
		}
		else if (uri.equals(Template.CONTENT_URI))
		{
			outURI = Template.CONTENT_URI;

			table = TEMPLATE_TABLE;
			// Make sure that the fields are all set
			if(!vals.containsKey(Template.TITLE))
			{
                throw new IllegalArgumentException("Template title is missing ");
			}
			if(!vals.containsKey(Template.CATERGORY_ID))
			{
				vals.put(Template.CATERGORY_ID, "0");
			}
			if(!vals.containsKey(Template.PRIORITY_ID))
			{
				vals.put(Template.PRIORITY_ID, "0");
			}
			if(!vals.containsKey(Template.AMOUNT))
			{
				vals.put(Template.AMOUNT, "0");
			}
			if(!vals.containsKey(Template.EVENT_DATE))
			{
				// Event.EVENT_DATE and Event.CREATED_DATE carry the same column names as the
				// Template constants (payment_date, created_date), so these defaults land in the
				// template row.
				vals.put(Event.EVENT_DATE, now);
			}
			if(!vals.containsKey(Event.CREATED_DATE))
			{
				vals.put(Event.CREATED_DATE, now);
			}
		}
		else if (uri.equals(Category.CONTENT_URI))
		{
			outURI = Category.CONTENT_URI;

			table = CATEGORIES_TABLE;
			// Make sure that the fields are all set
			if(!vals.containsKey(Category.CATERGORY_NAME))
			{
                throw new IllegalArgumentException("Category name is not specified ");
			}
			// Description defaults to an empty string rather than NULL, here and for priority
			// levels.
			if(!vals.containsKey(Category.CATERGORY_DESCRIPTION))
			{
				vals.put(Category.CATERGORY_DESCRIPTION, "");
			}
			if(!vals.containsKey(Category.CREATED_DATE))
			{
				vals.put(Category.CREATED_DATE, now);
			}
		}
		else if (uri.equals(PriorityLevel.CONTENT_URI))
		{
			outURI = PriorityLevel.CONTENT_URI;

			table = PRIORITY_TABLE;
			// Make sure that the fields are all set
			if(!vals.containsKey(PriorityLevel.PRIORITY_NAME))
			{
                throw new IllegalArgumentException("Priority name is not specified ");
			}
			if(!vals.containsKey(PriorityLevel.DESCRIPTION))
			{
				vals.put(PriorityLevel.DESCRIPTION, "");
			}
			if(!vals.containsKey(PriorityLevel.CREATED_DATE))
			{
				vals.put(PriorityLevel.CREATED_DATE, now);
			}
		}
		else if(uri.equals(RecursiveEvent.CONTENT_URI))
		{
			outURI = RecursiveEvent.CONTENT_URI;

			table = RECURSIVE_EVENT_TABLE;
			// Make sure that the fields are all set
			if(!vals.containsKey(RecursiveEvent.TITLE))
			{
                throw new IllegalArgumentException("RecursiveEvent title is missing ");
			}
			if(!vals.containsKey(RecursiveEvent.CATERGORY_ID))
			{
				vals.put(RecursiveEvent.CATERGORY_ID, "0");
			}
			if(!vals.containsKey(RecursiveEvent.PRIORITY_ID))
			{
				vals.put(RecursiveEvent.PRIORITY_ID, "0");
			}
			if(!vals.containsKey(RecursiveEvent.AMOUNT))
			{
				vals.put(RecursiveEvent.AMOUNT, "0");
			}
			if(!vals.containsKey(RecursiveEvent.EVENT_DATE))
			{
				vals.put(RecursiveEvent.EVENT_DATE, now);
			}
			if(!vals.containsKey(RecursiveEvent.CREATED_DATE))
			{
				vals.put(RecursiveEvent.CREATED_DATE, now);
			}
		}
		else
		{
            throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, which the check below
		// turns into an SQLException.
		long rowId = db.insert(table, null, vals);

		if (rowId > 0)
		{
			Uri itemURI = ContentUris.withAppendedId(outURI, rowId);
			getContext().getContentResolver().notifyChange(itemURI, null);
			return itemURI;
		}

        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		Uri outUri;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String table;
		// Same id extraction as delete: the URI must end in /table/id, and the id is stripped off
		// to find the table.
		String id = uri.getPathSegments().get(1);
		String uri2 = uri.toString().replace("/" + id, "");
		uri = Uri.parse(uri2);

		if(uri.equals(Event.CONTENT_URI))
		{
			outUri = Event.CONTENT_URI;
			table = EVENT_TABLE;
		}
		else if (uri.equals(Template.CONTENT_URI))
		{

			outUri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
		}
		else if (uri.equals(Category.CONTENT_URI))
		{
			outUri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;
		}
		else if (uri.equals(PriorityLevel.CONTENT_URI))
		{
			outUri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;
		}
		else if(uri.equals(RecursiveEvent.CONTENT_URI))
		{
			outUri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
		}
		else
		{
            throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// values are written as given, with none of the defaults or required-column checks of
		// insert; the where clause is combined with the id exactly as in delete.
		int count = db.update(table, values, "_id=" + DatabaseUtils.sqlEscapeString(id)
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

		getContext().getContentResolver().notifyChange(outUri, null);

		return count;
	}

	public static void resetDB(Context con)
	{
		con.getContentResolver();
	}

	public static String getDBName()
	{
		return DATABASE_NAME;
	}

	/**
	 * Opens businesscalendar.db at DATABASE_VERSION; SQLiteOpenHelper calls onCreate for a new
	 * file and onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context ctx)
		{
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			for (String s : statements)
			{
                db.execSQL(s);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Every table is dropped before onCreate rebuilds them, so an upgrade empties all
			// data; IF EXISTS keeps a drop from failing when a table is absent.
			db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TEMPLATE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PRIORITY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + RECURSIVE_EVENT_TABLE);

			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);

			// Called on every open, so the database keeps using the rollback journal instead of
			// write-ahead logging.
			db.disableWriteAheadLogging();
		}
	}

}

/*
 * Runs the month-grid calendar screen. It keeps a selected year, month and day, and whenever the
 * selection changes it redraws the day grid and that day's event list from the event content
 * provider; taps, menus and a popup route to other screens. onCreate picks the theme before
 * inflation, then loadContent wires views and listeners; onResume calls loadContent again, so
 * one-time work such as the consent and notification prompts is guarded by flags.
 * setGridCellAdapterToDate is the single redraw path: it clamps the day, rebuilds the grid
 * adapter, sets the title and requeries the list. Consent gates ad loading, and deleting an event
 * sends refresh broadcasts to the home-screen widgets.
 */
package com.dranerel.android.businesscalendar.trail;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.themes.DarkCalendar;
import com.dranerel.android.businesscalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the click listener for both month arrows and as the item listener for the overflow
 * popup list; the calendar grid and event list use their own anonymous listeners.
 */
public class CalendarStyle extends AppCompatActivity implements OnClickListener, OnItemClickListener {
	private static final String tag = "MainActivity";
	private Button prevMonth;
	private Button nextMonth;
	private GridView calendarView;
	private GridView weekDaysView;
	private TextView monthName;
	private Calendar calendar;
	/**
	 * Month is zero-based as in java.util.Calendar. A value of -1 in all three fields means
	 * nothing is selected yet, so loadContent seeds them from today only on the first run and
	 * keeps the user's selection on later calls from onResume.
	 */
	private int month = -1;
	private int year = -1;
	private int date = -1;
	private CalendarDateAdapter adapter;
	Button addButton;
	Button listStyle;
	TextView noEvent;
	Button recursive;
	ListView listView;
	private TextView summary;
	private AdView adView;
	private ConsentInformation consentInformation;
	private FrameLayout adContainerView;
	Context context;
	private static final int NOTIFICATION_PERMISSION_CONSTANT = 100;
	private static final int REQUEST_PERMISSION_SETTING_1 = 101;
	private String langCode;
	/**
	 * Static, so one value is shared by every instance of the class; it is re-read from
	 * preferences on each loadContent.
	 */
	static int startDayOfWeek;

	/**
	 * Takes the picked date from every date picker this screen opens (month title tap, go-to menu
	 * item and popup entry) and redraws; the picker reports months zero-based, matching the month
	 * field.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			date = selectedDay;
			setGridCellAdapterToDate();
		}
	};
	PopupWindow overflowPopup;
	/**
	 * Guards initializeMobileAdsSdk so the SDK starts at most once per activity instance, even
	 * though the immediate consent check and the consent callback may both call it.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	String[] popUpContents;
	boolean isDarkTheme=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Edge-to-edge setup is best effort; any exception is swallowed so the screen still opens.
		try{
			EdgeToEdge.enable(this);
		}catch (Exception ignored){}
		// Light appearance is turned off for both system bars, so their icons are drawn light
		// whatever the theme.
		WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On API 29 and later, stops the system from adding a contrast scrim behind the
			// navigation bar, so content drawn under it shows through.
			getWindow().setNavigationBarContrastEnforced(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// On API 28 and later, lets the window lay out into short-edge display cutouts.
			WindowAttributesHelper.setCutoutMode(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}
		// The theme must be set before super.onCreate and setContentView so inflated views pick up
		// the dark attributes; the flag is also kept so onResume can detect a change.
		isDarkTheme=Preferences.getIsDarkTheme(getBaseContext());
		if(isDarkTheme){
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		// Captured so onResume can compare it with the current preference and restart the activity
		// when the language changes.
		langCode = Preferences.getLanguageCode(getBaseContext());
		setContentView(R.layout.calendar_view);
		loadContent();
	}
	boolean isConsentFormShown=false;
	boolean isNotificationPermissionCheck=false;
	/**
	 * Called from onCreate and again from every onResume, so each time it re-finds views,
	 * re-attaches listeners and re-applies the theme; the consent and notification steps skip
	 * repeats through their own flags.
	 */
	void loadContent(){
		if(Preferences.getIsPortraitModeLocked(getBaseContext())){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Intent intent = getIntent();
		requestConsentForm();
		if (intent.getData() == null) {
			// Defaults the intent data to the event table URI, because the options and context
			// menus build their alternative-action and delete URIs from getIntent().getData().
			intent.setData(Event.CONTENT_URI);
		}
		context = this;
		calendar = Calendar.getInstance(Locale.getDefault());

		// Initialize the month and year to today month and year values
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DAY_OF_MONTH);
		}

		//get the start day of week preference
		startDayOfWeek = Preferences.getWeekStartDay(context);


		//get views
		noEvent = findViewById(R.id.no_event);

		prevMonth = findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		monthName = findViewById(R.id.currentMonth);
		nextMonth = findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		calendarView = findViewById(R.id.calendar);

		weekDaysView = findViewById(R.id.calendar_day_names);
		weekDaysView.setAdapter(new CalendarDaysAdapter(context, R.id.day));

		addButton = findViewById(R.id.add);
		listStyle = findViewById(R.id.style);
		listView = findViewById(R.id.event_list);

		recursive = findViewById(R.id.recursive_icon);
		recursive.setVisibility(View.VISIBLE);
		recursive.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(context, R.string.recursive_message, Toast.LENGTH_SHORT).show();
				
			}
		});
      
        if(intent.hasExtra("date")) {
        	// The extra holds a serialized date as a decimal string, in the same form this screen
        	// sends to AddEvent and ListStyle; parseLong throws if it is not numeric.
        	long dateValue = Long.parseLong(intent.getStringExtra("date"));
        	DateSerializer dateSerial = new DateSerializer(dateValue);
        	year = dateSerial.getYear();
        	month = dateSerial.getMonth();
        	date= dateSerial.getDay();
        	// Read once, so a return to this screen keeps the month the user moved to.
        	intent.removeExtra("date");
        }

		setGridCellAdapterToDate();

		monthName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new DatePickerDialog(context, dateSetListener, year, month, date).show();
			}
		});

		calendarView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (view.getTag() == null) {
					// If we clicked on a row that did not contain any days then ignore the click
					return true;
				}

				// If the view does not have a null date in the tag parse the date information and update the calendar
				String date_month_year = view.getTag().toString();
				if(date_month_year != "") {
					// Tags have the form day-month-year with a zero-based month; for example
					// "7-1-Y" selects day 7 of the second month of year Y.
					String date_month_year_array[] = date_month_year.split("-");
					date = Integer.parseInt(date_month_year_array[0]);
					month = Integer.parseInt(date_month_year_array[1]);
					year = Integer.parseInt(date_month_year_array[2]);

					// 00:00 of the pressed day is serialized and passed to AddEvent as a string,
					// the same format the add button uses.
					DateSerializer dateSerial = new DateSerializer(year, month, date, 0, 0);

					Intent intent = new Intent(context, AddEvent.class);
			        intent.putExtra("date", ""+dateSerial.getSerializedDate());
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					//update the gridcell colors
					setGridCellAdapterToDate();
				}
				return false;
			}
		});
		calendarView.setOnItemClickListener(new OnItemClickListener() {
			// select the clicked day and show its events
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If we clicked on a row that did not contain any days then ignore the click
				if(view.getTag() == null) {
					return;
				}
				String date_month_year = view.getTag().toString();
				if(date_month_year != "") {
					String date_month_year_array[] = date_month_year.split("-");
					date = Integer.parseInt(date_month_year_array[0]);
					month = Integer.parseInt(date_month_year_array[1]);
					year = Integer.parseInt(date_month_year_array[2]);
					// A plain tap only changes the selection and redraws, which also reloads the
					// event list for that day.
					setGridCellAdapterToDate();
				}
			}
		});

		addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Adds an event at 00:00 on the selected day, unlike the options-menu add item,
				// which uses the first of the month.
				DateSerializer dateSerial = new DateSerializer(year, month, date, 0, 0);
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("date", ""+dateSerial.getSerializedDate());
				startActivity(intent);
			}
		});

		// List Style
		listStyle.setBackgroundResource(R.drawable.list);
		listStyle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
		      DateSerializer dateSerial = new DateSerializer(year, month, date, 0, 0);
		      Intent intent = new Intent(getBaseContext(), ListStyle.class);
			  intent.putExtra("date", ""+dateSerial.getSerializedDate());
			  startActivity(intent);
			  // Finishes this screen, so ListStyle replaces the month view instead of stacking on
			  // top of it.
			  finish();
			}
		});
		
		Theme theme=null;
		if(isDarkTheme){
			// Dark mode uses DarkCalendar; otherwise the calendar theme saved in preferences is
			// used.
			theme =new DarkCalendar();
		}else {
			theme = Preferences.getCalendarTheme(context);
		}
		RelativeLayout hook = findViewById(R.id.calendar_hook);
		FrameLayout header = findViewById(R.id.calendar_header);
		GridView dayGrid = findViewById(R.id.calendar_day_names);
		GridView dateGrid = findViewById(R.id.calendar);
		if(!theme.hasHook()){
			hook.setVisibility(View.INVISIBLE);
			// Without a hook the view stays invisible but gets a 13 dp height, converted to pixels
			// for the screen density, so it still reserves a strip of space.
			hook.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
		}
		else {
			hook.setVisibility(View.VISIBLE);
			hook.bringToFront();
		}
		if(isDarkTheme) {
			// The dark theme's getters return colour values, while light themes return drawable
			// resource ids, hence the two different setter calls.
			dayGrid.setBackgroundColor(theme.getDayHeader());
			header.setBackgroundColor(theme.getHeaderBackground());
		}else {
			dayGrid.setBackgroundResource(theme.getDayHeader());
			header.setBackgroundResource(theme.getHeaderBackground());
		}
		// When a theme has both a drawable and a colour, the colour call runs second and replaces
		// the drawable; a theme without a drawable always gets its colour.
		if(theme.hasDateGridBackground()) {
			dateGrid.setBackgroundResource(theme.getDateGridBackground());
		}
		if(theme.hasDateGridBackgroundColor()) {
			dateGrid.setBackgroundColor(theme.getDateGridBackgroundColor());
		}
		if(!theme.hasDateGridBackground()) {
			dateGrid.setBackgroundColor(theme.getDateGridBackgroundColor());
		}
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		
		//get display width
		int dispWidth = getWindowManager().getDefaultDisplay().getWidth()  /7;
		dayGrid.setColumnWidth(dispWidth);
		dateGrid.setColumnWidth(dispWidth);
		
		summary = findViewById(R.id.bottom_banner);
		summary.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Opens the app's store listing page in whatever app handles the view intent.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.dranerel.android.businesscalendar")));
			}
		});

		List<String> popupList = new ArrayList<String>();
		// Each popup entry is encoded as "label::stringResourceId". The adapter shows the label
		// and tags the row with the id, which onItemClick parses back and switches on, so labels
		// must not contain "::".
		popupList.add(getString(R.string.today) + "::"+ R.string.today);
		popupList.add(getString(R.string.go_to) + "::"+ R.string.go_to);
		popupList.add(getString(R.string.templates)  + "::"+ R.string.templates);
		popupList.add(getString(R.string.search)  + "::"+ R.string.search);
		popupList.add(getString(R.string.email)  + "::"+ R.string.email);
		popupList.add(getString(R.string.export)  + "::"+ R.string.export);
		popupList.add(getString(R.string.settings)  + "::"+ R.string.settings);
		popUpContents = new String[popupList.size()];
		popupList.toArray(popUpContents);
		// The popup is built only after popUpContents is filled, because its adapter reads that
		// array when it is created.
		overflowPopup = overflowPopup();

		final TextView more = findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the popup below the More view, shifted one pixel to the left.
				overflowPopup.showAsDropDown(v,-1,0);
			}
		});

		// Runs after the generic theme setup so that its dark colours and icons override the ones
		// set above.
		UpdateTheme();
		// PERMISSION CHECK ONLY FOR NOTIFICATIONS
		CheckNotificationPermissions();

		applyDisplayCutouts();

	}
	/**
	 * Pads views by the system-bar and cutout insets so edge-to-edge content is not hidden: the
	 * title bar takes the top and side insets, each content view only the sides, and the main
	 * layout the bottom. The insets are returned unconsumed, so child views still receive them.
	 */
	private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_title_bar), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.calendar_hook).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.calendar_header).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.calendar_day_names).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.calendar).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.event_list).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.no_event).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.main_layout).setPadding(0,0, 0, insets.bottom);
			return windowInsets;
		});
	}
	//region Dark Theme Modification
	void UpdateTheme(){
		// Only dark mode overrides colours here; light themes keep what loadContent set.
		if(!isDarkTheme)
			return;
		DarkTheme theme=Preferences.getDarkTheme(context);
		findViewById(R.id.main_layout).setBackgroundColor(theme.getBackgroundColor());
		findViewById(R.id.header).setBackgroundColor(theme.getHeaderColor());
		summary.setBackgroundColor(theme.getHeaderColor());
		noEvent.setTextColor(theme.getTextColor());
		listStyle.setBackgroundResource(R.drawable.dark_list);
		recursive.setBackgroundResource(R.drawable.dark_recursive);
		addButton.setBackgroundResource(R.drawable.dark_add);
	}
	//endregion
	public static final String[] PROJECTION = new String[] {
		  "_id",
	      Event.TITLE,
	      Event.EVENT_DATE,
	      Event.EVENT_START_TIME,
	      Event.EVENT_END_TIME,
	      Event.PRIORITY_ID,
	      Event.STATUS,
	      Event.IS_REMIND,
	      Event.DESCRIPTION,
	      Event.REMIND_BEFORE
	};
	
	/**
	 * Queries the events of the selected day and binds them to the list, following the sort and
	 * hide-completed preferences.
	 */
	void updateList(){
		String[] listProjection = new String[] {
		        Event.TITLE,
		    };
		int[] listViews = new int[] {
			android.R.id.text1,
			android.R.id.text2 
			
		};
		 
		// The bounds run from 00:00 to 23:59 of the selected day, and the query includes both
		// ends.
		DateSerializer date1 = new DateSerializer(year, month, date, 0, 0);
		DateSerializer date2 = new DateSerializer(year, month, date, 23, 59);

		// events of the selected day
		String where = Event.EVENT_DATE+" >= "+date1.getSerializedDate()+" AND "+Event.EVENT_DATE+" <= "+date2.getSerializedDate();
		String sortOrder = Event.DEFAULT_SORT_ORDER;
		
		int sort_by = Preferences.getSortBy(context);
		// Values 1 and 2, and any unknown value, use the default order; 3 sorts by priority
		// descending, 4 by start time ascending and 5 by status ascending.
		switch(sort_by){
		case 1:
			sortOrder = Event.DEFAULT_SORT_ORDER;
			break;
		case 2: sortOrder = Event.DEFAULT_SORT_ORDER;
			break;
		case 3: sortOrder = Event.PRIORITY_ID+" DESC ";
			break;
		case 4: sortOrder = Event.EVENT_START_TIME+" ASC ";
			break;
		case 5: sortOrder = Event.STATUS+" ASC ";
			break;
		default: sortOrder = Event.DEFAULT_SORT_ORDER;
			break;
		}
		
		// Hide completed
		boolean hide_completed = Preferences.getIsHideCompleted(context);
		// Status 4 is the completed status, matching the status labels built in
		// sendMonthCalendarEmail.
		if(hide_completed){
			where += " AND "+Event.STATUS+" != 4";
		}
		
		// managedQuery ties the cursor to the activity lifecycle; the projection includes _id,
		// which cursor adapters require.
		Cursor myCursor = managedQuery(Event.CONTENT_URI,
				PROJECTION, where, null, sortOrder);
		
		// Shows the no-events text for an empty day; the adapter is still built, so the list is
		// cleared.
		if(myCursor.getCount()==0){
			noEvent.setVisibility(View.VISIBLE);
		}else{
			noEvent.setVisibility(View.GONE);
		}
		myCursor.moveToFirst();
		SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList(
				  this,
				  R.layout.list_item,
				  myCursor,
				  false,
				  listProjection, listViews);
		// The previous list's cursor is released, so one managed cursor stays per list.
		if(listView.getAdapter() != null) {
			// The old cursor is read before setAdapter replaces the adapter. stopManagingCursor
			// comes first so the activity does not later requery or close a cursor that is already
			// closed.
			Cursor old = ((SimpleCursorAdapterEventList) listView.getAdapter()).getCursor();
			stopManagingCursor(old);
			old.close();
		}
		listView.setAdapter(adapter);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
	    		Intent intent = new Intent(getBaseContext(), AddEvent.class);
	    		// The row id from the _id column is passed as a string extra, the same way the
	    		// context menu's edit item passes it.
	    		intent.putExtra("_id", ""+id);
	    		startActivity(intent);
            }
        });
		// Registers this activity for long-press context menus on list rows, which
		// onCreateContextMenu and onContextItemSelected handle.
		this.listView.setOnCreateContextMenuListener(this);
		
	}

   /**
    * Every date change goes through here: prev/next arrows, grid taps, date pickers, today, and
    * each loadContent.
    */
   private void setGridCellAdapterToDate( ) {
    	// A day the month lacks (Nov 31 after Dec 31) becomes the month's last day.
    	calendar.set(year, month, 1);
    	// Day 1 is set first so a lenient Calendar cannot roll into the next month before
    	// getActualMaximum reads the month's length; for example, date 31 with month index 3 (30
    	// days) becomes 30.
    	date = Math.min(date, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

    	// A new adapter is built on each call, so the grid always reflects the current year, month
    	// and day.
    	adapter = new CalendarDateAdapter(context,
    			R.id.day, month, year, date);
   		// Set the first and last day info for this month and year to the calendar
    	calendar.set(year, month, date);
    	adapter.notifyDataSetChanged();
    	calendarView.setAdapter(adapter);
    	// The title shows the localized month name and the year in localized digits.
    	monthName.setText(Utils.getMonthAsString(month, context) + " " + Utils.englishToLocalizedNumber(context, year));
    	// Any failure while loading the day's events is reduced to a toast, so the grid still
    	// shows.
    	try {
    		updateList();
    	}
    	catch(Exception e) {
    		Toast.makeText(context, "Couldn't load data", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Handles only the two month arrows. Wrap-around moves the year: month 0 with prev becomes
     * month 11 of the year before. The day keeps its number and is clamped in
     * setGridCellAdapterToDate.
     */
    public void onClick(View v) {
    	if(v == prevMonth) {
    		if(month <= Calendar.JANUARY) {
    			month = Calendar.DECEMBER;
    			year--;
    		}
    		else {
    			month--;
    		}
    		setGridCellAdapterToDate();
    	}
    	if(v == nextMonth) {
    		if(month >= Calendar.DECEMBER) {
    			month = Calendar.JANUARY;
    			year++;
    		}
    		else {
    			month++;
    		}
    		setGridCellAdapterToDate();
    	}
    }
    
    /**
     * Builds a plain-text summary of every event in the displayed month, in date order, and hands
     * it to an email app.
     */
    private void sendMonthCalendarEmail() {
        String subject = Utils.getMonthAsString(month, context) + 
		" "+ year + " Calendar";
        Resources res = getResources();
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        // The last day of the displayed month, for example 29 for the second month of a leap year,
        // bounds the query from day 1 at 00:00 through that day at 23:59.
        int totalDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateSerializer date1 = new DateSerializer(year, month, 1, 0, 0);
		DateSerializer date2 = new DateSerializer(year, month, totalDays, 23, 59);

		//// shows a current month view
		String where = Event.EVENT_DATE+" >= "+date1.getSerializedDate()+" AND "+
			Event.EVENT_DATE+" <= "+date2.getSerializedDate();
		String sortOrder = Event.EVENT_DATE +" ASC";

		Cursor current = managedQuery(Event.CONTENT_URI,
				PROJECTION, where, null, sortOrder);
		
        String content = "";
		if (current.getCount() > 0) {
			current.moveToFirst();
			
			for(int i=0; i<current.getCount(); i++) {
				String title = current.getString(
						current.getColumnIndex(Event.TITLE));
				int status = current.getInt(
						current.getColumnIndex(Event.STATUS));
				String status_string = "";
				// Statuses 1 to 4 map to labels; any other value is reported as not started.
				if(status==1){
					status_string = res.getString(R.string.status_not_started);
				}else if(status==2){
					status_string = res.getString(R.string.status_started);
				}else if(status==3){
					status_string = res.getString(R.string.status_waiting);
				}else if(status==4){
					status_string = res.getString(R.string.status_completed);
				}else{
					status_string = res.getString(R.string.status_not_started);
				}
				
				DateSerializer startTime = new DateSerializer(current.getLong(
						current.getColumnIndex(Event.EVENT_START_TIME)));
				DateSerializer endTime = new DateSerializer(current.getLong(
						current.getColumnIndex(Event.EVENT_END_TIME)));
				
				DateSerializer eventDate = new DateSerializer(current.getLong(
						current.getColumnIndex(Event.EVENT_DATE)));
				int ye = eventDate.getYear();
				int mo = eventDate.getMonth();
				int da = eventDate.getDay();
				// The month is shown one-based in day - month - year order, so month index 0
				// prints as 1.
				String html_date = da+" - "+(mo+1)+" - "+ye;
				
				int startHour = startTime.getHours();
				int startMinute = startTime.getMinutes();
				int endHour = endTime.getHours();
				int endMinute = endTime.getMinutes();
				String html_startTime = Utils.buildTimeString(this, startHour, startMinute);
				String html_endTime = Utils.buildTimeString(this, endHour, endMinute);
				
				String details = current.getString(
						current.getColumnIndex(Event.DESCRIPTION));
				
				int priority_id = current.getInt(
						current.getColumnIndex(Event.PRIORITY_ID));
				String priority_string ="";
				// Priority values other than high, normal and low are reported as normal.
				if (priority_id == Utils.PRIORITY_LEVEL_HIGH)
					priority_string = res.getString(R.string.priority_high);
				else if (priority_id == Utils.PRIORITY_LEVEL_NORMAL)
					priority_string = res.getString(R.string.priority_normal);
				else if (priority_id == Utils.PRIORITY_LEVEL_LOW)
					priority_string = res.getString(R.string.priority_low);
				else priority_string = res.getString(R.string.priority_normal);
				
				content += res.getString(R.string.name)+": "+title+"\n"+
					res.getString(R.string.date)+": "+html_date+"\n"+
					res.getString(R.string.start_time)+": "+html_startTime+"\n"+
					res.getString(R.string.end_time)+": "+html_endTime+"\n"+
					res.getString(R.string.status)+": "+status_string+"\n"+
					res.getString(R.string.priority)+": "+priority_string+"\n"+
					res.getString(R.string.notes)+": "+details+
					"\n\n_____________________________________________\n\n\n";
				current.moveToNext();
			}
			// ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The intent
			// is sent only when the month has at least one event; otherwise a toast is shown.
			Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:"));
			i.putExtra(android.content.Intent.EXTRA_TEXT, content);
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			startActivity(i);
        }	
		else {
			Toast.makeText(getBaseContext(), R.string.empty_email, Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * Rebuilds the menu on every preparation, so the lock item reflects the current password state
     * each time the menu opens.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
			
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Appends actions that other activities offer for this screen's data URI under the
		// alternative category.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
	    
	    // The lock item is offered only when a password is stored.
	    if (Preferences.getPassword(getBaseContext()) ==null) {
	    	MenuItem i = menu.findItem(R.id.menu_lock);
			i.setEnabled(false);
			i.setVisible(false);
	    }
	    else {
	    	MenuItem i = menu.findItem(R.id.menu_lock);
			i.setEnabled(true);
			i.setVisible(true);
	    }
		return super.onPrepareOptionsMenu(menu);
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_add_event:
				// This add item starts the new event on the first day of the displayed month at
				// 00:00.
				DateSerializer date1 = new DateSerializer(year, month, 1, 0, 0);
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("date", ""+date1.getSerializedDate());
				startActivity(intent);
				return true;
			case R.id.menu_email:
				sendMonthCalendarEmail();
        		return true;
			case R.id.menu_export:
				startActivity(new Intent(this, Export.class));
				return true;
			case R.id.menu_goto:
				new DatePickerDialog(context, dateSetListener, year, month, date).show();
        		return true;
			case R.id.menu_lock:
				 // Lock simply finishes this screen.
				 this.finish();
				return true;
			case R.id.menu_preferences:
				Intent i = new Intent(this, Preferences.class);
				startActivity(i);
				return true;
			case R.id.menu_search:
				startActivity(new Intent(this, Search.class));
				return true;
			case R.id.menu_templates:
				startActivity(new Intent(this, Templates.class));
				return true;
			case R.id.menu_today:
				// Resets the selection from a DateSerializer built with no arguments, the same
				// path the popup's today entry takes.
				DateSerializer d = new DateSerializer();
				year = d.getYear();
				month = d.getMonth();
				date = d.getDay();
				setGridCellAdapterToDate();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
    void showToast(String message){
	}
    
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		// Only adapter-view menus are handled; any other menu info type returns without inflating
		// anything.
		AdapterContextMenuInfo info;        
        try {
             info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
                
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		
		// Alternative actions are offered for the URI of the pressed row, built from the intent
		// data plus the row id.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
    		Integer.toString((int) info.id) ));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
    }

    public boolean onContextItemSelected(MenuItem item) {
    	AdapterContextMenuInfo info;
        try {
             info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }    
        
        // The row URI is the intent data (the event table URI set in loadContent) with the row id
        // appended.
        Uri idUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
		
        switch (item.getItemId()) {
        case R.id.context_edit:
        	Intent intent = new Intent(getBaseContext(), AddEvent.class);
    		intent.putExtra("_id", ""+info.id);
    		startActivity(intent);
            return true;
            
        case R.id.context_delete:
			// Deletes the row through the content resolver, then asks the home-screen widgets to
			// refresh so they drop it too.
			getContentResolver().delete(idUri, null, null);
        	updateWidget();
			return true;
		}

		return super.onContextItemSelected(item);
     }
     protected void onResume() {
		super.onResume();
		// Reloads the screen when the theme flag and language match what onCreate captured.
		// Otherwise it restarts the activity without animation, because the theme and language are
		// applied only during creation.
		if(isDarkTheme==Preferences.getIsDarkTheme(context) && langCode==Preferences.getLanguageCode(getBaseContext()))
			loadContent();
		else {
			finish();
			startActivity(new Intent(context,CalendarStyle.class));
			overridePendingTransition(0,0);
		}
	}
    void updateWidget(){
	    // Sends an app-widget update broadcast to each of the two widget providers, with that
	    // provider's current widget ids.
	    Intent intent = new Intent(this, WidgetProvider.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    int[] ids = AppWidgetManager.getInstance(getApplication())
	      .getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	    sendBroadcast(intent);
	    
	    intent = new Intent(this, WidgetProviderTodayBills.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    AppWidgetManager mgr = AppWidgetManager.getInstance(getApplication());
	    ids = mgr.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderTodayBills.class));
	    // The second provider also gets a data-changed notice for its R.id.lists collection view,
	    // so the list contents reload and not just the frame.
	    mgr.notifyAppWidgetViewDataChanged(ids, R.id.lists);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	    sendBroadcast(intent);
	  }

    /**
     * Builds the overflow popup: a focusable window 160 dp wide whose content is a list of the
     * popUpContents entries, with this activity as the item listener.
     */
    public PopupWindow overflowPopup() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);
        // the drop down list is a list view
        ListView popupListView = new ListView(this);
        // set our adapter and pass our pop up window contents
        popupListView.setAdapter(popupAdapter(popUpContents));
        popupListView.setScrollingCacheEnabled(false);
        // set the item click listener
        popupListView.setOnItemClickListener(this);
        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(dipsToPixels(160, this.getResources()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(popupListView);
        return popupWindow;
    }
	// create a function which return the adapter
    private ArrayAdapter<String> popupAdapter(String popupItems[]) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, popupItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // setting the ID and text for every items in the list
                String item = getItem(position);
                // Splits "label::id" into the displayed text and the string resource id, which is
                // kept as the row tag.
                String[] itemArr = item.split("::");
                String text = itemArr[0];
                String id = itemArr[1];
                // visual settings for the list item
                TextView listItem = new TextView(CalendarStyle.this);

                listItem.setText(text);
                listItem.setTag(id);
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };

        return adapter;
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The row's context is this activity, because popupAdapter creates each row with
		// CalendarStyle.this.
		CalendarStyle c =  (CalendarStyle)view.getContext();
		// A 10 ms fade-in gives brief tap feedback before the popup closes.
		Animation a = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		a.setDuration(10);
		view.startAnimation(a);
		c.overflowPopup.dismiss();
		// Tags hold the string resource id as text; the switch matches it against the same ids
		// used when the entries were built.
		int index = Integer.parseInt(view.getTag().toString());
		switch (index){
			case R.string.today:
				DateSerializer d = new DateSerializer();
				year = d.getYear();
				month = d.getMonth();
				date = d.getDay();
				setGridCellAdapterToDate();
				break;
			case R.string.go_to:
				new DatePickerDialog(this.context, dateSetListener, year, month, date).show();
				break;
			case R.string.templates:
				startActivity(new Intent(this, Templates.class));
				break;
			case R.string.search:
				startActivity(new Intent(this, Search.class));
				break;
			case R.string.email:
				sendMonthCalendarEmail();
				break;
			case R.string.export:
				startActivity(new Intent(this, Export.class));
				break;
			case R.string.settings:
				startActivity(new Intent(this, Preferences.class));
				break;

		}
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 160 dips at
	 * density 2.75 gives 440.5, which becomes 440.
	 */
	public static int dipsToPixels(int dips, Resources r) {
		// Get the screen's density scale
		final float scale = r.getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

	@Override
	public void onPause() {
		// The banner exists only once consent allowed ad loading, so it may still be null here.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Replaces any previous banner in the container, sizes the new one adaptively and keeps it
	 * hidden until an ad arrives.
	 */
	private void loadBanner() {
		// Create a new ad view.
		adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.ad_id_banner));
		adContainerView.removeAllViews();
		adContainerView.addView(adView);
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			public void onAdFailedToLoad(int i) {
				adView.setVisibility(View.GONE);
			}
		});
		adView.loadAd(adRequest);
	}
	/**
	 * The width in dp is the container's pixels divided by density; for example, 1080 px at
	 * density 2.625 gives 411 dp.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		float adWidth = adContainerView.getWidth();

		// The container has zero width until it is laid out, in which case the full screen width
		// is used.
		if (adWidth == 0) {
			adWidth = outMetrics.widthPixels;
		}

		int adWidthInt = (int) (adWidth/density);

		// Adaptive width
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthInt);
	}
	/**
	 * Asks the User Messaging Platform for a consent update once per instance and shows the form
	 * if required; ads start only when consent allows. The check after the request uses consent
	 * stored from an earlier session, so ads can start without waiting for the callback.
	 */
	private void requestConsentForm(){
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		if(!isConsentFormShown) {
			isConsentFormShown = true;
			ConsentRequestParameters params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false).build();
			consentInformation.requestConsentInfoUpdate(
					this,
					params,
					() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this, formError -> {
								if (formError != null) {
									Log.w("TAG", String.format("%s: %s",
											formError.getErrorCode(),
											formError.getMessage()));
								}
								// Re-checked after the form, because the user's answer may change
								// whether ads can be requested.
								if (consentInformation.canRequestAds()) {
									initializeMobileAdsSdk();
								}
							}
					),
					requestConsentError -> Log.w("TAG", String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()))
			);	}
			if (consentInformation.canRequestAds()) {
				initializeMobileAdsSdk();
			}
		}
	private void initializeMobileAdsSdk() {
		// getAndSet returns the previous value, so only the first caller goes on.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}
		MobileAds.initialize(this);
		try {
			adContainerView = findViewById(R.id.ad_view_container);

			// Posting delays the banner until the container has been laid out, so getAdSize can
			// read its real width.
			adContainerView.post(new Runnable() {
				@Override
				public void run() {
					loadBanner();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Ask for notification permission
	private void CheckNotificationPermissions() {
		// Runs once per activity instance, even though loadContent repeats on every resume.
		if(isNotificationPermissionCheck)
			return;
		isNotificationPermissionCheck=true;
		//For Notification Permission on Tiramisu
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			if(Preferences.getIsAskNotificationPermission(getBaseContext())){
				if(!Preferences.getNotificationPermission(getBaseContext())){
					if (ContextCompat.checkSelfPermission(
							this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
						// When the system says a rationale should be shown, the dialog leads to
						// the app settings page; otherwise it requests the permission directly.
						if (ActivityCompat
								.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
							showNotificationPermissionDialog(false);
						} else {
							showNotificationPermissionDialog(true);
						}
					}
				}
			}
		}

	}
	/**
	 * Shows a yes/no dialog; isForceAsk chooses between the runtime permission request and opening
	 * the app details settings.
	 */
	void showNotificationPermissionDialog(boolean isForceAsk) {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = getBaseContext().getResources();
		TextView title = dialog.findViewById(R.id.title);
		TextView tvmessagedialogtext = dialog.findViewById(R.id.tvmessagedialogtext);
		Button bmessageDialogYes = dialog.findViewById(R.id.bmessageDialogYes);
		Button bmessageDialogNo = dialog.findViewById(R.id.bmessageDialogNo);
		title.setText(R.string.permission_notification_title);
		tvmessagedialogtext.setText(res.getString(R.string.permission_alert_notification));
		bmessageDialogYes.setText(res.getString(R.string.yes));
		bmessageDialogNo.setText(res.getString(R.string.no));
		bmessageDialogYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isForceAsk) {
					ActivityCompat.requestPermissions(CalendarStyle.this,
							new String[]{Manifest.permission.POST_NOTIFICATIONS},
							NOTIFICATION_PERMISSION_CONSTANT);
				}else{
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
					Toast.makeText(getBaseContext(),"Go to Permissions to Grant Notifications",Toast.LENGTH_LONG).show();
				}

			}
		});
		bmessageDialogNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining stores a preference, so the prompt is not shown again.
				Preferences.saveIsAskNotificationPermission(getBaseContext(), false);
			}
		});
		dialog.show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == NOTIFICATION_PERMISSION_CONSTANT){
			// Only a grant is recorded; a denial leaves the stored flag false.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Preferences.saveNotificationPermission(getBaseContext(),true);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the chosen language before any resources are read, so the
		// whole activity uses it.
		super.attachBaseContext(Utils.setLanguage(newBase));
	}
}

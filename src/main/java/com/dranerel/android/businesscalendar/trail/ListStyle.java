/*
 * Shows one month's events as a list, queried from the event content provider over a serialized
 * date range, and links to the add, edit, grid, search, export, templates and settings screens.
 * onCreate applies the window and theme settings, then loadContent wires the views, reads an
 * optional "date" extra into year, month and date, and calls updateList. Month changes from the
 * arrows, the date picker, "today" and the menus write those shared fields and go back through
 * updateList, which replaces the cursor and adapter. Ads start only once the consent flow allows
 * them. onResume either reloads the content or restarts the activity when the dark theme or
 * language setting has changed.
 */
package com.dranerel.android.businesscalendar.trail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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
 * The activity is its own click listener for the previous and next month buttons, and its own
 * item-click listener for the overflow popup list.
 */
public class ListStyle extends AppCompatActivity implements OnClickListener, AdapterView.OnItemClickListener {
    private Button prevMonth, nextMonth;
    Button listStyle, addButton, recursive;
    private TextView monthName, summary;
    TextView noEvent;
    ListView listView;
    private Calendar calendar;
    private CalendarDateAdapter adapter;
    /**
     * The columns every event query here requests. The adapter and sendMonthCalendarEmail read
     * columns by name through this projection, so a column they use must stay in it.
     */
    public static final String[] PROJECTION = new String[] {"_id",
        Event.TITLE, Event.EVENT_DATE,
        Event.EVENT_START_TIME, Event.EVENT_END_TIME,
		Event.PRIORITY_ID, Event.STATUS,
		Event.DESCRIPTION};
    private static final String tag = "ListActivity";
    Context context;
    /**
     * -1 marks "not yet set". loadContent fills these from the current date only while month is
     * -1, so a later reload keeps the month the user moved to. month is zero-based as in Calendar
     * (0 is January), and date is the selected day of that month.
     */
    private int month = -1, year = -1, date=-1;
    PopupWindow overflowPopup;
    String[] popUpContents;
    private String langCode;
    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * Request code for the system permission prompt, checked again in onRequestPermissionsResult.
     */
    private static final int NOTIFICATION_PERMISSION_CONSTANT = 100;
    /**
     * Request code passed with the app-details settings screen opened when notifications were
     * refused before.
     */
    private static final int REQUEST_PERMISSION_SETTING_1 = 101;


    private ConsentInformation consentInformation;

    
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure to enable edge-to-edge is ignored so the rest of onCreate still runs.
        try{
            EdgeToEdge.enable(this);
        }catch (Exception e){}
        // Passing false asks for light status and navigation bar icons, which suit the dark bars
        // drawn behind them.
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q)
        {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // Content may draw into the short-edge cutout area; applyDisplayCutouts then pads the
            // views out of it.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        this.isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if(this.isDarkTheme)
            setTheme(R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        Utils.setLanguage(this.getBaseContext());

        // Kept so onResume can tell whether the language setting changed while another screen was
        // open.
        langCode = Preferences.getLanguageCode(this.getBaseContext());

        setContentView(R.layout.calendar_view);
        loadContent();
    }

    /**
     * Runs from onCreate and again from each onResume that finds theme and language unchanged, so
     * listeners, the popup and the list are rebuilt every time the screen returns.
     */
    void loadContent(){
        if (Preferences.getIsPortraitModeLocked(getBaseContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
        // Only the first call sends a consent request (see isConsentFormShown); later calls only
        // check whether ads may start.
        requestConsentForm();
        // Without a data URI the event content URI is used, and the context menu builds per-item
        // URIs on top of it.
        if(intent.getData() == null) {
		    intent.setData(Event.CONTENT_URI);
		}
        context = this;

        calendar = Calendar.getInstance(Locale.getDefault());
        if(month == -1) {
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DATE);
        }

        prevMonth = this.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
        monthName = this.findViewById(R.id.currentMonth); 
        nextMonth = this.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		addButton = this.findViewById(R.id.add);	
		listStyle = this.findViewById(R.id.style);	        
        listView = this.findViewById(R.id.event_list);
        recursive =  this.findViewById(R.id.recursive_icon);       
       	recursive.setVisibility(View.VISIBLE);    	
		recursive.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(context, R.string.recursive_message, Toast.LENGTH_SHORT).show();
			}			
		});
		
	    // The "date" extra of the starting intent is read once, so a return to this screen keeps
	    // the month the user moved to.
	    if(intent.hasExtra("date")){
			String dateIntent = intent.getStringExtra("date");			
			// The extra holds the serialized date as a decimal string, as built by the add and
			// grid buttons; a non-numeric value would throw NumberFormatException here.
			long date = Long.parseLong(dateIntent);
			DateSerializer dt = new DateSerializer(date);
			year = dt.getYear();
			month = dt.getMonth();
			this.date = dt.getDay();
			intent.removeExtra("date");
		}
        updateList() ;

        monthName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		    	// The picker opens at day 1 of the shown month; only its year and month are used.
		    	new DatePickerDialog(context, dateSetListener, year, month, 1).show();
			}        	
        });
        
        addButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A new event starts on day 1 of the shown month at 00:00, passed as the string
				// form of the serialized date.
				DateSerializer dt = new DateSerializer(year, month, 1, 0, 0);                
				Intent in = new Intent(getBaseContext(), AddEvent.class);
				in.putExtra("date", "" + dt.getSerializedDate());
				startActivity(in);
			}				
		});
		
        listStyle.setBackgroundResource(R.drawable.grid);
        listStyle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The grid screen gets the same year, month and selected day, and finish removes
				// this list screen so the two styles do not pile up on the back stack.
				DateSerializer dt = new DateSerializer(year, month, date, 0, 0);                
				Intent in = new Intent(getBaseContext(), CalendarStyle.class);
				in.putExtra("date", "" + dt.getSerializedDate());
				startActivity(in);
                finish();
			}				
		});

        // The dark theme overrides whatever calendar theme is stored in the preferences.
        Theme theme;
        if(this.isDarkTheme)
            theme = new DarkCalendar();
        else
            theme = Preferences.getCalendarTheme(this.context);
		RelativeLayout calendarHook = this.findViewById(R.id.calendar_hook);
		FrameLayout calendarHeader = this.findViewById(R.id.calendar_header);
		if(!theme.hasHook()){
			calendarHook.setVisibility(View.INVISIBLE);
			// Without a hook the area stays 13 dp tall instead of collapsing; at a density of 2.0
			// that is 26 pixels.
			calendarHook.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
		}else{
			calendarHook.setVisibility(View.VISIBLE);	
			calendarHook.bringToFront();		
		}	
		
		// The same getter yields a colour value for the dark theme but a drawable resource id for
		// the other themes, so the two branches must not be swapped.
		if(this.isDarkTheme)
            calendarHeader.setBackgroundColor(theme.getHeaderBackground());
        else
            calendarHeader.setBackgroundResource(theme.getHeaderBackground());

		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		summary = this.findViewById(R.id.bottom_banner);
    	// The bottom banner opens the app's store page through an ACTION_VIEW intent.
    	summary.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranerel.android.businesscalendar"));
				startActivity(viewIntent);
			}	
      	
    	});   			

        // Each entry is "label::string resource id"; the id is read back from the tag on click
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.current_month) + "::" + R.string.current_month);
        list.add(getString(R.string.go_to) + "::" + R.string.go_to);
        list.add(getString(R.string.templates) + "::" + R.string.templates);
        list.add(getString(R.string.search) + "::" + R.string.search);
        list.add(getString(R.string.email) + "::" + R.string.email);
        list.add(getString(R.string.export) + "::" + R.string.export);
        list.add(getString(R.string.settings) + "::" + R.string.settings);
        popUpContents = new String[list.size()];
        list.toArray(popUpContents);

        overflowPopup = overflowPopup();
        
		TextView more = this.findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// The popup opens below the "more" view, shifted one pixel to the left.
				overflowPopup.showAsDropDown(v, -1, 0);
			}
        });

        // UpdateTheme uses noEvent and summary, which are only assigned by updateList and a few
        // lines above, so this call has to stay after both.
        UpdateTheme();
        CheckNotificationPermissions();
        applyDisplayCutouts();
    }

    // Pads the views so their content stays clear of the system bars and display cutouts
    private void applyDisplayCutouts() {
        // A single listener on the header title bar pads all the screen's views: the header takes
        // the top inset, each content view takes the side insets, and the main layout takes the
        // bottom inset. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_title_bar), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.calendar_hook).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.calendar_header).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.calendar_day_names).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.calendar).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.event_list).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.no_event).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    boolean isDarkTheme = false;
    boolean isConsentFormShown = false;
    boolean isNotificationPermissionCheck = false;
    /**
     * Does nothing for the light theme. For the dark theme it applies the stored dark colours and
     * swaps the icons to their dark variants, replacing the grid icon set earlier in loadContent.
     */
    void UpdateTheme()
	{
    	if(!this.isDarkTheme)
    		return;
    	
    	DarkTheme darkTheme = Preferences.getDarkTheme(context);
		this.findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
		this.findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
		noEvent.setTextColor(darkTheme.getTextColor());
		summary.setBackgroundColor(darkTheme.getHeaderColor());     
		
		listStyle.setBackgroundResource(R.drawable.dark_grid);
		recursive.setBackgroundResource(R.drawable.dark_recursive);
		addButton.setBackgroundResource(R.drawable.dark_add);	
	}
    
    void showToast(String message){
    }
    
    /**
     * Rebuilds the header and the list for the current year and month. The query covers day 1 at
     * 00:00 through the month's last day at 23:59 in serialized form, so a 30-day month runs from
     * day 1 to day 30 at 23:59. The sort order and the hide-completed filter come from the
     * preferences.
     */
    void updateList() {
		monthName.setText(Utils.getMonthAsString(month, context) + " " + Utils.englishToLocalizedNumber(context, year));
		String[] uiBindFrom = { Event.TITLE };
    	int[] uiBindTo = { android.R.id.text1, android.R.id.text2 };	
    	Calendar c = Calendar.getInstance();
    	// Day 1 is set so that getActualMaximum reports the length of the chosen month; the time
    	// fields left from now do not affect the day count.
    	c.set(year, month, 1);
		int numberOfDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A day the month lacks (Nov 31 after Dec 31) becomes the month's last day.
		date = Math.min(date, numberOfDays);

		DateSerializer dtFrom = new DateSerializer(year, month, 1, 0, 0);
        DateSerializer dtTo = new DateSerializer(year, month, numberOfDays, 23, 59);
		
		String where = Event.EVENT_DATE + " >= " + dtFrom.getSerializedDate() + " AND " +
                       Event.EVENT_DATE + " <= " + dtTo.getSerializedDate();
        String defaultSortOrder = Event.DEFAULT_SORT_ORDER;
        // 1 sorts by date, 3 puts the highest priority first, 4 sorts by start time and 5 by
        // status; 2 and any other value keep the default order.
        int sortBy = Preferences.getSortBy(context);

        if(sortBy == 1)
        	defaultSortOrder = Event.EVENT_DATE + " ASC ";        
        else if(sortBy == 2)
        	defaultSortOrder = Event.DEFAULT_SORT_ORDER;
        else if(sortBy == 3)
        	defaultSortOrder = Event.PRIORITY_ID + " DESC ";
        else if(sortBy == 4)
        	defaultSortOrder = Event.EVENT_START_TIME + " ASC ";
        else if(sortBy == 5)
        	defaultSortOrder = Event.STATUS + " ASC ";

        boolean hideCompleted = Preferences.getIsHideCompleted(context);
        if(hideCompleted)
        	where += " AND " + Event.STATUS + " != 4";
        
		// managedQuery leaves the cursor's lifecycle to the activity. A new cursor and adapter are
		// created on every month change, and the previous cursor is released below.
		Cursor cur = managedQuery(Event.CONTENT_URI, PROJECTION, where, null, defaultSortOrder);
		this.noEvent = this.findViewById(R.id.no_event);
		// The "no events" text is shown only for an empty month and hidden otherwise.
		if(cur.getCount() == 0)
			this.noEvent.setVisibility(View.VISIBLE);		
		else
			this.noEvent.setVisibility(View.GONE);
		
		cur.moveToFirst();
		SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList( this, R.layout.list_item, cur, true, uiBindFrom, uiBindTo);	
		// The previous list's cursor is released, so one managed cursor stays per list.
		if(listView.getAdapter() != null) {
			Cursor old = ((SimpleCursorAdapterEventList) listView.getAdapter()).getCursor();
			stopManagingCursor(old);
			old.close();
		}
		listView.setAdapter(adapter);		  

    	ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
    	listView.setDivider(divider);
    	listView.setDividerHeight(1);
		// A tap opens the editor for that row, passing its _id as a string.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {				
				Intent in = new Intent(getBaseContext(), AddEvent.class);
				in.putExtra("_id", "" + id);
				startActivity(in);
			}			
		});
		// Long presses on a row go to this activity's onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stepping back from January wraps to December of the previous year, so month 0 of year Y
		// becomes month 11 of Y-1.
		if(v == prevMonth) {
			if(month <= Calendar.JANUARY) {
				month = Calendar.DECEMBER;
				year--;
			} else {
				month--;
			}
			updateList();
		}
		// Stepping forward from December wraps to January of the next year, so month 11 of Y
		// becomes month 0 of Y+1.
		if(v == nextMonth) {
			if(month >= Calendar.DECEMBER) {
				month = Calendar.JANUARY;
				year++;
			} else {
				month++;
			}
			updateList();
		}	
	}

	/**
	 * Only year and month are taken from the picker. The field date keeps its previous value,
	 * within the month's length (see updateList).
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
			year = years;
			month = monthOfYear;
			updateList();
		}
	};

	
    /**
     * Builds a plain-text summary of the shown month and hands it to an email app. Its query
     * always sorts by date and ignores the sort and hide-completed preferences that updateList
     * applies. An empty month shows a toast and sends nothing.
     */
    private void sendMonthCalendarEmail() {
        // The subject carries the year as plain digits, unlike the header, which localizes them.
        String emailSubject = Utils.getMonthAsString(month, context) + " " + year + " Calendar";

        String emailMessage = "";
        Resources res = getResources();

        Calendar c = Calendar.getInstance();
    	c.set(year, month, 1);
		int numberOfDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);        

		DateSerializer dtFrom = new DateSerializer(year, month, 1, 0, 0);
        DateSerializer dtTo = new DateSerializer(year, month, numberOfDays, 23, 59);
		
		String where = Event.EVENT_DATE + " >= " + dtFrom.getSerializedDate() + " AND " +
                       Event.EVENT_DATE + " <= " + dtTo.getSerializedDate();
		String defaultSortOrder = Event.EVENT_DATE + " ASC";
		Cursor cur = managedQuery(Event.CONTENT_URI, PROJECTION, where, null, defaultSortOrder);

		if(cur.getCount() > 0) {
			String title;
			long eventStartTime, eventEndTime, eventDate;
			String statusString;
			String startTimeString, endTimeString, date, notes, priority;
			int startHour, startMinute, endHour, endMinute;
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				title = cur.getString(cur.getColumnIndex(Event.TITLE));
				int stat = cur.getInt(cur.getColumnIndex(Event.STATUS));

				// Any status value outside the four known states is reported as "not started".
				if(stat == Utils.TASK_STATE_NOT_STARTED){
					statusString = res.getString(R.string.status_not_started);
				}else if(stat == Utils.TASK_STATE_STARTED){
					statusString = res.getString(R.string.status_started);
				}else if(stat == Utils.TASK_STATE_WAITING){
					statusString = res.getString(R.string.status_waiting);
				}else if(stat == Utils.TASK_STATE_COMPLETED){
					statusString = res.getString(R.string.status_completed);
				}else{
					statusString = res.getString(R.string.status_not_started);
				}
				
				eventStartTime = cur.getLong(cur.getColumnIndex(Event.EVENT_START_TIME));
				eventEndTime = cur.getLong(cur.getColumnIndex(Event.EVENT_END_TIME));
				eventDate = cur.getLong(cur.getColumnIndex(Event.EVENT_DATE));
				DateSerializer dt = new DateSerializer(eventDate);
				int y = dt.getYear();
				int m = dt.getMonth();
				// The month is zero-based, so 1 is added: month 0, day 5 of year Y reads "5 - 1 -
				// Y".
				date = (dt.getDay()) + " - " + (m + 1) + " - " + y;

				DateSerializer startDt = new DateSerializer(eventStartTime);
				DateSerializer endDt = new DateSerializer(eventEndTime);
				startHour = startDt.getHours();
				startMinute = startDt.getMinutes();
				endHour = endDt.getHours();
				endMinute = endDt.getMinutes();				
				startTimeString = Utils.buildTimeString(this, startHour, startMinute);
				endTimeString = Utils.buildTimeString(this, endHour, endMinute);
				notes = cur.getString(cur.getColumnIndex(Event.DESCRIPTION));
				
				int pri = cur.getInt(cur.getColumnIndex(Event.PRIORITY_ID));
				// Any unknown priority value is reported as normal.
				if(pri == Utils.PRIORITY_LEVEL_HIGH){
					priority = res.getString(R.string.priority_high);
				}else if(pri == Utils.PRIORITY_LEVEL_NORMAL){
					priority = res.getString(R.string.priority_normal);
				}else if(pri == Utils.PRIORITY_LEVEL_LOW){
					priority = res.getString(R.string.priority_low);
				}else{
					priority = res.getString(R.string.priority_normal);
				}			
				
				emailMessage += 	res.getString(R.string.name) + ": " + title + "\n" + 
						res.getString(R.string.date) + ": " + date + "\n" + 
						res.getString(R.string.start_time) + ": " + startTimeString + "\n" + 
						res.getString(R.string.end_time) + ": " + endTimeString + "\n" + 
						res.getString(R.string.status) + ": " + statusString + "\n" + 
						res.getString(R.string.priority) + ": " + priority + "\n" + 
						res.getString(R.string.notes) + ": " + notes + "\n\n" + 
						"_____________________________________________\n\n\n";
				 		
				
				// The cursor is advanced by hand; the loop count comes from getCount, so it visits
				// each row once.
				cur.moveToNext();
			}
        
			// ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the body and
			// subject go in as extras.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			startActivity(emailIntent);
		} else {
			Toast toast = Toast.makeText(getBaseContext(), R.string.empty_email , Toast.LENGTH_SHORT);
		    toast.show();
		}
       
    }

	
	
	/**
	 * The menu is cleared and inflated again on every preparation, so the lock item's visibility
	 * always follows the current password setting.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options_menu, menu);

        // Items from other activities that handle this screen's data URI in the alternative
        // category are added to the menu.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ListStyle.class), null, intent, 0, null);

        if (Preferences.getPassword(getBaseContext()) == null) {
        	MenuItem menuItem = menu.findItem(R.id.menu_lock);
        	menuItem.setEnabled(false);
        	menuItem.setVisible(false);
        } else {
        	MenuItem menuItem = menu.findItem(R.id.menu_lock);
        	menuItem.setEnabled(true);
        	menuItem.setVisible(true);          	
        }

        return super.onPrepareOptionsMenu(menu);
    }	
	
	    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add_event:
       		DateSerializer dt = new DateSerializer(year, month, 1, 0, 0);                
			Intent in = new Intent(getBaseContext(), AddEvent.class);
			in.putExtra("date", "" + dt.getSerializedDate());
			startActivity(in);
            return true;
        case R.id.menu_goto:
			new DatePickerDialog(context, dateSetListener, year, month, 1).show();
			return true;
        case R.id.menu_today:
            // Only year and month are reset; the selected day keeps its value and updateList
            // clamps it to the month's length.
            DateSerializer today = new DateSerializer();
            year = today.getYear();
            month = today.getMonth();
        	updateList();
        	return true;
		case R.id.menu_email:
			sendMonthCalendarEmail();
			return true;
		case R.id.menu_export:
			Intent intent = new Intent(this, Export.class);
        	startActivity(intent);
        	return true;
		case R.id.menu_preferences:
			intent = new Intent(this, Preferences.class);
        	startActivity(intent);        	
			return true;
		case R.id.menu_search:
			intent = new Intent(this, Search.class);
        	startActivity(intent);  
			return true;			
        case R.id.menu_templates:
        	Intent templates = new Intent(this, Templates.class);
        	startActivity(templates);
        	return true;
		case R.id.menu_lock:
			// Locking just closes this screen.
			finish();
			return true;            
        }
        return super.onOptionsItemSelected(item);
	    }

    
  @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {		
        AdapterView.AdapterContextMenuInfo info;
        try {
             // Long presses whose menu info is not an adapter-view item get no menu.
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // The item URI is the screen's data URI with the row id appended, so other activities can
        // act on that single event.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ListStyle.class), null, intent, 0, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // Built on the intent's data URI, which loadContent sets to the event content URI when
        // none was given.
        Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
        case R.id.context_edit:
			Intent in = new Intent(getBaseContext(), AddEvent.class);
			in.putExtra("_id", "" + info.id);
			startActivity(in);
        	return true;
        case R.id.context_delete:
            // After a row is deleted, the home-screen widgets are told to refresh so they stop
            // showing it.
            getContentResolver().delete(noteUri, null, null);
            updateWidget();
        	return true;        	
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the dark theme or the language setting changed, the activity is restarted without an
        // animation so the theme and locale, which are only applied in onCreate, take effect;
        // otherwise the content is reloaded in place.
        if((isDarkTheme == Preferences.getIsDarkTheme(context)) && (langCode == Preferences.getLanguageCode(getBaseContext())))
            loadContent();
        else{
            finish();
            startActivity(new Intent(context, ListStyle.class));
            this.overridePendingTransition(0, 0);
        }
    }

    /**
     * Sends an update broadcast to each of the two widget providers, passing every id placed for
     * that provider. The second provider's collection view is also told that its data changed so
     * it re-queries.
     */
    void updateWidget(){
    	Intent i = new Intent(this, WidgetProvider.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class)));
        sendBroadcast(i);    

    	i = new Intent(this, WidgetProviderTodayBills.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderTodayBills.class));      
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lists);   
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);   
                
        sendBroadcast(i);
    }    

	/**
	 * Builds the overflow menu as a focusable popup, 160 dp wide, holding a list view. The
	 * activity receives the row clicks through onItemClick.
	 */
	public PopupWindow overflowPopup() {
			 
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
	 
		// the drop down list is a list view
		ListView popupListView = new ListView(this);
	 
		// set our adapter and pass our pop up window contents
		popupListView.setAdapter(popupAdapter(popUpContents));
		
		// The scrolling cache is turned off for the popup list.
		popupListView.setScrollingCacheEnabled(false);
			 
		// set the item click listener
		popupListView.setOnItemClickListener(this) ;		
	 		 
		// some other visual settings
		popupWindow.setFocusable(true);
		// overflowPopup is built once per loadContent from popUpContents, so popUpContents must
		// be filled first.
		popupWindow.setWidth(CalendarStyle.dipsToPixels(160, getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	 
		// set the list view as pop up window content
		popupWindow.setContentView(popupListView);
	 
		return popupWindow;
	}

	/**
	 * Each row is a new white TextView. The entry is split on "::": the label part is shown, and
	 * the resource id part is kept in the tag for onItemClick to switch on.
	 */
	@SuppressLint("ResourceType")
	private ArrayAdapter<String> popupAdapter(String popupItems[]) {
		// setting the ArrayAdapter and passing the Context, Layout for row, and
		// our list
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				popupItems) {
	 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
	 
				// setting the ID and text for every items in the list
				String[] pair = getItem(position).split("::");
				String item = pair[0];
				String value = pair[1];
	 
				// visual settings for the list item
				TextView listItem = new TextView(ListStyle.this);
	 
				listItem.setText(item);
				listItem.setTag(value);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
	 
				return listItem;
			}
		};
	 
		return adapter;
	}
	 
	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		// The rows were created with this activity as their context, which is what makes this cast
		// hold.
		ListStyle activity = (ListStyle) v.getContext();
		
		
        Animation aniFade = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        // The fade lasts 10 ms, so it is a brief flash as the popup closes.
        aniFade.setDuration(10);
        v.startAnimation(aniFade);
        activity.overflowPopup.dismiss();       
		 
		// The tag is the decimal string form of a string resource id, so it can be compared
		// directly with the R.string cases.
		int item = Integer.parseInt(v.getTag().toString());
		
		switch (item) {
		case R.string.current_month:
            DateSerializer today = new DateSerializer();
            year = today.getYear();
            month = today.getMonth();
        	updateList();
        	return;
		case R.string.email:
			sendMonthCalendarEmail();
			return;
		case R.string.export:
			Intent intent = new Intent(this, Export.class);
        	startActivity(intent);
        	return;
		case R.string.go_to:
			new DatePickerDialog(this.context, dateSetListener, year, month, 1).show();
			return;	
            case R.string.search:
                startActivity(new Intent(this, Search.class));
                return;    
            case R.string.settings:
                startActivity(new Intent(this, Preferences.class));
                return;      
			case R.string.templates:
                startActivity(new Intent(this, Templates.class));
                return;
			default:
				return;
		}
	}	

    @Override
    public void onPause(){
        // The banner is paused with the activity, and onDestroy releases it.
        if(adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy(){
        if(adView != null)
            adView.destroy();
        super.onDestroy();        
    }  

    /**
     * Builds a new banner sized to the container and keeps it hidden until an ad has loaded, so a
     * failed load leaves no empty space.
     */
    private void loadBanner(){
        // The banner this one replaces is destroyed.
        if(adView != null)
            adView.destroy();
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_id_banner));
        this.adContainerView.removeAllViews();
        this.adContainerView.addView(adView);

        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        adView.setVisibility(View.GONE);

        // Listen for ad events
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });


        // Start loading the ad in the background.
        AdRequest request = new AdRequest.Builder().build();   
        adView.loadAd(request);
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner size; for example,
     * 1080 pixels at a density of 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        try{
            // The banner is built again after a configuration change so its size matches the new
            // width; posting waits for the container's next layout pass. Before the ads start,
            // adContainerView is still null, and the resulting exception is caught and printed.
            adContainerView.post(new Runnable() {
                public void run() {
                    loadBanner();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet lets only the first caller through, so the consent callback and the check
        // after the request cannot start the SDK twice.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
        });
        try{
            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView = findViewById(R.id.ad_view_container);
            // The banner is built in a posted runnable so the container has been laid out and
            // reports its real width.
            adContainerView.post(new Runnable() {
                public void run() {
                    loadBanner();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The first call asks for consent information and, once it arrives, shows the form if one is
     * required, then starts ads if allowed. The check at the end also starts ads right away when
     * consent was already given, without waiting for the update.
     */
    private void requestConsentForm() {
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        if(!isConsentFormShown) {
            isConsentFormShown = true;
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        Log.w(
                                                "TAG",
                                                String.format(
                                                        "%s: %s",
                                                        loadAndShowError.getErrorCode(),
                                                        loadAndShowError.getMessage()));
                                    }
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                });
                    },
                    requestConsentError -> {
                        Log.w(
                                "TAG",
                                String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                    });
        }
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Runs at most once per activity instance and only from Android 13 on. A prompt appears only
     * when asking is still enabled, no grant has been stored, and the system reports the
     * permission as missing. If the user has refused before, the dialog leads to the settings
     * screen; otherwise it leads to the system prompt.
     */
    private void CheckNotificationPermissions(){
        if(isNotificationPermissionCheck)
            return;
        isNotificationPermissionCheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isAskNotificationPermission = Preferences.getIsAskNotificationPermission(this.getBaseContext());
            boolean isPermissionGranted = Preferences.getNotificationPermission(this.getBaseContext());
            if(isAskNotificationPermission && !isPermissionGranted) {
                int notificationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                if (notificationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS))
                        showNotificationPermissionDialog(false);
                    else
                        showNotificationPermissionDialog(true);
                }
            }
        }
    }
    /**
     * "Yes" either asks the system for the permission or opens this app's settings page. "No"
     * turns asking off in the preferences, so later checks skip the prompt.
     */
    void showNotificationPermissionDialog(boolean isFirstPrompt) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources res = this.getBaseContext().getResources();
        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvmessage = dialog.findViewById(R.id.tvmessagedialogtext);
        Button yes = dialog.findViewById(R.id.bmessageDialogYes);
        Button no = dialog.findViewById(R.id.bmessageDialogNo);
        tvTitle.setText(R.string.permission_notification_title);
        tvmessage.setText(res.getString(R.string.permission_alert_notification));
        yes.setText(res.getString(R.string.yes));
        no.setText(res.getString(R.string.no));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if(isFirstPrompt) {
                    ActivityCompat.requestPermissions(ListStyle.this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            NOTIFICATION_PERMISSION_CONSTANT);
                }
                else{
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
                    Toast.makeText(ListStyle.this.getBaseContext(), "Go to Permissions to Grant Notifications",Toast.LENGTH_LONG ).show();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Preferences.saveIsAskNotificationPermission(ListStyle.this.getBaseContext(), false);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only a grant is stored; a denial leaves the preferences unchanged, so the check may ask
        // again on a later launch.
        if(requestCode == NOTIFICATION_PERMISSION_CONSTANT){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Preferences.saveNotificationPermission(this.getBaseContext(), true);
            }
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by one carrying the app's language setting, so resources
        // load in that language from the start.
        super.attachBaseContext(Utils.setLanguage(base));
    }
}

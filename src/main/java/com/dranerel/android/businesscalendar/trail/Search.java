/*
 * Shows a search screen whose event list is re-queried on every keystroke, matching the typed text
 * against event titles and descriptions. onCreate sets the window and theme before super.onCreate,
 * inflates the layout, and binds the list to an empty cursor through SimpleCursorAdapterEventList.
 * It then wires the query listener that swaps that cursor. Tapping a row, or choosing edit in its
 * context menu, opens AddEvent with the row id as a string extra. Delete removes the row through
 * the content resolver and then broadcasts widget refreshes. The intent's data URI, which defaults
 * to Event.CONTENT_URI, is the base for queries and per-row URIs.
 */
package com.dranerel.android.businesscalendar.trail;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dranerel.android.businesscalendar.trail.db.Event;

public class Search extends AppCompatActivity {

	SearchView searchView;
    Button backButton;
	ListView listView;
	TextView noEvent;
	/**
	 * Read once in onCreate from Preferences; UpdateTheme returns at once when it is false.
	 */
	boolean isDarkTheme = false;
	/**
	 * Shared by onCreate and the query listener, which replaces its cursor on each text change.
	 */
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If enabling edge-to-edge throws, the exception is swallowed and the screen still opens
		// without it.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {
		}

		// Passing false asks for light status bar icons, which suit a dark bar background.
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		windowInsetsController.setAppearanceLightStatusBars(false);

		// A second controller from the same window does the same for the navigation bar icons.
		final WindowInsetsControllerCompat insetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		insetsController.setAppearanceLightNavigationBars(false);

		// From API 29 the system may draw a contrast scrim behind the navigation bar; turning
		// enforcement off lets edge-to-edge content show through.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}

		// From API 28 content may extend into short-edge cutout areas; applyDisplayCutouts later
		// pads the header for them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// pick up the dark style.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme) setTheme(R.style.AppThemeDark);
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.search);

		boolean isPortraitModeLocked = Preferences.getIsPortraitModeLocked(getBaseContext());
		if (isPortraitModeLocked) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final Intent intent = getIntent();

		// The query listener and both context-menu handlers read getIntent().getData(), so this
		// default has to be in place before any of them runs.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		((TextView)findViewById(R.id.title)).setText(R.string.search);
		// The shared header layout's add and recurrence buttons have no role on this screen, so
		// they are hidden.
		Button button = this.findViewById(R.id.add);
		Button recursiveButton = this.findViewById(R.id.recursive_icon);
		button.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);

        // The header view with id style serves as the back button. With the preference off it is
        // hidden and gets no click listener.
        backButton = findViewById(R.id.style);
		boolean showBackButton = Preferences.getIsShownBackButton(getBaseContext());
		if (showBackButton) {
            backButton.setBackgroundResource(R.drawable.back);

			backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
		}
		else{
			backButton.setVisibility(View.GONE);
		}
		noEvent = this.findViewById(R.id.no_event);
		this.searchView = findViewById(R.id.searchView);
		this.searchView.setVisibility(View.VISIBLE);
		this.searchView.setIconifiedByDefault(false); // Prevent the SearchView from being iconified
		// The plate and text field are found by framework ids. A view that is not found is skipped
		// by the null checks, and any exception leaves the default look.
		try {
			View searchPlate = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
			if (searchPlate != null) {
				searchPlate.setBackgroundColor(Color.TRANSPARENT);
			}

			// Get the SearchView's EditText child (android:id/search_src_text)
			EditText searchSrcText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

			// Remove the underline
			if (searchSrcText != null) {
				searchSrcText.setBackground(null);
			}
		} catch (Exception e) {
			// No problem
		}

		listView = this.findViewById(R.id.event_list);

		String[] from = new String[] {
				Event.TITLE
		};

		int[] to = new int[] {
                android.R.id.text1,
                android.R.id.text2
		};

		// Start with an empty result until the user types a query
		Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, "_id = -1", null, Event.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();

		// Now create a new list adapter bound to the cursor.
		adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, cursor, true,
				from, to);
		this.listView.setAdapter(adapter);

		// A one-pixel divider in the list_divider colour replaces the default.
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		this.listView.setDivider(divider);
		this.listView.setDividerHeight(1);

		// id is the row's _id from the cursor; AddEvent receives it as a string extra under _id,
		// so id 42 becomes "42".
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("_id", ""+id);
				startActivity(intent);
			}
		});

		// UpdateTheme needs backButton, searchView and noEvent already looked up, so it runs here.
		// Registering the list enables the edit and delete menu on long press.
		UpdateTheme();
		registerForContextMenu(this.listView);
		applyDisplayCutouts();

		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Trace: typing Bob's gives the keyword Bob''s and the selection title LIKE
				// '%Bob''s%' OR description LIKE '%Bob''s%'. Clearing the field gives _id = -1,
				// which the code uses to return no rows.
				int length = newText.length();
				String selection;
				if (length > 0) {
					// Escape single quotes or it breaks the query
					String keyword = newText.replaceAll("'", "''");
					// searching Title OR Description
					selection = Event.TITLE + " LIKE '%" + keyword + "%'" + " OR " + Event.DESCRIPTION + " LIKE '%" + keyword + "%'";
				} else {
					// Otherwise just return nothing
					selection = "_id = -1";
				}

				// The old cursor is released from activity management before the new managed
				// query. changeCursor then closes it and swaps in the new one, and the adapter's
				// override also updates its own cursor field.
				Cursor currentCursor = adapter.getCursor();
				stopManagingCursor(currentCursor);

				Cursor newCursor = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION,
						selection, null, Event.DEFAULT_SORT_ORDER);

				// The no-results message shows only when text was typed and nothing matched. An
				// empty field hides it, even though that cursor is empty too.
				if (newCursor.getCount() == 0) {
					if (length > 0) {
						noEvent.setVisibility(View.VISIBLE);
					} else {
						noEvent.setVisibility(View.GONE);
					}
				} else {
					noEvent.setVisibility(View.GONE);
				}

				adapter.changeCursor(newCursor);
				adapter.notifyDataSetChanged();

				return true;
			}

			// Results already follow each keystroke, so submitting adds nothing; returning true
			// marks the event as handled.
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Do nothing
				return true;
			}


		});

		// Focus and the soft keyboard are requested in a posted runnable so they run once the view
		// is attached. SHOW_IMPLICIT leaves the final choice to the system.
		try {
			searchView.setIconifiedByDefault(false);
			searchView.setFocusable(true);
			searchView.setIconified(false);



			searchView.post(() -> {
				searchView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(searchView.findFocus(), InputMethodManager.SHOW_IMPLICIT);
				}

			});


		}catch (Exception e){

		}


	}

	/**
	 * Pads the header for system bars and cutouts on the left, top and right, pads the content
	 * area on the sides only, and pads the main layout at the bottom. Returning the insets
	 * unconsumed lets other views still receive them.
	 */
	private void applyDisplayCutouts() {

		View headerView = findViewById(R.id.header_title_bar);

		ViewCompat.setOnApplyWindowInsetsListener(
				headerView,
				(view, windowInsets) -> {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					// Apply the insets as padding to both the header view and the content view
					view.setPadding(insets.left, insets.top, insets.right, 0);

					View relativeLayout = findViewById(R.id.content);
					relativeLayout.setPadding(insets.left, 0, insets.right, 0);

					Insets navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

					// Keep the layout above the navigation bar or the keyboard, whichever is taller
					Insets imeBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
					int bottomInset = Math.max(navBarInsets.bottom, imeBarInsets.bottom);

					View mainLayoutView = findViewById(R.id.main_layout);

					// Example: a 48px navigation bar with a 700px keyboard open gives 700 of
					// bottom padding. Closing the keyboard drops the ime inset to 0, which gives
					// 48.
					mainLayoutView.setPadding(0, 0, 0, bottomInset);

					// Return the insets, allowing them to continue to be propagated
					return windowInsets;
				}
		);
	}

	/**
	 * Only the dark theme needs work here, since the light look comes from the layout. It relies
	 * on backButton and searchView already being set, so it runs after both lookups in
	 * onCreate.
	 */
	void UpdateTheme() {
		if (!isDarkTheme) return;

		DarkTheme theme = Preferences.getDarkTheme(getBaseContext());
		RelativeLayout layout = findViewById(R.id.main_layout);
		layout.setBackgroundColor(theme.getBackgroundColor());
		LinearLayout header = findViewById(R.id.header);
		header.setBackgroundColor(theme.getHeaderColor());
		View dropShadowView = findViewById(R.id.drop_shadow_view);
		dropShadowView.setBackgroundColor(theme.getBackgroundColor());
		backButton.setBackgroundResource(theme.getBackArrow());


		// SRC_IN recolours only the icon's opaque pixels, so each icon keeps its shape but takes
		// the theme background colour.
		PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
		int color = theme.getBackgroundColor();

		PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, mode);

		// Framework ids for the magnifier and clear icons; a view that is not found is skipped by
		// the null check.
		int magnifyingGlassId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView magnifyingGlassImage = searchView.findViewById(magnifyingGlassId);
		if (magnifyingGlassImage != null) {
			magnifyingGlassImage.setColorFilter(porterDuffColorFilter);
		}

		int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView closeButtonImage = searchView.findViewById(closeButtonId);
		if (closeButtonImage != null) {
			closeButtonImage.setColorFilter(porterDuffColorFilter);
		}

		noEvent.setTextColor(theme.getTextColor());
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		// Long presses on list rows supply AdapterContextMenuInfo. Any other info type ends the
		// method without building a menu.
		try {
				 info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
				return;
		}
		
		getMenuInflater().inflate(R.menu.list_context_menu, menu);

		// Append menu items for any other activities that can do stuff
		// with this item as well. This does a query on the system for any
		// activities that implement CATEGORY_ALTERNATIVE for our data,
		// adding a menu item for each one that is found.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
					Integer.toString((int) info.id) ));
		// The alternative entries are for activities matching the per-row URI, which is the base
		// URI with the id appended, for example /42.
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
		// The row URI is built up front, but only the delete case passes it to the content
		// resolver.
		Uri url =  ContentUris.withAppendedId(getIntent().getData(), info.id);
		
		switch (item.getItemId()) {
		case R.id.context_edit: {
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("_id", ""+info.id);
			startActivity(intent);
			return true;
		}
		case R.id.context_delete: {
			// After the resolver deletes the event, the widgets are refreshed so home-screen
			// widgets stop showing it.
			getContentResolver().delete(url, null, null);
			updateWidget();
			return true;
		}
		// Menu ids other than edit and delete fall through to the superclass.
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Sends ACTION_APPWIDGET_UPDATE broadcasts to both widget providers, each carrying the ids of
	 * its own placed widgets. The today-bills widget also has its collection view R.id.lists
	 * marked as changed so its list data is reloaded.
	 */
	void updateWidget(){
		// Update the widgets
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Use an array and EXTRA_APPWIDGET_IDS instead of AppWidgetManager.EXTRA_APPWIDGET_ID
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		Intent todayBillsIntent = new Intent(this, WidgetProviderTodayBills.class);
		todayBillsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
		int[] todayBillsIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderTodayBills.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(todayBillsIds, R.id.lists);
		todayBillsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, todayBillsIds);
		sendBroadcast(todayBillsIntent);
	}
}

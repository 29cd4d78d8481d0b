/*
 * Robolectric checks of the two month screens, the day grid (CalendarStyle) and the month list
 * (ListStyle), driven through their real views. Events go into the content provider through add()
 * and settings into default shared preferences through pref(), and only then is a screen started,
 * because Main reads preference_view when it launches and each screen reads its settings as it
 * builds. main() launches Main and returns the intent it started, and the helpers move between
 * screens by following the next started intent. Dialogs, popups and grid cells are reached through
 * the latest shown dialog or through freshly built adapter views.
 */
package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	Application app;

	@Before
	public void laterRun() {
		app = RuntimeEnvironment.getApplication();
		// With the language marked as shown, Main goes straight to a view instead of the language
		// list, which is what main() asserts.
		Preferences.setIsLanguageShown(app, true);
	}

	/**
	 * Booleans are stored as booleans and anything else as its string, so pref(key, 3) stores "3".
	 * commit() writes before returning, so a screen started right after sees the value.
	 */
	void pref(int key, Object value) {
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), "" + value).commit();
		}
	}

	static long day(int y, int m, int d, int h) {
		// Months are zero-based, as in Calendar, so day(2021, 2, 10, 0) is 10 March 2021 at 00:00.
		// Minutes are always 0.
		return new DateSerializer(y, m, d, h, 0).getSerializedDate();
	}

	/** Stores an event as AddEvent does: the date at 00:00, the times on that day. */
	long add(String title, int y, int m, int d, int hour, int priority, int status) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.EVENT_DATE, day(y, m, d, 0));
		v.put(Event.EVENT_START_TIME, day(y, m, d, hour));
		// The end is one hour and thirty minutes after the start. For hour 14 that gives 15:30,
		// which the list shows as "02:00 PM - 03:30 PM".
		v.put(Event.EVENT_END_TIME, day(y, m, d, hour + 1) + 30 * 60000);
		v.put(Event.PRIORITY_ID, priority);
		v.put(Event.STATUS, status);
		v.put(Event.DESCRIPTION, title + " notes");
		// The inserted row's URI ends in its new _id. That _id is what the "_id" extra of the open
		// and edit intents carries.
		return Long.parseLong(app.getContentResolver().insert(Event.CONTENT_URI, v).getLastPathSegment());
	}

	static Intent next(Activity a) {
		// Robolectric removes the intent it returns here, so each call yields the next started
		// activity. It returns null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static String target(Activity a) {
		return next(a).getComponent().getClassName();
	}

	/** On a later run Main starts the default view (setting preference_view); returns that intent. */
	Intent main(Class<?> view) {
		// ListStyle is stored as 2 and every other view as 1.
		pref(R.string.preference_view, view == ListStyle.class ? 2 : 1);
		Intent intent = next(LaunchTest.launch());
		assertEquals(view.getName(), intent.getComponent().getClassName());
		return intent;
	}

	CalendarStyle calendar() {
		// The calendar is built from the intent Main started, so it gets whatever extras Main put
		// on it.
		return Robolectric.buildActivity(CalendarStyle.class, main(CalendarStyle.class)).setup().get();
	}

	/** The calendar's list button. */
	static ListStyle list(CalendarStyle a) {
		// The style button finishes the calendar and starts the list. The list is built from that
		// intent, which carries the month shown.
		a.findViewById(R.id.style).performClick();
		assertTrue(a.isFinishing());
		return Robolectric.buildActivity(ListStyle.class, next(a)).setup().get();
	}

	/** Taps the month name and picks a date in the picker it opens. */
	static <T extends Activity> T goTo(T a, int y, int m, int d) {
		a.findViewById(R.id.currentMonth).performClick();
		pick(y, m, d);
		return a;
	}

	static void pick(int y, int m, int d) {
		// The latest dialog must be the picker the previous click opened. Its month is zero-based.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted to the main looper, so the grid and list show the new date
		// before anything is read.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static GridView grid(Activity a) {
		return a.findViewById(R.id.calendar);
	}

	static View cell(Activity a, int pos) {
		// A null convertView gives a new cell with no recycled state, and the grid does not need
		// to be laid out.
		return grid(a).getAdapter().getView(pos, null, grid(a));
	}

	/**
	 * Tags are "day-month-year" with a zero-based month, for example "10-2-2021" for 10 March.
	 * Filler cells of neighbouring months carry tags too. The result is -1 when no cell has the
	 * tag.
	 */
	static int position(Activity a, String tag) {
		for (int i = 0; i < grid(a).getCount(); i++) {
			if (tag.equals(cell(a, i).getTag())) return i;
		}
		return -1;
	}

	static void tap(Activity a, String tag) {
		idle();
		assertTrue(shadowOf(grid(a)).performItemClick(position(a, tag)));
	}

	static int dayColor(Activity a, int pos) {
		return ((TextView) cell(a, pos).findViewById(R.id.day)).getCurrentTextColor();
	}

	/**
	 * The indicator's background is null for a day without events.
	 */
	static Object marker(Activity a, String tag) {
		return cell(a, position(a, tag)).findViewById(R.id.event_indicator).getBackground();
	}

	static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.event_list);
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> rows(Activity a) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < ((ListView) a.findViewById(R.id.event_list)).getCount(); i++) {
			titles.add(((TextView) row(a, i).findViewById(R.id.item_title)).getText().toString());
		}
		return titles;
	}

	/** Long-presses the first event row and picks an item of the context menu it shows. */
	static void contextItem(Activity a, int index) {
		idle();
		// getChildAt needs laid-out rows, which is why the looper is idled first.
		assertTrue(((ListView) a.findViewById(R.id.event_list)).getChildAt(0).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	static void clickPopup(Activity v, PopupWindow popup, int pos) {
		v.findViewById(R.id.more).performClick();
		assertTrue(popup.isShowing());
		idle();
		// Choosing an entry must dismiss the popup, which the next line asserts.
		assertTrue(shadowOf((ListView) popup.getContentView()).performItemClick(pos));
		assertFalse(popup.isShowing());
	}

	@Test
	public void monthGridShowsWeeksFromStartDayWithFillerTodaySelectionMarkersAndNavigation() {
		// Start day 3 makes Wednesday the first column. 0 is Sunday, as the grid test further down
		// shows.
		pref(R.string.preference_week_start_day, 3);
		add("Audit", 2021, 2, 10, 9, 2, 1);
		add("Nov 30", 2021, 10, 30, 9, 2, 1);
		CalendarStyle a = calendar();
		DateSerializer today = new DateSerializer();
		String monthYear = "-" + today.getMonth() + "-" + today.getYear();
		int todayPos = position(a, today.getDay() + monthYear);
		// Takes a different day of the current month: the 1st, or the 2nd when today is the 1st.
		int other = position(a, (today.getDay() == 1 ? 2 : 1) + monthYear);
		// Before any tap, today is drawn 0xFFFFFFFF. Once another day is selected, today turns
		// 0xFFd46a11 and the selected day is 0xFFFFFFFF.
		assertEquals(0xFFFFFFFF, dayColor(a, todayPos));
		assertTrue(shadowOf(grid(a)).performItemClick(other));
		assertEquals(0xFFd46a11, dayColor(a, todayPos));
		assertEquals(0xFFFFFFFF, dayColor(a, other));

		goTo(a, 2021, 2, 1);
		assertEquals("March 2021", text(a, R.id.currentMonth));
		GridView days = a.findViewById(R.id.calendar_day_names);
		assertEquals("Wed", days.getAdapter().getItem(0));
		// March 2021 starts on a Monday, so a Wednesday-first grid opens with Feb 24 to 28. Five
		// filler days plus 31 days make 36 cells, which round up to six weeks: 42 cells, ending on
		// April 6. In the item strings the second field is 1 for the previous month, 2 for the
		// shown month and 4 for the next month.
		assertEquals(42, grid(a).getCount());
		assertEquals("24-1-1-2021", grid(a).getAdapter().getItem(0));
		assertEquals("6-4-3-2021", grid(a).getAdapter().getItem(41));
		// Filler cells of the previous month get the colour 0xFFaeaeae.
		assertEquals(0xFFaeaeae, dayColor(a, 0));
		assertNotNull(marker(a, "10-2-2021"));
		assertNull(marker(a, "11-2-2021"));
		// A cell reused for a day without events shows no marker, and one that showed the selected day shows it again.
		View reused = grid(a).getAdapter().getView(position(a, "11-2-2021"), cell(a, position(a, "10-2-2021")), grid(a));
		assertNull(reused.findViewById(R.id.event_indicator).getBackground());
		reused = grid(a).getAdapter().getView(position(a, "10-2-2021"), cell(a, position(a, "1-2-2021")), grid(a));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.event_indicator).getVisibility());

		a.findViewById(R.id.nextMonth).performClick();
		assertEquals("April 2021", text(a, R.id.currentMonth));
		a.findViewById(R.id.prevMonth).performClick();
		assertEquals("March 2021", text(a, R.id.currentMonth));

		// A selected day the new month lacks becomes its last day.
		goTo(a, 2021, 11, 31);
		// Going back from Dec 31 lands on Nov 30, and the day list follows the new selection, so
		// it shows the Nov 30 event.
		a.findViewById(R.id.prevMonth).performClick();
		assertEquals("November 2021", text(a, R.id.currentMonth));
		assertEquals(0xFFFFFFFF, dayColor(a, position(a, "30-10-2021")));
		assertEquals(List.of("Nov 30"), rows(a));
		// 2024 is a leap year, so going forward from Jan 31 selects Feb 29.
		goTo(a, 2024, 0, 31);
		a.findViewById(R.id.nextMonth).performClick();
		assertEquals(0xFFFFFFFF, dayColor(a, position(a, "29-1-2024")));
	}

	@Test
	public void selectedDayListsItsEventsBySortSettingWithoutCompletedOnes() {
		// Sort 3 orders by priority, highest first: Beta (3) comes before Alpha (1). The completed
		// setting hides Gamma, whose status is 4. Delta is on another day and is not listed.
		pref(R.string.preference_sort_by, 3);
		pref(R.string.preference_is_completed, true);
		add("Alpha", 2021, 2, 10, 9, 1, 1);
		add("Beta", 2021, 2, 10, 11, 3, 2);
		add("Gamma", 2021, 2, 10, 8, 2, 4);
		add("Delta", 2021, 2, 11, 8, 2, 1);
		CalendarStyle a = goTo(calendar(), 2021, 2, 1);
		tap(a, "10-2-2021");
		assertEquals(List.of("Beta", "Alpha"), rows(a));
		assertEquals(View.GONE, a.findViewById(R.id.no_event).getVisibility());
		// The 12th has no events, so the list is empty and the no-event message is visible.
		tap(a, "12-2-2021");
		assertEquals(List.of(), rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
	}

	@Test
	public void longPressedDayAndAddButtonOpenAddEventOnThatDay() {
		CalendarStyle a = goTo(calendar(), 2021, 2, 1);
		GridView g = grid(a);
		int pos = position(a, "12-2-2021");
		// The listener is called directly. getChildAt takes a child index, so the adapter position
		// is offset by the first visible position.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(pos - g.getFirstVisiblePosition()), pos, pos);
		Intent add = next(a);
		assertEquals(AddEvent.class.getName(), add.getComponent().getClassName());
		// The "date" extra is the day's serialized 00:00 value as a string. The add button uses
		// the same day, so the long press also selected it.
		assertEquals("" + day(2021, 2, 12, 0), add.getStringExtra("date"));
		a.findViewById(R.id.add).performClick();
		add = next(a);
		assertEquals("" + day(2021, 2, 12, 0), add.getStringExtra("date"));
		assertEquals("Mar 12 2021", text(Robolectric.buildActivity(AddEvent.class, add).setup().get(), R.id.event_date));
	}

	@Test
	public void listStyleShowsTheMonthAndItsGridButtonReturnsToTheCalendar() {
		pref(R.string.preference_sort_by, 1);
		add("Late", 2021, 2, 20, 9, 3, 2);
		add("Early", 2021, 2, 5, 14, 1, 1);
		CalendarStyle start = goTo(calendar(), 2021, 2, 1);
		start.findViewById(R.id.style).performClick();
		ActivityController<ListStyle> listScreen = Robolectric.buildActivity(ListStyle.class, next(start)).setup();
		ListStyle l = listScreen.get();
		assertEquals("March 2021", text(l, R.id.currentMonth));
		assertEquals(List.of("Early", "Late"), rows(l));
		View row = row(l, 0);
		// A list row reads "date | start - end | status". Status 1 shows as "Not started", and
		// priority 1 gives the priority_low colour.
		assertEquals("Mar 5 2021 | 02:00 PM - 03:30 PM | Not started", ((TextView) row.findViewById(R.id.description)).getText().toString());
		assertEquals(app.getColor(R.color.priority_low), ((ColorDrawable) row.findViewById(R.id.priority_color).getBackground()).getColor());
		l.findViewById(R.id.nextMonth).performClick();
		assertEquals("April 2021", text(l, R.id.currentMonth));
		assertEquals(View.VISIBLE, l.findViewById(R.id.no_event).getVisibility());
		// Back from another screen, the list keeps the month moved to.
		listScreen.pause().stop().restart().resume();
		assertEquals("April 2021", text(l, R.id.currentMonth));
		l.findViewById(R.id.prevMonth).performClick();
		assertEquals("March 2021", text(l, R.id.currentMonth));
		// Each month change releases the list's previous cursor.
		assertEquals(1, shadowOf(l).getManagedCursors().size());
		shadowOf(l).clickMenuItem(R.id.menu_goto);
		pick(2022, 6, 1);
		assertEquals("July 2022", text(l, R.id.currentMonth));
		l.findViewById(R.id.style).performClick();
		assertTrue(l.isFinishing());
		ActivityController<CalendarStyle> calendarScreen = Robolectric.buildActivity(CalendarStyle.class, next(l)).setup();
		CalendarStyle c = calendarScreen.get();
		assertEquals("July 2022", text(c, R.id.currentMonth));
		c.findViewById(R.id.nextMonth).performClick();
		calendarScreen.pause().stop().restart().resume();
		assertEquals("August 2022", text(c, R.id.currentMonth));
		assertEquals(1, shadowOf(c).getManagedCursors().size());
		// The grid button opens on the day held, and on the month's last day after a month change from the 31st.
		for (boolean back : new boolean[] {false, true}) {
			// When back is true, going from Dec 31 to November clamps the day to Nov 30, and the
			// grid opened from the list selects that day.
			ListStyle dec = list(goTo(c, 2022, 11, 31));
			if (back) dec.findViewById(R.id.prevMonth).performClick();
			dec.findViewById(R.id.style).performClick();
			c = Robolectric.buildActivity(CalendarStyle.class, next(dec)).setup().get();
			assertEquals(back ? "November 2022" : "December 2022", text(c, R.id.currentMonth));
			assertEquals(0xFFFFFFFF, dayColor(c, position(c, back ? "30-10-2022" : "31-11-2022")));
		}
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void eventRowsOpenOnTapAndLongPressOffersEditAndDeleteInBothViews() {
		long first = add("Alpha", 2021, 2, 10, 9, 2, 1);
		long second = add("Beta", 2021, 2, 10, 10, 2, 1);
		CalendarStyle a = goTo(calendar(), 2021, 2, 10);
		ListStyle l = list(a);
		// Each entry holds the screen, the id of its first row, that row's title, and the titles
		// left after deleting it. Both screens read the same provider, so the list sees only Beta
		// after the calendar deleted Alpha.
		for (Object[] view : new Object[][] {{a, first, "Alpha", List.of("Beta")}, {l, second, "Beta", List.of()}}) {
			Activity v = (Activity) view[0];
			idle();
			assertTrue(shadowOf((ListView) v.findViewById(R.id.event_list)).performItemClick(0));
			Intent open = next(v);
			assertEquals("" + view[1], open.getStringExtra("_id"));
			assertEquals(view[2], text(Robolectric.buildActivity(AddEvent.class, open).setup().get(), R.id.event_title));
			contextItem(v, 0);
			Intent edit = next(v);
			assertEquals(AddEvent.class.getName(), edit.getComponent().getClassName());
			assertEquals("" + view[1], edit.getStringExtra("_id"));
			contextItem(v, 1);
			assertEquals(view[3], rows(v));
		}
		// Four widget update broadcasts are expected over the whole run.
		assertEquals(4, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).count());
	}

	@Test
	public void optionsMenuAndMorePopupReachEveryItemInBothViews() {
		CalendarStyle a = calendar();
		ListStyle l = list(a);
		String current = text(a, R.id.currentMonth);
		int[] ids = {R.id.menu_templates, R.id.menu_search, R.id.menu_export, R.id.menu_preferences};
		// These overflow positions lead to the same screens as the menu ids above. Position 0 is
		// today, 1 is the date picker and 4 is email.
		int[] popupItems = {2, 3, 5, 6};
		Class<?>[] screens = {Templates.class, Search.class, Export.class, Preferences.class};
		for (Activity v : new Activity[] {a, l}) {
			RoboMenu menu = new RoboMenu(v);
			v.onPrepareOptionsMenu(menu);
			// The lock item stays hidden until a password is saved.
			assertFalse(menu.findItem(R.id.menu_lock).isVisible());
			v.findViewById(R.id.prevMonth).performClick();
			// Moving back a month and then choosing today must return to the current month.
			shadowOf(v).clickMenuItem(R.id.menu_today);
			assertEquals(current, text(v, R.id.currentMonth));
			PopupWindow popup = v == a ? a.overflowPopup : l.overflowPopup;
			for (int i = 0; i < ids.length; i++) {
				shadowOf(v).clickMenuItem(ids[i]);
				assertEquals(screens[i].getName(), target(v));
				clickPopup(v, popup, popupItems[i]);
				assertEquals(screens[i].getName(), target(v));
			}
			v.findViewById(R.id.nextMonth).performClick();
			clickPopup(v, popup, 0);
			assertEquals(current, text(v, R.id.currentMonth));
			clickPopup(v, popup, 4);
			// The month shown has no events, so email only shows the empty_email toast.
			assertEquals(app.getString(R.string.empty_email), ShadowToast.getTextOfLatestToast());
			clickPopup(v, popup, 1);
			assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		}
		Preferences.savePassword(app, "secret");
		for (Activity v : new Activity[] {a, l}) {
			RoboMenu menu = new RoboMenu(v);
			v.onPrepareOptionsMenu(menu);
			assertTrue(menu.findItem(R.id.menu_lock).isVisible());
		}
	}

	@Test
	public void emailOfTheMonthHasOneBlockPerEventOrShowsTheEmptyToast() {
		add("Review", 2021, 2, 10, 9, 3, 2);
		add("Close", 2021, 2, 31, 14, 1, 4);
		add("April", 2021, 3, 1, 14, 1, 4);
		CalendarStyle a = goTo(calendar(), 2021, 2, 1);
		ListStyle l = list(a);
		for (Activity v : new Activity[] {a, l}) {
			shadowOf(v).clickMenuItem(R.id.menu_email);
			Intent mail = next(v);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			// Only the events of the shown month are included. The April one is left out.
			assertEquals("mailto:", mail.getDataString());
			assertEquals("March 2021 Calendar", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String body = mail.getStringExtra(Intent.EXTRA_TEXT);
			// The date in the body uses a one-based month ("10 - 3 - 2021"). Status 2 reads
			// "Started" and priority 3 reads "High".
			assertTrue(body, body.startsWith("Name: Review\nDate: 10 - 3 - 2021\nStart time: 09:00 AM\nEnd time: 10:30 AM\n"
					+ "Status: Started\nPriority: High\nNotes: Review notes\n"));
			assertTrue(body, body.contains("Name: Close\nDate: 31 - 3 - 2021\nStart time: 02:00 PM\n"));
			// The body starts with "Name: ", so splitting yields an empty first element. Two
			// blocks give three parts, minus one is 2.
			assertEquals(2, body.split("Name: ").length - 1);
			v.findViewById(R.id.prevMonth).performClick();
			shadowOf(v).clickMenuItem(R.id.menu_email);
			// February has no events, so nothing is started and only the toast appears.
			assertNull(next(v));
			assertEquals(app.getString(R.string.empty_email), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void everyLightCalendarThemeAndTheDarkThemeApplyInBothViews() {
		DateSerializer today = new DateSerializer();
		// The event today gives each screen a row 0 to style.
		add("Marked", today.getYear(), today.getMonth(), today.getDay(), 9, 2, 1);
		Intent calendar = main(CalendarStyle.class);
		Intent list = main(ListStyle.class);
		// Calendar themes 0 through 10 are tried in turn, and theme 0 also switches on the dark
		// theme.
		for (int t = 0; t <= 10; t++) {
			pref(R.string.preference_is_dark_theme, t == 0);
			pref(R.string.preference_calendar, t);
			// Each screen is built from a copy of the intent Main started, so every build gets the
			// same unchanged extras.
			CalendarStyle c = Robolectric.buildActivity(CalendarStyle.class, new Intent(calendar)).setup().get();
			ListStyle l = Robolectric.buildActivity(ListStyle.class, new Intent(list)).setup().get();
			for (Activity v : new Activity[] {c, l}) {
				assertNotNull(v.findViewById(R.id.calendar_header).getBackground());
				assertNotNull(v.findViewById(R.id.prevMonth).getBackground());
				assertNotNull(row(v, 0).getBackground());
				if (t == 0) {
					assertEquals(new DarkTheme().getBackgroundColor(), ((ColorDrawable) v.findViewById(R.id.main_layout).getBackground()).getColor());
				}
			}
			GridView days = c.findViewById(R.id.calendar_day_names);
			assertNotNull(days.getAdapter().getView(0, null, days).getBackground());
			for (int i = 0; i < grid(c).getCount(); i++) assertNotNull(cell(c, i).getBackground());
		}
	}

	@Test
	public void notificationDialogYesAsksForThePermissionAndNoStopsAsking() {
		for (Class<? extends Activity> screen : List.of(CalendarStyle.class, ListStyle.class)) {
			Intent start = main(screen);
			// With the flag set, setup shows the permission dialog.
			Preferences.saveIsAskNotificationPermission(app, true);
			Activity v = Robolectric.buildActivity(screen, new Intent(start)).setup().get();
			Dialog yes = ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.permission_notification_title), ((TextView) yes.findViewById(R.id.title)).getText().toString());
			yes.findViewById(R.id.bmessageDialogYes).performClick();
			assertFalse(yes.isShowing());
			assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(shadowOf(v).getLastRequestedPermission().requestedPermissions));
			// Yes does not clear the flag, so a new screen asks again. No clears it, so the third
			// build shows no new dialog and the latest dialog is still the "no" one.
			Robolectric.buildActivity(screen, new Intent(start)).setup();
			Dialog no = ShadowDialog.getLatestDialog();
			assertTrue(no != yes);
			no.findViewById(R.id.bmessageDialogNo).performClick();
			assertFalse(Preferences.getIsAskNotificationPermission(app));
			Robolectric.buildActivity(screen, new Intent(start)).setup();
			assertSame(no, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void adAndConsentCodeRunAgainstTheStandInWithoutShowingAnAd() {
		for (Class<? extends Activity> screen : List.of(CalendarStyle.class, ListStyle.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, main(screen)).setup();
			idle();
			FrameLayout ads = c.get().findViewById(R.id.ad_view_container);
			// The container holds one AdView, kept GONE.
			assertEquals(1, ads.getChildCount());
			assertTrue(ads.getChildAt(0) instanceof AdView);
			assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
			c.pause().stop().destroy();
		}
	}

	@Test
	public void monthGridFillsWholeWeeksWithNeighbouringDaysAcrossYearsAndLeapFebruary() {
		Object[][] cases = {
				// week start, year, month, cells, first cell, last cell, first weekday name
				{0, 2015, 1, 28, "1-2-1-2015", "28-2-1-2015", "Sun"},
				{1, 2024, 1, 35, "29-1-0-2024", "3-4-2-2024", "Mon"},
				{0, 2021, 0, 42, "27-1-11-2020", "6-4-1-2021", "Sun"},
				{0, 2020, 11, 35, "29-1-10-2020", "2-4-0-2021", "Sun"},
				{6, 2021, 11, 35, "27-1-10-2021", "31-2-11-2021", "Sat"},
		};
		for (Object[] c : cases) {
			// The adapter reads the static start day, so it is set before each adapter is built.
			CalendarStyle.startDayOfWeek = (int) c[0];
			int year = (int) c[1], month = (int) c[2];
			CalendarDateAdapter grid = new CalendarDateAdapter(app, R.id.day, month, year, 1);
			assertEquals((int) c[3], grid.getCount());
			assertEquals(c[4], grid.getItem(0));
			assertEquals(c[5], grid.getItem(grid.getCount() - 1));
			String[] f = grid.getItem(0).split("-");
			Calendar d = new GregorianCalendar(Integer.parseInt(f[3]), Integer.parseInt(f[2]), Integer.parseInt(f[0]));
			// Calendar.DAY_OF_WEEK counts Sunday as 1, so start day 0 must open on a Sunday.
			assertEquals((int) c[0] + 1, d.get(Calendar.DAY_OF_WEEK));
			for (int i = 0; i < grid.getCount(); i++, d.add(Calendar.DATE, 1)) {
				// The expected flag for each consecutive day is 2 inside the month, 1 before its
				// first day and 4 after it.
				String flag = d.get(Calendar.MONTH) == month ? "2" : d.before(new GregorianCalendar(year, month, 1)) ? "1" : "4";
				assertEquals(d.get(Calendar.DATE) + "-" + flag + "-" + d.get(Calendar.MONTH) + "-" + d.get(Calendar.YEAR), grid.getItem(i));
			}
			// The first weekday name follows the same static start day.
			assertEquals(c[6], new CalendarDaysAdapter(app, 0).getItem(0));
		}
	}

	@Test
	public void monthListKeepsToTheMonthAndSortsAsSet() {
		add("Jan last", 2024, 0, 31, 9, 2, 1);
		add("Calm", 2024, 1, 1, 10, 1, 2);
		add("Urgent", 2024, 1, 10, 12, 3, 3);
		add("Done", 2024, 1, 20, 7, 2, 4);
		add("Leap", 2024, 1, 29, 8, 2, 1);
		add("Mar first", 2024, 2, 1, 9, 2, 1);
		ActivityController<ListStyle> c = Robolectric.buildActivity(ListStyle.class, main(ListStyle.class)).setup();
		goTo(c.get(), 2024, 1, 1);
		Object[][] sorts = {
				{1, false, List.of("Calm", "Urgent", "Done", "Leap")},
				{2, false, List.of("Calm", "Done", "Leap", "Urgent")},
				{5, false, List.of("Leap", "Calm", "Urgent", "Done")},
				{3, true, List.of("Urgent", "Leap", "Calm")},
		};
		for (Object[] s : sorts) {
			pref(R.string.preference_sort_by, s[0]);
			pref(R.string.preference_is_completed, s[1]);
			// Pausing and resuming makes the screen read the new settings while keeping February.
			c.pause().resume();
			assertEquals("February 2024", text(c.get(), R.id.currentMonth));
			assertEquals(s[2], rows(c.get()));
		}
	}

	@Test
	public void dayListAndMarkersKeepToTheirDaysAndSettings() {
		add("Jan last", 2024, 0, 31, 9, 2, 1);
		add("Done", 2024, 1, 20, 7, 2, 4);
		add("Leap", 2024, 1, 29, 8, 2, 1);
		add("Audit", 2024, 1, 29, 18, 2, 1);
		add("Mar first", 2024, 2, 1, 9, 2, 1);
		// Sort 4 puts Leap at 08:00 before Audit at 18:00. Sort 1 lists this pair as Audit, then
		// Leap.
		pref(R.string.preference_sort_by, 4);
		ActivityController<CalendarStyle> c = Robolectric.buildActivity(CalendarStyle.class, main(CalendarStyle.class)).setup();
		CalendarStyle a = goTo(c.get(), 2024, 1, 29);
		assertEquals(List.of("Leap", "Audit"), rows(a));
		// Filler cells of January and March show markers for their own days.
		for (String tag : new String[] {"31-0-2024", "20-1-2024", "1-2-2024"}) assertNotNull(tag, marker(a, tag));
		assertNull(marker(a, "28-1-2024"));
		pref(R.string.preference_sort_by, 1);
		pref(R.string.preference_is_completed, true);
		c.pause().resume();
		assertEquals(List.of("Audit", "Leap"), rows(a));
		// Hiding completed events also removes their marker.
		assertNull(marker(a, "20-1-2024"));
		tap(a, "20-1-2024");
		assertEquals(List.of(), rows(a));
		// Tapping a filler cell of the next month moves the screen to that month.
		tap(a, "1-2-2024");
		assertEquals("March 2024", text(a, R.id.currentMonth));
		assertEquals(List.of("Mar first"), rows(a));
	}
}

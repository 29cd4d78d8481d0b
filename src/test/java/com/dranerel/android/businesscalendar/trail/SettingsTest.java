/*
 * Robolectric tests reach the settings screen on a first run, through the language list and the
 * calendar menu. Each test changes a setting by clicking its row or a dialog, then checks the
 * stored value, the row's summary and the screen, notification or alarm that should follow it.
 * openSettings keeps the paused, stopped calendar controller in a field, and backToCalendar
 * destroys settings and restarts that calendar, so backToCalendar needs openSettings earlier in
 * the same test. Later tests check the static Preferences getters' defaults and the theme id
 * mapping directly.
 */
package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmReceiver;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmScheduler;
import com.dranerel.android.businesscalendar.trail.themes.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The six list preferences, in the order that the tests' parallel arrays of indexes, values
	 * and labels follow.
	 */
	static final int[] LISTS = {R.string.preference_view, R.string.preference_calendar, R.string.preference_week_start_day,
			R.string.preference_sort_by, R.string.preference_time_format, R.string.preference_snooze};
	/**
	 * Set by openSettings and resumed by backToCalendar.
	 */
	ActivityController<CalendarStyle> calendar;
	Context app = RuntimeEnvironment.getApplication();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity a) {
		// Consumes the next queued start intent, or returns null.
		return shadowOf(a).getNextStartedActivity();
	}

	static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Main (first run) → language list, English → calendar → options menu Settings. */
	ActivityController<Preferences> openSettings() {
		Main main = LaunchTest.launch();
		LanguageList langs = Robolectric.buildActivity(LanguageList.class, next(main)).setup().get();
		shadowOf((ListView) langs.findViewById(android.R.id.list)).performItemClick(0);
		calendar = Robolectric.buildActivity(CalendarStyle.class, next(langs)).setup();
		shadowOf(calendar.get()).clickMenuItem(R.id.menu_preferences);
		Intent settings = next(calendar.get());
		assertEquals(Preferences.class.getName(), target(settings));
		// The calendar is paused and stopped before settings open, so backToCalendar can legally
		// restart and resume it.
		calendar.pause().stop();
		return Robolectric.buildActivity(Preferences.class, settings).setup();
	}

	/** Leaves the settings screen and brings the calendar back, which reloads from the settings. */
	CalendarStyle backToCalendar(ActivityController<Preferences> settings) {
		// Settings are destroyed before the calendar comes back, as when the user leaves settings.
		settings.pause().stop().destroy();
		return calendar.restart().resume().get();
	}

	static View row(Preferences p, int key) {
		Preferences.SettingsFragment f = (Preferences.SettingsFragment) p.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		RecyclerView list = f.getListView();
		// Looks up the preference's adapter position by key. Scrolling makes the RecyclerView bind
		// that row, since findViewHolderForAdapterPosition gives null for positions without a
		// view, and idling lets the layout run.
		int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(p.getString(key));
		list.scrollToPosition(pos);
		idle();
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	static String summary(Preferences p, int key) {
		return ((TextView) row(p, key).findViewById(android.R.id.summary)).getText().toString();
	}

	static void click(Preferences p, int key) {
		row(p, key).performClick();
		idle();
	}

	/**
	 * index is a position in the dialog list, not the stored value; for example, sort index 2
	 * stores "3".
	 */
	static void choose(Preferences p, int key, int index) {
		click(p, key);
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(options).performItemClick(index);
		idle();
	}

	static String pref(Context c, int key) {
		// Null when the key has never been written.
		return androidx.preference.PreferenceManager.getDefaultSharedPreferences(c).getString(c.getString(key), null);
	}

	void addEventToday(String title, int priority, int status) {
		DateSerializer today = new DateSerializer();
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		// 9:00 today, so the event shows in today's list; only title, date, priority and status
		// are set.
		v.put(Event.EVENT_DATE, new DateSerializer(today.getYear(), today.getMonth(), today.getDay(), 9, 0).getSerializedDate());
		v.put(Event.PRIORITY_ID, priority);
		v.put(Event.STATUS, status);
		app.getContentResolver().insert(Event.CONTENT_URI, v);
	}

	static String firstTitle(CalendarStyle c) {
		ListView events = c.findViewById(R.id.event_list);
		// The adapter's items are cursors; the title is read from the one at row 0.
		android.database.Cursor cur = (android.database.Cursor) events.getAdapter().getItem(0);
		return cur.getString(cur.getColumnIndexOrThrow(Event.TITLE));
	}

	@Test
	public void eachListStoresItsChoiceAndShowsItAsSummary() {
		Preferences p = openSettings().get();
		// Parallel to LISTS. For example, snooze index 3 stores "30" and shows "30 minutes", and
		// time format index 1 stores "2", which getTimeFormat returns as 2.
		int[] index = {1, 3, 1, 2, 1, 3};
		String[] values = {"2", "4", "1", "3", "2", "30"};
		String[] labels = {"List", "Black", "Monday", "Priority", "24-hour", "30 minutes"};
		for (int i = 0; i < LISTS.length; i++) {
			choose(p, LISTS[i], index[i]);
			assertEquals(values[i], pref(p, LISTS[i]));
			assertEquals(labels[i], summary(p, LISTS[i]));
		}
		assertEquals(30, Preferences.getSnoozeMins(p));
		assertEquals(2, Preferences.getTimeFormat(p));
	}

	/** The daily alarm's notification text, as AlarmReceiver posts it now. */
	String alarmText() {
		// An explicit broadcast runs AlarmReceiver; after idling, the text of the first posted
		// notification is returned.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		idle();
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void timeFormatSettingShowsTimesIn24HourAndBackIn12Hour() {
		ActivityController<Preferences> settings = openSettings();
		EventTest.store(Event.CONTENT_URI, "Review", 1, 1, 0);
		// Index 1 is 24-hour. The event's 10:05–12:40 times are then checked on the calendar row,
		// the list row, the edit form and the alarm text.
		choose(settings.get(), R.string.preference_time_format, 1);
		CalendarStyle c = backToCalendar(settings);
		assertEquals("Review / 10:05 - 12:40 | Not started", EventTest.row(c.findViewById(R.id.event_list), 0));
		ListStyle list = CalendarTest.list(c);
		assertTrue(EventTest.row(list.findViewById(R.id.event_list), 0).contains(" | 10:05 - 12:40 | "));
		AddEvent form = EventTest.tap(list, R.id.event_list, 0, AddEvent.class);
		assertEquals("10:05 - 12:40", EventTest.text(form, R.id.start_time) + " - " + EventTest.text(form, R.id.end_time));
		assertEquals("Review from 10:05 to 12:40\n", alarmText());

		shadowOf(list).clickMenuItem(R.id.menu_preferences);
		// Settings reopen from the list screen, and index 0 switches back to 12-hour, which the
		// alarm text follows with AM and PM.
		choose(Robolectric.buildActivity(Preferences.class, next(list)).setup().get(), R.string.preference_time_format, 0);
		assertEquals("Review from 10:05 AM to 12:40 PM\n", alarmText());
	}

	@Test
	public void defaultViewListOpensTheListOnTheNextStart() {
		// Index 1 stores the List view, so the next launch's Main starts ListStyle.
		choose(openSettings().get(), R.string.preference_view, 1);
		assertEquals(ListStyle.class.getName(), target(next(LaunchTest.launch())));
	}

	@Test
	public void calendarFollowsThemeAndWeekStart() {
		ActivityController<Preferences> settings = openSettings();
		// Index 3 is the Black theme and index 1 Monday, so day names run from Mon to Sun.
		choose(settings.get(), R.string.preference_calendar, 3);
		choose(settings.get(), R.string.preference_week_start_day, 1);
		GridView days = backToCalendar(settings).findViewById(R.id.calendar_day_names);
		CalendarDaysAdapter adapter = (CalendarDaysAdapter) days.getAdapter();
		assertTrue(adapter.calendarTheme instanceof BlackCalendar);
		assertEquals("Mon", adapter.getItem(0));
		assertEquals("Sun", adapter.getItem(6));
	}

	@Test
	public void sortOrderReordersTheDayList() {
		ActivityController<Preferences> settings = openSettings();
		addEventToday("Alpha", 1, 1);
		addEventToday("Beta", 3, 1);
		// Index 2 is Priority, so Beta (priority 3) comes first although Alpha sorts first by
		// name.
		choose(settings.get(), R.string.preference_sort_by, 2);
		assertEquals("Beta", firstTitle(backToCalendar(settings)));
	}

	@Test
	public void darkThemeRestartsSettingsInItAndTheCalendarFollows() {
		ActivityController<Preferences> settings = openSettings();
		// Toggling the dark theme stores true, finishes settings and starts a new Preferences
		// painted with DarkTheme's background.
		click(settings.get(), R.string.preference_is_dark_theme);
		assertTrue(Preferences.getIsDarkTheme(app));
		assertTrue(settings.get().isFinishing());
		Intent again = next(settings.get());
		assertEquals(Preferences.class.getName(), target(again));
		int dark = new DarkTheme().getBackgroundColor();
		Preferences restarted = Robolectric.buildActivity(Preferences.class, again).setup().get();
		assertEquals(dark, ((ColorDrawable) restarted.findViewById(R.id.main_layout).getBackground()).getColor());

		// Back on the calendar, the old instance finishes and starts a fresh one that also uses
		// the dark background.
		CalendarStyle old = backToCalendar(settings);
		assertTrue(old.isFinishing());
		CalendarStyle fresh = Robolectric.buildActivity(CalendarStyle.class, next(old)).setup().get();
		assertEquals(dark, ((ColorDrawable) fresh.findViewById(R.id.main_layout).getBackground()).getColor());
	}

	@Test
	public void hideCompletedAndPortraitLockAreFollowed() {
		ActivityController<Preferences> settings = openSettings();
		addEventToday("Done", 1, 4);
		// Both switches flip from their defaults: hide completed becomes true, and portrait lock
		// goes from true to false.
		click(settings.get(), R.string.preference_is_completed);
		click(settings.get(), R.string.preference_is_portrait_mode_lock);
		assertTrue(Preferences.getIsHideCompleted(app));
		assertFalse(Preferences.getIsPortraitModeLocked(app));
		CalendarStyle c = backToCalendar(settings);
		// The only event is completed (status 4) and hidden, so the no-event view shows.
		assertEquals(View.VISIBLE, c.findViewById(R.id.no_event).getVisibility());

		Main main = LaunchTest.launch();
		// A fresh calendar from a new launch honours the unlocked orientation.
		CalendarStyle fresh = Robolectric.buildActivity(CalendarStyle.class, next(main)).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, fresh.getRequestedOrientation());
	}

	@Test
	public void reminderTimeIsStoredShownAndRearmed() {
		Preferences p = openSettings().get();
		// Defaults to 10:00 AM. The picker sets 14:05, which the 12-hour summary shows as 02:05
		// PM.
		assertEquals("10:00 AM", summary(p, R.string.preference_remind_time));
		click(p, R.string.preference_remind_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(14, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(14, Preferences.getAlarmHours(p));
		assertEquals(5, Preferences.getAlarmMinutes(p));
		assertEquals("02:05 PM", summary(p, R.string.preference_remind_time));

		// Saving the time starts AlarmScheduler. Running it leaves exactly one alarm, at 14:05,
		// repeating every day.
		Intent scheduler = next(p);
		assertEquals(AlarmScheduler.class.getName(), target(scheduler));
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
	}

	@Test
	public void bulkDeleteOpensBulkDelete() {
		Preferences p = openSettings().get();
		click(p, R.string.preference_bulk_delete);
		Intent bulk = next(p);
		assertEquals(BulkDelete.class.getName(), target(bulk));
		assertFalse(Robolectric.buildActivity(BulkDelete.class, bulk).setup().get().isFinishing());
	}

	@Test
	public void backupCopiesTheDatabaseIntoTheCreatedDocument() throws Exception {
		Preferences p = openSettings().get();
		addEventToday("Kept", 1, 1);
		// The backup row asks for a create-document with the SQLite MIME type. Answering with a
		// temp file must copy businesscalendar.db byte for byte and toast success.
		click(p, R.string.preference_backup);
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
		assertEquals("application/x-sqlite3", request.intent.getType());
		File out = File.createTempFile("backup", ".db");
		shadowOf(p).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		assertEquals(p.getString(R.string.LBackupSucc), ShadowToast.getTextOfLatestToast());
		File db = p.getDatabasePath("businesscalendar.db");
		assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void restoreAndDropboxShowTheFullVersionToasts() {
		Preferences p = openSettings().get();
		click(p, R.string.preference_restore);
		assertEquals(p.getString(R.string.restore_message), ShadowToast.getTextOfLatestToast());
		click(p, R.string.preference_dropbox_backup);
		assertEquals(p.getString(R.string.dropbox_message), ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion can pass only on the dropbox restore toast, not on the
		// same text left by dropbox backup.
		ShadowToast.reset();
		click(p, R.string.preference_dropbox_restore);
		assertEquals(p.getString(R.string.dropbox_message), ShadowToast.getTextOfLatestToast());
		// None of the three rows started an activity.
		assertNull(next(p));
	}

	@Test
	public void tellRateAndFeedbackHandTheSystemTheirIntents() {
		Preferences p = openSettings().get();
		// The store link is built from the package name and appears both in the share text and in
		// the rate Uri. This local app shadows the context field.
		String url = "https://play.google.com/store/apps/details?id=" + p.getPackageName();
		String app = p.getString(R.string.app_name);

		click(p, R.string.preference_tell_a_friend);
		// The started intent wraps the share intent in EXTRA_INTENT, and the wrapped one is
		// checked.
		Intent share = next(p).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(app + " App", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Hey,\n  I've been using " + app + " on my Android") && text.endsWith(" : \n" + url));

		click(p, R.string.preference_rate);
		Intent rate = next(p);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(url), rate.getData());

		click(p, R.string.preference_feedback);
		// Feedback is wrapped the same way: an email intent addressed to the email_addr resource.
		Intent mail = next(p).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(app + " Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{p.getString(R.string.email_addr)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	static String defaults(Context c) {
		// Joins the getters with spaces in a fixed order. Minutes are unpadded (10:0), and the
		// theme appears as its class's simple name.
		return Preferences.getDefaultView(c) + " " + Preferences.getTimeFormat(c) + " " + Preferences.getSortBy(c) + " "
				+ Preferences.getWeekStartDay(c) + " " + Preferences.getSnoozeMins(c) + " " + Preferences.getAlarmHours(c) + ":"
				+ Preferences.getAlarmMinutes(c) + " " + Preferences.getIsPortraitModeLocked(c) + " " + Preferences.getIsDarkTheme(c)
				+ " " + Preferences.getIsHideCompleted(c) + " " + Preferences.getPassword(c) + " " + Preferences.getLanguageCode(c)
				+ " " + Preferences.getCalendarTheme(c).getClass().getSimpleName();
	}

	@Test
	public void gettersDefaultsMatchTheScreensDefaults() {
		// In order: view 1, time format 1, sort 2, week start 0, snooze 15, alarm 10:0, portrait
		// lock true, dark false, hide completed false, password null, language en, RedCalendar.
		String fresh = "1 1 2 0 15 10:0 true false false null en RedCalendar";
		assertEquals(fresh, defaults(app));
		// the settings screen shows and stores its xml defaults: they must read back the same
		Preferences p = openSettings().get();
		// The same string after the screen has written its xml defaults, and each list row shows
		// the label for its default.
		assertEquals(fresh, defaults(p));
		String[] shown = {"Calendar", "Red", "Sunday", "Name", "12-hour", "15 minutes"};
		for (int i = 0; i < LISTS.length; i++)
			assertEquals(shown[i], summary(p, LISTS[i]));
	}

	@Test
	public void calendarThemeMapsEachStoredIdAndFallsBackToRed() {
		Class<?>[] themes = {RedCalendar.class, RedCream.class, BrownCalendar.class, BlackCalendar.class, BlueCalendar.class,
				CyanCalendar.class, PurpleCalendar.class, RedGray2Calendar.class, PinkCalendar.class, OracleCalendar.class};
		String key = app.getString(R.string.preference_calendar);
		android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
		// Id n from 1 to 10 maps to themes[n - 1], while 0 and 11 fall back to RedCalendar. commit
		// writes synchronously, so the getter sees each value at once.
		for (int id = 0; id <= 11; id++) {
			prefs.edit().putString(key, "" + id).commit();
			Class<?> expected = id >= 1 && id <= 10 ? themes[id - 1] : RedCalendar.class;
			assertEquals("id " + id, expected, Preferences.getCalendarTheme(app).getClass());
		}
	}
}

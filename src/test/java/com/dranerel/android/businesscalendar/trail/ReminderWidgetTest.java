/*
 * Checks the daily reminder alarm, its notification and reminder dialog, and the two home-screen
 * widgets under Robolectric. Events are inserted straight into the app's event provider. The alarm
 * is armed by launching Main, by a boot broadcast or by calling AlarmScheduler directly. Firing it
 * through the shadow alarm manager runs AlarmReceiver, which posts one notification of the due
 * events, keeps the daily alarm and refreshes the widgets. WidgetHost and the setup method play
 * the home screen's and the system's parts so an update reaches only the named provider's widgets,
 * and every alarm check goes through alarm(), which insists on a single alarm.
 */
package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.internal.widget.IRemoteViewsFactory;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmReceiver;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmScheduler;
import com.dranerel.android.businesscalendar.trail.reminder.ScheduledActivity;
import com.dranerel.android.businesscalendar.trail.reminder.StartAlarmOnBoot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderWidgetTest.WidgetHost.class)
public class ReminderWidgetTest {
	/** The home screen's part: an update sent for a provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards a provider-wide update to the id-based overload for each widget id of that
			// provider, so getViewFor on any of them returns the new views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Minute and day lengths in milliseconds, used for alarm-time arithmetic and tolerances.
	 */
	static final long MIN = 60_000, DAY = 24 * 60 * MIN;
	final Application app = RuntimeEnvironment.getApplication();

	/** The system's part: an update broadcast names its provider and reaches that one alone. */
	@Before
	public void updatesReachTheNamedProviderAlone() {
		// Each broadcast receiver registered for the widget update action gets an empty filter. An
		// explicit update then reaches only the component it names, not every receiver that
		// matched the action.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) w.intentFilter = new IntentFilter();
		}
	}

	/**
	 * Local time h:m on the day offset from today, with seconds and milliseconds zeroed. For
	 * example, at(1, 0, 0) is the coming midnight.
	 */
	static long at(int day, int h, int m) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long nowMinute() {
		// Truncates now to the whole minute: integer division and multiplication drop the seconds,
		// so 90,500 ms becomes 60,000.
		return System.currentTimeMillis() / MIN * MIN;
	}

	/** Stores an event as AddEvent does; status 1..4, remindBefore 0 none, 1 same day, 2 a day before. */
	void event(String title, int day, int status, int remindBefore) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		// The date is midnight of the event's day, and the times run from nine to half past ten,
		// which the notification prints in 12-hour form.
		v.put(Event.EVENT_DATE, at(day, 0, 0));
		v.put(Event.EVENT_START_TIME, at(day, 9, 0));
		v.put(Event.EVENT_END_TIME, at(day, 10, 30));
		v.put(Event.STATUS, status);
		v.put(Event.REMIND_BEFORE, remindBefore);
		v.put(Event.IS_REMIND, 0);
		// Uses the app's own reminder-date calculation, so the stored date agrees with what the
		// receiver compares against.
		v.put(Event.REMINDER_DATE, Utils.calculateReminderDate(remindBefore, at(day, 0, 0)));
		app.getContentResolver().insert(Event.CONTENT_URI, v);
	}

	/** The one alarm set, aimed at AlarmReceiver, repeating daily. */
	ScheduledAlarm alarm() {
		List<ScheduledAlarm> all = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Requires a single alarm, so each re-arm must leave exactly one alarm behind.
		assertEquals(1, all.size());
		ScheduledAlarm a = all.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
		assertTrue(shadowOf(a.operation).isBroadcast());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		return a;
	}

	/** Asserts the alarm fires next at h:m: later than now, within a day. */
	void assertNextAt(int h, int m) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm().triggerAtTime);
		// Compares hour and minute as one string, so a mismatch reports both.
		assertEquals(h + ":" + m, c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		// The alarm must be later than now and at most a day after the current minute, so it is
		// the next occurrence, not one already passed.
		assertTrue(c.getTimeInMillis() > System.currentTimeMillis() && c.getTimeInMillis() <= nowMinute() + DAY);
	}

	void fireAlarm() {
		// Idling the main looper lets the receiver's broadcast work finish before anything is
		// asserted.
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	WidgetHost widgets() {
		// The cast holds because the class-level Config installs WidgetHost as the
		// AppWidgetManager shadow.
		return (WidgetHost) shadowOf(AppWidgetManager.getInstance(app));
	}

	/** An update broadcast, as AlarmReceiver and AddEvent send it. */
	void updateWidgets(Class<?> provider) {
		// Names the provider class explicitly; with the receiver filters emptied in setup, only
		// that provider receives it.
		Intent update = new Intent(app, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		app.sendBroadcast(update);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String startedClass() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainArmsOneDailyAlarmAtTenForAlarmReceiver() {
		LaunchTest.launch();
		// No time is stored, so Main arms the alarm for ten o'clock.
		assertNextAt(10, 0);
	}

	@Test
	public void bootCompletedReArmsTheStoredTime() {
		// The boot receiver, checked below to be StartAlarmOnBoot, re-arms the stored 07:45.
		Preferences.saveAlarmHours(app, 7);
		Preferences.saveAlarmMinutes(app, 45);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(app).getReceiversForIntent(boot).get(0) instanceof StartAlarmOnBoot);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNextAt(7, 45);
	}

	@Test
	public void alarmPostsTodaysEventsThenReArmsAndUpdatesWidgets() {
		int widget = widgets().createWidget(WidgetProvider.class, R.layout.widget);
		event("Meeting", 0, 2, 0);
		LaunchTest.launch();
		// Drops the activities started by the launch, so only later starts are seen.
		shadowOf(app).clearNextStartedActivities();
		fireAlarm();

		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Business Calendar", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// One line per due event: the title, then from start to end, with each line ending in a
		// newline.
		assertEquals("Meeting from 09:00 AM to 10:30 AM\n", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNextAt(10, 0);
		// The receiver's widget update counted today's status-2 event as started.
		assertEquals("1", text(widgets().getViewFor(widget), R.id.status_started));
	}

	@Test
	public void notificationOpensTheReminderDialogWithViewCloseAndSnooze() throws Exception {
		event("Meeting", 0, 1, 0);
		event("Lunch", 0, 2, 0);
		// Stores a 30-minute snooze as a string, the way the preference list stores it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preference_snooze), "30").commit();
		LaunchTest.launch();
		shadowOf(app).clearNextStartedActivities();
		fireAlarm();
		notifications().get(0).contentIntent.send();
		Intent reminder = shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduledActivity.class.getName(), reminder.getComponent().getClassName());

		ScheduledActivity dialog = Robolectric.buildActivity(ScheduledActivity.class, reminder).setup().get();
		assertEquals("Reminder", text(dialog.findViewById(R.id.layout_root), R.id.title));
		// Lunch precedes Meeting although Meeting was stored first, matching title order here and
		// in the due-reminder test.
		assertEquals("Lunch from 09:00 AM to 10:30 AM\nMeeting from 09:00 AM to 10:30 AM\n", text(dialog.findViewById(R.id.layout_root), R.id.tvmessagedialogtext));
		assertEquals(0xFF212121, ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getCurrentTextColor());
		Button viewApp = dialog.findViewById(R.id.bmessageDialogYes);
		assertEquals("View", viewApp.getText().toString());
		// View starts Main and finishes the dialog.
		viewApp.performClick();
		assertEquals(Main.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		ActivityController<ScheduledActivity> closing = Robolectric.buildActivity(ScheduledActivity.class, reminder).setup();
		Button close = closing.get().findViewById(R.id.bmessageDialogNo);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertTrue(closing.get().isFinishing());
		// After a closed dialog is paused, the single alarm still points at ten o'clock.
		closing.pause();
		assertNextAt(10, 0);

		ActivityController<ScheduledActivity> snoozing = Robolectric.buildActivity(ScheduledActivity.class, reminder).setup();
		Button snooze = snoozing.get().findViewById(R.id.snooze);
		assertEquals(View.VISIBLE, snooze.getVisibility());
		// The minute is taken before the click, so the snoozed alarm must fall 30 to 31 minutes
		// later; the extra minute allows for the clock crossing a minute during the test.
		long clicked = nowMinute();
		snooze.performClick();
		snoozing.pause();
		long next = alarm().triggerAtTime;
		assertTrue(next + " vs " + clicked, next >= clicked + 30 * MIN && next <= clicked + 31 * MIN);
	}

	@Test
	public void widgetShowsTodaysDateAndCountsPerStatus() {
		int widget = widgets().createWidget(WidgetProvider.class, R.layout.widget);
		event("a", 0, 1, 0);
		event("b", 0, 2, 0);
		event("c", 0, 2, 0);
		event("d", 0, 3, 0);
		event("e", 0, 4, 0);
		event("tomorrow", 1, 1, 0);
		event("yesterday", -1, 4, 0);
		// Only the five events dated today count. Their statuses 1, 2, 2, 3 and 4 give 1 2 1 1 in
		// the order not started, started, waiting, completed.
		updateWidgets(WidgetProvider.class);

		View view = widgets().getViewFor(widget);
		// The date shows as a month abbreviation, day and year in US format.
		assertEquals(new java.text.SimpleDateFormat("MMM d yyyy", java.util.Locale.US).format(new java.util.Date()), text(view, R.id.date));
		assertEquals("1 2 1 1", text(view, R.id.status_not_started) + " " + text(view, R.id.status_started) + " "
				+ text(view, R.id.status_waiting) + " " + text(view, R.id.status_completed));
	}

	@Test
	public void todayWidgetListsOpenEventsAndOpensMain() throws Exception {
		int widget = widgets().createWidget(WidgetProviderTodayBills.class, R.layout.widget_list);
		Intent list = new Intent(app, WidgetTodayBillsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		WidgetTodayBillsService service = Robolectric.buildService(WidgetTodayBillsService.class, list).create().get();
		// Binds the service and wraps its binder as the row factory a host would call.
		IRemoteViewsFactory rows = IRemoteViewsFactory.Stub.asInterface(service.onBind(list));
		// With no events the factory still returns one row, reading No events with an empty
		// description.
		assertEquals(1, rows.getCount());
		View empty = rows.getViewAt(0).apply(app, null);
		assertEquals("No events", text(empty, R.id.item_title));
		assertEquals("", text(empty, R.id.description));

		event("Call bank", 0, 1, 0);
		event("Filed", 0, 4, 0);
		event("Later", 1, 2, 0);
		updateWidgets(WidgetProviderTodayBills.class);
		// After a reload only Call bank is left: Filed has status 4 and Later is dated tomorrow.
		rows.onDataSetChanged();
		View widgetView = widgets().getViewFor(widget);
		assertEquals("Today Event", text(widgetView, R.id.date));
		// A tap on the widget's main layout starts Main.
		widgetView.findViewById(R.id.mainLayout).performClick();
		assertEquals(Main.class.getName(), startedClass());

		assertEquals(1, rows.getCount());
		ListView lists = widgetView.findViewById(R.id.lists);
		View row = rows.getViewAt(0).apply(app, lists);
		assertEquals("Call bank", text(row, R.id.item_title));
		assertEquals("Not started", text(row, R.id.description));
		// The host shows the row in the widget's list; a tap on it opens Main.
		lists.setAdapter(new ArrayAdapter<String>(app, 0, new String[] { "" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row;
			}
		});
		// Lays out the single row so performItemClick can tap it.
		shadowOf(lists).populateItems();
		shadowOf(lists).performItemClick(0);
		assertEquals(Main.class.getName(), startedClass());
	}

	@Test
	public void remindsTodaysEventsAndRemindersDueToday() {
		event("Yesterday", -1, 1, 0);
		event("Tomorrow unreminded", 1, 1, 0);
		event("In two days, a day before", 2, 1, 2);
		event("Tomorrow, same day", 1, 1, 1);
		LaunchTest.launch();
		fireAlarm();
		// Nothing here is due today: one event is past, one is tomorrow with no reminder, one has
		// a day-before reminder two days out, and one has a same-day reminder tomorrow. Nothing is
		// posted, but the alarm stays at ten.
		assertTrue(notifications().isEmpty());
		assertNextAt(10, 0);

		// Now due: B dated today, A tomorrow with a day-before reminder, and C today with a
		// same-day reminder. One notification lists all three in title order.
		event("B today", 0, 4, 0);
		event("A tomorrow, a day before", 1, 1, 2);
		event("C today, same day", 0, 1, 1);
		fireAlarm();
		assertEquals("A tomorrow, a day before from 09:00 AM to 10:30 AM\nB today from 09:00 AM to 10:30 AM\n"
				+ "C today, same day from 09:00 AM to 10:30 AM\n",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, notifications().size());
	}

	@Test
	public void nextAlarmIsTheComingStoredTime() {
		Calendar now = Calendar.getInstance();
		AlarmScheduler.SetAlarm(app, true, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// A stored time equal to the current minute counts as passed, so the alarm moves to the
		// same time tomorrow; the one-minute delta absorbs the clock ticking.
		assertEquals(nowMinute() + DAY, alarm().triggerAtTime, MIN);

		now.add(Calendar.MINUTE, 2);
		AlarmScheduler.SetAlarm(app, false, 0, 0);
		AlarmScheduler.SetAlarm(app, true, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// A time two minutes ahead is still to come today, so it fires today.
		assertEquals(nowMinute() + 2 * MIN, alarm().triggerAtTime, MIN);

		AlarmScheduler.SetAlarm(app, true, 0, 0);
		// Midnight has passed, so the alarm is set for the coming midnight.
		assertEquals(at(1, 0, 0), alarm().triggerAtTime);
		// Passing false cancels the alarm, leaving none scheduled.
		AlarmScheduler.SetAlarm(app, false, 0, 0);
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}
}

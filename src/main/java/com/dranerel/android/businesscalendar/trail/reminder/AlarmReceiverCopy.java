/*
 * Alternative handler for the same daily reminder broadcast, running the same query for items due
 * today. When any row matches, it opens ScheduledActivity in a new task instead of posting a
 * notification. Only when nothing matches does it re-arm the daily alarm through
 * AlarmScheduler.SetAlarm, cancel then set, and refresh both widget providers.
 */
package com.dranerel.android.businesscalendar.trail.reminder;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dranerel.android.businesscalendar.trail.CalendarStyle;
import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.R;
import com.dranerel.android.businesscalendar.trail.WidgetProvider;
import com.dranerel.android.businesscalendar.trail.WidgetProviderTodayBills;
import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.Calendar;

public class AlarmReceiverCopy extends BroadcastReceiver {
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		DateSerializer dsToday = new DateSerializer();

		Calendar cCalendar = Calendar.getInstance();
		cCalendar.set(dsToday.getYear(), dsToday.getMonth(), dsToday.getDay());

		DateSerializer dsStart = new DateSerializer(dsToday.getYear(), dsToday.getMonth(), dsToday.getDay(), 0, 0);
		DateSerializer dsEnd = new DateSerializer(dsToday.getYear(), dsToday.getMonth(), dsToday.getDay(), 23, 59);

		// Same selection as in AlarmReceiver: today's events whose IS_REMIND is not 1, or today's
		// reminders with a non-zero REMIND_BEFORE, with the bounds inlined into the SQL text.
		String sSelection = "( " + Event.EVENT_DATE + " >= " + dsStart.getSerializedDate() + " AND " + Event.EVENT_DATE
				+ " <= " + dsEnd.getSerializedDate() + " AND " + Event.IS_REMIND + " != 1 ) OR ( "
				+ Event.REMINDER_DATE + " >= " + dsStart.getSerializedDate() + " AND " + Event.REMINDER_DATE + " <= "
				+ dsEnd.getSerializedDate() + " AND " + Event.REMIND_BEFORE + " != 0 ) ";
		// Every exception is logged and dropped, and the cursor is closed only if this block runs to the
		// end.
		try {
			ContentResolver cr = context.getContentResolver();

			Cursor c = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, sSelection, null,
					Event.DEFAULT_SORT_ORDER);
			// A non-empty result starts ScheduledActivity directly, which needs NEW_TASK because a
			// receiver context has no activity task. This branch neither reschedules the alarm nor
			// refreshes widgets.
			if (c.getCount() > 0) {
				Intent reminder = new Intent(context, ScheduledActivity.class);
				reminder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(reminder);
			} else {

				int h = Preferences.getAlarmHours(context);
				int m = Preferences.getAlarmMinutes(context);

				// Cancelling before setting makes the next trigger time be recomputed from the
				// stored alarm hour and minute.
				AlarmScheduler.SetAlarm(context, false, h, m);
				AlarmScheduler.SetAlarm(context, true, h, m);
				try {
					updateWidget(context);
				} catch (Exception e) {
				}
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts APPWIDGET_UPDATE to every placed WidgetProvider and WidgetProviderTodayBills
	 * widget. For the latter, the R.id.lists collection is marked changed first so its rows are
	 * reloaded.
	 */
	void updateWidget(Context context) {
		Intent intent = new Intent(context, WidgetProvider.class);

		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int widgetIds[] = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

		context.sendBroadcast(intent);

		Intent todayBillsIntent = new Intent(context, WidgetProviderTodayBills.class);
		todayBillsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] todayBillsIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderTodayBills.class));
		widgetManager.notifyAppWidgetViewDataChanged(todayBillsIds, R.id.lists);

		todayBillsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, todayBillsIds);
		context.sendBroadcast(todayBillsIntent);
	}

}

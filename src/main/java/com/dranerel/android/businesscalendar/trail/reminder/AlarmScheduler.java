/*
 * Arms the daily reminder alarm. SetAlarm either cancels the repeating broadcast to AlarmReceiver
 * or schedules it at the next occurrence of a given hour and minute. The activity calls it with
 * false and then true using the stored preferences, and finishes at once, so it shows no screen of
 * its own.
 */
package com.dranerel.android.businesscalendar.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.Utils;

import java.util.Calendar;

public class AlarmScheduler extends Activity {

	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";
	int AlarmHour, AlarmMin;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Utils.setLanguage(getBaseContext());

		AlarmHour = Preferences.getAlarmHours(getBaseContext());
		AlarmMin = Preferences.getAlarmMinutes(getBaseContext());

		SetAlarm(this, false, AlarmHour, AlarmMin);
		SetAlarm(this, true, AlarmHour, AlarmMin);

		finish();
	}

	public static void SetAlarm(Context context, boolean set, int h, int m) {
		Context appContext = context.getApplicationContext();

		// The trigger time is today at h:m with seconds cleared, and it moves 24 hours ahead if it
		// is not after now (also with seconds cleared). With h=9, m=0: at 10:15 the first trigger
		// is tomorrow 09:00, and at 08:30 it is today 09:00. At 09:00:40, now rounds to 09:00,
		// which counts as passed, so the trigger is tomorrow.
		if (set == true) {
			// Turn on the alarm

			Intent myIntent = new Intent(appContext, AlarmReceiver.class);
			AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent;

			pendingIntent = PendingIntent.getBroadcast(appContext, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

			Calendar cal = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);

			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, m);
			if (cal.getTimeInMillis() <= now.getTimeInMillis())
				cal.add(Calendar.HOUR, 24);

			// RTC_WAKEUP fires on wall-clock time and wakes the device, and the alarm repeats
			// every INTERVAL_DAY after the first trigger.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pendingIntent);

		} else {
			// Same receiver and request code 0 as the scheduling branch, so this PendingIntent
			// matches the armed alarm. AlarmManager.cancel removes the alarm and
			// PendingIntent.cancel drops the intent token itself.
			Intent intent = new Intent(appContext, AlarmReceiver.class);
			AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();

		}
	}
}

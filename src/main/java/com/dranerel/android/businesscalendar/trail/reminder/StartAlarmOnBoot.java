/*
 * Re-arms both alarm variants at the stored daily time, with the same two SetAlarm calls that
 * ScheduledActivity.onPause makes.
 */
package com.dranerel.android.businesscalendar.trail.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranerel.android.businesscalendar.trail.Preferences;

/**
 * Broadcast Receiver to kickstart the Alarm Manager on reboot
 */
public class StartAlarmOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The intent is not inspected, so any broadcast delivered here re-arms the alarms.
		int hourOfDay = Preferences.getAlarmHours(context);
		int minute = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, hourOfDay, minute);
		AlarmScheduler.SetAlarm(context, true, hourOfDay, minute);

	}

}

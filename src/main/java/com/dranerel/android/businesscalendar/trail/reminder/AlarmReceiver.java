/*
 * Handles the daily reminder broadcast. It queries the event provider for items due today, turns
 * each row into one line of text, and posts them as a single high-priority notification that opens
 * ScheduledActivity. After posting, it re-arms the daily alarm through AlarmScheduler.SetAlarm
 * (cancel, then set) and asks both home-screen widget providers to refresh. The context from
 * onReceive is kept in a field because showNotification and the sound and vibration helpers read
 * it instead of taking a parameter, so those helpers only work after onReceive has stored it.
 * Before Android O, the receiver plays the sound or vibrates itself according to the ringer mode,
 * since no channel does it.
 */
package com.dranerel.android.businesscalendar.trail.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.dranerel.android.businesscalendar.trail.CalendarStyle;
import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.R;
import com.dranerel.android.businesscalendar.trail.Utils;
import com.dranerel.android.businesscalendar.trail.WidgetProvider;
import com.dranerel.android.businesscalendar.trail.WidgetProviderTodayBills;
import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	/**
	 * Every reminder is posted under this one id, so a later run replaces the previous reminder
	 * notification instead of adding a second one.
	 */
	public static final int NOTIFICATION_ID = 1348;
	/**
	 * Set at the top of onReceive and read by showNotification, playSoundAndVibrate, playOnlySound
	 * and OnlyVibrate, so none of those may run before a broadcast has arrived.
	 */
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		Cursor c = null;

		Utils.setLanguage(context);
		DateSerializer dsToday = new DateSerializer();

		Calendar cCalendar = Calendar.getInstance();
		cCalendar.set(dsToday.getYear(), dsToday.getMonth(), dsToday.getDay());

		// These are today's bounds, 00:00 to 23:59. Both comparisons in the query use >= and <=,
		// so an item at 23:59 still matches while one at the next midnight counts for tomorrow.
		DateSerializer dsStart = new DateSerializer(dsToday.getYear(), dsToday.getMonth(), dsToday.getDay(), 0, 0);
		DateSerializer dsEnd = new DateSerializer(dsToday.getYear(), dsToday.getMonth(), dsToday.getDay(), 23, 59);

		// Selects rows whose event date is today and whose IS_REMIND is not 1, plus rows whose
		// reminder date is today and whose REMIND_BEFORE is non-zero. A row meeting both
		// conditions is still returned once. The bounds are written straight into the SQL text, so
		// no selection arguments are passed.
		String sSelection = "( " + Event.EVENT_DATE + " >= " + dsStart.getSerializedDate() + " AND " + Event.EVENT_DATE
				+ " <= " + dsEnd.getSerializedDate() + " AND " + Event.IS_REMIND + " != 1 ) OR ( "
				+ Event.REMINDER_DATE + " >= " + dsStart.getSerializedDate() + " AND " + Event.REMINDER_DATE + " <= "
				+ dsEnd.getSerializedDate() + " AND " + Event.REMIND_BEFORE + " != 0 ) ";

		// Any exception from the query through the rescheduling lands in the catch below, so a
		// failure here also skips re-arming the alarm and refreshing the widgets.
		try {
			ContentResolver cr = context.getContentResolver();

			c = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, sSelection, null, Event.DEFAULT_SORT_ORDER);
			String alertText = "";
			// The cursor moves to the first row and then steps once per counted row. Each row adds
			// its title, start time, end time and a newline, so two matching events give two lines
			// and an empty result leaves alertText empty.
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String sName = c.getString(c.getColumnIndex(Event.TITLE));
					DateSerializer eventDate = new DateSerializer(c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
					DateSerializer dateStart = new DateSerializer(
							c.getLong(c.getColumnIndex(Event.EVENT_START_TIME)));
					DateSerializer dateEnd = new DateSerializer(c.getLong(c.getColumnIndex(Event.EVENT_END_TIME)));

					int year = eventDate.getYear();
					int month = eventDate.getMonth();
					int day = eventDate.getDay();

					int hourStart = dateStart.getHours();
					int minStart = dateStart.getMinutes();
					int hourEnd = dateEnd.getHours();
					int minEnd = dateEnd.getMinutes();
					alertText = alertText + sName + " from " + Utils.buildTimeString(context, hourStart, minStart)
							+ " to " + Utils.buildTimeString(context, hourEnd, minEnd) + "\n";
					c.moveToNext();
				}
			}

			// Nothing is posted when no row matched, but the alarm is still re-armed and the
			// widgets still refreshed.
			if (alertText.length() > 0) {
				showNotification(context.getString(R.string.app_name), alertText);
			}

			int h = Preferences.getAlarmHours(context);
			int m = Preferences.getAlarmMinutes(context);

			// Cancelling before setting removes the pending daily alarm for this receiver, so the
			// next trigger is recomputed from the current stored hour and minute.
			AlarmScheduler.SetAlarm(context, false, h, m);
			AlarmScheduler.SetAlarm(context, true, h, m);
		} catch (Exception e) {
			e.printStackTrace();
			// This path skips the close below.
			if (c != null)
				c.close();
			return;
		}

		// Widget refresh runs only on the success path, and its failures are ignored so they
		// cannot stop the cursor from being closed.
		try {
			updateWidget(context);
		} catch (Exception e) {
		}
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends APPWIDGET_UPDATE to WidgetProvider with the ids of all its placed widgets. It then
	 * does the same for WidgetProviderTodayBills, after first marking those widgets' R.id.lists
	 * collection as changed so its list content is fetched again.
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

	@SuppressLint("NewApi")
	@SuppressWarnings({ "deprecation", "unused" })
	private void showNotification(String title, String text) {

		Intent notificationIntent = new Intent(context, ScheduledActivity.class);
		// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK makes the
		// reminder dialog open in a fresh task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The request code is the current time cast to int, so each run gets its own PendingIntent
		// instead of updating one created by an earlier run.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder notificationBuilder;

		// On Android O and later, the channel supplies lights, vibration and importance.
		// Re-creating a channel with an existing id does not change those settings, so edits to
		// these values only reach devices where the channel does not exist yet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "Channel One";
			String channelName = "Notification Channel One";
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
					importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
			nm.createNotificationChannel(notificationChannel);

			notificationBuilder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
		} else {

			notificationBuilder = new Notification.Builder(context);

		}

		notificationBuilder.setSmallIcon(R.drawable.icon).setAutoCancel(true).setContentIntent(contentIntent).setContentTitle(title)
				.setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setAutoCancel(true);

		Notification notification = notificationBuilder.build();
		// VISIBILITY_PUBLIC lets the full reminder text show on the lock screen.
		notification.visibility = Notification.VISIBILITY_PUBLIC;
		notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

		nm.notify(NOTIFICATION_ID, notification);

		// Before Android O no channel supplies sound or vibration and the builder sets none, so
		// the ringer mode is followed here. Normal mode gives sound plus vibration, vibrate mode
		// gives vibration only, and silent mode gives nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				playSoundAndVibrate();
				break;

			case AudioManager.RINGER_MODE_SILENT:
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				OnlyVibrate();
				break;
			}
		}
	}

	/**
	 * Picks a sound by falling back from the user's reminder preference to the default alarm
	 * sound, then to the default notification sound. It plays that sound once on the alarm stream
	 * and vibrates for 300 ms.
	 */
	void playSoundAndVibrate() {
		Uri ringToneUri = Preferences.getReminderSound(context);
		if (ringToneUri == null) {
			ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (ringToneUri == null) {
				// if no alarm sound is set either, use the default
				// notification sound
				ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			}
		}

		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, ringToneUri);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Sound plays only when the alarm stream volume is above zero. The vibration below
			// happens either way, but it is skipped if setting the data source or preparing
			// throws.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer player) {
						mp.stop();
					}
				});
				// Releasing on completion frees the player once its single non-looping playback
				// ends, since no other reference to it is kept.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						mp.release();
					}
				});
			} else {
				// Nothing plays, so the player is freed now.
				mp.release();
			}
			final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Timed vibration
			v.vibrate(300);

		} catch (Exception e) {
			mp.release();
		}
	}

	/**
	 * Same sound selection and playback as playSoundAndVibrate, but without the vibration.
	 */
	void playOnlySound() {
		Uri ringToneUri = Preferences.getReminderSound(context);
		if (ringToneUri == null) {
			ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (ringToneUri == null) {
				// if no alarm sound is set either, use the default
				// notification sound
				ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			}
		}

		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, ringToneUri);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer player) {
						mp.stop();
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						mp.release();
					}
				});

			} else {
				// Nothing plays, so the player is freed now.
				mp.release();
			}
		} catch (Exception e) {
			mp.release();
		}

	}

	/**
	 * Vibrates for 300 ms, and any exception from getting or using the vibrator is swallowed.
	 */
	void OnlyVibrate() {
		try {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		} catch (Exception e) {
		}

	}
}

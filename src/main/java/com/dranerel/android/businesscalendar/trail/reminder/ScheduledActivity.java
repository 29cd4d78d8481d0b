/*
 * Shows a reminder dialog for today's events, then reschedules alarms when the activity pauses.
 * onCreate queries the event provider for two kinds of events: those dated today whose reminder
 * flag is not 1, and those whose reminder date falls today with a nonzero remind-before value. It
 * builds one text line per event and finishes at once if nothing matched. When there is text, it
 * fills and colors the dialog and calls playSoundAndVibrate. The snooze button sets isSnooze
 * before finishing, and onPause reads that flag to choose between a snooze alarm and re-arming the
 * daily alarms, then calls updateWidget.
 */
package com.dranerel.android.businesscalendar.trail.reminder;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.CalendarStyle;
import com.dranerel.android.businesscalendar.trail.DarkTheme;
import com.dranerel.android.businesscalendar.trail.Main;
import com.dranerel.android.businesscalendar.trail.Preferences;
import com.dranerel.android.businesscalendar.trail.R;
import com.dranerel.android.businesscalendar.trail.Utils;
import com.dranerel.android.businesscalendar.trail.WidgetProvider;
import com.dranerel.android.businesscalendar.trail.WidgetProviderTodayBills;
import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.Calendar;

public class ScheduledActivity extends Activity {

	/**
	 * Set to this activity in onCreate and used later by playSoundAndVibrate and onPause for
	 * preferences and system services.
	 */
	Context context;
	/**
	 * Set to true only by the snooze button; onPause reads it to pick which alarm to schedule.
	 */
	boolean isSnooze = false;
	/**
	 * Read once to pick the window theme; the dialog coloring later re-reads the preference
	 * instead of this field.
	 */
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, so the inflated views
		// get the dark style.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme) {
			setTheme(R.style.AppThemeDark);
		}
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.dialog);
		isSnooze = false;
		final Intent intent = getIntent();

		// Gives the launching intent a default data URI when it arrived without one.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		// get current date in long
		DateSerializer currentDate = new DateSerializer();
		Calendar cal = Calendar.getInstance();
		cal.set(currentDate.getYear(), currentDate.getMonth(),
				currentDate.getDay());

		// Today's bounds run from 00:00 to 23:59 as DateSerializer values, and the query compares
		// against both bounds inclusively.
		DateSerializer dateStartTime = new DateSerializer(currentDate.getYear(), 
				currentDate.getMonth(), currentDate.getDay(), 0, 0);
		
		DateSerializer dateEndTime = new DateSerializer(currentDate.getYear(), 
				currentDate.getMonth(), currentDate.getDay(), 23, 59);

		// Events held today without a reminder, or with a reminder due today
		String whereClause = "( " + Event.EVENT_DATE + " >= "
				+ dateStartTime.getSerializedDate() + " AND "
				+ Event.EVENT_DATE + " <= " + dateEndTime.getSerializedDate()
				+ " AND " + Event.IS_REMIND + " != 1 ) OR ( "
				+ Event.REMINDER_DATE + " >= "
				+ dateStartTime.getSerializedDate() + " AND "
				+ Event.REMINDER_DATE + " <= "
				+ dateEndTime.getSerializedDate() + " AND "
				+ Event.REMIND_BEFORE + " != 0 ) ";

		// managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
		// here.
		Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
				whereClause, null, Event.DEFAULT_SORT_ORDER);
		String reminderText = "";
		// finish() only takes effect after onCreate returns, so with no rows the code below still
		// runs with empty text and reaches the second finish.
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			// Each row appends one line built from its title, start time and end time, each time
			// formatted by Utils.buildTimeString from hour and minute. For example, a row titled
			// Rent from 9:00 to 10:30 appends "Rent from ", the formatted 9:00, " to ", the
			// formatted 10:30 and a newline.
			for (int i = 0; i < cursor.getCount(); i++) {
				String strEventName = cursor.getString(cursor
						.getColumnIndex(Event.TITLE));
				DateSerializer dateLong = new DateSerializer(cursor
						.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
				
				DateSerializer startTimeInDate = new DateSerializer(cursor.getLong(cursor
						.getColumnIndex(Event.EVENT_START_TIME)));
				
				DateSerializer endTimeInDate = new DateSerializer(cursor.getLong(cursor
						.getColumnIndex(Event.EVENT_END_TIME)));

				int year = dateLong.getYear();
				int month = dateLong.getMonth();
				int day = dateLong.getDay();
				
				int startHour = startTimeInDate.getHours();
				int startmin = startTimeInDate.getMinutes();

				int endHour = endTimeInDate.getHours();
				int endMin = endTimeInDate.getMinutes();
				
				reminderText = reminderText + strEventName + " from " + Utils.buildTimeString(ScheduledActivity.this, startHour, startmin) + " to " + Utils.buildTimeString(ScheduledActivity.this, endHour, endMin)
						+ "\n";
				cursor.moveToNext();
			}

		} else {
			finish();
		}

		// Every row read appends at least " from ", so the text is empty only when the query
		// matched nothing.
		if (reminderText.length() > 0) {
			TextView title = findViewById(R.id.title);
			TextView messageText = findViewById(R.id.tvmessagedialogtext);
			Button buttonYes = findViewById(R.id.bmessageDialogYes);
			Button buttonNo = findViewById(R.id.bmessageDialogNo);
			Button buttonsnooze = findViewById(R.id.snooze);

			buttonsnooze.setVisibility(View.VISIBLE);
			title.setText(R.string.reminder);
			messageText.setText(reminderText);
			buttonYes.setText(getResources().getString(R.string.view_app));
			buttonNo.setText(getResources().getString(R.string.Close));

			buttonYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isSnooze stays false on this path, so onPause re-arms the daily alarms.
					startActivity(new Intent(getBaseContext(), Main.class));
					finish();
				}
			});

			buttonNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			buttonsnooze.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before finish so that onPause, which runs as the activity closes,
					// schedules the snooze alarm instead of the daily ones.
					isSnooze = true;
					finish();
				}
			});

			// Colors from the user's DarkTheme preference are applied over the dark style chosen
			// in onCreate.
			if (Preferences.getIsDarkTheme(context)) {
				DarkTheme darkTheme = Preferences.getDarkTheme(context);
				title.setTextColor(darkTheme.getTitleColor());
				title.setBackgroundColor(darkTheme.getHeaderColor());
				findViewById(R.id.title_layout)
						.setBackgroundColor(darkTheme.getHeaderColor());
				findViewById(R.id.layout_root)
						.setBackgroundColor(darkTheme.getBackgroundColor());
				findViewById(R.id.line_view).setBackgroundColor(
						darkTheme.getBackgroundColor());

				TextView label = findViewById(R.id.tvmessagedialogtext);
				label.setTextColor(darkTheme.getTextColor());

				// SRC_IN keeps each button background's shape and paints it in the header color.
				PorterDuffColorFilter greyFilter = new PorterDuffColorFilter(
						darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
				buttonYes.getBackground().setColorFilter(greyFilter);
				buttonNo.getBackground().setColorFilter(greyFilter);

				buttonYes.setTextColor(darkTheme.getMainButtonTextColor());
				buttonNo.setTextColor(darkTheme.getMainButtonTextColor());

			}
			// Sound and vibration happen only when the dialog has reminder text to show.
			playSoundAndVibrate();

		} else {
			finish();
		}

	}

	/**
	 * Plays the reminder sound once on the alarm stream, then vibrates for 300 ms. With no stored
	 * sound it falls back to the default notification sound. Audio plays only in normal ringer
	 * mode with a nonzero alarm volume; otherwise the player is released unplayed, but vibration
	 * still runs. Any exception, such as an unreadable URI, releases the player and also skips the
	 * vibration.
	 */
	void playSoundAndVibrate() {
		Uri ringToneUri = Preferences.getReminderSound(context);
		if (ringToneUri == null) {

			ringToneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (ringToneUri == null) {
				ringToneUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}

		}

		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, ringToneUri);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& audioManager
							.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(false);
				// prepare() is synchronous, so start() can follow directly.
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

							@Override
							public void onSeekComplete(MediaPlayer mp) {
								mediaPlayer.stop();
							}
						});

				// Looping is off, so playback reaches completion and the player is released there.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.release();
					}
				});
			} else {
				// Nothing plays, so the player is freed now.
				mediaPlayer.release();
			}
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		} catch (Exception e) {
			mediaPlayer.release();
		}
	}

	/**
	 * With snooze, the snooze minutes times 60 times 1000 are added to the current serialized
	 * time; for example, 10 minutes adds 600000. The result's hour and minute go to one SetAlarm
	 * call. Otherwise both SetAlarm variants are re-armed at the stored daily time. Widgets are
	 * refreshed on either path.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isSnooze) {
			DateSerializer todayDate = new DateSerializer();
			long startDate = todayDate.getSerializedDate();
			long snoozeTime = Preferences.getSnoozeMins(context) * 60 * 1000;
			startDate = startDate + snoozeTime;
			DateSerializer current = new DateSerializer(startDate);
			AlarmScheduler.SetAlarm(context, true, current.getHours(),
					current.getMinutes());
		} else {
			int hourOfDay = Preferences.getAlarmHours(context);
			int minute = Preferences.getAlarmMinutes(context);
			AlarmScheduler.SetAlarm(context, false, hourOfDay, minute);
			AlarmScheduler.SetAlarm(context, true, hourOfDay, minute);
		}
		updateWidget();
	}

	/**
	 * Updates the widgets
	 */
	void updateWidget() {
		// Sends an APPWIDGET_UPDATE broadcast carrying the ids of all WidgetProvider instances,
		// then does the same for WidgetProviderTodayBills.
		Intent update = new Intent(this, WidgetProvider.class);
		update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(getApplication());
		int[] ids = widgetManager
				.getAppWidgetIds(new ComponentName(getApplication(),
						WidgetProvider.class));
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(update);

		// updatetodaywidget
		Intent todayBillsUpdate = new Intent(this, WidgetProviderTodayBills.class);
		todayBillsUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] todayBillsIds = widgetManager
				.getAppWidgetIds(new ComponentName(getApplication(),
						WidgetProviderTodayBills.class));
		// Marks the R.id.lists collection of each today-bills widget as changed before the
		// broadcast, so the list reloads its rows.
		widgetManager.notifyAppWidgetViewDataChanged(todayBillsIds, R.id.lists);
		todayBillsUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, todayBillsIds);
		sendBroadcast(todayBillsUpdate);
	}

}

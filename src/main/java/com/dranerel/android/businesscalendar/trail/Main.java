/*
 * Launch activity that gates entry behind an optional password and then routes the user onward.
 * onCreate applies the theme and language and calls init, which builds the password dialog when
 * one is stored. onResume calls loadContent only while no password dialog is up, so the
 * full-version offer waits until the password is accepted. The offer's No button runs
 * startMainActivity, which schedules alarms, counts events and opens the language picker or the
 * default view. Three flags, isPasswordDialogVisible, isIncorrectPassword and showPayDialog, order
 * these steps across callbacks.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmScheduler;

/**
 * Launch screen. It asks for the stored password if one is set, then offers the full version;
 * declining routes to the language picker or the default view.
 */
public class Main extends Activity {
	AlertDialog.Builder builder;
	EditText passwordText;
	Dialog passwordDialog;
	/**
	 * Set after a wrong entry so that init's rebuilt dialog shows the incorrect-password text and
	 * the hint toast; cleared on success.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * True while the password dialog is showing; onResume checks it to hold back the full-version
	 * offer.
	 */
	boolean isPasswordDialogVisible = false;
	Context context;
	/**
	 * Set as soon as the offer dialog is built; loadContent checks it so the offer appears at most
	 * once per activity instance.
	 */
	boolean showPayDialog = false;
	public static int MAX_EVENTS = 10;
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate to take effect on the window.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme) {
			this.setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		context = this;
		setContentView(R.layout.list_view);
		init();
	}

	void init() {
		if (Preferences.getIsPortraitModeLocked(context)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		FrameLayout frameLayout = findViewById(R.id.calendar_header);
		RelativeLayout calendarView = findViewById(R.id.calendar_hook);
		calendarView.setVisibility(View.GONE);
		frameLayout.setVisibility(View.GONE);

		final Button AddBtn = findViewById(R.id.add);
		final Button OptionBtn = findViewById(R.id.style);

		AddBtn.setVisibility(View.GONE);
		OptionBtn.setVisibility(View.GONE);

		if (Preferences.getPassword(getBaseContext()) == null) {
			// A null password means no lock: onResume shows the full-version offer, whose No routes on.
		} else {
			if (!isPasswordDialogVisible) {
				passwordDialog = new Dialog(context,R.style.FullHeightDialog);
				passwordDialog.setContentView(R.layout.password_dialog);
				// Not cancelable, so an outside touch cannot skip the check; the key listener
				// below handles back instead.
				passwordDialog.setCancelable(false);
				TextView title = passwordDialog.findViewById(R.id.title);
				title.setText(R.string.security);
				TextView messageText = passwordDialog.findViewById(R.id.tvmessagedialogtext);
				passwordText = passwordDialog.findViewById(R.id.passwordtext);
				Button ok_button = passwordDialog.findViewById(R.id.bmessageDialogYes);
				if (isIncorrectPassword == true) {
					messageText.setText(R.string.incorrect_password);
				} else {
					messageText.setText(R.string.enter_password);
				}

				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back closes both the dialog and the activity without entering. Returning
						// false leaves the key event unconsumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (isPasswordDialogVisible) {
								passwordDialog.dismiss();
							}
							finish();
						}
						return false;
					}
				});
				ok_button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Compares the entered text with the stored password as plain strings. On
						// a match, loadContent runs and the flags clear. On a mismatch, init runs
						// again, and it builds a fresh dialog because isPasswordDialogVisible was
						// reset to false just before.
						if (passwordText.getText().toString().equals(Preferences.getPassword(getBaseContext()))) {
							passwordDialog.dismiss();
							loadContent();
							isIncorrectPassword = false;
							isPasswordDialogVisible = false;
						} else {
							passwordDialog.dismiss();
							isIncorrectPassword = true;
							isPasswordDialogVisible = false;
							init();//retry password again
						}
					}
				});

				if (isDarkTheme) {
					DarkTheme darkTheme = Preferences.getDarkTheme(context);
					findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
					findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
					findViewById(R.id.title).setBackgroundColor(darkTheme.getHeaderColor());
					findViewById(R.id.drop_shadow_view).setBackgroundColor(darkTheme.getBackgroundColor());
					findViewById(R.id.bottom_banner).setBackgroundColor(darkTheme.getHeaderColor());
					title.setTextColor(darkTheme.getTitleColor());
					title.setBackgroundColor(darkTheme.getHeaderColor());
					passwordDialog.findViewById(R.id.title_layout).setBackgroundColor(darkTheme.getHeaderColor());
					passwordDialog.findViewById(R.id.layout_root).setBackgroundColor(darkTheme.getBackgroundColor());
					passwordDialog.findViewById(R.id.line_view).setBackgroundColor(darkTheme.getBackgroundColor());
					messageText.setTextColor(darkTheme.getTextColor());
					passwordText.setTextColor(darkTheme.getTextColor());
					PorterDuffColorFilter filter =
							new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
					// SRC_IN tints the edit field's background drawable to the text colour while
					// keeping its shape.
					passwordText.getBackground().setColorFilter(filter);


					PorterDuffColorFilter buttonFilter =
							new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
					ok_button.getBackground().setColorFilter(buttonFilter);
					ok_button.setTextColor(darkTheme.getMainButtonTextColor());

				}
				passwordDialog.show();
				// The flag is set right after show, and onResume runs after onCreate. So on a
				// locked start, onResume sees true and skips loadContent until OK succeeds.
				isPasswordDialogVisible = true;
				// The hint toast appears only on retries after a wrong password, and only when a
				// non-empty hint is stored.
				if (isIncorrectPassword == true) {
					String hint = Preferences.getPasswordHint(context);
					if (hint != null && hint.length() > 0) {
						Toast.makeText(context, getResources().getString(R.string.hint) + " : " + hint, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	void loadContent() {
		if (showPayDialog == false) {
			showDownloadFullVersionDialog(context);
		}
	}

	/**
	 * Schedules alarms at the stored hour and minute for both flag values, then counts all events
	 * through the content provider. On a first run with no events and the language screen never
	 * shown, it opens LanguageList without pref_call, so that screen does the routing itself.
	 * Otherwise 2 opens ListStyle and 1 or any other value opens CalendarStyle. This activity then
	 * finishes.
	 */
	private void startMainActivity() {
		int alarm_hour = Preferences.getAlarmHours(context);
		int alarm_min = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, alarm_hour, alarm_min);
		AlarmScheduler.SetAlarm(context, true, alarm_hour, alarm_min);

		String[] projection = new String[]{"_id", Event.TITLE};
		Uri contacts = Event.CONTENT_URI;
		// Make the query.
		Cursor managedCursor = managedQuery(contacts, projection, // Which columns to return
				null, // Which rows to return (all rows)
				null, // Selection arguments (none)
				Event.DEFAULT_SORT_ORDER
		);
		// Only the count is needed, so the cursor is closed straight away; a failure to close is
		// ignored.
		int count = managedCursor.getCount();
		try {
			managedCursor.close();
		} catch (Exception e) {
		}

		int default_view = Preferences.getDefaultView(getBaseContext());

		if (Preferences.getIsLanguageShown(context) == false && count == 0) {
			Intent intent = new Intent(context, LanguageList.class);
			startActivity(intent);
			finish();
		} else {

			if (default_view == 1) {
				Intent intent = new Intent(getBaseContext(), CalendarStyle.class);
				startActivity(intent);
				finish();
			} else if (default_view == 2) {
				Intent intent = new Intent(getBaseContext(), ListStyle.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(getBaseContext(), CalendarStyle.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Skipped while the password dialog is open. Any exception resets the wrong-password
			// flag and reruns init to rebuild the dialog.
			if (isPasswordDialogVisible == false) {
				loadContent();
			}
		} catch (Exception e) {
			isIncorrectPassword = false;
			init();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent to the running instance calls loadContent again, which shows nothing once
		// showPayDialog is set.
		loadContent();
	}

	/**
	 * Builds the full-version offer. Yes opens the store page and leaves this activity running,
	 * while No continues to startMainActivity. Because the dialog is cancelable, dismissing it
	 * with back or an outside touch runs neither branch.
	 */
	void showDownloadFullVersionDialog(Context context) {
		showPayDialog = true;
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res_string = context.getResources();
		TextView title = dialog.findViewById(R.id.title);
		TextView messageText = dialog.findViewById(R.id.tvmessagedialogtext);
		Button yesButton = dialog.findViewById(R.id.bmessageDialogYes);
		Button no_button = dialog.findViewById(R.id.bmessageDialogNo);
		title.setText(R.string.download_message);
		messageText.setText(res_string.getString(R.string.download_message_text));
		yesButton.setText(res_string.getString(R.string.yes));
		no_button.setText(res_string.getString(R.string.no));

		yesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranerel.android.businesscalendar")));
			}
		});
		no_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				startMainActivity();
			}
		});

		if (Preferences.getIsDarkTheme(context) == true) {
			DarkTheme darkTheme = Preferences.getDarkTheme(context);
			title.setTextColor(darkTheme.getTitleColor());
			title.setBackgroundColor(darkTheme.getHeaderColor());
			dialog.findViewById(R.id.title_layout).setBackgroundColor(darkTheme.getHeaderColor());
			dialog.findViewById(R.id.layout_root).setBackgroundColor(darkTheme.getBackgroundColor());
			dialog.findViewById(R.id.line_view).setBackgroundColor(darkTheme.getBackgroundColor());
			messageText = dialog.findViewById(R.id.tvmessagedialogtext);
			messageText.setTextColor(darkTheme.getTextColor());


			PorterDuffColorFilter filter =
					new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
			yesButton.getBackground().setColorFilter(filter);
			no_button.getBackground().setColorFilter(filter);

			yesButton.setTextColor(darkTheme.getMainButtonTextColor());
			no_button.setTextColor(darkTheme.getMainButtonTextColor());
		}
		// A failure to show the dialog is swallowed, in which case neither button's route runs.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		Context ctx = Utils.setLanguage(newBase);
		super.attachBaseContext(ctx);
	}
}

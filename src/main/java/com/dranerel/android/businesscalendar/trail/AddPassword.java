/*
 * Lets the user set, change or remove the password that Preferences stores for the app. onCreate
 * reads whether a password exists and fixes the screen's mode for the life of the activity. With
 * no password, the old-password row is hidden and save stores a new one. With a password, save
 * becomes update and cancel becomes disable, and both check the typed old password first.
 * updatePassword hands off to savePassword once the old password matches, while removePassword
 * clears both password and hint; each success shows a toast and finishes.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AddPassword extends AppCompatActivity {

	/**
	 * View references bound once in onCreate and read later by the click handlers and UpdateTheme.
	 */
	EditText oldPassword, newPassword, newPasswordAgain, hint;
	TableRow oldPasswordRow;
	Button save, cancel, backButton;
	private Resources resources;
	/**
	 * Set once in onCreate and never refreshed, so the save and cancel handlers keep the mode
	 * chosen when the screen opened.
	 */
	boolean isPasswordProtected = false;
	/**
	 * Decided before super.onCreate; UpdateTheme does nothing while this is false.
	 */
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {
			// edge-to-edge is optional; continue without it
		}
		Window window = getWindow();
		WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());

		// False asks for light icons, which suit the dark bar backgrounds under edge-to-edge.
		insetsController.setAppearanceLightStatusBars(false);
		insetsController.setAppearanceLightNavigationBars(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Turns off the system scrim behind the navigation bar, which exists only from API 29.
			window.setNavigationBarContrastEnforced(false);
		}

		// The display cutout layout modes exist only from API 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

			WindowManager.LayoutParams lp = window.getAttributes();

			//SHORT_EDGES: fill display cutouts area in portrait mode, left display cutout in landscape mode
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// setTheme has to run before super.onCreate and setContentView so the inflated views pick
		// up the dark style.
		if (Preferences.getIsDarkTheme(getBaseContext())) {
			//if dark theme
			setTheme(R.style.AppThemeDark);
			isDarkTheme = true;
		} else
			isDarkTheme = false;

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());

		setContentView(R.layout.add_password);

		if (Preferences.getIsPortraitModeLocked(getBaseContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		resources = getResources();
		// set the title
		TextView title = findViewById(R.id.title);
		title.setText(R.string.LPassword);
		// the buttons don't have to appear here
		Button add = findViewById(R.id.add);
		Button recursiveIcon = findViewById(R.id.recursive_icon);

		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		// The R.id.style button serves as the back button; it only gets a click listener when the
		// preference shows it.
		backButton = findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		oldPasswordRow = findViewById(R.id.old_password_row);
		oldPassword = findViewById(R.id.old_password);
		newPassword = findViewById(R.id.new_password);
		newPasswordAgain = findViewById(R.id.new_password_again);
		hint = findViewById(R.id.hint);
		save = findViewById(R.id.save);
		cancel = findViewById(R.id.cancel);

		// A null stored password means protection is off.
		isPasswordProtected = Preferences.getPassword(getBaseContext()) != null;

		// Both modes use the same hints for the new-password fields; only protected mode shows the
		// old-password row.
		if (isPasswordProtected) {
			newPassword.setHint(R.string.new_password);
			newPasswordAgain.setHint(R.string.reenterpasswd);
			oldPassword.setHint(R.string.LPassword);
			save.setText(R.string.update);
			cancel.setText(R.string.disable);
		} else {
			oldPasswordRow.setVisibility(View.GONE);
			newPassword.setHint(R.string.new_password);
			newPasswordAgain.setHint(R.string.reenterpasswd);
			save.setText(R.string.LSetPass);
			cancel.setText(R.string.cancel);
		}

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPasswordProtected)
					updatePassword();
				else
					savePassword();
			}
		});

		// In protected mode cancel disables the password instead of just closing the screen.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPasswordProtected)
					removePassword();
				else
					finish();
			}
		});

		// Prefilling keeps the existing hint on update unless edited, since savePassword stores
		// whatever the field holds.
		String currentHint = Preferences.getPasswordHint(getBaseContext());

		if (currentHint != null)
			hint.setText(currentHint);

		UpdateTheme();

		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {

		View header_title_bar = findViewById(R.id.header_title_bar);

		// Insets arrive on the header, but the handler pads several views, so all of them follow
		// the same bars and cutout.
		ViewCompat.setOnApplyWindowInsetsListener(header_title_bar, (v, windowInsets) -> {
			// Apply the insets paddings to the view.
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

			// Only the header takes the top inset; the table and footer take side insets only, so
			// content is not pushed down twice.
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.tableLayout).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);

			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

			// The larger bottom inset wins, e.g. a navigation bar of 48 and an open keyboard of
			// 800 give 800, so the footer sits above the keyboard.
			int bottom = Math.max(systemBars.bottom, imeInsets.bottom);

			findViewById(R.id.main_layout).setPadding(0, 0, 0, bottom);

			// Pass the insets on unchanged
			return windowInsets;
		});
	}

	@SuppressWarnings("deprecation")
	void UpdateTheme() {
		// In the light theme the layout's own colors stay as they are.
		if (!isDarkTheme)
			return;

		DarkTheme theme = Preferences.getDarkTheme(getBaseContext());
		findViewById(R.id.main_layout).setBackgroundColor(theme.getBackgroundColor());
		findViewById(R.id.header).setBackgroundColor(theme.getHeaderColor());
		findViewById(R.id.drop_shadow_view).setBackgroundColor(theme.getBackgroundColor());
		findViewById(R.id.footer).setBackgroundColor(theme.getBackgroundColor());

		((TextView) findViewById(R.id.old_password_textview)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.new_password_textview)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.password_again_textview)).setTextColor(theme.getTextColor());
		((TextView) findViewById(R.id.hint_textview)).setTextColor(theme.getTextColor());
		oldPassword.setTextColor(theme.getTextColor());
		newPassword.setTextColor(theme.getTextColor());
		newPasswordAgain.setTextColor(theme.getTextColor());
		hint.setTextColor(theme.getTextColor());

		// SRC_IN replaces the drawable's colors with the theme color but keeps its shape's alpha.
		save.getBackground().setColorFilter(new PorterDuffColorFilter(theme.getHeaderColor(), PorterDuff.Mode.SRC_IN));
		cancel.getBackground().setColorFilter(new PorterDuffColorFilter(theme.getHeaderColor(), PorterDuff.Mode.SRC_IN));
		oldPassword.getBackground().setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN));
		newPassword.getBackground().setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN));
		newPasswordAgain.getBackground().setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN));
		hint.getBackground().setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN));

		save.setTextColor(theme.getMainButtonTextColor());
		cancel.setTextColor(theme.getMainButtonTextColor());

		// The themed arrow is set even when the back button is hidden.
		backButton.setBackgroundResource(theme.getBackArrow());
	}

	protected void savePassword() {
		String pass = newPassword.getText().toString();
		String passAgain = newPasswordAgain.getText().toString();

		// Checks run in order (empty, shorter than 5, mismatch) and the first failure only shows a
		// toast and keeps the screen open; e.g. "abcd" typed twice fails on length.
		if (pass.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
		} else if (pass.length() < 5) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();
		} else if (!pass.equals(passAgain)) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.password_notmatch), Toast.LENGTH_LONG).show();
		} else {
			// The hint may be empty and is saved as it is.
			String passwordHint = hint.getText().toString();
			Preferences.savePassword(getBaseContext(), pass);
			Preferences.savePasswordHint(getBaseContext(), passwordHint);
			Toast.makeText(getBaseContext(), resources.getString(R.string.enabled), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Uses savePassword after checking the old password, so the same new-password rules apply; a
	 * correct old password with new "abc" still leaves the stored password unchanged.
	 */
	protected void updatePassword() {
		String oldPass = oldPassword.getText().toString();

		if (oldPass.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.enter_password), Toast.LENGTH_LONG).show();
		} else if (!Preferences.getPassword(getBaseContext()).equals(oldPass)) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_passwd), Toast.LENGTH_LONG).show();
		} else {
			savePassword();
		}
	}

	/**
	 * Removing needs only the current password; the new-password fields are ignored.
	 */
	protected void removePassword() {
		String oldPass = oldPassword.getText().toString();
		if (oldPass.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.enter_password), Toast.LENGTH_LONG).show();
		} else if (!Preferences.getPassword(getBaseContext()).equals(oldPass)) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_passwd), Toast.LENGTH_LONG).show();
		} else {
			// Storing null for both values turns protection off, so the next time this screen
			// opens it starts in set-password mode.
			Preferences.savePassword(getBaseContext(), null);
			Preferences.savePasswordHint(getBaseContext(), null);
			Toast.makeText(getBaseContext(), resources.getString(R.string.disabled), Toast.LENGTH_LONG).show();
			finish();
		}
	}
}

/*
 * Hosts the settings screen and also serves as the app's settings store. Static getters and
 * setters read and write the default SharedPreferences under keys taken from string resources,
 * each with a fixed fallback when the key is unset. onCreate styles the window and header, fills
 * shared static state such as resources and APP_PLAY_URL, and then adds SettingsFragment, which
 * inflates the preference tree, fills summaries and wires click and change listeners. Many of
 * those listeners call back into the host activity through getActivity(), for the time picker
 * result, sharing, feedback, theme repaint and restarts. A database backup runs from the backup
 * entry through CheckPermissions and proceedAfterPermission. Below API 30 it exports directly once
 * write permission is granted; from API 30 it goes through a create-document picker whose result
 * onActivityResult passes to createBackup.
 */
package com.dranerel.android.businesscalendar.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.dranerel.android.businesscalendar.trail.db.DBExportImport;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmScheduler;
import com.dranerel.android.businesscalendar.trail.themes.BlackCalendar;
import com.dranerel.android.businesscalendar.trail.themes.BlueCalendar;
import com.dranerel.android.businesscalendar.trail.themes.BrownCalendar;
import com.dranerel.android.businesscalendar.trail.themes.CyanCalendar;
import com.dranerel.android.businesscalendar.trail.themes.OracleCalendar;
import com.dranerel.android.businesscalendar.trail.themes.PinkCalendar;
import com.dranerel.android.businesscalendar.trail.themes.PurpleCalendar;
import com.dranerel.android.businesscalendar.trail.themes.RedCalendar;
import com.dranerel.android.businesscalendar.trail.themes.RedCream;
import com.dranerel.android.businesscalendar.trail.themes.RedGray2Calendar;
import com.dranerel.android.businesscalendar.trail.themes.Theme;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The static getters and setters take any Context and need no instance of this activity; the
 * static view references below point at the preferences of the most recently built fragment.
 */
public class Preferences extends AppCompatActivity {

    /**
     * Built in onCreate from the running package name, so it is null until the first onCreate; the
     * rate entry and tellAFriend read it.
     */
    static String APP_PLAY_URL;
    protected static final String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.dranerel.android.businesscalendar";
    /**
     * Header button shown as a back arrow; UpdateTheme swaps its drawable for the dark theme's
     * arrow.
     */
    Button backButton;

    /**
     * Set to this activity in onCreate; the time listener, the permission code and the dialogs use
     * it, so none of them may run before onCreate.
     */
    private Context context;
    Uri tone;

    /**
     * Assigned in SettingsFragment.onViewCreated and kept static, so that activity code such as
     * reminderTimeListener and the fragment's onResume can update their summaries.
     */
    static Preference reminderTime, reminderSound, password, langListPref;
    /**
     * Captured in onCreate before the fragment is added; the fragment looks up every preference
     * key through it.
     */
    static Resources resources;
    /**
     * Dark-theme flag as it stood when the fragment view was built; onPreferenceChange compares a
     * new checkbox value against it to decide whether to restart.
     */
    static boolean isDarkThemeEnabled;

    /**
     * Request code for the create-document picker; onActivityResult matches it to copy the
     * database into the chosen document.
     */
    private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
    private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
    /**
     * Request code for the runtime storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code for the app-details settings screen; when that screen returns, onActivityResult
     * checks the permission again.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    static final int OPERATION_BACKUP_SD = 1;
    final int OPERATION_RESTORE_SD = 2;
    final int OPERATION_BACKUP_DROPBOX = 3;
    final int OPERATION_RESTORE_DROPBOX = 4;
    /**
     * Pending operation chosen by the tapped entry; proceedAfterPermission acts only when it
     * equals OPERATION_BACKUP_SD, so it must be set before CheckPermissions starts.
     */
    static int operation;
    /**
     * Read once in onCreate and not changed afterwards; a theme switch takes effect only through
     * restartActivity.
     */
    boolean isDarkTheme = false;

    /**
     * The order of steps matters: the theme is set before super.onCreate and setContentView so
     * that the chosen style applies when the layout inflates, and the static resources field is
     * filled before the fragment transaction so that the fragment can read it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Enable edge-to-edge rendering
        try {
            // Any exception from the edge-to-edge call is swallowed and the default window layout
            // remains; the insets listener still pads by whatever insets it receives.
            androidx.activity.EdgeToEdge.enable(this);
        } catch (Exception e) {
            // edge-to-edge is optional
        }

        androidx.core.view.WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Keep light icons on the system bars
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the system may draw a contrast scrim behind a transparent navigation
            // bar; turning that off lets the layout's own background show there.
            getWindow().setNavigationBarContrastEnforced(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 content may extend into display cutouts on the short edges;
            // applyDisplayCutouts then pads the views out of those areas.
            this.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // When the flag is off, no setTheme call is made and the activity keeps its default theme.
        isDarkTheme = getIsDarkTheme(getBaseContext());
        if (isDarkTheme) {
            setTheme(R.style.PreferencesThemeDark);
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before setContentView, so any locale change it makes is in
        // place when the layout's strings load.
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.preferences_layout);

        // The portrait lock defaults to on (see getIsPortraitModeLocked), so a fresh install runs
        // in portrait.
        if (getIsPortraitModeLocked(getBaseContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView headerTitle = findViewById(R.id.title);
        headerTitle.setText(R.string.settings);

        final Button plus = findViewById(R.id.add);
        // The shared header layout carries an add button that this screen does not use, so GONE
        // removes it from the layout.
        plus.setVisibility(View.GONE);

        context = this;
        // The header's R.id.style button is reused as the back button.
        backButton = findViewById(R.id.style);
        // getIsShownBackButton returns true for any non-null context, so with context just set,
        // the visible back button branch is the one taken.
        if (getIsShownBackButton(context)) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        resources = getResources();
        // Built from the installed package name, so the rate and share links point at whichever
        // package is running.
        APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // Using replace rather than add means that, after a configuration change, the fragment the
        // system restored is swapped for a new one instead of having a second copy stacked on it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();

        // Called after setContentView, because the listener looks up views in the inflated layout.
        applyDisplayCutouts();
    }

    /**
     * Pads views by the union of the system-bar and cutout insets: the title bar takes left, top
     * and right, the container takes left and right, and main_layout takes the bottom. For a 24px
     * status bar and a 48px navigation bar, the header gets 24 on top and main_layout gets 48 at
     * the bottom.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_title_bar), (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
                    findViewById(R.id.container).setPadding(systemBars.left, 0, systemBars.right, 0);
                    findViewById(R.id.main_layout).setPadding(0, 0, 0, systemBars.bottom);
                    // Return CONSUMED if you don't want the window insets to keep being
                    // passed down to descendant views.

                    return insets;
                }
        );
    }

    /**
     * A simple {@link Fragment} subclass.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        /**
         * The framework re-creates fragments through this no-argument constructor after a
         * configuration change or a process restart, so no state can be passed in here.
         */
        public SettingsFragment() {
            // Required empty public constructor
        }

        /**
         * Defers entirely to PreferenceFragmentCompat, which builds the list view for the
         * preference tree.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflates the preference hierarchy from XML; a null rootKey selects the whole tree.
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        /**
         * Runs after the list view exists, so each findPreference below can resolve. Every key
         * comes from the static resources field that onCreate set before adding this fragment. A
         * key absent from the XML would make findPreference return null, and the call that follows
         * would throw.
         */
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final Context context = getContext();

            Preference defaultViewPref = findPreference(resources.getString(R.string.preference_view));
            // getEntry() gives the label of the stored value for the summary; onPreferenceChange
            // keeps that label current after edits.
            defaultViewPref.setSummary(((ListPreference) defaultViewPref).getEntry());
            defaultViewPref.setOnPreferenceChangeListener(this);

            Preference calenderPref = findPreference(resources.getString(R.string.preference_calendar));
            calenderPref.setSummary(((ListPreference) calenderPref).getEntry());
            calenderPref.setOnPreferenceChangeListener(this);

            // Week start day preference
            ListPreference weekStartDay = (ListPreference) findPreference(resources.getString(R.string.preference_week_start_day));
            weekStartDay.setSummary(weekStartDay.getEntry());
            weekStartDay.setOnPreferenceChangeListener(this);

            Preference sortByPref = findPreference(resources.getString(R.string.preference_sort_by));
            sortByPref.setSummary(((ListPreference) sortByPref).getEntry());
            sortByPref.setOnPreferenceChangeListener(this);

            // Time format preferences
            Preference timeFormatPref = findPreference(resources.getString(R.string.preference_time_format));
            timeFormatPref.setSummary(((ListPreference) timeFormatPref).getEntry());
            timeFormatPref.setOnPreferenceChangeListener(this);

            Preference snoozePref = findPreference(resources.getString(R.string.preference_snooze));
            snoozePref.setSummary(((ListPreference) snoozePref).getEntry());
            snoozePref.setOnPreferenceChangeListener(this);

            // With no saved time, the summary shows the 10:00 default from getAlarmHours and
            // getAlarmMinutes.
            reminderTime = findPreference(resources.getString(R.string.preference_remind_time));
            reminderTime.setSummary(Utils.buildTimeString(getContext(), getAlarmHours(context), getAlarmMinutes(context)));
            reminderTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    // The picker opens at the saved time in 12-hour mode, because is24HourView is
                    // false; its result goes to the activity's reminderTimeListener, reached
                    // through the host activity cast.
                    new TimePickerDialog(context, ((Preferences) getActivity()).reminderTimeListener, getAlarmHours(context), getAlarmMinutes(context), false).show();
                    return true;
                }
            });

            password = findPreference(resources.getString(R.string.preference_password));
            password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    startActivity(new Intent(context, AddPassword.class));
                    return true;
                }
            });

            // A null stored password means none is set; onResume repeats this check so the summary
            // updates after AddPassword returns.
            if (getPassword(context) == null) {
                password.setSummary(R.string.off);
            } else {
                password.setSummary(R.string.on);
            }

            langListPref = findPreference(getString(R.string.preference_lang));
            // The summary holds the language name at build time; onResume compares it with the
            // stored name to detect a change made in LanguageList.
            langListPref.setSummary(getLanguageName(context));
            langListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    Intent languageListshow = new Intent(context, LanguageList.class);
                    languageListshow.putExtra("pref_call", true);
                    startActivity(languageListshow);
                    return true;
                }
            });

            // Snapshot read by onPreferenceChange; the checkbox itself gets no summary, only the
            // change listener.
            isDarkThemeEnabled = getIsDarkTheme(context);
            CheckBoxPreference isDarkThemePref = (CheckBoxPreference) findPreference(resources.getString(R.string.preference_is_dark_theme));
            isDarkThemePref.setOnPreferenceChangeListener(this);

            Preference bulkDeletePref = findPreference(resources.getString(R.string.preference_bulk_delete));
            bulkDeletePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    startActivity(new Intent(context, BulkDelete.class));
                    return true;
                }
            });

            Preference backupPref = findPreference(resources.getString(R.string.preference_backup));
            backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    // operation must be set before CheckPermissions is called, because
                    // proceedAfterPermission ignores every other value.
                    operation = OPERATION_BACKUP_SD;
                    ((Preferences) getActivity()).CheckPermissions();
                    return true;
                }
            });

            Preference restorePref = findPreference(resources.getString(R.string.preference_restore));
            restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    // The restore entry only shows a message; it does not start a restore.
                    Toast.makeText(context, R.string.restore_message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            Preference dropboxBackupPref = findPreference(resources.getString(R.string.preference_dropbox_backup));
            dropboxBackupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    // This entry and the next both only show the dropbox_message text.
                    Toast.makeText(context, R.string.dropbox_message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            Preference dropboxRestorePref = findPreference(resources.getString(R.string.preference_dropbox_restore));
            dropboxRestorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    Toast.makeText(context, R.string.dropbox_message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            Preference tellFriendPref = findPreference(resources.getString(R.string.preference_tell_a_friend));
            tellFriendPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    ((Preferences) getActivity()).tellAFriend();
                    return true;
                }
            });

            Preference ratePref = findPreference(resources.getString(R.string.preference_rate));
            ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    // Opens the store page built in onCreate with ACTION_VIEW, handled by whatever
                    // app claims that URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PLAY_URL)));
                    return true;
                }
            });

            Preference feedbackPref = findPreference(resources.getString(R.string.preference_feedback));
            feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference p) {
                    ((Preferences) getActivity()).sendFeedback();
                    return true;
                }
            });

            Preference aboutPref = findPreference(resources.getString(R.string.preference_about));
            // The About entry is shown but cannot be clicked. After every entry is wired, the host
            // activity's UpdateTheme repaints the surrounding layout; that call does nothing
            // unless the dark theme is on.
            aboutPref.setEnabled(false);

            ((Preferences) getActivity()).UpdateTheme();

        }

        /**
         * Called before a new value is stored; returning true lets the library persist it. For a
         * list, the value is mapped to its position and the label at that position becomes the
         * summary: a value found at index 2 shows entries[2]. For the dark-theme checkbox, a value
         * that differs from the snapshot restarts the activity. The new instance starts after this
         * method returns, so it reads the stored new value.
         */
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                int idx = listPref.findIndexOfValue(objValue.toString());
                preference.setSummary((String) listPref.getEntries()[idx]);
            } else {
                if (preference instanceof CheckBoxPreference) {
                    final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                    if (checkBoxPreference.getKey().equals(resources.getString(R.string.preference_is_dark_theme))) {

                        if (((Boolean) objValue).booleanValue() != isDarkThemeEnabled) {
                            ((Preferences) getActivity()).restartActivity();
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Runs on first show and on each return from AddPassword or LanguageList. On first show
         * the language summary was just set from the same stored name, so no restart happens. A
         * different stored name, compared case-insensitively, restarts the activity so the new
         * language is applied.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (getPassword(getContext()) == null) {
                password.setSummary(R.string.off);
            } else {
                password.setSummary(R.string.on);
            }
            if (!langListPref.getSummary().toString().equalsIgnoreCase(getLanguageName(getContext()))) {
                ((Preferences) getActivity()).restartActivity();
            }
        }
    }

    /**
     * Does nothing when the theme was light at onCreate, so the layout's own colors stay. In the
     * dark theme it repaints the header, footer, title bar and backgrounds with DarkTheme colors,
     * and it clears the title's background so the header color shows through.
     */
    void UpdateTheme() {
        if (!isDarkTheme)
            return;
        DarkTheme darkTheme = getDarkTheme(getBaseContext());
        findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
        findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.footer).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.header_title_bar).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
        findViewById(R.id.container).setBackgroundColor(Color.parseColor("#5b5a5a"));
        findViewById(R.id.title).setBackgroundColor(Color.TRANSPARENT);
        backButton.setBackgroundResource(darkTheme.getBackArrow());

        findViewById(R.id.list_container).setBackgroundResource(R.drawable.dark_rounded_corners);
    }

    /**
     * finish() followed by startActivity with the same class gives a fresh instance that re-runs
     * onCreate with the current settings. overridePendingTransition(0, 0) suppresses the
     * animation, so the swap looks like an in-place refresh.
     */
    public void restartActivity() {
        finish();
        startActivity(new Intent(context, Preferences.class));
        overridePendingTransition(0, 0);
    }

    public void sendFeedback() {
        // The message/rfc822 type narrows the chooser to apps that handle mail; the recipient
        // comes from the email_addr string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " Feedback");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{resources.getString(R.string.email_addr)});
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Sending Feedback..."));
    }

    public void tellAFriend() {
        // The message body is fixed English text rather than a resource, and it ends with
        // APP_PLAY_URL as set in onCreate.
        String friendMsg = "Hey,\n" +
                "  I've been using " + resources.getString(R.string.app_name) +
                " on my Android and I think you might " +
                "like it. Check it out from your android phone : \n" + APP_PLAY_URL;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
        intent.putExtra(Intent.EXTRA_TEXT, friendMsg);
        // A plain-text type lets any sharing app take the message; it is offered through a
        // chooser.
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Tell A Friend..."));
    }

    /**
     * commit() writes synchronously, so the password is stored before this method returns.
     */
    public static void savePassword(Context context, String password) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString(context.getResources().getString(R.string.preference_password), password);
        ed.commit();
    }

    /**
     * Returns null when no password has ever been saved; callers in this class treat null as
     * password off.
     */
    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_password), null);
    }

    public static void savePasswordHint(Context context, String passwordHint) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString(context.getResources().getString(R.string.preference_password_hint), passwordHint);
        ed.commit();
    }

    /**
     * Returns null when no hint has been saved.
     */
    public static String getPasswordHint(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_password_hint), null);
    }

    /**
     * Hours and minutes are stored under separate keys; reminderTimeListener writes both before it
     * builds the summary.
     */
    public static void saveAlarmHours(Context context, int hours) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(context.getResources().getString(R.string.preference_alarm_hours), hours);
        ed.commit();
    }

    public static void saveAlarmMinutes(Context context, int mins) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(context.getResources().getString(R.string.preference_alarm_minutes), mins);
        ed.commit();
    }

    /**
     * Defaults to 10 when unset, which together with the minutes default of 0 gives a 10:00
     * reminder.
     */
    public static int getAlarmHours(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getResources().getString(R.string.preference_alarm_hours), 10);
    }

    public static int getAlarmMinutes(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getResources().getString(R.string.preference_alarm_minutes), 0);
    }

    /**
     * List values are stored as strings, so this method parses them. An unset key yields 1, a
     * stored "2" returns 2, and a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getTimeFormat(Context context) {
        String storedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_time_format), null);
        if (storedValue == null) {
            return 1;
        }
        return Integer.valueOf(storedValue);
    }

    /**
     * Same parsing as getTimeFormat, returning 1 when the key is unset.
     */
    public static int getDefaultView(Context context) {
        String storedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_view), null);
        if (storedValue == null) {
            return 1;
        }
        return Integer.valueOf(storedValue);
    }

    /**
     * Returns 2 when the key is unset; otherwise it parses the stored string.
     */
    public static int getSortBy(Context context) {
        String storedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_sort_by), null);
        if (storedValue == null) {
            return 2;
        }
        return Integer.valueOf(storedValue);
    }

    /**
     * Parses the stored list value and maps 1 through 10 to theme classes. Unset, 0, 11 or any
     * other number falls back to RedCalendar: a stored "3" gives BrownCalendar and a stored "12"
     * gives RedCalendar. Each call builds a new Theme object.
     */
    public static Theme getCalendarTheme(Context context) {

        String storedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_calendar), null);
        int themeId = storedValue == null ? 1 : Integer.valueOf(storedValue);
        if (themeId == 1) {
            return new RedCalendar();
        } else if (themeId == 2) {
            return new RedCream();
        } else if (themeId == 3) {
            return new BrownCalendar();
        } else if (themeId == 4) {
            return new BlackCalendar();
        } else if (themeId == 5) {
            return new BlueCalendar();
        } else if (themeId == 6) {
            return new CyanCalendar();
        } else if (themeId == 7) {
            return new PurpleCalendar();
        } else if (themeId == 8) {
            return new RedGray2Calendar();
        } else if (themeId == 9) {
            return new PinkCalendar();
        } else if (themeId == 10) {
            return new OracleCalendar();
        }
        return new RedCalendar();
    }

    /**
     * Returns false when the key is unset.
     */
    public static boolean getIsHideCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_is_completed), false);
    }

    /**
     * Only ever writes true, and no code in this class clears the flag; reminderTimeListener calls
     * it after each time change.
     */
    public static void setIsIntialReminderSet(Context context) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean(context.getResources().getString(R.string.preference_is_reminder_set), true);
        ed.commit();
    }

    public static boolean getIsIntialReminderSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_is_reminder_set), false);
    }

    /**
     * Ignores the context and any stored sound, and returns the platform's default notification
     * sound URI.
     */
    public static Uri getReminderSound(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Returns 15 when the key is unset; otherwise it parses the stored list value as an int.
     */
    public static int getSnoozeMins(Context context) {
        String storedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_snooze), null);
        if (storedValue == null) {
            return 15;
        }
        return Integer.valueOf(storedValue);
    }

    public static void setIsLanguageShown(Context context, boolean isShown) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean(context.getString(R.string.preference_lang_shown), isShown);
        ed.commit();
    }

    public static boolean getIsLanguageShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_lang_shown), false);
    }

    /**
     * Paired with setLanguageName: the code defaults to "en" and the name to "English". onResume
     * compares the stored name with the summary, so the two should be written together.
     */
    public static void setLanguageCode(Context context, String langCode) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString(context.getString(R.string.preference_lang), langCode);
        ed.commit();
    }

    public static String getLanguageCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_lang), "en");
    }

    public static void setLanguageName(Context context, String langName) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString(context.getString(R.string.preference_lang_name), langName);
        ed.commit();
    }

    public static String getLanguageName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_lang_name), "English");
    }

    /**
     * Returns true for every non-null context; a null context throws NullPointerException.
     */
    public static boolean getIsShownBackButton(Context context) {
        if (context == null) {
            throw new NullPointerException("return value is null at method AAA");
        }
        return true;
    }

    /**
     * Returns 0 when the key is unset; otherwise it parses the stored string.
     */
    public static int getWeekStartDay(Context context) {
        String storedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.preference_week_start_day), null);
        if (storedValue == null) {
            return 0;
        }
        return Integer.valueOf(storedValue);
    }

    /**
     * Defaults to true, so the portrait lock applies until the user turns it off.
     */
    public static boolean getIsPortraitModeLocked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_is_portrait_mode_lock), true);
    }

    /**
     * Returns false when the key is unset; onCreate, the fragment snapshot and
     * showPermissionsDialog all read it.
     */
    public static boolean getIsDarkTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_is_dark_theme), false);
    }

    /**
     * The context is not used; each call returns a new DarkTheme.
     */
    public static DarkTheme getDarkTheme(Context context) {
        return new DarkTheme();
    }

    /**
     * Defaults to true when the key is unset.
     */
    public static boolean getIsAskNotificationPermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), true);
    }

    public static void saveIsAskNotificationPermission(Context context, boolean isAskNotification) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), isAskNotification);
        ed.commit();
    }

    /**
     * Defaults to false when the key is unset.
     */
    public static boolean getNotificationPermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_notification_perms), false);
    }

    public static void saveNotificationPermission(Context context, boolean hasPermission) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean(context.getResources().getString(R.string.preference_notification_perms), hasPermission);
        ed.commit();
    }

    /**
     * Receives the picker's result. It stores the hour and minute, refreshes the static
     * reminderTime summary and marks the initial reminder as set before starting AlarmScheduler,
     * so the new time is already saved when that activity runs. For 18:30 it saves 18 and 30.
     */
    private TimePickerDialog.OnTimeSetListener reminderTimeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            saveAlarmHours(context, hour);
            saveAlarmMinutes(context, minute);
            reminderTime.setSummary(Utils.buildTimeString(context, hour, minute));
            setIsIntialReminderSet(context);
            startActivity(new Intent(context, AlarmScheduler.class));
        }
    };

    /**
     * Handles three results: request code 5 carries a picked ringtone, REQUEST_PERMISSION_SETTING
     * is the return from the app settings screen, and the create-document code carries the target
     * URI for a backup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is read. The picked URI arrives as the EXTRA_RINGTONE_PICKED_URI extra
        // and is null when silence is chosen, in which case nothing is stored.
        if (Activity.RESULT_OK == resultCode && requestCode == 5) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Log.i("Tag", uri.toString());
                tone = uri;
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // The choice is stored as a URI string under the remind-sound key.
                ed.putString(context.getResources().getString(R.string.preference_remind_sound), uri.toString());
                ed.commit();
                try {
                    Ringtone r = RingtoneManager.getRingtone(this, tone);
                    reminderSound.setSummary(r.getTitle(this));
                } catch (Exception ex) {
                    // summary stays unchanged
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            // On return from the settings screen the permission is checked again. The pending
            // operation runs only if the permission is now granted; otherwise nothing happens.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }
        } else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE && Activity.RESULT_OK == resultCode) {
            // The picker's result URI is the document to write; a result without one is ignored.
            if (data.getData() != null)
                createBackup(data.getData());
        }
    }

    /**
     * The flag records that a storage request was already made, not that permission was granted.
     * CheckPermissionsForOldVersions saves it as true after each attempt.
     */
    public static boolean getWritePermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.preference_write_perms), false);
    }

    public static void saveWritePermission(Context context, boolean hasPermission) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean(context.getResources().getString(R.string.preference_write_perms), hasPermission);
        ed.commit();
    }

    /**
     * On API 30 and up the backup goes through the create-document picker, which grants access to
     * the chosen file, so no storage permission is checked. Below that, a granted
     * WRITE_EXTERNAL_STORAGE proceeds at once; otherwise the request flow starts.
     */
    void CheckPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            proceedAfterPermission();
            return;
        }

        if (isPermissionGranted()) {
            proceedAfterPermission();
        } else {
            requestPermission();
        }
    }

    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        CheckPermissionsForOldVersions();
    }

    /**
     * There are three outcomes when the permission is not granted. If the system advises a
     * rationale, a dialog leads to a new request. If it does not, and a request was made before,
     * the dialog sends the user to app settings, because a direct request may show no system
     * prompt. On a first attempt, the system prompt is requested directly. The flag is then saved
     * as true in all three cases.
     */
    void CheckPermissionsForOldVersions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        try {
            if (ActivityCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionsDialog(true);
                } else {
                    if (getWritePermission(context)) {
                        showPermissionsDialog(false);
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                }
                saveWritePermission(context, true);
            } else
                proceedAfterPermission();
        } catch (Exception ex) {
            // Any exception from the checks or the dialogs is shown as a toast with its message
            // instead of ending the activity.
            Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * showPrompt decides what Allow does: true requests the permission again, and false opens this
     * app's details screen in system settings, whose return onActivityResult handles. Cancel only
     * dismisses the dialog.
     */
    void showPermissionsDialog(boolean showPrompt) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        Resources res = context.getResources();

        TextView dialogTitle = dialog.findViewById(R.id.title);
        TextView dialogText = dialog.findViewById(R.id.tvmessagedialogtext);
        Button yesButton = dialog.findViewById(R.id.bmessageDialogYes);
        Button noButton = dialog.findViewById(R.id.bmessageDialogNo);

        dialogTitle.setText(R.string.permission_storage_title);
        dialogText.setText(res.getString(R.string.allow_permission));
        yesButton.setText(res.getString(R.string.allow));
        noButton.setText(res.getString(R.string.cancel));
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (showPrompt)
                    ActivityCompat.requestPermissions(Preferences.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                else {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI tells the settings screen which app's details to show.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivityForResult(i, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                }
            }
        });
        // if decline button is clicked, close the custom dialog
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // In the dark theme the dialog's title, body, divider and buttons are recolored. The
        // button backgrounds are tinted with the header color through an SRC_IN filter, which
        // keeps their shape and replaces their color.
        if (getIsDarkTheme(context)) {
            DarkTheme darkTheme = getDarkTheme(context);
            dialogTitle.setTextColor(darkTheme.getTitleColor());
            dialogTitle.setBackgroundColor(darkTheme.getHeaderColor());
            LinearLayout linearLayout = dialog.findViewById(R.id.title_layout);
            linearLayout.setBackgroundColor(darkTheme.getHeaderColor());
            linearLayout = dialog.findViewById(R.id.layout_root);
            linearLayout.setBackgroundColor(darkTheme.getBackgroundColor());
            View lineView = dialog.findViewById(R.id.line_view);
            lineView.setBackgroundColor(darkTheme.getBackgroundColor());
            dialogText = dialog.findViewById(R.id.tvmessagedialogtext);
            dialogText.setTextColor(darkTheme.getTextColor());

            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            yesButton.getBackground().setColorFilter(porterDuffColorFilter);
            noButton.getBackground().setColorFilter(porterDuffColorFilter);
            yesButton.setTextColor(darkTheme.getMainButtonTextColor());
            noButton.setTextColor(darkTheme.getMainButtonTextColor());
        }
        dialog.show();
    }

    /**
     * Acts only for OPERATION_BACKUP_SD. On API 30 and up it opens the create-document picker;
     * below that it calls DBExportImport.exportDb directly, which is why the older path needs
     * write permission first.
     */
    private void proceedAfterPermission() {
        if(operation != OPERATION_BACKUP_SD) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            backupFileRequest();
        } else {
            DBExportImport.exportDb(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled. An empty grantResults, which the platform
        // sends when a request is interrupted, counts as a denial. A denial with a rationale
        // advised shows the dialog again; any other denial shows a toast.
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_CONSTANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();
                } else {
                    // Permission canceled
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionsDialog(true);
                    } else {
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    /**
     * Asks the system picker for a new openable document with the SQLite MIME type and a suggested
     * file name; the picked URI comes back to onActivityResult under
     * REQUEST_PERMISSION_FILE_BACKUP_CREATE.
     */
    private void backupFileRequest(){
        Intent request = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        request.addCategory(Intent.CATEGORY_OPENABLE);
        request.setType("application/x-sqlite3");
        request.putExtra(Intent.EXTRA_TITLE, "Business Calendar Free.db");

        // The initial-location extra exists from API 26 and is only a hint, so the picker may open
        // somewhere else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Suggest the Documents folder as the starting location
            request.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents"));
        }
        startActivityForResult(request, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
    }

    /**
     * Copies the app's database file byte for byte into the document the user picked, then reports
     * success or failure with a toast.
     */
    private void createBackup(final Uri uri) {
        // The mode "wt" opens the picked document for writing from its start, cutting what it held,
        // and it is closed also when the copy fails. A null descriptor skips the copy and shows no
        // toast at all.
        try (ParcelFileDescriptor pfd = getContentResolver().
                    openFileDescriptor(uri, "wt")) {

            if(pfd != null){
                // getDatabasePath resolves the database file by name in the app's private database
                // directory.
                File file = getDatabasePath(DBExportImport.DATABASE_NAME);
                FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor);
                // transferTo copies src.size() bytes starting at position 0, that is, the whole
                // file as it stands at this moment.
                FileChannel src = (new FileInputStream(file)).getChannel();
                FileChannel dst = (fileOutputStream).getChannel();
                try {
                    src.transferTo(0, src.size(), dst);
                } catch (IOException e) {
                    // Rethrowing lets the finally block close both channels first; the outer catch
                    // then shows the failure toast.
                    throw e;
                } finally {
                    if (src != null)
                        src.close();
                    if (dst != null)
                        dst.close();

                }
                fileOutputStream.close();
                pfd.close();
                // Shown only after the copy and the closes finish without an IOException.
                Toast.makeText(context, R.string.LBackupSucc, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            // Any IOException from opening, copying or closing ends up here and shows the failure
            // toast.
            e.printStackTrace();
            Toast.makeText(context, R.string.LBackupFailed, Toast.LENGTH_LONG).show();
        }
    }

}

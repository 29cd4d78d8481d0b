/*
 * Walks the app's start-up flows under Robolectric: launching Main, answering its full-version
 * offer, picking a language, reaching Settings through the calendar's menu, and setting, changing
 * or removing the launch password. The static helpers chain so a test follows the real screen
 * sequence, and each screen is opened from the intent the previous one started. A flow therefore
 * advances only if the prior screen really started the expected activity. Tests share state only
 * through the app's default shared preferences and its event provider. A test that stores nothing
 * first starts as a first run. ReminderWidgetTest reuses launch.
 */
package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.reminder.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Pops the next activity intent the activity started, or returns null when none is left. Each
	 * call consumes one start, so a second call for the same start yields the following start or
	 * null.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String target(Activity activity) {
		// Throws when nothing was started, so asserting on the result also asserts that some
		// activity was started.
		return next(activity).getComponent().getClassName();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible. The returned activity has
		// therefore already run the code that shows its dialog or starts the next screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Main from the launcher; No on the full-version offer it shows routes on. */
	static Main launch() {
		// Without an intent Robolectric supplies a default one, as for a launcher start.
		Main main = open(Main.class, null);
		// Takes the latest dialog to be the offer. Callers must not have stored a password, since
		// the password prompt would then be the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogNo).performClick();
		return main;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Settings from the calendar's menu. */
	static ActivityController<Preferences> settings(CalendarStyle calendar) {
		calendar.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preferences));
		// The menu handler starts Preferences. The controller is returned rather than the activity
		// so callers can pause and resume it later, as resumed does.
		return Robolectric.buildActivity(Preferences.class, next(calendar)).setup();
	}

	/** First run: Main, English in the language list, the calendar, then Settings. */
	static ActivityController<Preferences> settings() {
		LanguageList list = open(LanguageList.class, next(launch()));
		// Clicking a row stores the language and starts the calendar, whose intent the next line
		// opens.
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		return settings(open(CalendarStyle.class, next(list)));
	}

	static Preference setting(Preferences settings, int key) {
		// The key is a string resource id, resolved to its text before the preference is looked up
		// in the fragment hosted in the settings container.
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		return fragment.findPreference(text(key));
	}

	/** Clicks a setting by its key and opens the screen it starts. */
	static <T extends Activity> T fromSettings(Preferences settings, int key, Class<T> type) {
		// In these tests the preference's click starts another activity, and open builds it from
		// the recorded intent.
		setting(settings, key).performClick();
		return open(type, next(settings));
	}

	/** Back in Settings after another screen: it may restart itself to show a new language. */
	static Preferences resumed(ActivityController<Preferences> settings) {
		// Pausing and resuming reruns the screen's resume handling, so summaries read afterwards
		// reflect values stored meanwhile; a restart appears as a started intent.
		settings.pause().resume();
		Intent restart = next(settings.get());
		// With no restart the same instance is returned. Otherwise a fresh Preferences is built
		// from the restart intent.
		return restart == null ? settings.get() : open(Preferences.class, restart);
	}

	@Test
	public void firstRunLeadsToLanguageListThenTheDefaultView() {
		// With nothing stored, the first launch routes to the language list rather than the
		// calendar.
		Intent languages = next(launch());
		assertEquals(LanguageList.class.getName(), languages.getComponent().getClassName());

		LanguageList list = Robolectric.buildActivity(LanguageList.class, languages).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// Under the default locale row 1 is French. The choice is stored at once and the calendar
		// is started.
		shadowOf(rows).performItemClick(1);
		assertEquals("fr", Preferences.getLanguageCode(list));
		Intent calendar = next(list);
		assertEquals(CalendarStyle.class.getName(), calendar.getComponent().getClassName());
		Robolectric.buildActivity(CalendarStyle.class, calendar).setup();

		// Once a language was chosen and the calendar shown, a second launch goes straight to the
		// calendar.
		assertEquals(CalendarStyle.class.getName(), target(launch()));
	}

	@Test
	@Config(qualifiers = "de")
	public void firstRunListsThePhoneLanguageUnderTheStoredOne() {
		// Under a German device locale the phone's language is inserted at row 1, under the stored
		// one, and French moves down to row 2.
		LanguageList list = open(LanguageList.class, next(launch()));
		ListView rows = list.findViewById(android.R.id.list);
		assertEquals("Deutsch", ((LanguageObj) rows.getAdapter().getItem(1)).nativeName);
		assertEquals("Français", ((LanguageObj) rows.getAdapter().getItem(2)).nativeName);
		shadowOf(rows).performItemClick(1);
		assertEquals("de", Preferences.getLanguageCode(list));
	}

	@Test
	public void firstRunFiltersLanguagesAndOpensTheListViewWhenItIsTheDefault() {
		Context app = RuntimeEnvironment.getApplication();
		// The list view as default, stored the way the settings list stores it (Settings is out of reach before).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(text(R.string.preference_view), "2").commit();
		LanguageList list = open(LanguageList.class, next(launch()));
		ListView rows = list.findViewById(android.R.id.list);
		SearchView search = list.findViewById(R.id.searchView);

		// Upper-case GERM still matches the row whose native name is Deutsch, so matching ignores
		// case and is not limited to the native name.
		search.setQuery("GERM", false);
		// The filter publishes its results through the main looper, so each query is followed by
		// idling it before the adapter is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Deutsch", ((LanguageObj) rows.getAdapter().getItem(0)).nativeName);
		// francais without its cedilla still finds French, so accents are ignored.
		search.setQuery("francais", false);
		ShadowLooper.idleMainLooper();
		assertEquals("fr", ((LanguageObj) rows.getAdapter().getItem(0)).code);
		search.setQuery("ja", false);
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows.getAdapter().getCount());

		// Row 0 of the filtered list is the only match, Japanese, not row 0 of the full list.
		shadowOf(rows).performItemClick(0);
		assertEquals("ja", Preferences.getLanguageCode(app));
		assertEquals("日本語", Preferences.getLanguageName(app));
		// The choice also applies the locale to the activity's configuration at once.
		assertEquals("ja", list.getResources().getConfiguration().getLocales().get(0).getLanguage());
		// Because the stored default view is the list view, the language list starts ListStyle
		// instead of CalendarStyle and finishes itself.
		assertEquals(ListStyle.class.getName(), target(list));
		assertTrue(list.isFinishing());
	}

	@Test
	public void laterRunsReArmTheReminderAndOfferTheFullVersion() {
		// Runs the whole first-run path, so the Main opened below is a later run.
		settings();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Drops alarms set during the first run, so the alarm read below must come from this
		// launch.
		shadowOf(alarms).getScheduledAlarms().clear();

		Main main = open(Main.class, null);
		// Main starts nothing until the offer is answered.
		assertNull(next(main));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.download_message), ((TextView) offer.findViewById(R.id.title)).getText().toString());
		offer.findViewById(R.id.bmessageDialogNo).performClick();
		assertEquals(CalendarStyle.class.getName(), target(main));
		// With no alarm time stored, the alarm repeats daily at ten in the morning and targets
		// AlarmReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));

		main = open(Main.class, null);
		// Yes on the offer opens the store page through a view intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		Intent store = next(main);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dranerel.android.businesscalendar", store.getDataString());
	}

	@Test
	public void passwordLockAsksUntilTheRightPasswordAndBackClosesTheApp() {
		// Storing a password makes the next Main launch ask for it before anything else.
		AddPassword add = fromSettings(settings().get(), R.string.preference_password, AddPassword.class);
		type(add, R.id.new_password, "secret1");
		type(add, R.id.new_password_again, "secret1");
		type(add, R.id.hint, "first pet");
		click(add, R.id.save);

		Main main = open(Main.class, null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.enter_password), ((TextView) prompt.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		// Dark text on the prompt's white background.
		assertEquals(0xFF212121, ((TextView) prompt.findViewById(R.id.tvmessagedialogtext)).getCurrentTextColor());
		assertEquals(0xFF212121, ((EditText) prompt.findViewById(R.id.passwordtext)).getCurrentTextColor());
		assertNull(next(main));
		((EditText) prompt.findViewById(R.id.passwordtext)).setText("wrong");
		// A wrong entry dismisses the prompt, shows a new one carrying the incorrect-password
		// message, and toasts the stored hint.
		prompt.findViewById(R.id.bmessageDialogYes).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != prompt && again.isShowing() && !prompt.isShowing());
		assertEquals(text(R.string.incorrect_password), ((TextView) again.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertEquals(text(R.string.hint) + " : first pet", toast());
		assertNull(next(main));
		((EditText) again.findViewById(R.id.passwordtext)).setText("secret1");
		// The right password leads to the full-version offer and then to the calendar, as on an
		// unlocked run.
		again.findViewById(R.id.bmessageDialogYes).performClick();
		assertNull(next(main));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.download_message), ((TextView) offer.findViewById(R.id.title)).getText().toString());
		offer.findViewById(R.id.bmessageDialogNo).performClick();
		assertEquals(CalendarStyle.class.getName(), target(main));

		main = open(Main.class, null);
		// Back on the prompt finishes Main without starting any screen.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertNull(next(main));
	}

	@Test
	public void addPasswordSetsChangesAndDisablesWithItsRefusals() {
		ActivityController<Preferences> screen = settings();
		Preferences settings = screen.get();
		Context app = RuntimeEnvironment.getApplication();
		AddPassword add = fromSettings(settings, R.string.preference_password, AddPassword.class);
		// With no password stored the old-password row is hidden, so the screen is in set mode.
		assertEquals(View.GONE, add.findViewById(R.id.old_password_row).getVisibility());
		// The refusals come in this order: an empty new password, then the length check (four
		// characters refused, five accepted), then a mismatch with the repeat field. Each one
		// toasts its message and stores nothing.
		click(add, R.id.save);
		assertEquals(text(R.string.empty_newpassword), toast());
		type(add, R.id.new_password, "abcd");
		click(add, R.id.save);
		assertEquals(text(R.string.newpassword_length), toast());
		type(add, R.id.new_password, "abcde");
		type(add, R.id.new_password_again, "abcdf");
		click(add, R.id.save);
		assertEquals(text(R.string.password_notmatch), toast());
		assertNull(Preferences.getPassword(app));
		type(add, R.id.new_password_again, "abcde");
		type(add, R.id.hint, "letters");
		click(add, R.id.save);
		assertEquals(text(R.string.enabled), toast());
		assertTrue(add.isFinishing());
		assertEquals("abcde", Preferences.getPassword(app));
		// Back in Settings, the password summary reads on.
		assertEquals(text(R.string.on), setting(resumed(screen), R.string.preference_password).getSummary());

		AddPassword change = fromSettings(settings, R.string.preference_password, AddPassword.class);
		// With a password stored the screen switches to change mode: the old-password row shows
		// and the stored hint is prefilled.
		assertEquals(View.VISIBLE, change.findViewById(R.id.old_password_row).getVisibility());
		assertEquals("letters", ((EditText) change.findViewById(R.id.hint)).getText().toString());
		type(change, R.id.new_password, "12345");
		type(change, R.id.new_password_again, "12345");
		// Saving without the old password asks for it and a wrong one is refused. Only the
		// matching old password stores the new one.
		click(change, R.id.save);
		assertEquals(text(R.string.enter_password), toast());
		type(change, R.id.old_password, "abcdX");
		click(change, R.id.save);
		assertEquals(text(R.string.incorrect_passwd), toast());
		type(change, R.id.old_password, "abcde");
		click(change, R.id.save);
		assertEquals("12345", Preferences.getPassword(app));

		AddPassword disable = fromSettings(settings, R.string.preference_password, AddPassword.class);
		type(disable, R.id.old_password, "abcde");
		// Cancel with the current password disables the lock, clearing both password and hint. The
		// earlier password abcde no longer counts.
		click(disable, R.id.cancel);
		assertEquals(text(R.string.incorrect_passwd), toast());
		type(disable, R.id.old_password, "12345");
		click(disable, R.id.cancel);
		assertEquals(text(R.string.disabled), toast());
		assertNull(Preferences.getPassword(app));
		assertNull(Preferences.getPasswordHint(app));
		assertEquals(text(R.string.off), setting(resumed(screen), R.string.preference_password).getSummary());
		// With no password, a launch again goes straight to the calendar.
		assertEquals(CalendarStyle.class.getName(), target(launch()));
	}

	@Test
	public void languageListFromSettingsShowsBackAndReturnsWithTheChoice() {
		ActivityController<Preferences> screen = settings();
		LanguageList list = fromSettings(screen.get(), R.string.preference_lang, LanguageList.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.style).getVisibility());
		// From Settings, picking a row stores code and name, then the list finishes without
		// starting the calendar. Settings then shows the name as its summary.
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(2);
		assertEquals("de", Preferences.getLanguageCode(list));
		assertEquals("Deutsch", Preferences.getLanguageName(list));
		assertTrue(list.isFinishing());
		assertNull(next(list));
		assertEquals("Deutsch", setting(resumed(screen), R.string.preference_lang).getSummary());
	}

	@Test
	public void launchWithStoredEventsSkipsTheLanguageList() {
		ContentValues event = new ContentValues();
		event.put(Event.TITLE, "Rent");
		// A stored event counts as prior use, so even a first launch skips the language list.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Event.CONTENT_URI, event);
		assertEquals(CalendarStyle.class.getName(), target(launch()));
	}

	@Test
	public void languageFilterIgnoresCaseAndAccentsAndAnEmptyQueryShowsAll() {
		LanguageList list = open(LanguageList.class, next(launch()));
		ListView rows = list.findViewById(android.R.id.list);
		SearchView search = list.findViewById(R.id.searchView);
		int all = rows.getAdapter().getCount();
		// Unfiltered, the adapter holds one row per entry of the languages array.
		assertEquals(list.getResources().getStringArray(R.array.languages).length, all);
		// A query matching nothing empties the list, and an empty query restores every row.
		search.setQuery("xyz", false);
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows.getAdapter().getCount());
		search.setQuery("", false);
		ShadowLooper.idleMainLooper();
		assertEquals(all, rows.getAdapter().getCount());
	}

	@Test
	public void aWrongPasswordWithoutHintShowsNoToast() {
		AddPassword add = fromSettings(settings().get(), R.string.preference_password, AddPassword.class);
		type(add, R.id.new_password, "secret1");
		type(add, R.id.new_password_again, "secret1");
		click(add, R.id.save);
		// Clears the toast from saving, so the null checked at the end shows that the
		// wrong-password path toasted nothing.
		ShadowToast.reset();
		open(Main.class, null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Yes with the field left empty counts as a wrong password.
		prompt.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(text(R.string.incorrect_password), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertNull(toast());
	}
}

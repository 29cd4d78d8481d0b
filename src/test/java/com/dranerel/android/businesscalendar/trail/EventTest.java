/*
 * Robolectric checks of the event form (AddEvent), the template form (AddTemplate) and the
 * template list (Templates). Each check starts from calendar(), which passes the first-run
 * language list when Main starts it and keeps the calendar's controller. Rows go in through
 * store() or through the forms. Results are read back with stored(), which joins the chosen
 * columns of one row in _id order with single spaces, and are compared with strings built by
 * values() in the same way. Screens are followed by taking the next started intent, and dialogs,
 * pickers and popups are driven through the latest one shown.
 */
package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Adding, editing and sharing events, and templates (AddEvent, AddTemplate, Templates). */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	/**
	 * The forms default to today, so expected dates are built from these values, with M
	 * zero-based.
	 */
	static final Calendar NOW = Calendar.getInstance();
	static final int Y = NOW.get(Calendar.YEAR), M = NOW.get(Calendar.MONTH), D = NOW.get(Calendar.DAY_OF_MONTH);
	/**
	 * The columns stored() reads, in order. payment_date holds the event's day at 00:00.
	 */
	static final String EVENT = "title payment_date start_time end_time priority_id status description remind_before reminder_date";
	/**
	 * One 24-hour day in milliseconds. Reminder dates are the event day minus whole multiples of
	 * it.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Kept so checks can pause and resume the calendar to make it reload.
	 */
	ActivityController<CalendarStyle> calendar;

	/** Main, then (first run, nothing stored) the language list, then the calendar. */
	CalendarStyle calendar() {
		Activity main = LaunchTest.launch();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// No language is set here, so Main may start the language list. Picking its first row
		// leads on to the calendar.
		if (intent.getComponent().getClassName().equals(LanguageList.class.getName())) {
			Activity languages = Robolectric.buildActivity(LanguageList.class, intent).setup().get();
			shadowOf((ListView) languages.findViewById(android.R.id.list)).performItemClick(0);
			intent = shadowOf(languages).getNextStartedActivity();
		}
		assertEquals(CalendarStyle.class.getName(), intent.getComponent().getClassName());
		calendar = Robolectric.buildActivity(CalendarStyle.class, intent).setup();
		// Idling lets the grid and the day list load before they are read.
		idle();
		return calendar.get();
	}

	Templates templates() {
		CalendarStyle cal = calendar();
		shadowOf(cal).clickMenuItem(R.id.menu_templates);
		Templates screen = open(Templates.class, cal);
		// Idling fills the template list.
		idle();
		return screen;
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Stores a row for today, 10:05 to 12:40, as the forms do, through the provider. */
	static void store(Uri uri, String title, int priority, int status, int remindBefore) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.EVENT_DATE, at(Y, M, D, 0, 0));
		v.put(Event.EVENT_START_TIME, at(Y, M, D, 10, 5));
		v.put(Event.EVENT_END_TIME, at(Y, M, D, 12, 40));
		v.put(Event.PRIORITY_ID, priority);
		v.put(Event.STATUS, status);
		v.put(Event.DESCRIPTION, "notes of " + title);
		v.put(Event.REMIND_BEFORE, remindBefore);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	static <T extends Activity> T open(Class<T> type, Activity from) {
		// Consumes the next started intent and asserts it targets the expected screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps row i of a list, then opens the screen that tap started. */
	static <T extends Activity> T tap(Activity a, int list, int i, Class<T> type) {
		idle();
		shadowOf((ListView) a.findViewById(list)).performItemClick(i);
		return open(type, a);
	}

	/** Long-presses row i of the list and chooses the context menu item with that title. */
	static void longPress(Activity a, int i, String item) {
		((ListView) a.findViewById(R.id.list)).getChildAt(i).performLongClick();
		// The context menu dialog's items are matched by title, and each match is clicked.
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int k = 0; k < menu.getAdapter().getCount(); k++) {
			if (menu.getAdapter().getItem(k).toString().equals(item)) shadowOf(menu).performItemClick(k);
		}
		idle();
	}

	/** Opens the header overflow popup and chooses its entry i. */
	static void overflow(Activity a, int i) {
		// In the forms, the add id is the button that opens the overflow popup.
		click(a, R.id.add);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		idle();
		shadowOf(list).performItemClick(i);
	}

	static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		// A row reads "title / description".
		return ((TextView) row.findViewById(R.id.item_title)).getText() + " / " + ((TextView) row.findViewById(R.id.description)).getText();
	}

	static void click(Activity a, int id) { a.findViewById(id).performClick(); }

	static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void pick(Activity a, int spinner, int position) { ((Spinner) a.findViewById(spinner)).setSelection(position); }

	static int picked(Activity a, int spinner) { return ((Spinner) a.findViewById(spinner)).getSelectedItemPosition(); }

	static void date(Activity a, int year, int month, int day) {
		click(a, R.id.event_date);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
		ok();
	}

	static void time(Activity a, int field, int hour, int minute) {
		click(a, field);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		ok();
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static long at(int year, int month, int day, int hour, int minute) { return new DateSerializer(year, month, day, hour, minute).getSerializedDate(); }

	static int count(Uri uri) { return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null).getCount(); }

	/** Row i (in _id order) as "value value ..." of the given columns. */
	static String stored(Uri uri, int i, String columns) {
		// The space-separated names become the projection and the rows come in _id order.
		// getString renders numbers as decimal text, so they compare with values() output.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns.split(" "), null, null, "_id");
		c.moveToPosition(i);
		StringBuilder out = new StringBuilder();
		for (int k = 0; k < c.getColumnCount(); k++) out.append(k > 0 ? " " : "").append(c.getString(k));
		return out.toString();
	}

	static String values(Object... values) {
		StringBuilder out = new StringBuilder();
		// Values are separated by single spaces, so values("Save", 2) is "Save 2".
		for (Object v : values) out.append(out.length() > 0 ? " " : "").append(v);
		return out.toString();
	}

	static int cell(GridView grid, int day) {
		int cell = 0;
		while (!grid.getAdapter().getItem(cell).toString().startsWith(day + "-2-")) cell++;
		return cell;
	}

	@Test
	public void newEventFromAddButtonIsStoredThenMarkedAndListed() {
		CalendarStyle cal = calendar();
		click(cal, R.id.add);
		AddEvent form = open(AddEvent.class, cal);
		// The title is stored trimmed, as "Board".
		type(form, R.id.event_title, " Board ");
		date(form, Y, M, 12);
		time(form, R.id.start_time, 9, 30);
		time(form, R.id.end_time, 11, 15);
		pick(form, R.id.priority, 0);
		pick(form, R.id.task_status, 1);
		pick(form, R.id.remind, 3);
		type(form, R.id.description, "agenda");
		click(form, R.id.save);

		assertTrue(form.isFinishing());
		assertEquals(1, count(Event.CONTENT_URI));
		// Priority spinner position 0 is stored as 3, status position 1 as 2, and reminder
		// position 3 as 3. The reminder date is 3 - 1 = 2 days before the event day.
		assertEquals(values("Board", at(Y, M, 12, 0, 0), at(Y, M, 12, 9, 30), at(Y, M, 12, 11, 15), 3, 2, "agenda", 3,
				at(Y, M, 12, 0, 0) - 2 * DAY), stored(Event.CONTENT_URI, 0, EVENT));

		calendar.pause().resume();
		idle();
		GridView grid = cal.findViewById(R.id.calendar);
		int cell = cell(grid, 12);
		// Only the 12th gets a marker; the next cell has none.
		assertNotNull(grid.getAdapter().getView(cell, null, grid).findViewById(R.id.event_indicator).getBackground());
		assertNull(grid.getAdapter().getView(cell + 1, null, grid).findViewById(R.id.event_indicator).getBackground());
		shadowOf(grid).performItemClick(cell);
		ListView list = cal.findViewById(R.id.event_list);
		assertEquals(1, list.getAdapter().getCount());
		// In the calendar's day list the row has no date, only the times and the status.
		assertEquals("Board / 09:30 AM - 11:15 AM | Started", row(list, 0));
	}

	@Test
	public void saveAndNewFromLongPressedDayStoresAndOpensAnEmptyForm() {
		CalendarStyle cal = calendar();
		GridView grid = cal.findViewById(R.id.calendar);
		int cell = cell(grid, 20);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(cell), cell, cell);
		AddEvent form = open(AddEvent.class, cal);
		// A long-pressed day opens the form on that day.
		assertEquals(Utils.getFormattedDate(form, 20, M, Y), text(form, R.id.event_date));
		type(form, R.id.event_title, "Call");
		click(form, R.id.saveandnew);

		assertTrue(form.isFinishing());
		// With only a title, the form stores 08:00 to 22:00, priority 2, status 1 and reminder 1,
		// with the reminder date on the event day itself.
		assertEquals(values("Call", at(Y, M, 20, 0, 0), at(Y, M, 20, 8, 0), at(Y, M, 20, 22, 0), 2, 1, "", 1,
				at(Y, M, 20, 0, 0)), stored(Event.CONTENT_URI, 0, EVENT));
		AddEvent fresh = open(AddEvent.class, form);
		assertEquals("", text(fresh, R.id.event_title));
		// The new form opened by Save & New starts empty and on today.
		assertEquals(Utils.getFormattedDate(fresh, D, M, Y), text(fresh, R.id.event_date));
		assertEquals("Save", text(fresh, R.id.save));
	}

	@Test
	public void editShowsTheStoredEventUpdateStoresAndDuplicateSavesAnotherRow() {
		store(Event.CONTENT_URI, "Audit", 1, 3, 4);
		AddEvent form = tap(calendar(), R.id.event_list, 0, AddEvent.class);
		assertEquals(values("Audit", Utils.getFormattedDate(form, D, M, Y), "10:05 AM", "12:40 PM", "notes of Audit", "Update", "Duplicate"),
				values(text(form, R.id.event_title), text(form, R.id.event_date), text(form, R.id.start_time),
						text(form, R.id.end_time), text(form, R.id.description), text(form, R.id.save), text(form, R.id.saveandnew)));
		// For an edit, each spinner shows the stored value: priority 1 at position 2, status 3 at
		// position 2, reminder 4 at position 4.
		assertEquals("2 2 4", values(picked(form, R.id.priority), picked(form, R.id.task_status), picked(form, R.id.remind)));

		type(form, R.id.event_title, "Final audit");
		date(form, 2031, 0, 15);
		click(form, R.id.save);
		assertTrue(form.isFinishing());
		assertEquals(1, count(Event.CONTENT_URI));
		// Changing only the date moves the stored times to the new day and keeps them. Reminder 4
		// puts the reminder date 3 days earlier.
		assertEquals(values("Final audit", at(2031, 0, 15, 0, 0), at(2031, 0, 15, 10, 5), at(2031, 0, 15, 12, 40), 1, 3,
				"notes of Audit", 4, at(2031, 0, 15, 0, 0) - 3 * DAY), stored(Event.CONTENT_URI, 0, EVENT));

		store(Event.CONTENT_URI, "Audit", 2, 1, 1);
		// The edited event moved to 2031, so row 0 of today's list is the new Audit.
		form = tap(calendar(), R.id.event_list, 0, AddEvent.class);
		click(form, R.id.saveandnew);
		// In an edit form, Duplicate only relabels the button to Save and writes nothing. The
		// second row here is the Audit stored just before.
		assertEquals(values("Save", 2), values(text(form, R.id.save), count(Event.CONTENT_URI)));
		type(form, R.id.event_title, "Audit copy");
		click(form, R.id.save);
		// Saving the duplicate inserts a third row that keeps the original end time.
		assertEquals(values("Final audit", "Audit", "Audit copy", at(Y, M, D, 12, 40)), values(stored(Event.CONTENT_URI, 0, "title"),
				stored(Event.CONTENT_URI, 1, "title"), stored(Event.CONTENT_URI, 2, "title end_time")));
	}

	@Test
	public void deleteFromTheOverflowOrTheMenuRemovesTheEvent() {
		store(Event.CONTENT_URI, "A", 2, 1, 1);
		store(Event.CONTENT_URI, "B", 2, 1, 1);
		AddEvent form = tap(calendar(), R.id.event_list, 0, AddEvent.class);
		// Overflow entry 1 deletes the event and closes the form.
		overflow(form, 1);
		assertTrue(form.isFinishing());
		assertEquals(1, count(Event.CONTENT_URI));
		assertEquals("B", stored(Event.CONTENT_URI, 0, "title"));

		form = tap(calendar(), R.id.event_list, 0, AddEvent.class);
		shadowOf(form).clickMenuItem(R.id.menu_delete);
		assertTrue(form.isFinishing());
		assertEquals(0, count(Event.CONTENT_URI));
	}

	@Test
	public void shareFromMenuOrOverflowSendsTheEventTextThroughAChooser() {
		store(Event.CONTENT_URI, "Audit", 3, 2, 1);
		AddEvent form = tap(calendar(), R.id.event_list, 0, AddEvent.class);
		shadowOf(form).clickMenuItem(R.id.menu_share);
		overflow(form, 0);
		// The menu item and overflow entry 0 each queue one chooser.
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(form).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			// The shared date uses a one-based month.
			assertEquals("Name : Audit\nDate : " + D + "-" + (M + 1) + "-" + Y + "\nTime : 10:05 AM - 12:40 PM\n"
					+ "Status : Started\nPriority : High\nnotes of Audit", send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals("Audit", send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void templateButtonListsTemplatesFillsTheFormAndOffersAddTemplate() {
		store(Template.CONTENT_URI, "Weekly", 3, 2, 0);
		store(Template.CONTENT_URI, "Daily", 1, 4, 0);
		CalendarStyle cal = calendar();
		click(cal, R.id.add);
		AddEvent form = open(AddEvent.class, cal);
		click(form, R.id.template);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.findViewById(R.id.list);
		idle();
		String when = Utils.getFormattedDate(form, D, M, Y) + " | 10:05 AM - 12:40 PM | ";
		// Daily is listed first although it was stored second. Status 4 reads "Completed" and
		// status 2 "Started".
		assertEquals("Daily / " + when + "Completed", row(list, 0));
		assertEquals("Weekly / " + when + "Started", row(list, 1));
		shadowOf(list).performItemClick(1);
		idle();
		assertFalse(dialog.isShowing());
		// Choosing Weekly closes the dialog and fills the form. Priority 3 becomes position 0 and
		// status 2 becomes position 1.
		assertEquals(values("Weekly", "10:05 AM", "12:40 PM", "notes of Weekly", 0, 1),
				values(text(form, R.id.event_title), text(form, R.id.start_time), text(form, R.id.end_time),
						text(form, R.id.description), picked(form, R.id.priority), picked(form, R.id.task_status)));

		click(form, R.id.template);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_to_list).performClick();
		assertEquals("", text(open(AddTemplate.class, form), R.id.event_title));
	}

	@Test
	public void templatesScreenListsOpensAddsAndLongPressEditsOrDeletes() {
		store(Template.CONTENT_URI, "Weekly", 3, 3, 0);
		store(Template.CONTENT_URI, "Yearly", 3, 1, 0);
		Templates screen = templates();
		ListView list = screen.findViewById(R.id.list);
		// Template rows include the date, and status 3 reads "Waiting".
		assertEquals("Weekly / " + Utils.getFormattedDate(screen, D, M, Y) + " | 10:05 AM - 12:40 PM | Waiting", row(list, 0));
		AddTemplate edit = tap(screen, R.id.list, 0, AddTemplate.class);
		// Tapping a template opens it for editing with an Update button.
		assertEquals("Weekly Update", values(text(edit, R.id.event_title), text(edit, R.id.save)));
		click(screen, R.id.add_to_list);
		AddTemplate add = open(AddTemplate.class, screen);
		assertEquals("", text(add, R.id.event_title));

		longPress(screen, 0, "Edit");
		assertEquals("Weekly", text(open(AddTemplate.class, screen), R.id.event_title));
		// The delete also refreshes the list adapter, which drops to one row.
		longPress(screen, 0, "Delete");
		assertEquals(1, count(Template.CONTENT_URI));
		assertEquals("Yearly", stored(Template.CONTENT_URI, 0, "title"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void addTemplateSaveSaveAndNewUpdateDuplicateAndDelete() {
		Templates screen = templates();
		click(screen, R.id.add_to_list);
		AddTemplate form = open(AddTemplate.class, screen);
		// The template form hides the reminder row.
		assertEquals(View.GONE, form.findViewById(R.id.remind_row).getVisibility());
		type(form, R.id.event_title, "Standup");
		date(form, 2030, 6, 20);
		time(form, R.id.start_time, 9, 0);
		time(form, R.id.end_time, 9, 15);
		pick(form, R.id.priority, 2);
		pick(form, R.id.task_status, 2);
		type(form, R.id.description, "daily");
		click(form, R.id.saveandnew);
		assertTrue(form.isFinishing());
		AddTemplate next = open(AddTemplate.class, form);
		assertEquals("", text(next, R.id.event_title));
		type(next, R.id.event_title, "Retro");
		click(next, R.id.save);
		assertTrue(next.isFinishing());

		assertEquals(2, count(Template.CONTENT_URI));
		// Spinner position 2 is stored as priority 1 and status 3.
		assertEquals(values("Standup", at(2030, 6, 20, 0, 0), at(2030, 6, 20, 9, 0), at(2030, 6, 20, 9, 15), 1, 3, "daily"),
				stored(Template.CONTENT_URI, 0, "title payment_date start_time end_time priority_id status description"));
		assertEquals("Retro", stored(Template.CONTENT_URI, 1, "title"));

		idle();
		// Retro is listed before Standup, so row 1 opens Standup, the first stored row.
		form = tap(screen, R.id.list, 1, AddTemplate.class);
		assertEquals("2 2", values(picked(form, R.id.priority), picked(form, R.id.task_status)));
		type(form, R.id.event_title, "Standup sync");
		click(form, R.id.save);
		assertEquals(values("Standup sync", 1, 3), stored(Template.CONTENT_URI, 0, "title priority_id status"));
		form = tap(screen, R.id.list, 1, AddTemplate.class);
		// Duplicate relabels the button to Save, and Save then adds a third row.
		click(form, R.id.saveandnew);
		assertEquals("Save", text(form, R.id.save));
		click(form, R.id.save);
		assertEquals(3, count(Template.CONTENT_URI));
		// Row 0 is Retro, and template overflow entry 0 deletes it, leaving Standup sync and its
		// copy.
		form = tap(screen, R.id.list, 0, AddTemplate.class);
		overflow(form, 0);
		assertTrue(form.isFinishing());
		assertEquals(values(2, "Standup sync"), values(count(Template.CONTENT_URI), stored(Template.CONTENT_URI, 0, "title")));
	}

	@Test
	public void emptyTitleIsRefusedOnEveryWritePath() {
		store(Event.CONTENT_URI, "Audit", 2, 1, 1);
		store(Template.CONTENT_URI, "Weekly", 2, 1, 0);
		CalendarStyle cal = calendar();
		click(cal, R.id.add);
		// The four forms are: a new event, an edited event, an edited template and a new template.
		// Each opens by consuming its own started intent, so the order of the calls matters.
		Activity[] forms = { open(AddEvent.class, cal), tap(cal, R.id.event_list, 0, AddEvent.class), null, null };
		Templates screen = templates();
		forms[2] = tap(screen, R.id.list, 0, AddTemplate.class);
		click(screen, R.id.add_to_list);
		forms[3] = open(AddTemplate.class, screen);
		for (Activity form : forms) {
			// Save or Update, then Save & New (in an edit form: Duplicate, which writes nothing, then Save).
			for (int button : new int[] { R.id.save, R.id.saveandnew, R.id.save }) {
				type(form, R.id.event_title, "  ");
				ShadowToast.reset();
				click(form, button);
				// The second button is Duplicate in the edit forms, which writes nothing and shows
				// no toast. Only the new forms refuse it with the toast.
				if (button == R.id.save || form == forms[0] || form == forms[3]) {
					assertEquals("Please enter a name for the event", ShadowToast.getTextOfLatestToast());
				}
				assertFalse(form.isFinishing());
			}
		}
		assertEquals("1 Audit 1 Weekly", values(count(Event.CONTENT_URI), stored(Event.CONTENT_URI, 0, "title"),
				count(Template.CONTENT_URI), stored(Template.CONTENT_URI, 0, "title")));
	}

	@Test
	public void reminderDateIsTheDayMinusTheDaysBefore() {
		CalendarStyle cal = calendar();
		click(cal, R.id.add);
		AddEvent form = open(AddEvent.class, cal);
		// Each Save & New stores a row and starts a fresh form, which the loop then uses. Rows are
		// stored in position order, from 0 to 6.
		for (int position = 0; position <= 6; position++) {
			type(form, R.id.event_title, "r" + position);
			date(form, 2030, 6, 20);
			time(form, R.id.start_time, 18, 0);
			pick(form, R.id.remind, position);
			click(form, R.id.saveandnew);
			form = open(AddEvent.class, form);
		}
		assertEquals(7, count(Event.CONTENT_URI));
		for (int position = 0; position <= 6; position++) {
			// no reminder (0) and same day (1) keep the day; 2..6 are one to five 24-hour days before
			assertEquals(values("r" + position, position, 0, at(2030, 6, 20, 0, 0) - Math.max(0, position - 1) * DAY),
					stored(Event.CONTENT_URI, position, "title remind_before is_remind reminder_date"));
		}
	}

	@Test
	public void storedDayAndTimesFollowThePickersAndSurviveAnEdit() {
		CalendarStyle cal = calendar();
		click(cal, R.id.add);
		AddEvent form = open(AddEvent.class, cal);
		type(form, R.id.event_title, "Late");
		time(form, R.id.start_time, 23, 45);
		// The end may be earlier than the start. It stays on the same day, at 00:05, with no move
		// to the next day.
		time(form, R.id.end_time, 0, 5);
		// Picking the date after the times keeps the times and moves them to the new day.
		date(form, 2029, 11, 31);
		assertEquals("Dec 31 2029 11:45 PM 12:05 AM",
				values(text(form, R.id.event_date), text(form, R.id.start_time), text(form, R.id.end_time)));
		click(form, R.id.save);
		String expected = values(at(2029, 11, 31, 0, 0), at(2029, 11, 31, 23, 45), at(2029, 11, 31, 0, 5));
		assertEquals(expected, stored(Event.CONTENT_URI, 0, "payment_date start_time end_time"));

		// The calendar is moved to that day so the event shows in its list.
		shadowOf(cal).clickMenuItem(R.id.menu_goto);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2029, 11, 31);
		ok();
		form = tap(cal, R.id.event_list, 0, AddEvent.class);
		assertEquals("Dec 31 2029 11:45 PM", values(text(form, R.id.event_date), text(form, R.id.start_time)));
		click(form, R.id.save);
		// Saving an unchanged edit stores the same day and times.
		assertEquals(expected, stored(Event.CONTENT_URI, 0, "payment_date start_time end_time"));
	}
}

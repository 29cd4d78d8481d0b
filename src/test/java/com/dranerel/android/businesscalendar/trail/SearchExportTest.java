/*
 * Robolectric tests drive the search, bulk delete and export screens the way a user reaches them:
 * from the app launch, following each started intent into the next activity. Events go straight
 * into the content provider through the event helper. The tests then check the provider rows, the
 * dialogs and toasts the screens show, or the files they write. The navigation helpers build on
 * each other: calendar opens the calendar screen, bulkDelete reaches its screen through the
 * settings menu, and export goes through the overflow popup.
 */
package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SearchExportTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Inserts one event through the provider and returns the row id parsed from the returned Uri.
	 * The start time equals the date and the end is 90 × 60000 ms later, so a noon event exports
	 * as 12:00 PM to 01:30 PM.
	 */
	private long event(String title, String notes, long date, int status, int priority) {
		ContentValues v = new ContentValues();
		v.put(Event.TITLE, title);
		v.put(Event.DESCRIPTION, notes);
		v.put(Event.EVENT_DATE, date);
		v.put(Event.EVENT_START_TIME, date);
		v.put(Event.EVENT_END_TIME, date + 90 * 60000);
		v.put(Event.STATUS, status);
		v.put(Event.PRIORITY_ID, priority);
		return ContentUris.parseId(app.getContentResolver().insert(Event.CONTENT_URI, v));
	}

	/**
	 * The month is zero-based, like Calendar's, so at(2020, 2, 10, 0, 0) exports as "10 - 3 -
	 * 2020".
	 */
	private static long at(int y, int m, int d, int h, int min) {
		return new DateSerializer(y, m, d, h, min).getSerializedDate();
	}

	/** Noon on the given day of the current month. */
	private static long thisMonth(int day) {
		Calendar c = Calendar.getInstance();
		// Taking year and month from the clock keeps these events inside the export screen's
		// default range, the first to the last day of the current month.
		return at(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 12, 0);
	}

	private int count() {
		// Counts every stored event; try-with-resources closes the cursor before the count is
		// returned.
		try (Cursor c = app.getContentResolver().query(Event.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	private boolean exists(long id) {
		// Matches the primary key, with the id bound as a string selection argument.
		try (Cursor c = app.getContentResolver().query(Event.CONTENT_URI, null, "_id = ?", new String[] {"" + id}, null)) {
			return c.getCount() > 0;
		}
	}

	/** Picks a date in the picker that a click on the field opens. */
	private static void pick(Activity a, int field, int y, int m, int d) {
		a.findViewById(field).performClick();
		// The latest shown dialog is taken to be the picker that the click opened.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		// The positive button hands the date to the screen; idling the main looper runs what the
		// click posted before the field is read.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a) {
		// Pops the next intent the activity asked to start, or null if none is queued; each call
		// consumes one.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> c, Intent intent) {
		// Checks the intent's target class before building, so a wrong navigation fails here;
		// setup() then takes the activity through create, start and resume.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return start(c, intent).get();
	}

	/** The app from its start: with events stored, Main leads straight to the calendar. */
	private CalendarStyle calendar() {
		return open(CalendarStyle.class, next(LaunchTest.launch()));
	}

	/** Clicks the "more" popup item with the given label. */
	private static void popup(CalendarStyle cal, int label) {
		// Opens the overflow popup and idles so its list is laid out. Only the children already
		// laid out are scanned, and an absent label fails with an AssertionError naming it.
		cal.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) cal.overflowPopup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().equals(cal.getString(label))) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no popup item " + cal.getString(label));
	}

	private ActivityController<BulkDelete> bulkDelete() {
		// Reaches bulk delete as a user would: options menu Settings, then the bulk delete
		// preference, which starts BulkDelete. The controller is returned so a test can drive the
		// screen's lifecycle.
		CalendarStyle cal = calendar();
		cal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preferences));
		Preferences prefs = open(Preferences.class, next(cal));
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) prefs.getSupportFragmentManager()
				.findFragmentById(R.id.settings_container);
		settings.findPreference(prefs.getString(R.string.preference_bulk_delete)).performClick();
		return start(BulkDelete.class, next(prefs));
	}

	private Export export() {
		CalendarStyle cal = calendar();
		popup(cal, R.string.export);
		return open(Export.class, next(cal));
	}

	/** Hands the create-document request a new file and returns the text written into it. */
	private static String document(Export export, String type) throws Exception {
		// The screen asks for a document with startActivityForResult. The file is read straight
		// after receiveResult, so the export must be written while the result is handled.
		Intent request = shadowOf(export).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
		assertEquals(type, request.getType());
		File file = File.createTempFile("export", ".txt");
		shadowOf(export).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Long-presses a row and returns the context menu's item list. */
	private static ListView longPress(ListView list, int row) {
		// The context menu appears as the latest AlertDialog, and its list adapter holds MenuItems
		// that the tests read by position.
		list.getChildAt(row).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private static String text(Dialog dialog, int id) {
		// Reads a text view inside a dialog by id; used for the custom confirmation message.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsTitleOrNotesMatchesAndOpensThem() {
		// All three events are on the 1st. "lunch" matches Ann's title and Bob's notes in either
		// case, and "o'b" checks that a query with an apostrophe still matches O'Brien.
		long ann = event("Lunch with Ann", "", thisMonth(1), 1, 2);
		event("Call Bob", "about the lunch menu", thisMonth(1), 1, 2);
		event("Call O'Brien", "", thisMonth(1), 1, 2);
		CalendarStyle cal = calendar();
		cal.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
		Search search = open(Search.class, next(cal));
		SearchView box = search.findViewById(R.id.searchView);
		ListView list = search.findViewById(R.id.event_list);
		View none = search.findViewById(R.id.no_event);

		box.setQuery("lunch", false);
		assertEquals(2, list.getAdapter().getCount());
		box.setQuery("o'b", false);
		assertEquals(1, list.getAdapter().getCount());
		box.setQuery("zzz", false);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.getVisibility());
		// An empty query lists nothing and hides the no-event view, whereas a query with no
		// matches shows it.
		box.setQuery("", false);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, none.getVisibility());

		box.setQuery("Ann", false);
		// Only Ann's event matches, so it sits at position 0; the edit intent carries its id as
		// the string extra "_id".
		shadowOf(list).performItemClick(0);
		Intent edit = next(search);
		assertEquals("" + ann, edit.getStringExtra("_id"));
		AddEvent addEvent = open(AddEvent.class, edit);
		assertEquals("Lunch with Ann", ((EditText) addEvent.findViewById(R.id.event_title)).getText().toString());

		box.setQuery("lunch", false);
		shadowOf(Looper.getMainLooper()).idle();
		// With "lunch" again, row 1 is Ann's event, as the Edit item's id shows, so Delete on that
		// row removes her and leaves two of the three events.
		ListView menu = longPress(list, 1);
		assertEquals("Edit", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
		assertEquals("Delete", ((MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
		shadowOf(menu).performItemClick(0);
		assertEquals("" + ann, next(search).getStringExtra("_id"));
		shadowOf(longPress(list, 1)).performItemClick(1);
		assertFalse(exists(ann));
		assertEquals(2, count());
	}

	@Test
	public void bulkDeleteConfirmsTheCountDeletesAndSurvivesReturning() {
		// Two events have status 4 and one has status 1; spinner position 4 picks status 4, so the
		// dialog counts 2.
		event("Done A", "", thisMonth(1), 4, 2);
		event("Done B", "", thisMonth(1), 4, 2);
		event("Open", "", thisMonth(1), 1, 2);
		ActivityController<BulkDelete> screen = bulkDelete();
		BulkDelete bulk = screen.get();
		((Spinner) bulk.findViewById(R.id.task_status)).setSelection(4);
		bulk.findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("2 event(s) will be deleted. Do you want to continue?", text(confirm, R.id.tvmessagedialogtext));
		confirm.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(1, count());
		assertEquals("Total deleted : 2", ShadowToast.getTextOfLatestToast());

		// No status-4 events remain, so a second delete toasts "No events".
		bulk.findViewById(R.id.delete).performClick();
		assertEquals("No events", ShadowToast.getTextOfLatestToast());
		// A cursor the screen still manages must stay open, or coming back to the screen requeries a closed one.
		for (Cursor managed : shadowOf(bulk).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
		// Stopping and restarting must not fail, and the single remaining event stays
		// deleted-free.
		screen.pause().stop().restart().start().resume();
		assertEquals(1, count());
	}

	@Test
	public void exportWritesTheMonthAsCsvIntoTheChosenDocument() throws Exception {
		Calendar now = Calendar.getInstance();
		// last is the month's length, for example 30 in April; it is the default end day and the
		// Audit event's day.
		int last = now.getActualMaximum(Calendar.DAY_OF_MONTH), month = now.get(Calendar.MONTH), year = now.get(Calendar.YEAR);
		event("Budget \"Q1\", final", "room 4\nby noon", thisMonth(1), 2, 3);
		event("Audit", null, thisMonth(last), 4, 1);
		// The 2001 event lies outside the default range and must not appear.
		event("Old", "", at(2001, 0, 1, 12, 0), 1, 2);
		Export export = export();
		assertEquals(Utils.getFormattedDate(export, 1, month, year), ((EditText) export.findViewById(R.id.startdate)).getText().toString());
		assertEquals(Utils.getFormattedDate(export, last, month, year), ((EditText) export.findViewById(R.id.enddate)).getText().toString());

		// Audit comes before Budget though it is dated later, so rows are not in date order.
		// Status 4 reads Completed and 2 Started; priority 1 reads Low and 3 High. Budget's inner
		// quotes are doubled and the whole field is wrapped.
		export.findViewById(R.id.export_csv).performClick();
		// Free text with a comma, quote or line break is quoted, and missing notes are empty.
		assertEquals("Name,Date,Start time,End time,Status,Priority,Notes\n"
				+ "Audit," + last + " - " + (month + 1) + " - " + year + ",12:00 PM,01:30 PM,Completed,Low,\n"
				+ "\"Budget \"\"Q1\"\", final\",1 - " + (month + 1) + " - " + year + ",12:00 PM,01:30 PM,Started,High,\"room 4\nby noon\"\n",
				document(export, "text/csv"));
		assertEquals("File saved: ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportCopyTilesSaveTheFilteredEventsToStorageAndClose() throws Exception {
		// Only the status-4 event matches the "where" extra passed below.
		event("Paid rent, June", "", thisMonth(1), 4, 2);
		event("Open call", "", thisMonth(1), 1, 2);
		// Mounted storage and the granted permission are both set before any ExportCopy opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The user has granted the storage permission the tiles ask for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Files land in this folder, named from the title extra with its space turned into an
		// underscore: "Done list" becomes "Done_list.csv" or "Done_list.html".
		File folder = new File(Environment.getExternalStorageDirectory(), "Business Calendar");
		String[] files = {"Done_list.csv", "Done_list.html"};
		int[] labels = {R.string.export_csv, R.string.export_html};
		// A tile click finishes the screen, so a new ExportCopy opens for each tile; tile 0 is the
		// CSV label and tile 1 the HTML label.
		for (int tile = 0; tile < 2; tile++) {
			ExportCopy copy = open(ExportCopy.class, new Intent(app, ExportCopy.class)
					.putExtra("where", Event.STATUS + " = 4").putExtra("title", "Done list"));
			GridView grid = copy.findViewById(R.id.gridview);
			assertEquals(copy.getString(labels[tile]), ((TextView) grid.getAdapter().getView(tile, null, grid)).getText().toString());
			shadowOf(grid).performItemClick(tile);
			assertTrue(copy.isFinishing());
			String saved = new String(Files.readAllBytes(new File(folder, files[tile]).toPath()), StandardCharsets.UTF_8);
			// CSV quotes the title because of its comma, while HTML places it between tags.
			assertTrue(saved, saved.contains(tile == 0 ? "\"Paid rent, June\"," : ">Paid rent, June<"));
			assertFalse(saved.contains("Open call"));
		}
	}

	@Test
	public void bulkDeleteTakesWholeDaysInclusiveAndEachStatusAlone() {
		// Month 2 is March. 23:59 on the 9th and 00:00 on the 13th fall outside a 10–12 March
		// range, while 00:00 on the 10th and 23:59 on the 12th fall inside.
		event("before", "", at(2020, 2, 9, 23, 59), 1, 2);
		event("after", "", at(2020, 2, 13, 0, 0), 4, 2);
		event("first minute", "", at(2020, 2, 10, 0, 0), 1, 2);
		event("last minute", "", at(2020, 2, 12, 23, 59), 4, 2);
		for (int status = 2; status <= 4; status++) {
			// Status s gets s events on the 11th, except status 4, which gets 3 because "last
			// minute" supplies the fourth. In range that gives status 1: 1, 2: 2, 3: 3, 4: 4,
			// total 10.
			for (int k = status == 4 ? 1 : 0; k < status; k++) {
				event("s" + status, "", at(2020, 2, 11, 12, 0), status, 2);
			}
		}
		BulkDelete bulk = bulkDelete().get();
		pick(bulk, R.id.start_date, 2020, 2, 10);
		pick(bulk, R.id.end_date, 2020, 2, 12);
		Spinner status = bulk.findViewById(R.id.task_status);
		// Position 0 counts all ten events in range, and position i counts status i alone. Every
		// dialog is answered No, so all twelve events (four boundary plus eight from the loop)
		// remain.
		int[] expected = {10, 1, 2, 3, 4};
		for (int i = 0; i < expected.length; i++) {
			status.setSelection(i);
			bulk.findViewById(R.id.delete).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(text(confirm, R.id.tvmessagedialogtext).startsWith(expected[i] + " "));
			confirm.findViewById(R.id.bmessageDialogNo).performClick();
		}
		assertEquals(12, count());
	}

	@Test
	public void exportTextMapsCodesKeepsWholeDaysAndSkipsAnEmptyRange() throws Exception {
		// Status 3 reads Waiting and 7 Not started; priority 3 reads High and 0 Normal. B ends
		// 23:59 + 90 min, shown as 01:29 AM.
		event("A", "first", at(2020, 2, 10, 0, 0), 3, 3);
		event("B", "", at(2020, 2, 12, 23, 59), 7, 0);
		event("before", "", at(2020, 2, 9, 23, 59), 1, 2);
		event("after", "", at(2020, 2, 13, 0, 0), 1, 2);
		Export export = export();
		pick(export, R.id.startdate, 2020, 2, 10);
		pick(export, R.id.enddate, 2020, 2, 12);

		export.findViewById(R.id.export_csv).performClick();
		assertEquals("Name,Date,Start time,End time,Status,Priority,Notes\n"
				+ "A,10 - 3 - 2020,12:00 AM,01:30 AM,Waiting,High,first\n"
				+ "B,12 - 3 - 2020,11:59 PM,01:29 AM,Not started,Normal,\n", document(export, "text/csv"));

		export.findViewById(R.id.export_html).performClick();
		String html = document(export, "text/html");
		// Every cell carries this style. Rows alternate #ffffff and #f6f6f6, and B's empty notes
		// give an empty last cell before the table closes.
		String cell = "<td style='border:1px solid #e3e3e3;'>";
		assertTrue(html, html.contains("<b>Name</b></td>" + cell + "<b>Date</b></td>" + cell + "<b>Start time</b></td>"));
		assertTrue(html, html.contains("<tr bgcolor='#ffffff'>" + cell + "A</td>" + cell + "10 - 3 - 2020</td>"));
		assertTrue(html, html.contains(cell + "Waiting</td>" + cell + "High</td>" + cell + "first</td></tr>"));
		assertTrue(html, html.contains("<tr bgcolor='#f6f6f6'>" + cell + "B</td>"));
		assertTrue(html, html.contains(cell + "Not started</td>" + cell + "Normal</td>" + cell + "</td></tr></table>"));
		assertFalse(html.contains("before") || html.contains("after"));

		pick(export, R.id.startdate, 2021, 0, 1);
		pick(export, R.id.enddate, 2021, 0, 2);
		// Drains queued for-result requests, so the final assertNull sees only what the last click
		// starts.
		while (shadowOf(export).getNextStartedActivityForResult() != null) {
		}
		export.findViewById(R.id.export_csv).performClick();
		// No events fall in the 2021 range, so export toasts and asks for no document.
		assertEquals("There are no events to export.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(export).getNextStartedActivityForResult());
	}
}

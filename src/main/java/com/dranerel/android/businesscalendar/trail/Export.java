/*
 * Lets the user pick a date range and export the calendar events in it as a CSV or HTML document.
 * onCreate sets the range to the whole current month and wires the date fields and the two export
 * buttons. Each button records its format in clickedExport and calls CheckPermissions. Below API
 * 30 that path obtains the storage write permission first, through a runtime request, a rationale
 * dialog or the app settings screen. proceedAfterPermission then queries the events and builds the
 * text. exportCSV and exportHTML save it directly, or on API 30 and above keep it in fileContent
 * and open a document picker; onActivityResult passes the picked document to
 * writeExportToDocument.
 */
package com.dranerel.android.businesscalendar.trail;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps the date range, the chosen format and the built text in fields, because each step runs in
 * a separate callback: date pickers, button clicks, permission results and the document picker
 * result.
 */
public class Export extends AppCompatActivity {

    /**
     * fileName is set to the app name in onCreate and gets ".csv" or ".html" appended when saving.
     * fileContent carries the built text across the document picker round trip, so an export
     * method must set it before SaveToFile_API30 opens the picker.
     */
    String fileName = "", fileContent = "";
    Context context;
    Resources resources;
    Button htmlButton, csvButton, backButton;

    /**
     * Holds the latest query result, which is handed to startManagingCursor so the activity
     * manages it.
     */
    Cursor cursor;
    EditText startDate, endDate;
    /**
     * Months are zero-based as Calendar gives them, so March is 2. onCreate fills both ends before
     * any picker can open; showStartDate treats startYear 0 as an unset start.
     */
    int startYear = 0, startMonth = 0, startDay = 0, endYear, endMonth, endDay, year;
    /**
     * When true, proceedAfterPermission closes the screen right after an export has been started.
     */
    boolean hasWhereCondition = false;
    /**
     * Set by the export buttons before CheckPermissions and read later by proceedAfterPermission,
     * which may run only after a permission prompt or a trip to settings, so the value must
     * survive those round trips.
     */
    int clickedExport = -1;
    /**
     * These are the values for clickedExport. -1 means no export has been requested yet.
     */
    final int HTML_CLICKED = 1, CSV_CLICKED = 2;

    /**
     * Stores the picked start date (zero-based month) and rewrites the start field so the shown
     * text matches the range used for the query.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            startYear = selectedYear;
            startMonth = selectedMonth;
            startDay = selectedDay;
            updateStartDate();
        }
    };
    /**
     * The day picked here is the last day included in the export; proceedAfterPermission extends
     * it to 23:59 of that day.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            endYear = selectedYear;
            endMonth = selectedMonth;
            endDay = selectedDay;
            updateEndDate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from enabling edge-to-edge drawing is ignored, so the screen is still
        // built.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }
        // Light appearance is turned off, so the status and navigation bar icons are drawn for a
        // dark background.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // The contrast call exists only from API 29 and the cutout mode only from API 28, hence
        // the version checks. Content then reaches under the bars and cutouts, and
        // applyDisplayCutouts pads it back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it. isDarkTheme is also read later by UpdateTheme and showPermissionsDialog.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if (isDarkTheme)
            setTheme(R.style.AppThemeDark);

        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.export);

        if (Preferences.getIsPortraitModeLocked(getBaseContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView text = this.findViewById(R.id.title);
        text.setText(R.string.export);
        getIntent();

        resources = getResources();
        // The header layout carries add and repeat buttons that have no role on this screen, so
        // both are hidden.
        Button add = findViewById(R.id.add);
        Button recursive_btn = findViewById(R.id.recursive_icon);
        add.setVisibility(View.GONE);
        recursive_btn.setVisibility(View.GONE);

        context = this;
        // The back button shows only when the preference asks for it. UpdateTheme may still swap
        // its drawable for the dark theme arrow.
        backButton = findViewById(R.id.style);

        boolean shown_back = Preferences.getIsShownBackButton(context);

        if (shown_back) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    finish();
                }

            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        // Base name for the exported document; the extension is added by the export methods.
        fileName = resources.getString(R.string.app_name);
        startDate = findViewById(R.id.startdate);
        endDate = findViewById(R.id.enddate);

        startDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDate();
            }
        });
        endDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDate();
            }
        });

        htmlButton = findViewById(R.id.export_html);

        csvButton = findViewById(R.id.export_csv);

        // Both buttons only record the format and then run the same permission path, which ends in
        // proceedAfterPermission.
        htmlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedExport = HTML_CLICKED;
                CheckPermissions();
            }
        });
        csvButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedExport = CSV_CLICKED;
                CheckPermissions();
            }
        });

        // The default range is the whole current month: getActualMaximum gives that month's
        // length. In a 30-day month the range is the 1st to the 30th; in a non-leap February it
        // ends on the 28th.
        Calendar calendar = Calendar.getInstance();
        int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = dayOfMonth;

        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = 1;

        // Runs after the fields are found and the defaults are set, so the two fields show the
        // default range at once.
        updateStartDate();
        updateEndDate();

        // Must run after every view field is assigned, since UpdateTheme tints csvButton,
        // htmlButton, startDate, endDate and backButton.
        UpdateTheme();

        applyDisplayCutouts();
    }


    boolean isDarkTheme = false;

    /**
     * Each inset pass pads the header on top and at the sides, the table and footer at the sides,
     * and the main layout at the bottom. The insets are returned unconsumed so other views still
     * receive them.
     */
    private void applyDisplayCutouts() {
        final View appbar = findViewById(R.id.header_title_bar);
        ViewCompat.setOnApplyWindowInsetsListener(appbar, (v, windowInsets) -> {

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.tableLayout).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    /**
     * Does nothing on the light theme. Otherwise it recolors the layouts and texts from the saved
     * dark theme and tints the button and field backgrounds with SRC_IN filters, so the drawable
     * shapes keep their form but take the theme color.
     */
    void UpdateTheme() {
        if (!isDarkTheme)
            return;

        DarkTheme darkTheme = Preferences.getDarkTheme(context);

        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackgroundColor(darkTheme.getBackgroundColor());

        LinearLayout header = findViewById(R.id.header);
        header.setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.drop_shadow_view).setBackgroundColor(darkTheme.getBackgroundColor());

        RelativeLayout footer = findViewById(R.id.footer);
        footer.setBackgroundColor(darkTheme.getBackgroundColor());

        TextView startDateText = findViewById(R.id.start_date_TextView);
        startDateText.setTextColor(darkTheme.getTextColor());

        TextView endDateText = findViewById(R.id.end_date_TextView);
        endDateText.setTextColor(darkTheme.getTextColor());

        startDate.setTextColor(darkTheme.getTextColor());
        endDate.setTextColor(darkTheme.getTextColor());

        PorterDuffColorFilter headerFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        csvButton.getBackground().setColorFilter(headerFilter);
        htmlButton.getBackground().setColorFilter(headerFilter);

        PorterDuffColorFilter textFilter = new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        startDate.getBackground().setColorFilter(textFilter);
        endDate.getBackground().setColorFilter(textFilter);

        csvButton.setTextColor(darkTheme.getMainButtonTextColor());
        htmlButton.setTextColor(darkTheme.getMainButtonTextColor());

        backButton.setBackgroundResource(darkTheme.getBackArrow());
    }

    /**
     * Opens on the current start date, or on the end date while startYear is still 0. The chosen
     * value comes back through startDateSetListener.
     */
    private void showStartDate() {
        DatePickerDialog datePicker;
        if (startYear == 0)
            datePicker = new DatePickerDialog(context, startDateSetListener, endYear,
                    endMonth, endDay);
        else
            datePicker = new DatePickerDialog(context, startDateSetListener, startYear,
                    startMonth, startDay);
        datePicker.show();
    }

    /**
     * Always opens on the current end date; the result comes back through endDateSetListener.
     */
    private void showEndDate() {
        DatePickerDialog datePicker = new DatePickerDialog(context, endDateSetListener, endYear,
                endMonth, endDay);
        datePicker.show();
    }

    /**
     * Utils.getFormattedDate takes day, month and year in that order; the month passed is
     * zero-based as stored.
     */
    private void updateStartDate() {
        String date = Utils.getFormattedDate(context, startDay, startMonth, startYear);
        startDate.setText(date);
    }

    /**
     * Same as updateStartDate for the end field; called from onCreate and after each end pick.
     */
    private void updateEndDate() {
        String date = Utils.getFormattedDate(context, endDay, endMonth, endYear);
        endDate.setText(date);
    }

    /**
     * Builds one header line of localized column names, then one line per event: title, date,
     * start time, end time, status, priority, notes. Title and notes go through Utils.csvField;
     * the other values are joined as they are. With no rows, a toast is shown and nothing is saved
     * or stored.
     */
    void exportCSV(Cursor cursor) {
        HashMap<String, Integer> symbol_map = new HashMap<>();
        HashMap<String, Integer> symbol_star = new HashMap<>();

        int length;
        String csv = resources.getString(R.string.name) + "," + resources.getString(R.string.date) + "," + resources.getString(R.string.start_time) + "," + resources.getString(R.string.end_time) + "," + resources.getString(R.string.status) + "," + resources.getString(R.string.priority) + "," + resources.getString(R.string.notes) + "\n";

        length = cursor.getCount();

        if (length > 0) {
            cursor.moveToFirst();
            // moveToFirst above positions the cursor on the first row, and each pass ends with
            // moveToNext, so m counts rows in step with the cursor.
            for (int m = 0; m < cursor.getCount(); m++) {
                String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                String status_event = "";

                // Stored status codes 1 to 4 map to their labels; any other value, such as 0 or 7,
                // is shown as not started.
                if (status == 1)
                    status_event = resources.getString(R.string.status_not_started);
                else if (status == 2)
                    status_event = resources.getString(R.string.status_started);
                else if (status == 3)
                    status_event = resources.getString(R.string.status_waiting);
                else if (status == 4)
                    status_event = resources.getString(R.string.status_completed);
                else
                    status_event = resources.getString(R.string.status_not_started);

                // The event's day comes from EVENT_DATE, while the start and end columns supply
                // only hours and minutes.
                DateSerializer date_start = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_START_TIME)));
                DateSerializer date_end = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_END_TIME)));
                DateSerializer date = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));

                int year = date.getYear();
                int month = date.getMonth();
                // The +1 turns the zero-based month into the usual number: day 5 and month 2 in
                // year Y give "5 - 3 - Y".
                String m_date = date.getDay() + " - " + (month + 1) + " - " + year;
                // date of the base date

                int hour = date_start.getHours();
                int min = date_start.getMinutes();

                int end_hour = date_end.getHours();
                int end_minute = date_end.getMinutes();

                // Utils.buildTimeString turns hours and minutes into the display text; this
                // activity is passed as its context.
                String st = Utils.buildTimeString(this, hour, min);
                String et = Utils.buildTimeString(this, end_hour, end_minute);

                String notes = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
                int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
                String priorityStr;

                // Priority ids are compared with the Utils levels; any other id is shown as
                // normal.
                if (priority == Utils.PRIORITY_LEVEL_HIGH)
                    priorityStr = resources.getString(R.string.priority_high);
                else if (priority == Utils.PRIORITY_LEVEL_NORMAL)
                    priorityStr = resources.getString(R.string.priority_normal);
                else if (priority == Utils.PRIORITY_LEVEL_LOW)
                    priorityStr = resources.getString(R.string.priority_low);
                else
                    priorityStr = resources.getString(R.string.priority_normal);


                // Each row is appended with a trailing newline, so the text ends with one after
                // the last event.
                csv += Utils.csvField(title) + "," + m_date + "," + st + "," + et + "," + status_event + "," + priorityStr + "," + Utils.csvField(notes) + "\n";

                cursor.moveToNext();
            }
            // On API 30 and above the text is not written here. It is kept in fileContent and
            // written only after the user picks a target in the document picker, in
            // writeExportToDocument. Below API 30 it is saved directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileContent = csv;
                SaveToFile_API30(fileName + ".csv", "text/csv");
            } else
                Utils.SaveToFile(getBaseContext(), resources, fileName + ".csv", csv);


        } else {
            Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a centered HTML page with the app name as heading and a bordered table. Its columns
     * match exportCSV and the header row is colored. Title and notes are HTML-encoded, so
     * characters such as < or & show as text. With no rows, a toast is shown and nothing is saved
     * or stored.
     */
    void exportHTML(Cursor cursor) {
        String html = "<html><body><center><h1 style='color:#168da5;'>" + resources.getString(R.string.app_name) + "</h1><br/><br/>";

        html += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
        html += "<tr  bgcolor='#168da5' style='color: white;'>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.name) + "</b></td>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.date) + "</b></td>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.start_time) + "</b></td>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.end_time) + "</b></td>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.status) + "</b></td>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.priority) + "</b></td>";
        html += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.notes) + "</b></td>";
        html += "</tr>";
        int length;

        length = cursor.getCount();

        if (length > 0) {
            cursor.moveToFirst();
            for (int m = 0; m < cursor.getCount(); m++) {

                String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                String status_event = "";

                if (status == 1)
                    status_event = resources.getString(R.string.status_not_started);
                else if (status == 2)
                    status_event = resources.getString(R.string.status_started);
                else if (status == 3)
                    status_event = resources.getString(R.string.status_waiting);
                else if (status == 4)
                    status_event = resources.getString(R.string.status_completed);
                else
                    status_event = resources.getString(R.string.status_not_started);

                DateSerializer date_start = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_START_TIME)));
                DateSerializer date_end = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_END_TIME)));
                DateSerializer date = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));

                int year = date.getYear();
                int month = date.getMonth();
                String m_date = date.getDay() + " - " + (month + 1) + " - " + year; // date of the base date

                int hour = date_start.getHours();
                int min = date_start.getMinutes();

                int end_hour = date_end.getHours();
                int end_minute = date_end.getMinutes();

                String st = Utils.buildTimeString(this, hour, min);
                String et = Utils.buildTimeString(this, end_hour, end_minute);

                String notes = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
                int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
                String priorityStr;

                if (priority == Utils.PRIORITY_LEVEL_HIGH)
                    priorityStr = resources.getString(R.string.priority_high);
                else if (priority == Utils.PRIORITY_LEVEL_NORMAL)
                    priorityStr = resources.getString(R.string.priority_normal);
                else if (priority == Utils.PRIORITY_LEVEL_LOW)
                    priorityStr = resources.getString(R.string.priority_low);
                else
                    priorityStr = resources.getString(R.string.priority_normal);

                // Rows alternate backgrounds by index: the first row (m 0) is white, the second
                // light gray, and so on.
                if (m % 2 == 0)
                    html += "<tr bgcolor='#ffffff'>";
                else
                    html += "<tr bgcolor='#f6f6f6'>";

                html += "<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(title) + "</td>";
                html += "<td style='border:1px solid #e3e3e3;'>" + m_date + "</td>";
                html += "<td style='border:1px solid #e3e3e3;'>" + st + "</td>";
                html += "<td style='border:1px solid #e3e3e3;'>" + et + "</td>";
                html += "<td style='border:1px solid #e3e3e3;'>" + status_event + "</td>";
                html += "<td style='border:1px solid #e3e3e3;'>" + priorityStr + "</td>";
                // A null note becomes an empty cell instead of being passed to htmlEncode.
                html += "<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(notes == null ? "" : notes) + "</td>";
                html += "</tr>";
                cursor.moveToNext();
            }
            html += "</table>";

            html += "</center></body></html>";
            // As in exportCSV: on API 30 and above the page is kept in fileContent and written
            // after the user picks a document; below that it is saved at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileContent = html;
                SaveToFile_API30(fileName + ".html", "text/html");
            } else
                Utils.SaveToFile(getBaseContext(), resources, fileName + ".html", html);


        } else {
            Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
        }
    }


    void exportPDF(Cursor cursor) {

    }

    // Next steps are for handling Permission Handling for Export Feature
    private final static int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code for the document picker started by SaveToFile_API30; onActivityResult uses it
     * to write fileContent into the picked document.
     */
    private final static int REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE = 2296;

    /**
     * Request code for the runtime storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private final static int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    /**
     * onActivityResult method
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from the app settings screen the permission is checked again. If it is
        // still missing, nothing happens and no message is shown.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            // if the external storage permission was granted, then just export.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //the external storage permission was granted
                proceedAfterPermission();
            }
        }
        // A cancelled picker or a result without a document URI writes nothing; fileContent keeps
        // the built text until the next export.
        if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE) {
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    // write the export into the chosen document
                    writeExportToDocument(data.getData());
                }
            }
        }
    }

    /**
     * Function to check permission
     */
    void CheckPermissions() {
        // On API 30 and above no storage permission is asked: the document picker gives access to
        // the document the user chooses. Below that the export runs only once the write permission
        // is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            proceedAfterPermission();
        else // for below Sdk 30
        if (isPermissionGranted())
            proceedAfterPermission();
        else
            requestPermission();
    }

    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Delegates to CheckPermissionsForOldVersions, which checks the permission again before
     * choosing how to ask.
     */
    private void requestPermission() {
        CheckPermissionsForOldVersions();
    }

    /**
     * Function to check the storage permission and request it when missing
     */
    void CheckPermissionsForOldVersions() {
        // Chooses among three ways to ask. If a rationale is due, a dialog leads to a new request.
        // If none is due but the saved flag shows the permission was asked before, a dialog leads
        // to the settings screen. Otherwise the system prompt is shown. The flag is saved after
        // any of the three, and any exception is shown as a toast.
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                //if permission has been denied before
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //if user denied once, you can show a dialog asking the user to grant permission.
                    showPermissionsDialog(true);
                } else {
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after the user blocks further prompts; the saved flag tells these two
                    // cases apart.
                    if (Preferences.getWritePermission(context)) {//if user chose never ask again
                        //"Never Ask Again" was checked for this permission
                        //in this case ask the user to setting screen if they want to enable permissions
                        showPermissionsDialog(false);
                    } else {
                        //never asked this permission, neither did the user denied this permission.
                        //we need to request this permission
                        //request write external storage permission.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                }
                //Save the fact that permission was asked
                Preferences.saveWritePermission(context, true);
            } else {
                //the external storage permission was granted
                proceedAfterPermission();
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function to display warning
     */
    void showPermissionsDialog(boolean isAskingPermission) {
        // The yes button either asks for the permission again (isAskingPermission true) or opens
        // this app's settings page with REQUEST_PERMISSION_SETTING, so onActivityResult checks
        // again on return. Cancel only dismisses, and the export is dropped.
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        LinearLayout layout = dialog.findViewById(R.id.layout_root);
        LinearLayout title_layout = dialog.findViewById(R.id.title_layout);

        Resources resources = context.getResources();
        TextView title = dialog.findViewById(R.id.title);
        TextView message = dialog.findViewById(R.id.tvmessagedialogtext);

        Button yesButton = dialog.findViewById(R.id.bmessageDialogYes);
        Button cancelButton = dialog.findViewById(R.id.bmessageDialogNo);

        title.setText(R.string.permission_storage_title);


        message.setText(resources.getString(R.string.allow_permission));
        yesButton.setText(resources.getString(R.string.allow));
        cancelButton.setText(resources.getString(R.string.cancel));

        // set onClickEvents
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                //send one more request so permission is approved

                if (isAskingPermission) {
                    ActivityCompat.requestPermissions(Export.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI built from this app's own package name, so the settings screen
                    // opens on this app's details.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);

                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Applies the same dark colors to the dialog that UpdateTheme applies to the screen.
        if (isDarkTheme) {
            DarkTheme darkTheme = Preferences.getDarkTheme(context);

            title.setTextColor(darkTheme.getTitleColor());
            title.setBackgroundColor(darkTheme.getHeaderColor());

            title_layout.setBackgroundColor(darkTheme.getHeaderColor());
            layout.setBackgroundColor(darkTheme.getBackgroundColor());

            View lineView = dialog.findViewById(R.id.line_view);
            lineView.setBackgroundColor(darkTheme.getBackgroundColor());

            TextView message_dialog = dialog.findViewById(R.id.tvmessagedialogtext);
            message_dialog.setTextColor(darkTheme.getTextColor());

            PorterDuffColorFilter headerFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            yesButton.getBackground().setColorFilter(headerFilter);
            cancelButton.getBackground().setColorFilter(headerFilter);

            yesButton.setTextColor(darkTheme.getMainButtonTextColor());
            cancelButton.setTextColor(darkTheme.getMainButtonTextColor());
        }
        // show dialog
        dialog.show();
    }


    /**
     * Queries the events in the selected date range and exports them
     */
    private void proceedAfterPermission() {

        // The range runs from 00:00 on the start day to 23:59 on the end day. Both limits are
        // serialized DateSerializer values compared with EVENT_DATE, so an event dated on the end
        // day is included.
        Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
        DateSerializer sDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
        DateSerializer eDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
        // The serialized limits are joined into the selection text, so the query passes no
        // selection arguments.
        String where = Event.EVENT_DATE + " >= " + sDate.getSerializedDate() + " AND " + Event.EVENT_DATE
                + " <= " + eDate.getSerializedDate();

        // clickedExport holds the last export button pressed. While it is still -1 neither
        // case matches and nothing is queried.
        switch (clickedExport) {

            case HTML_CLICKED:
                cursor = context.getContentResolver().query(Event.CONTENT_URI,
                        CalendarStyle.PROJECTION, where, null,
                        Event.DEFAULT_SORT_ORDER);
                // Hands the cursor's lifecycle to the activity before the export method reads it.
                startManagingCursor(cursor);
                exportHTML(cursor);
                if (hasWhereCondition)
                    finish();
                break;
            case CSV_CLICKED:
                cursor = context.getContentResolver().query(Event.CONTENT_URI,
                        CalendarStyle.PROJECTION, where, null,
                        Event.DEFAULT_SORT_ORDER);
                startManagingCursor(cursor);
                exportCSV(cursor);
                if (hasWhereCondition)
                    finish();
                break;
        }
    }

    /**
     * Function to handle permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant runs the export. A denial with a rationale due shows the dialog that asks again;
        // any other denial only shows a toast. An empty grantResults, as when the request is
        // interrupted, counts as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //Permission Denied
                    // ask the user again to grant this permission.
                    showPermissionsDialog(true);
                } else {
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * mimeType is the MIME type passed to the picker, and filename is the suggested document name.
     */
    private void SaveToFile_API30(String filename, String mimeType) {
        // ACTION_CREATE_DOCUMENT lets the user choose the location and name. CATEGORY_OPENABLE
        // limits the choice to documents that openFileDescriptor can open later. EXTRA_TITLE
        // suggests a name such as the app name plus ".csv".
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // To search only openable documents.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        // Provide the filename.
        intent.putExtra(Intent.EXTRA_TITLE, filename);

        // Provide the URI of the directory.
        // After Android 8.0 only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents"));
        // The picked document arrives in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE);

    }

    private void writeExportToDocument(Uri uri) {
        // The document is opened to write from its start, cutting what it held, and is closed also
        // when writing fails. A null descriptor means nothing is written and no message is shown.
        try (ParcelFileDescriptor pfd = getContentResolver().
                    openFileDescriptor(uri, "wt")) {
            // Writes fileContent as stored by the last export method; getBytes uses the platform
            // default charset.
            String exportText = "";
            if (pfd != null) {
                //Write export contents to file
                FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());

                exportText = fileContent;
                fileOutputStream.write(exportText.getBytes());
                //Close the file
                fileOutputStream.close();
                pfd.close();

                // Shown only after the bytes are written and both the stream and the descriptor
                // are closed.
                Toast.makeText(context, R.string.budget_details_amount_saved, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // A write failure is logged and shown.
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

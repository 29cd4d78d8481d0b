/*
 * Lets the user export calendar events to a CSV or HTML file, after making sure the app can write
 * to external storage. onCreate runs one query for the events, sorted by start time and optionally
 * filtered by a "where" extra, and keeps the cursor for later. It then shows a grid of the two
 * formats. A tap stores the grid position and starts the permission check. The check ends in
 * proceedAfterPermission, either at once or later through onRequestPermissionsResult or
 * onActivityResult. That method calls the exporter for the stored position, which walks the shared
 * cursor, builds the whole file as one string and hands it to Utils.SaveToFile under fileName.
 */
package com.dranerel.android.businesscalendar.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExportCopy extends Activity {

    /**
     * Created once in onCreate and read by every export; each exporter calls moveToFirst, so
     * running a second export starts again from the first row.
     */
    Cursor cursor;
    Context context;
    Resources resources;
    /**
     * Base name with no extension; the exporters append ".csv" or ".html". It defaults to the app
     * name and is replaced by the "title" extra when a filter is passed in.
     */
    String fileName = "";
    /**
     * Set when the activity was opened with a "where" filter; proceedAfterPermission then finishes
     * the activity after writing the file.
     */
    boolean hasWhereCondition = false;
    private boolean sentToSettings = false;
    /**
     * Holds the tapped cell across the permission round trip, because the export may run from a
     * later callback. While it is still -1, proceedAfterPermission matches no case and exports
     * nothing.
     */
    int gridClickedPosition = -1;
    /**
     * Request code for returning from the app settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code for the runtime permission dialog, checked in onRequestPermissionsResult.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared tools layout is reused: its title is set to the export label and its add
        // button is hidden.
        setContentView(R.layout.tools);
        Intent intent = this.getIntent();
        resources = getResources();
        TextView textViewTitle = findViewById(R.id.title);
        textViewTitle.setText(R.string.export);
        Button buttonAdd = findViewById(R.id.add);
        buttonAdd.setVisibility(View.GONE);
        context = this;

        // The view with id style serves as the back button, but only when the preference enables
        // it; otherwise it is hidden.
        Button buttonBack = findViewById(R.id.style);
        if (Preferences.getIsShownBackButton(context)) {
            buttonBack.setBackgroundResource(R.drawable.back);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            buttonBack.setVisibility(View.GONE);
        }
        fileName = resources.getString(R.string.app_name);
        // The two lists run in parallel, so index i of each describes grid cell i. Position 0 is
        // CSV and 1 is HTML, which must stay in step with the switch in proceedAfterPermission.
        ArrayList<Integer> titles = new ArrayList<Integer>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        titles.add(R.string.export_csv);
        titles.add(R.string.export_html);
        icons.add(R.drawable.csv_icon);
        icons.add(R.drawable.html_icon);
        String where = null;
        // A filtered export also takes its file name from the "title" extra, so the file is named
        // after the filtered view rather than the app.
        if (intent.hasExtra("where")) {
            where = intent.getStringExtra("where");
            fileName = intent.getStringExtra("title");
            hasWhereCondition = true;
        }
        // Rows are ordered by ascending start time, so the exported table follows that order. A
        // null where clause selects every event.
        String sortOrder = Event.EVENT_START_TIME + " ASC ";
        // managedQuery lets the activity manage this cursor's lifecycle, so the code never closes
        // it explicitly.
        cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, sortOrder);
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new GridListAdapter(this, titles, icons));
        // add a click listener to the grid
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position is saved before the check because the export may only happen after
                // the user answers a dialog.
                gridClickedPosition = position;
                CheckPermissions();
            }
        });

    }

    /**
     * Builds one HTML page: a localized header row, then one table row per event, with alternating
     * white and light grey backgrounds.
     */
    void exportHTML(Cursor cursor) {
        String content = "<html><body><center><h1 style='color:#168da5;'>" + resources.getString(R.string.app_name) + "</h1><br/><br/>";
        content += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
        content += "<tr  bgcolor='#168da5' style='color: white;'>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.name) + "</b></td>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.date) + "</b></td>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.start_time) + "</b></td>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.end_time) + "</b></td>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.status) + "</b></td>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.priority) + "</b></td>";
        content += "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.notes) + "</b></td>";
        content += "</tr>";
        // With no rows, no file is written and the user sees an empty-content toast instead.
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            // The cursor is moved once at the end of each pass, so i equals the current row index;
            // its parity picks the stripe colour.
            for (int i = 0; i < cursor.getCount(); i++) {
                String name = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                String status = "";
                // Status ids 1 to 4 map to the four status labels; any other value, including 0,
                // is shown as not started.
                int statusId = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                if (statusId == 1) {
                    status = resources.getString(R.string.status_not_started);
                } else if (statusId == 2) {
                    status = resources.getString(R.string.status_started);
                } else if (statusId == 3) {

                    status = resources.getString(R.string.status_waiting);
                } else if (statusId == 4) {
                    status = resources.getString(R.string.status_completed);
                } else {
                    status = resources.getString(R.string.status_not_started);
                }
                long startTime = cursor.getLong(cursor.getColumnIndex(Event.EVENT_START_TIME));
                DateSerializer startTimeDateSerializer = new DateSerializer(startTime);
                long endTime = cursor.getLong(cursor.getColumnIndex(Event.EVENT_END_TIME));
                DateSerializer endTimeDateSerializer = new DateSerializer(endTime);
                long eventDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
                DateSerializer dateDateSerializer = new DateSerializer(eventDate);
                int yearNo = dateDateSerializer.getYear();
                int month = dateDateSerializer.getMonth();
                // The month value is printed one higher, so getMonth() of 0 appears as 1, in day -
                // month - year order.
                String date = dateDateSerializer.getDay() + " - " + (month + 1)
                        + " - " + yearNo;
                int startHour = startTimeDateSerializer.getHours();
                int startMinute = startTimeDateSerializer.getMinutes();
                int endHour = endTimeDateSerializer.getHours();
                int endMinute = endTimeDateSerializer.getMinutes();
                // Only the hour and minute of the start and end values are used; the day shown
                // comes from EVENT_DATE alone.
                String startTimeStr = Utils.buildTimeString(ExportCopy.this, startHour,
                        startMinute);
                String endTimeStr = Utils.buildTimeString(ExportCopy.this, endHour,
                        endMinute);
                String notes = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
                int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
                String priorityStr = "";
                // An unmatched priority value falls back to the normal label.
                if (priority == Utils.PRIORITY_LEVEL_HIGH) {
                    priorityStr = resources.getString(R.string.priority_high);
                } else if (priority == Utils.PRIORITY_LEVEL_NORMAL) {
                    priorityStr = resources.getString(R.string.priority_normal);
                } else if (priority == Utils.PRIORITY_LEVEL_LOW) {
                    priorityStr = resources.getString(R.string.priority_low);
                } else {
                    priorityStr = resources.getString(R.string.priority_normal);
                }
                // Even rows (i = 0, 2, …) are white and odd rows are grey.
                if (i % 2 == 0) {
                    content += "<tr bgcolor='#ffffff'>";
                } else {
                    content += "<tr bgcolor='#f6f6f6'>";
                }
                // Name and notes come from user input and are HTML-escaped. A null note becomes an
                // empty cell, while the other cells come from resources or numbers and are
                // inserted as they are.
                content += "<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(name) + "</td>";
                content += "<td style='border:1px solid #e3e3e3;'>" + date + "</td>";
                content += "<td style='border:1px solid #e3e3e3;'>" + startTimeStr + "</td>";
                content += "<td style='border:1px solid #e3e3e3;'>" + endTimeStr + "</td>";
                content += "<td style='border:1px solid #e3e3e3;'>" + status + "</td>";
                content += "<td style='border:1px solid #e3e3e3;'>" + priorityStr + "</td>";
                content += "<td style='border:1px solid #e3e3e3;'>" + TextUtils.htmlEncode(notes == null ? "" : notes) + "</td>";
                content += "</tr>";
                cursor.moveToNext();
            }
            content += "</table>";
            content += "</center></body></html>";
            // Only the filled page is saved, under fileName plus ".html".
            Utils.SaveToFile(getBaseContext(), resources, fileName + ".html", content);
        } else {
            Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
        }

    }

    void exportPDF(Cursor cursor) {
    }

    /**
     * Writes the same seven columns as exportHTML, with the same status and priority fallbacks, as
     * comma-separated lines.
     */
    void exportCSV(Cursor cursor) {
        Map<Integer, Integer> statesMap = new HashMap<Integer, Integer>();
        Map<Integer, String> statesDisplay = new HashMap<Integer, String>();
        // The header labels are joined with commas and not passed through csvField, so the line
        // ends with a newline and every row follows the same column order.
        String content = resources.getString(R.string.name) + "," + resources.getString(R.string.date) + "," + resources.getString(R.string.start_time)
                + "," + resources.getString(R.string.end_time) + "," + resources.getString(R.string.status)
                + "," + resources.getString(R.string.priority) + ","
                + resources.getString(R.string.notes) + "\n";
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String name = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                String status = "";
                int statusId = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                if (statusId == 1) {
                    status = resources.getString(R.string.status_not_started);
                } else if (statusId == 2) {
                    status = resources.getString(R.string.status_started);
                } else if (statusId == 3) {
                    status = resources.getString(R.string.status_waiting);
                } else if (statusId == 4) {
                    status = resources.getString(R.string.status_completed);
                } else {
                    status = resources.getString(R.string.status_not_started);
                }
                long startTime = cursor.getLong(cursor.getColumnIndex(Event.EVENT_START_TIME));
                DateSerializer startTimeDateSerializer = new DateSerializer(startTime);
                long endTime = cursor.getLong(cursor.getColumnIndex(Event.EVENT_END_TIME));
                DateSerializer endTimeDateSerializer = new DateSerializer(endTime);
                long eventDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
                DateSerializer dateDateSerializer = new DateSerializer(eventDate);
                int yearNo = dateDateSerializer.getYear();
                int month = dateDateSerializer.getMonth();
                String date = dateDateSerializer.getDay() + " - " + (month + 1) + " - "
                        + yearNo;
                int startHour = startTimeDateSerializer.getHours();
                int startMinute = startTimeDateSerializer.getMinutes();
                int endHour = endTimeDateSerializer.getHours();
                int endMinute = endTimeDateSerializer.getMinutes();
                String startTimeStr = Utils.buildTimeString(ExportCopy.this, startHour,
                        startMinute);
                String endTimeStr = Utils.buildTimeString(ExportCopy.this, endHour,
                        endMinute);
                String notes = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
                int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
                String priorityStr = "";
                if (priority == Utils.PRIORITY_LEVEL_HIGH) {
                    priorityStr = resources.getString(R.string.priority_high);
                } else if (priority == Utils.PRIORITY_LEVEL_NORMAL) {
                    priorityStr = resources.getString(R.string.priority_normal);
                } else if (priority == Utils.PRIORITY_LEVEL_LOW) {
                    priorityStr = resources.getString(R.string.priority_low);
                } else {
                    priorityStr = resources.getString(R.string.priority_normal);
                }
                // Only the free-text name and notes go through Utils.csvField; the date uses " - "
                // separators and the other fields come from resources or formatted numbers.
                content += Utils.csvField(name) + "," + date + "," + startTimeStr + "," + endTimeStr + "," + status + "," + priorityStr + "," + Utils.csvField(notes) + "\n";
                cursor.moveToNext();
            }
            // The file is written only after every row has been appended, under fileName plus
            // ".csv".
            Utils.SaveToFile(getBaseContext(), resources, fileName + ".csv", content);
        } else {
            Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings screen, the export runs only if the permission is now
        // granted; otherwise nothing happens and no message is shown.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    /**
     * Chooses one of three routes when the permission is missing: a rationale dialog that asks
     * again, a dialog that leads to the settings screen, or a direct system request. The
     * Preferences flag separates a first request from a later one.
     */
    void CheckPermissions() {
        try {
            // When the permission is already granted, the export runs at once without any dialog.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Storage permission has not been granted yet
                if (ActivityCompat.shouldShowRequestPermissionRationale(ExportCopy.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //Show Information about why you need the permission
                    showPermissionsDialog(true);
                } else if (Preferences.getWritePermission(context)) {
                    //Permission was requested before and can no longer be asked for,
                    // Redirect to Settings after showing Information about why you need the permission
                    showPermissionsDialog(false);
                } else {
                    ActivityCompat.requestPermissions(ExportCopy.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }
                // The flag is saved after whichever branch ran, so the next check without a
                // rationale takes the settings route.
                Preferences.saveWritePermission(context, true);
            } else {
                //Permission already available
                proceedAfterPermission();
            }
        } catch (Exception error) {
            // Any exception from the check or a direct export is shown to the user as a toast with
            // its message.
            Toast.makeText(getBaseContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Explains the storage permission in a custom dialog. With askAgain true, OK re-requests the
     * permission. With false, OK opens this app's details page, whose return is handled in
     * onActivityResult. Cancel only dismisses, so nothing is exported.
     */
    void showPermissionsDialog(boolean askAgain) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        // This local variable hides the field; both come from the same context.
        Resources resources = context.getResources();
        TextView title = dialog.findViewById(R.id.title);
        TextView messageText = dialog.findViewById(R.id.tvmessagedialogtext);
        Button okButton = dialog.findViewById(R.id.bmessageDialogYes);
        Button cancelButton = dialog.findViewById(R.id.bmessageDialogNo);
        title.setText(R.string.permission_storage_title);
        messageText.setText(resources.getString(R.string.allow_permission));
        okButton.setText(resources.getString(R.string.allow));
        cancelButton.setText(resources.getString(R.string.cancel));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (askAgain) {
                    ActivityCompat.requestPermissions(ExportCopy.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" URI with this app's own package name makes the settings screen
                    // open on this app's page.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), R.string.permission_alert_storage, Toast.LENGTH_LONG).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void proceedAfterPermission() {
        // The toast appears before the export begins; the chosen exporter then runs on the UI
        // thread until the file is written.
        Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
        //We've got the permission, now we can proceed further
        switch (gridClickedPosition) {
            case 0:

                exportCSV(cursor);
                // A filtered export closes the screen once the file is written; an unfiltered one
                // stays open so another format can be chosen.
                if (hasWhereCondition) {
                    finish();
                }
                break;
            case 1:
                exportHTML(cursor);
                if (hasWhereCondition) {
                    finish();
                }
                break;
            case 2:
                exportPDF(cursor);
                if (hasWhereCondition) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            // An empty results array, returned when the request is interrupted, is treated the
            // same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //The External Storage Permission is granted
                proceedAfterPermission();
            } else {
                // If the system still allows a rationale, the dialog offers to ask again;
                // otherwise the permission cannot be requested now, and the user only gets a fixed
                // English toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //Denied, but the permission may still be asked for again
                    showPermissionsDialog(true);
                } else {
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

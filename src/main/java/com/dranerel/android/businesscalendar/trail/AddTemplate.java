/*
 * Builds a form for creating, editing, duplicating and deleting template rows through a content
 * provider, reusing the add_event layout with its reminder, recurrence and template controls
 * hidden. onCreate fills the form with defaults, or with a stored row when the intent carries an
 * "_id" extra, which also sets is_update and eventId. The date and time picker listeners write the
 * shared year, month, day and hour/minute fields and then refresh the matching text boxes.
 * saveTemplate and updateTemplate read those fields and the two spinners into ContentValues,
 * turning the priority and status labels into numeric codes. In update mode an overflow popup is
 * built, and choosing its entry runs onItemClick, which deletes the row at the intent's data URI
 * plus eventId.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Template;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddTemplate extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Set to this activity in onCreate and used as the parent for the picker dialogs, the Toasts
     * and the dark-theme lookup.
     */
    Context context;
    EditText eventTitle;
    EditText date;
    EditText startTime;
    EditText endTime;
    EditText description;
    Button save;
    Button saveAndNew;
    Button template;
    Button cancel;
    Spinner priority;
    Spinner status;
    private Resources resources;
    /**
     * Popup entries in the form "label::resource id"; popupAdapter splits each entry on "::" and
     * onItemClick compares the id part.
     */
    String[] popUpContents;
    /**
     * Created only in update mode, so onItemClick can only be reached after this has been
     * assigned.
     */
    PopupWindow overflowPopup;
    Button backButton;
    /**
     * True once onCreate has loaded a row matching the "_id" extra; the save button then updates
     * instead of inserting. The duplicate button sets it back to false.
     */
    boolean is_update;
    /**
     * _id of the loaded row, appended to the intent's data URI by updateTemplate and by the delete
     * path in onItemClick.
     */
    long eventId;


    /**
     * Month is zero-based, as Calendar.MONTH and DatePicker both report it, and these values go
     * unchanged into DateSerializer and Utils.getFormattedDate.
     */
    int year;
    int month;
    int day;
    /**
     * onCreate defaults these to 08:00 and 22:00 before a stored row can replace them.
     */
    int startHour, startMin;
    int endHour, endMin;

    /**
     * Copies the picked date into the shared fields before reformatting the box, so the dialog
     * reopens on this date and saving stores it.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int Year, int Month, int Day) {
                    year = Year;
                    month = Month;
                    day = Day;
                    updateDate();
                }

            };


    /**
     * Stores the chosen start time in startHour and startMin, which are read again on the next
     * dialog open and on save.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                    startHour = hourOfDay;
                    startMin = minuteOfHour;
                    updateStartTime();

                }
            };

    /**
     * Same as the start listener, but for the end fields; nothing here checks that the end comes
     * after the start.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                    endHour = hourOfDay;
                    endMin = minuteOfHour;
                    updateEndTime();
                }
            };
    /**
     * Read in onCreate before super.onCreate, so that setTheme takes effect before the layout is
     * inflated.
     */
    boolean isDarkTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception from enabling edge-to-edge is ignored, and the window setup below runs
        // either way.
        try {
            EdgeToEdge.enable(this);
        }catch (Exception e){}

        // With light appearance turned off, the status bar and navigation bar icons are drawn
        // light, to sit on the dark header and footer.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // setNavigationBarContrastEnforced exists only from API 29, and the cutout mode below only
        // from API 28, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The theme has to be set before super.onCreate and setContentView; setting it afterwards
        // would not restyle views that are already inflated.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if (isDarkTheme) {
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.add_event);
        if (Preferences.getIsPortraitModeLocked(getBaseContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // When no data URI was passed, Template.CONTENT_URI is used. updateTemplate and
        // onItemClick append eventId to getData(), so they depend on this default.
        Intent i = getIntent();
        if (i.getData() == null)
            i.setData(Template.CONTENT_URI);
        ((TextView) findViewById(R.id.title)).setText(R.string.templates);
        context = this;
        resources = getResources();
        // Controls in add_event that this screen does not use are hidden. The add button is shown
        // again later as the overflow trigger when a row is being edited.
        TableRow remindRow = findViewById(R.id.remind_row);
        remindRow.setVisibility(View.GONE);
        Button addBtn = findViewById(R.id.add);
        Button recursive = findViewById(R.id.recursive_icon);
        addBtn.setVisibility(View.GONE);
        recursive.setVisibility(View.GONE);
        // The view with id style works as the back button and just finishes the activity; a
        // preference decides whether it is shown.
        backButton = findViewById(R.id.style);
        if(Preferences.getIsShownBackButton(context)) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddTemplate.this.finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        eventTitle = findViewById(R.id.event_title);
        date = findViewById(R.id.event_date);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);

        description = findViewById(R.id.description);
        save = findViewById(R.id.save);
        saveAndNew = findViewById(R.id.saveandnew);
        cancel = findViewById(R.id.cancel);

        // The form opens on today's date, unless a loaded row or a "date" extra replaces it
        // further down.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);


        priority = findViewById(R.id.priority);

        // Position order matters: 0 is high, 1 normal and 2 low. getDropDownView colours rows by
        // position, and the stored-code mapping further down picks positions with the same
        // meaning.
        List<String> list = new ArrayList<String>();
        list.add(resources.getString(R.string.priority_high));
        list.add(resources.getString(R.string.priority_normal));
        list.add(resources.getString(R.string.priority_low));

        // Gives each dropdown row its priority colour by position. The cast assumes
        // simple_spinner_dropdown_item inflates a CheckedTextView.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) view;

                if (tv != null) {
                    if (position == 0) {
                        tv.setTextColor(resources.getColor(R.color.priority_high));

                    } else if (position == 1) {
                        tv.setTextColor(resources.getColor(R.color.priority_normal));
                    } else if (position == 2) {
                        tv.setTextColor(resources.getColor(R.color.priority_low));
                    }
                }

                return view;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priority.setAdapter(dataAdapter);
        // Position 1, normal, is the default for new templates.
        priority.setSelection(1);

        status = findViewById(R.id.task_status);

        // Position n here matches status code n+1 in saveTemplate and updateTemplate, for example
        // waiting is at position 2 and has code 3.
        List<String> list_status = new ArrayList<String>();
        list_status.add(resources.getString(R.string.status_not_started));
        list_status.add(resources.getString(R.string.status_started));
        list_status.add(resources.getString(R.string.status_waiting));
        list_status.add(resources.getString(R.string.status_completed));

        ArrayAdapter<String> statusDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list_status);
        statusDataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(statusDataAdapter);
        status.setSelection(0);
        startHour = 8;
        startMin = 0;
        endHour = 22;
        endMin = 0;

        // Edit mode: only the first matching row is used, and if there is none the form stays in
        // create mode with its defaults.
        if (i.hasExtra("_id")) {

            String where = "_id = " + getIntent().getStringExtra("_id");
            // managedQuery ties the cursor's lifecycle to the activity, so the cursor is not
            // closed here.
            Cursor cursor = this.managedQuery(getIntent().getData(),
                    Templates.PROJECTION, where, null,
                    Template.DEFAULT_SORT_ORDER);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                is_update = true;
                eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                eventTitle.setText(cursor.getString(cursor.getColumnIndex(Template.TITLE)));
                long date = cursor.getLong(cursor.getColumnIndex(Template.EVENT_DATE));
                long startTime = cursor.getLong(cursor.getColumnIndex(Template.EVENT_START_TIME));
                long endTime = cursor.getLong(cursor.getColumnIndex(Template.EVENT_END_TIME));
                // The stored date and the two times are longs that DateSerializer decodes back
                // into calendar fields; the date part of the stored times is not used.
                DateSerializer mDate = new DateSerializer(date);
                DateSerializer mStartTime = new DateSerializer(startTime);
                DateSerializer mEndTime = new DateSerializer(endTime);
                year = mDate.getYear();
                month = mDate.getMonth();
                day = mDate.getDay();
                startHour = mStartTime.getHours();
                startMin = mStartTime.getMinutes();
                endHour = mEndTime.getHours();
                endMin = mEndTime.getMinutes();
                int priorityId = cursor.getInt(cursor.getColumnIndex(Template.PRIORITY_ID));
                int statusId = cursor.getInt(cursor.getColumnIndex(Template.STATUS));

                // Converts the stored priority code to a spinner position: 3→0 (high), 2→1
                // (normal), 1→2 (low). Any other code falls back to normal.
                if (priorityId == 3) {
                    priority.setSelection(0);
                } else if (priorityId == 2) {
                    priority.setSelection(1);
                } else if (priorityId == 1) {
                    priority.setSelection(2);
                } else {
                    priority.setSelection(1);
                }

                // Status code n selects position n−1 for codes 1 to 4, and any other code selects
                // "not started".
                if (statusId == 1) {
                    status.setSelection(0);
                } else if (statusId == 2) {
                    status.setSelection(1);
                } else if (statusId == 3) {
                    status.setSelection(2);
                } else if (statusId == 4) {
                    status.setSelection(3);
                } else {
                    status.setSelection(0);
                }
                description.setText(cursor.getString(cursor.getColumnIndex(Template.DESCRIPTION)));
                // In edit mode Save reads "update", and the second button reads "duplicate" and
                // switches the form to insert mode.
                save.setText(resources.getString(R.string.update));
                saveAndNew.setText(resources.getString(R.string.duplicate));
            }
        }

        // Applied after the row load, so a "date" extra overrides a loaded date. The extra has to
        // be a numeric string, otherwise Long.parseLong throws.
        if (i.hasExtra("date")) {

            long givenDate = Long.parseLong(i.getStringExtra("date"));
            DateSerializer mDate = new DateSerializer(givenDate);
            year = mDate.getYear();
            month = mDate.getMonth();
            day = mDate.getDay();
        }
        // Each dialog opens on the current field values, so reopening it shows the last value
        // chosen.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context,
                        dateSetListener, year, month, day);
                dialog.show();
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument shows the time picker in 12-hour mode.
                new TimePickerDialog(context, startTimeListener, startHour, startMin, false).show();
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(context, endTimeListener, endHour, endMin, false).show();
            }
        });
        // The activity finishes only when the insert or update method returns true, which happens
        // once the title is not empty.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (is_update) {
                    if (updateTemplate())
                        finish();

                } else {
                    if (saveTemplate())
                        finish();
                }
            }
        });
        saveAndNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Duplicate: clearing is_update makes the next Save insert the edited values as a
                // new row, and the buttons go back to their create-mode labels. eventId is left as
                // it is but insert does not use it.
                if (is_update) {
                    is_update = false;
                    save.setText(R.string.save);
                    saveAndNew.setText(R.string.saveandnew);
                } else {
                    // Save-and-new inserts, closes this screen and then opens a fresh AddTemplate
                    // with no extras, so the new form shows defaults and today's date.
                    if (saveTemplate()) {
                        finish();
                        Intent myIntent = new Intent(getBaseContext(), AddTemplate.class);
                        startActivity(myIntent);
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        template = findViewById(R.id.template);
        template.setVisibility(View.GONE);

        // Runs after defaults, the loaded row and the "date" extra have all been applied, so the
        // boxes show the final values.
        updateDate();
        updateStartTime();
        updateEndTime();
        // Builds a one-entry overflow menu, "Delete::<resource id>", so that onItemClick can
        // recognise the delete entry from its tag.
        if (is_update) {
            List<String> popupList = new ArrayList<String>();
            popupList.add(getString(R.string.delete) + "::" + R.string.delete);
            popUpContents = new String[popupList.size()];
            popupList.toArray(popUpContents);
            overflowPopup = overflowPopup();
            TextView add = findViewById(R.id.add);
            add.setBackgroundResource(R.drawable.ic_action_overflow);
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the popup under the overflow button, moved 1 pixel to the left.
                    overflowPopup.showAsDropDown(v, -1, 0);
                }
            });
        }
        // Theme colours are applied last, once every field and button has been found and the
        // overflow button has been set up.
        UpdateTheme();
        applyDisplayCutouts();
    }

    /**
     * Pads the layout for insets. The header gets top and side padding from system bars plus
     * display cutouts; the table and footer get side padding; the main layout's bottom padding is
     * the larger of the navigation bar and keyboard heights. For example, a 48 px bar with a 300
     * px keyboard gives 300, and with the keyboard closed it gives 48.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_title_bar), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.tableLayout).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);
            insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            int max = insets.bottom;
            insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            if(max < insets.bottom) {
                max = insets.bottom;
            }
            findViewById(R.id.main_layout).setPadding(0, 0, 0, max);

            // The insets are returned as they are, not consumed, so child views still receive
            // them.
            return windowInsets;
        });
    }

    /**
     * Does nothing in the light theme. In the dark theme it recolours backgrounds, labels, inputs
     * and buttons from Preferences.getDarkTheme.
     */
    void UpdateTheme() {
        if (!isDarkTheme)
            return;

        DarkTheme darkTheme = Preferences.getDarkTheme(context);
        findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
        findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.drop_shadow_view).setBackgroundColor(darkTheme.getBackgroundColor());
        findViewById(R.id.footer).setBackgroundColor(darkTheme.getBackgroundColor());
        ((TextView) findViewById(R.id.name_textview)).setTextColor(darkTheme.getTextColor());
        ((TextView) findViewById(R.id.date_textview)).setTextColor(darkTheme.getTextColor());
        ((TextView) findViewById(R.id.start_time_textview)).setTextColor(darkTheme.getTextColor());
        ((TextView) findViewById(R.id.end_time_textview)).setTextColor(darkTheme.getTextColor());
        ((TextView) findViewById(R.id.status_TextView)).setTextColor(darkTheme.getTextColor());
        ((TextView) findViewById(R.id.priority_textview)).setTextColor(darkTheme.getTextColor());
        ((TextView) findViewById(R.id.description_textview)).setTextColor(darkTheme.getTextColor());
        eventTitle.setTextColor(darkTheme.getTextColor());
        date.setTextColor(darkTheme.getTextColor());
        startTime.setTextColor(darkTheme.getTextColor());
        endTime.setTextColor(darkTheme.getTextColor());
        description.setTextColor(darkTheme.getTextColor());

        // SRC_IN replaces the button backgrounds' colour with the header colour and keeps their
        // shape. The input underlines below get the text colour the same way.
        PorterDuffColorFilter barColorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        save.getBackground().setColorFilter(barColorFilter);
        saveAndNew.getBackground().setColorFilter(barColorFilter);
        cancel.getBackground().setColorFilter(barColorFilter);
        PorterDuffColorFilter editTextColorFilter = new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        eventTitle.getBackground().setColorFilter(editTextColorFilter);
        date.getBackground().setColorFilter(editTextColorFilter);
        startTime.getBackground().setColorFilter(editTextColorFilter);
        endTime.getBackground().setColorFilter(editTextColorFilter);
        description.getBackground().setColorFilter(editTextColorFilter);
        status.getBackground().setColorFilter(editTextColorFilter);
        priority.getBackground().setColorFilter(editTextColorFilter);
        save.setTextColor(darkTheme.getMainButtonTextColor());
        saveAndNew.setTextColor(darkTheme.getMainButtonTextColor());
        cancel.setTextColor(darkTheme.getMainButtonTextColor());
        backButton.setBackgroundResource(darkTheme.getBackArrow());

        // The selected item shown in each spinner is recoloured on every selection; the view can
        // be null, and that case is skipped.
        priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Change selected entry`s text color.
                if(view == null)
                    return;
                ((TextView)view).setTextColor(darkTheme.getTextColor());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Change selected entry`s text color.
                if(view == null)
                    return;
                ((TextView)view).setTextColor(darkTheme.getTextColor());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Formats the shared day, month and year through Utils.getFormattedDate, with month still
     * zero-based.
     */
    private void updateDate() {
        String dateToPrint = Utils.getFormattedDate(context, day, month, year);
        date.setText(dateToPrint);
    }

    private void updateStartTime() {
        startTime.setText(Utils.buildTimeString(this, startHour, startMin));
    }

    private void updateEndTime() {
        endTime.setText(Utils.buildTimeString(this, endHour, endMin));
    }

    /**
     * Inserts a new row and returns false after a Toast if the trimmed title is empty. The event
     * date is stored at midnight, and the start and end times are stored on that same date.
     */
    private boolean saveTemplate() {
        String title = eventTitle.getText().toString().trim();

        if (title.length() == 0) {
            Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        DateSerializer now = new DateSerializer();

        ContentValues values = new ContentValues();
        values.put(Template.TITLE, title);
        DateSerializer today = new DateSerializer(year, month, day, 0, 0);
        DateSerializer start = new DateSerializer(year, month, day, startHour, startMin);
        DateSerializer end = new DateSerializer(year, month, day, endHour, endMin);
        values.put(Template.EVENT_DATE, today.getSerializedDate());
        values.put(Template.EVENT_START_TIME, start.getSerializedDate());
        values.put(Template.EVENT_END_TIME, end.getSerializedDate());
        // The selected label is compared with the same resource strings that filled the spinner,
        // giving high→3, normal→2 and low→1; an unmatched label is stored as 2.
        String selectedPriority = priority.getSelectedItem().toString();
        if (selectedPriority.equals(resources.getString(R.string.priority_high))) {
            values.put(Template.PRIORITY_ID, 3);
        } else if (selectedPriority.equals(resources.getString(R.string.priority_normal))) {
            values.put(Template.PRIORITY_ID, 2);
        } else if (selectedPriority.equals(resources.getString(R.string.priority_low))) {
            values.put(Template.PRIORITY_ID, 1);
        } else {
            values.put(Template.PRIORITY_ID, 2);
        }

        // Status labels map to codes 1 to 4 in spinner order, and an unmatched label falls back to
        // 1 (not started).
        String selectedStatus = status.getSelectedItem().toString();
        if (selectedStatus.equals(resources.getString(R.string.status_not_started))) {
            values.put(Template.STATUS, 1);
        } else if (selectedStatus.equals(resources.getString(R.string.status_started))) {
            values.put(Template.STATUS, 2);
        } else if (selectedStatus.equals(resources.getString(R.string.status_waiting))) {
            values.put(Template.STATUS, 3);
        } else if (selectedStatus.equals(resources.getString(R.string.status_completed))) {
            values.put(Template.STATUS, 4);
        } else {
            values.put(Template.STATUS, 1);
        }

        values.put(Template.DESCRIPTION, description.getText().toString().trim());
        // CREATED_DATE is the moment of saving, taken from the no-argument DateSerializer.
        values.put(Template.CREATED_DATE, now.getSerializedDate());

        // Returns true once the title check has passed; the insert call's result is not used.
        getContentResolver().insert(Template.CONTENT_URI, values);
        return true;
    }

    /**
     * Builds the same values as saveTemplate, CREATED_DATE included, so an update also replaces
     * the created date with the current time.
     */
    private boolean updateTemplate() {
        String title = eventTitle.getText().toString().trim();

        if (title.length() == 0) {
            Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        DateSerializer now = new DateSerializer();

        ContentValues values = new ContentValues();
        values.put(Template.TITLE, title);
        DateSerializer today = new DateSerializer(year, month, day, 0, 0);
        DateSerializer start = new DateSerializer(year, month, day, startHour, startMin);
        DateSerializer end = new DateSerializer(year, month, day, endHour, endMin);
        values.put(Template.EVENT_DATE, today.getSerializedDate());
        values.put(Template.EVENT_START_TIME, start.getSerializedDate());
        values.put(Template.EVENT_END_TIME, end.getSerializedDate());
        String selectedPriority = priority.getSelectedItem().toString();
        if (selectedPriority.equals(resources.getString(R.string.priority_high))) {
            values.put(Template.PRIORITY_ID, 3);
        } else if (selectedPriority.equals(resources.getString(R.string.priority_normal))) {
            values.put(Template.PRIORITY_ID, 2);
        } else if (selectedPriority.equals(resources.getString(R.string.priority_low))) {
            values.put(Template.PRIORITY_ID, 1);
        } else {
            values.put(Template.PRIORITY_ID, 2);
        }

        String selectedStatus = status.getSelectedItem().toString();
        if (selectedStatus.equals(resources.getString(R.string.status_not_started))) {
            values.put(Template.STATUS, 1);
        } else if (selectedStatus.equals(resources.getString(R.string.status_started))) {
            values.put(Template.STATUS, 2);
        } else if (selectedStatus.equals(resources.getString(R.string.status_waiting))) {
            values.put(Template.STATUS, 3);
        } else if (selectedStatus.equals(resources.getString(R.string.status_completed))) {
            values.put(Template.STATUS, 4);
        } else {
            values.put(Template.STATUS, 1);
        }

        values.put(Template.DESCRIPTION, description.getText().toString().trim());
        values.put(Template.CREATED_DATE, now.getSerializedDate());

        Intent i = getIntent();
        // The row URI is the intent's data URI with eventId appended, for example the base URI
        // followed by /42 when eventId is 42.
        Uri uri = ContentUris.withAppendedId(i.getData(), eventId);
        getContentResolver().update(uri, values, null, null);
        return true;
    }

    private void showTemplatesList() {
    }

    /**
     * Reads popUpContents, so that array must be filled before this is called, as onCreate does in
     * update mode.
     */
    public PopupWindow overflowPopup() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView popupListView = new ListView(this);

        // set our adapter and pass our pop up window contents
        popupListView.setAdapter(popupAdapter(popUpContents));

        // set the item click listener
        popupListView.setScrollingCacheEnabled(false);
        // Clicks on list items go to this activity's onItemClick.
        popupListView.setOnItemClickListener(this);

        // some other visual settings
        popupWindow.setFocusable(true);
        // The width comes from 160 through CalendarStyle.dipsToPixels, and the height fits the
        // entries.
        int pixParam = CalendarStyle.dipsToPixels(160, getResources());
        popupWindow.setWidth(pixParam);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(popupListView);

        return popupWindow;
    }


    /**
     * Each entry is split on "::" into the label to show and a tag. An entry without "::" would
     * make strData[1] throw.
     */
    private ArrayAdapter<String> popupAdapter(String popupItems[]) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, popupItems) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {

                // setting the ID and text for every items in the list
                String strData[] = getItem(position).split("::");
                String item = strData[0];
                String value = strData[1];

                // visual settings for the list item
                TextView listItem = new TextView(AddTemplate.this);

                listItem.setText(item);
                // The tag holds the resource id as text, and onItemClick parses it back to decide
                // which action was picked.
                listItem.setTag(value);
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };

        return adapter;
    }


    /**
     * Plays a 10 ms fade on the clicked item and dismisses the popup. If the tag matches
     * R.string.delete, it deletes the row at the data URI plus eventId, without asking for
     * confirmation, and closes the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked view was created with AddTemplate.this as its context, so this cast reaches
        // the activity that owns overflowPopup.
        AddTemplate objAct = (AddTemplate) view.getContext();

        //get the attached fade_in anim object view

        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(),
                android.R.anim.fade_in);

        fadeInAnimation.setDuration(10);

        view.startAnimation(fadeInAnimation);

        // dismiss the pop up
        objAct.overflowPopup.dismiss();

        // get the tag of the selected item
        String selectedItemTag = view.getTag().toString();
        // parseInt expects the tag to be a number, which it is for every entry built in onCreate.
        if (Integer.parseInt(selectedItemTag) == R.string.delete) {
            Intent i = getIntent();
            Uri uri = ContentUris.withAppendedId(i.getData(), eventId);
            getContentResolver().delete(uri, null, null);
            finish();
        }
    }
}

/*
 * Runs the screen for adding, editing, duplicating, sharing and deleting one calendar event, with
 * templates as a way to prefill the form. onCreate builds the form, loads an existing row when the
 * intent carries an "_id" extra, and wires the buttons. The picker listeners and the template
 * dialog write the date and time int fields; the update methods copy those fields into the
 * read-only text boxes. saveEvent or updateEvent turns the fields and spinner choices into
 * ContentValues for the event provider, then updateWidget asks both home-screen widget providers
 * to refresh. The is_update flag, set only while loading a row, picks between insert and update
 * and decides which menu and popup actions appear.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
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
import com.dranerel.android.businesscalendar.trail.db.Event;
import com.dranerel.android.businesscalendar.trail.db.Template;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener only so the overflow popup list can call back into onItemClick;
 * overflowPopup registers this activity as that listener.
 */
public class AddEvent extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Set to this activity in onCreate and used wherever a Context is needed for dialogs, toasts,
     * preferences and intents.
     */
    Context context;
    EditText eventTitle;
    EditText description;
    /**
     * These three boxes only display text: clicks open pickers, and saving reads the int fields
     * below, never the box text.
     */
    EditText date;
    EditText startTime;
    EditText endTime;

    Button save, saveAndNew, cancel, template, backButton;

    Spinner priority;
    Spinner remindBefore;
    Spinner status;

    /**
     * Built only in edit mode; onItemClick reaches it through the activity to dismiss it after a
     * tap.
     */
    PopupWindow overflowPopup;
    /**
     * Holds "label::resourceId" entries and is filled in onCreate before overflowPopup reads it.
     */
    String[] popUpContents;

    /**
     * Selected event date in Calendar's convention, so month runs from 0 to 11, as
     * DatePickerDialog expects and returns.
     */
    int year;
    int month;
    int day;

    /**
     * Start and end times as 24-hour values from TimePickerDialog, from 0 to 23 even though the
     * dialogs show a 12-hour clock.
     */
    int startHour;
    int startMin;
    int endHour;
    int endMin;
    /**
     * Kept as a field so the template list click handler can walk the same cursor the dialog's
     * adapter shows.
     */
    Cursor templateCursor;
    private Resources resources;
    /**
     * True only after onCreate loads an existing row; it makes Save update instead of insert.
     * "Duplicate" clears it so the next Save inserts a copy.
     */
    boolean is_update;
    /**
     * Row id of the event being edited, appended to the intent's base URI for update and delete;
     * it stays 0 in add mode.
     */
    long eventId;

    /**
     * Stores the picked date in the fields that saving reads, then refreshes the date box so the
     * two stay in step.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            updateDate();

        }
    };

    /**
     * Stores the picked start time and refreshes its box; no check keeps the start before the end.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            startHour = selectedHour;
            startMin = selectedMinute;
            updateStartTime();
        }
    };

    /**
     * Stores the picked end time and refreshes its box, in the same way as the start-time
     * listener.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            endHour = selectedHour;
            endMin = selectedMinute;
            updateEndTime();
        }
    };
    /**
     * Read once in onCreate from preferences and used both to pick the theme and to decide whether
     * UpdateTheme and the template dialog recolor views.
     */
    boolean isDarkTheme = false;
    /**
     * Sets up window insets and theme before super.onCreate, fills the form with defaults or an
     * existing row, wires every control, then applies dark colors and inset padding.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        int apiLevel = Build.VERSION.SDK_INT;
        // Any failure to enable edge-to-edge drawing is swallowed, so the screen still opens
        // without it.
        try {
            EdgeToEdge.enable(this);
        } catch(Exception x) {

        }
        // Asks for light-colored status and navigation bar icons, since the app draws its own
        // header behind the bars.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

        // The setNavigationBarContrastEnforced method exists only from API 29, so older devices
        // skip it.
        if (apiLevel >= Build.VERSION_CODES.Q) {
           getWindow().setNavigationBarContrastEnforced(false);
        }
        // Short-edge cutout mode exists from API 28; it lets content extend into notch areas,
        // which applyDisplayCutouts then pads around.
        if (apiLevel >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        // setTheme must run before super.onCreate and setContentView, or the views inflate with
        // the default theme.
        if(isDarkTheme) {
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(icicle);
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.add_event);

        // Locks to portrait only when the preference asks for it; otherwise orientation follows
        // the device.
        if(Preferences.getIsPortraitModeLocked(getBaseContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final Intent intent = getIntent();
        Uri data = intent.getData();
        // With no data URI, the intent gets the event table URI written back into it, because
        // updateEvent, delete and the options menu all build row URIs from getIntent().getData().
        if (data == null) {
            data = Event.CONTENT_URI;
            intent.setData(data);
        }

        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(R.string.event);
        context = this;
        resources = getResources();

        // The shared header layout carries add and recurrence buttons this screen hides; the add
        // button comes back as the overflow icon in edit mode.
        Button menuAddButton = findViewById(R.id.add);
        Button recursiveIcon = findViewById(R.id.recursive_icon);
        menuAddButton.setVisibility(View.GONE);
        recursiveIcon.setVisibility(View.GONE);

        // The header's "style" button serves as a back button here, and tapping it just finishes
        // the activity.
        backButton = findViewById(R.id.style);
        if(Preferences.getIsShownBackButton(context)) {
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


        eventTitle = findViewById(R.id.event_title);
        date = findViewById(R.id.event_date);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        description = findViewById(R.id.description);

        save = findViewById(R.id.save);
        saveAndNew = findViewById(R.id.saveandnew);
        cancel = findViewById(R.id.cancel);
        template = findViewById(R.id.template);

        // The date defaults to today; an event row or a "date" extra may replace it below.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Priority items are in the order high, normal, low. That position order is what the load
        // and save mappings below depend on.
        priority = findViewById(R.id.priority);
        final ArrayList<String> priorityList = new ArrayList<String>();
        priorityList.add(resources.getString(R.string.priority_high));
        priorityList.add(resources.getString(R.string.priority_normal));
        priorityList.add(resources.getString(R.string.priority_low));

        // Colors each drop-down row by its position (0 high, 1 normal, 2 low) without changing the
        // closed spinner's text.
        ArrayAdapter<String> priorityAdapter =new ArrayAdapter<String>( this,
                android.R.layout.simple_spinner_item, priorityList) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) view;
                if(tv != null) {
                    if(position == 0) {
                        tv.setTextColor(resources.getColor(R.color.priority_high));
                    } else if(position == 1) {
                        tv.setTextColor(resources.getColor(R.color.priority_normal));
                    } else if(position == 2) {
                        tv.setTextColor(resources.getColor(R.color.priority_low));
                    }
                }
                return view;
            }
        };

        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priority.setAdapter(priorityAdapter);
        // Position 1 is normal priority, the default for a new event.
        priority.setSelection(1);

        // Reminder positions 0 to 6 are none, same day, then one to five days before. saveEvent
        // stores each position as the same number.
        remindBefore = findViewById(R.id.remind);
        final ArrayList<String> remindBeforeList = new ArrayList<String>();
        remindBeforeList.add(resources.getString(R.string.no_reminder));
        remindBeforeList.add(resources.getString(R.string.remind_before_same_day));
        remindBeforeList.add(resources.getString(R.string.remind_before_one_day));
        remindBeforeList.add(resources.getString(R.string.remind_before_two_days));
        remindBeforeList.add(resources.getString(R.string.remind_before_three_days));
        remindBeforeList.add(resources.getString(R.string.remind_before_four_days));
        remindBeforeList.add(resources.getString(R.string.remind_before_five_days));

        ArrayAdapter<String> remindBeforeAdapter = new ArrayAdapter<String>( this,
                android.R.layout.simple_spinner_item, remindBeforeList);
        remindBeforeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remindBefore.setAdapter(remindBeforeAdapter);
        // A new event defaults to a same-day reminder.
        remindBefore.setSelection(1);

        // Status positions 0 to 3 map to stored values 1 to 4: not started, started, waiting,
        // completed.
        status = findViewById(R.id.task_status);
        final ArrayList<String> taskStatusList = new ArrayList<String>();
        taskStatusList.add(resources.getString(R.string.status_not_started));
        taskStatusList.add(resources.getString(R.string.status_started));
        taskStatusList.add(resources.getString(R.string.status_waiting));
        taskStatusList.add(resources.getString(R.string.status_completed));

        ArrayAdapter<String> taskStatusAdapter = new ArrayAdapter<String>( this,
                android.R.layout.simple_spinner_item, taskStatusList);
        taskStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(taskStatusAdapter);
        status.setSelection(0);

        // Default times for a new event are 8:00 to 22:00 on the chosen date.
        startHour = 8;
        startMin = 0;
        endHour = 22;
        endMin = 0;

        // An "_id" extra puts the screen in edit mode, but only if the query finds a row; with no
        // match the form stays a blank new event.
        if(intent.hasExtra("_id")){
            String selection = "_id = ?";
            String[] selectionArgs = new String[] { String.valueOf(getIntent().getStringExtra("_id")) };
            // Queries the intent's base URI with CalendarStyle.PROJECTION, filtered by the id, and
            // reads the first row.
            Cursor cursorEvent = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION, selection, selectionArgs, Event.DEFAULT_SORT_ORDER);

            if(cursorEvent.getCount() > 0) {
                cursorEvent.moveToFirst();
                is_update = true;
                // eventId comes from the row rather than the extra, so later update and delete use
                // the id the provider returned.
                eventId = cursorEvent.getLong(cursorEvent.getColumnIndex("_id"));
                eventTitle.setText(cursorEvent.getString(cursorEvent.getColumnIndex(Event.TITLE)));
                // Date, start and end are stored as separate serialized values. Only the date part
                // of the first and the hour and minute of the other two are used.
                DateSerializer dateSer = new DateSerializer(cursorEvent.getLong(cursorEvent.getColumnIndex(Event.EVENT_DATE)));
                DateSerializer startTimeSer = new DateSerializer(cursorEvent.getLong(cursorEvent.getColumnIndex(Event.EVENT_START_TIME)));
                DateSerializer endTimeSer = new DateSerializer(cursorEvent.getLong(cursorEvent.getColumnIndex(Event.EVENT_END_TIME)));

                year = dateSer.getYear();
                month = dateSer.getMonth();
                day = dateSer.getDay();

                startHour = startTimeSer.getHours();
                startMin = startTimeSer.getMinutes();
                endHour = endTimeSer.getHours();
                endMin = endTimeSer.getMinutes();

                int priorityId = cursorEvent.getInt(cursorEvent.getColumnIndex(Event.PRIORITY_ID));
                int statusId = cursorEvent.getInt(cursorEvent.getColumnIndex(Event.STATUS));

                // Stored priority runs the other way from the spinner: 3 gives position 0 (high),
                // 2 gives 1, 1 gives 2. Any other value falls back to normal.
                if(priorityId == 3) {
                    priority.setSelection(0);
                } else if(priorityId == 2) {
                    priority.setSelection(1);
                } else if(priorityId == 1) {
                    priority.setSelection(2);
                } else {
                    priority.setSelection(1);
                }

                // Stored status 1 to 4 maps to positions 0 to 3; unknown values fall back to not
                // started.
                if(statusId == 1) {
                    status.setSelection(0);
                } else if(statusId == 2) {
                    status.setSelection(1);
                } else if(statusId == 3) {
                    status.setSelection(2);
                } else if(statusId == 4) {
                    status.setSelection(3);
                } else {
                    status.setSelection(0);
                }

                description.setText(cursorEvent.getString(cursorEvent.getColumnIndex(Event.DESCRIPTION)));

                int remindB4 = cursorEvent.getInt(cursorEvent.getColumnIndex(Event.REMIND_BEFORE));
                // REMIND_BEFORE 0 is ambiguous, so IS_REMIND decides it: with IS_REMIND 1 it shows
                // same day (position 1), otherwise no reminder. Values 1 to 6 map straight to
                // their position, and anything else leaves the default same-day selection.
                if(remindB4 == 0) {
                    if(cursorEvent.getInt(cursorEvent.getColumnIndex(Event.IS_REMIND)) == 1) {
                        remindBefore.setSelection(1);
                    } else {
                        remindBefore.setSelection(0);
                    }
                } else if (remindB4 == 1) {
                    remindBefore.setSelection(1);
                } else if (remindB4 == 2) {
                    remindBefore.setSelection(2);
                } else if (remindB4 == 3) {
                    remindBefore.setSelection(3);
                } else if (remindB4 == 4) {
                    remindBefore.setSelection(4);
                } else if (remindB4 == 5) {
                    remindBefore.setSelection(5);
                } else if (remindB4 == 6) {
                    remindBefore.setSelection(6);
                }

                // In edit mode the two main buttons become Update and Duplicate; their click
                // handlers check is_update to match.
                save.setText(resources.getString(R.string.update));
                saveAndNew.setText(resources.getString(R.string.duplicate));
            }
        }

        // A "date" extra is applied after any loaded row, so when both are present the extra's
        // date replaces the row's date while its times stay.
        if(intent.hasExtra("date")) {
            long selectedDate = Long.parseLong(intent.getStringExtra("date"));
            DateSerializer selectedDateSer = new DateSerializer(selectedDate);
            year = selectedDateSer.getYear();
            month = selectedDateSer.getMonth();
            day = selectedDateSer.getDay();
        }

        // Each picker opens on the current field values, so reopening it shows the last choice.
        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, dateSetListener, year, month, day).show();
            }
        });

        startTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The false argument shows a 12-hour clock, but the listener still receives a 0-23
                // hour.
                new TimePickerDialog(context, startTimeListener, startHour, startMin, false).show();
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new TimePickerDialog(context, endTimeListener, endHour, endMin, false).show();
            }
        });

        // Only a successful save or update closes the screen; an empty title leaves it open with a
        // toast.
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(is_update) {
                    if(updateEvent()) {
                        finish();
                    }
                }
                else {
                    if(saveEvent()) {
                        finish();
                    }
                }
            }
        });

        saveAndNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode this button duplicates the event. It only switches to add mode and
                // relabels the buttons, so the next Save inserts the current form as a new row and
                // leaves the original alone.
                if(is_update) {
                    is_update = false;
                    save.setText(R.string.save);
                    saveAndNew.setText(R.string.saveandnew);
                } else if(saveEvent()) {
                    finish();
                    Intent intent = new Intent(getBaseContext(), AddEvent.class);
                    startActivity(intent);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        template.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTemplatesList();
            }
        });

        // Fills the three boxes from the fields, covering defaults, a loaded row and a "date"
        // extra alike.
        updateDate();
        updateStartTime();
        updateEndTime();

        // The overflow popup exists only in edit mode. Each entry is "label::resourceId", which
        // popupAdapter splits and onItemClick parses back to an int.
        if(is_update) {
            List<String> popUpContentsList = new ArrayList<String>();
            popUpContentsList.add(getString(R.string.menu_share) + "::" + R.string.menu_share);
            popUpContentsList.add(getString(R.string.delete) + "::" + R.string.delete);
            // toArray assigns popUpContents here, and overflowPopup() reads it on the next line,
            // so this order must stay.
            popUpContentsList.toArray(popUpContents = new String[popUpContentsList.size()]);

            // Needs popUpContents filled just above; the header's add button then opens the popup.
            overflowPopup = overflowPopup();
            TextView add = findViewById(R.id.add);
            add.setBackgroundResource(R.drawable.ic_action_overflow);
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offsets place the popup one pixel left of the button's left edge,
                    // directly below it.
                    overflowPopup.showAsDropDown(v, -1, 0);
                }
            });
        }

        // Runs after all views and spinner adapters exist, because it recolors them and sets their
        // selection listeners.
        UpdateTheme();
        applyDisplayCutouts();
    }

    /**
     * Pads the header, form, footer and root layout by the window insets so nothing sits under
     * bars, cutouts or the keyboard.
     */
    private void applyDisplayCutouts() {
        final View titleBar = findViewById(R.id.header_title_bar);

        ViewCompat.setOnApplyWindowInsetsListener(titleBar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Only the title bar takes the top inset; the form and footer below it take just the
            // side insets.
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.tableLayout).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);

            Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

            // The bottom padding follows whichever is taller, the navigation bar or the keyboard.
            // For example, a 48 px bar and an 800 px keyboard give 800, which lifts the footer
            // above the keyboard.
            int bottomPadding = Math.max(systemInsets.bottom, imeInsets.bottom);

            findViewById(R.id.main_layout).setPadding(0, 0, 0, bottomPadding);

            // Returns the insets unconsumed so other listeners and child views still receive them.
            return windowInsets;
        });
    }

    /**
     * Repaints the screen with the user's dark-theme colors; light theme keeps the layout's own
     * colors.
     */
    void UpdateTheme() {
        if(!isDarkTheme) {
            return;
        }

        // All colors come from the stored DarkTheme object, and the spinner listeners below keep a
        // reference to it.
        final DarkTheme darkTheme = Preferences.getDarkTheme(context);
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackgroundColor(darkTheme.getBackgroundColor());

        LinearLayout header = findViewById(R.id.header);
        header.setBackgroundColor(darkTheme.getHeaderColor());

        findViewById(R.id.drop_shadow_view).setBackgroundColor(darkTheme.getBackgroundColor());
        RelativeLayout footer = findViewById(R.id.footer);
        footer.setBackgroundColor(darkTheme.getBackgroundColor());

        TextView nameTextView = findViewById(R.id.name_textview);
        nameTextView.setTextColor(darkTheme.getTextColor());

        TextView dateTextView = findViewById(R.id.date_textview);
        dateTextView.setTextColor(darkTheme.getTextColor());

        TextView startTimeTextView = findViewById(R.id.start_time_textview);
        startTimeTextView.setTextColor(darkTheme.getTextColor());

        TextView endTimeTextView = findViewById(R.id.end_time_textview);
        endTimeTextView.setTextColor(darkTheme.getTextColor());

        TextView statusTextView = findViewById(R.id.status_TextView);
        statusTextView.setTextColor(darkTheme.getTextColor());

        TextView reminderTextView = findViewById(R.id.remind_textview);
        reminderTextView.setTextColor(darkTheme.getTextColor());

        TextView priorityTextView = findViewById(R.id.priority_textview);
        priorityTextView.setTextColor(darkTheme.getTextColor());

        TextView descTextView = findViewById(R.id.description_textview);
        descTextView.setTextColor(darkTheme.getTextColor());

        eventTitle.setTextColor(darkTheme.getTextColor());
        date.setTextColor(darkTheme.getTextColor());
        startTime.setTextColor(darkTheme.getTextColor());
        endTime.setTextColor(darkTheme.getTextColor());
        description.setTextColor(darkTheme.getTextColor());

        // SRC_IN keeps each button background's shape and alpha but fills it with the header
        // color.
        android.graphics.PorterDuffColorFilter bgFilter = new android.graphics.PorterDuffColorFilter(darkTheme.getHeaderColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        save.getBackground().setColorFilter(bgFilter);
        saveAndNew.getBackground().setColorFilter(bgFilter);
        cancel.getBackground().setColorFilter(bgFilter);
        template.getBackground().setColorFilter(bgFilter);

        // The same tint in the text color turns edit-text underlines and spinner arrows light on
        // the dark background.
        android.graphics.PorterDuffColorFilter filter = new android.graphics.PorterDuffColorFilter(darkTheme.getTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        eventTitle.getBackground().setColorFilter(filter);
        date.getBackground().setColorFilter(filter);
        startTime.getBackground().setColorFilter(filter);
        endTime.getBackground().setColorFilter(filter);
        description.getBackground().setColorFilter(filter);
        status.getBackground().setColorFilter(filter);
        priority.getBackground().setColorFilter(filter);
        remindBefore.getBackground().setColorFilter(filter);

        save.setTextColor(darkTheme.getMainButtonTextColor());
        saveAndNew.setTextColor(darkTheme.getMainButtonTextColor());
        cancel.setTextColor(darkTheme.getMainButtonTextColor());
        template.setTextColor(darkTheme.getMainButtonTextColor());

        backButton.setBackgroundResource(darkTheme.getBackArrow());

        // A spinner rebuilds its closed view in the default text color on each selection, so each
        // listener recolors it every time. The null check covers selections that arrive without a
        // view.
        priority.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                    if(selectedItemView == null) {
                        return;
                    }
                    ((TextView)selectedItemView).setTextColor(darkTheme.getTextColor());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
            );

        status.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                    if(selectedItemView == null) {
                        return;
                    }
                    ((TextView) selectedItemView).setTextColor(darkTheme.getTextColor());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
            );

        remindBefore.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                    if(selectedItemView == null) {
                        return;
                    }
                    ((TextView) selectedItemView).setTextColor(darkTheme.getTextColor());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
            );
    }

    /**
     * Formats the current day, month and year through Utils and writes the result to the date box;
     * month is still 0-based at this point.
     */
    private void updateDate() {
        String eventDate = Utils.getFormattedDate(context, day, month, year);

        date.setText(eventDate);
    }

    /**
     * Shows the start time in the app's shared time format.
     */
    private void updateStartTime() {
        startTime.setText(Utils.buildTimeString(this, startHour, startMin));
    }

    private void updateEndTime() {
        endTime.setText(Utils.buildTimeString(this, endHour, endMin));
    }

    /**
     * Shows a dialog listing the saved templates. Picking one copies its title, date, times,
     * priority, status and description into the form, but the reminder choice stays unchanged.
     */
    private void showTemplatesList() {
        final AlertDialog alertDialog;
        Context mContext = context;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Reuses the app's generic list layout, so its header buttons are hidden or repurposed
        // below to fit a dialog.
        final View layout = inflater.inflate(R.layout.list,findViewById(R.id.main_layout_1));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        alertDialog = builder.create();

        Button menuAddButton = layout.findViewById(R.id.add);
        Button recursiveIcon = layout.findViewById(R.id.recursive_icon);
        menuAddButton.setVisibility(View.GONE);
        recursiveIcon.setVisibility(View.GONE);

        // The dialog's back button cancels only the dialog, leaving the event form as it was.
        final Button dialogBackButton = layout.findViewById(R.id.style);
        if(Preferences.getIsShownBackButton(context)) {
            dialogBackButton.setBackgroundResource(R.drawable.back);
            dialogBackButton.setVisibility(View.VISIBLE);
            dialogBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
        } else {
            dialogBackButton.setVisibility(View.GONE);
        }

        ListView templatesList = layout.findViewById(R.id.list);
        String[] from = new String[] { Template.TITLE };
        int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

        // Reads every template in its default sort order. The cursor is stored in templateCursor
        // for the click handler.
        templateCursor = managedQuery(Template.CONTENT_URI, Templates.PROJECTION, null, null, Template.DEFAULT_SORT_ORDER);
        templateCursor.moveToFirst();

        SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, templateCursor, true, from, to);
        templatesList.setAdapter(adapter);
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        templatesList.setDivider(divider);
        templatesList.setDividerHeight(1);

        // The id passed here is the row's _id from the cursor adapter, which is matched against
        // the template rows below.
        templatesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, final long id) {
                // Starts from the first row and walks forward until a row's _id matches. With no
                // match the form is left as it was and only the dialog closes.
                templateCursor.moveToFirst();
                for(int i = 0; i < templateCursor.getCount(); i++) {
                    final long potentialTid = templateCursor.getLong(templateCursor.getColumnIndex("_id"));
                    // Template rows are read with Event's column names, so both tables must share
                    // those column names.
                    if(id == potentialTid) {
                        eventTitle.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.TITLE)));
                        DateSerializer dateSer = new DateSerializer(templateCursor.getLong(templateCursor.getColumnIndex(Event.EVENT_DATE)));
                        DateSerializer startTimeSer = new DateSerializer(templateCursor.getLong(templateCursor.getColumnIndex(Event.EVENT_START_TIME)));
                        DateSerializer endTimeSer = new DateSerializer(templateCursor.getLong(templateCursor.getColumnIndex(Event.EVENT_END_TIME)));

                        // A template carries a full date, so choosing one also moves the event to
                        // that template's day.
                        year = dateSer.getYear();
                        month = dateSer.getMonth();
                        day = dateSer.getDay();

                        startHour = startTimeSer.getHours();
                        startMin = startTimeSer.getMinutes();

                        endHour = endTimeSer.getHours();
                        endMin = endTimeSer.getMinutes();

                        // Uses the same priority and status mappings as loading an event in
                        // onCreate: priority 3/2/1 to positions 0/1/2, status 1 to 4 to positions
                        // 0 to 3.
                        int priorityId = templateCursor.getInt(templateCursor.getColumnIndex(Event.PRIORITY_ID));
                        int statusId = templateCursor.getInt(templateCursor.getColumnIndex(Event.STATUS));

                        if(priorityId == 3) {
                            priority.setSelection(0);
                        } else if(priorityId == 2) {
                            priority.setSelection(1);
                        } else if(priorityId == 1) {
                            priority.setSelection(2);
                        } else {
                            priority.setSelection(1);
                        }

                        if(statusId == 1) {
                            status.setSelection(0);
                        } else if(statusId == 2) {
                            status.setSelection(1);
                        } else if(statusId == 3) {
                            status.setSelection(2);
                        } else if(statusId == 4) {
                            status.setSelection(3);
                        } else {
                            status.setSelection(0);
                        }

                        description.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.DESCRIPTION)));

                        // The fields changed directly, so the text boxes are refreshed by hand
                        // here; no picker listener runs in this path.
                        updateDate();
                        updateStartTime();
                        updateEndTime();
                        break;
                    } else {
                        templateCursor.moveToNext();
                    }
                }

                alertDialog.dismiss();
            }
        });

        TextView title = layout.findViewById(R.id.title);
        title.setText(R.string.templates);

        // Opens the template editor on top; this dialog's cursor is not requeried here when the
        // editor returns.
        Button addToList = layout.findViewById(R.id.add_to_list);
        addToList.setText(R.string.add_template);
        addToList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, AddTemplate.class);
                startActivity(i);
            }
        });

        if(isDarkTheme) {
            final DarkTheme darkTheme = Preferences.getDarkTheme(context);

            RelativeLayout mainLayout = layout.findViewById(R.id.main_layout_1);
            mainLayout.setBackgroundColor(darkTheme.getBackgroundColor());

            LinearLayout header = layout.findViewById(R.id.header);
            header.setBackgroundColor(darkTheme.getHeaderColor());

            // The drop shadow and container use a fixed color literal instead of a DarkTheme
            // value.
            layout.findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
            RelativeLayout container = layout.findViewById(R.id.container);
            container.setBackgroundColor(Color.parseColor("#5b5a5a"));

            dialogBackButton.setBackgroundResource(darkTheme.getBackArrow());

            android.graphics.PorterDuffColorFilter filter = new android.graphics.PorterDuffColorFilter(darkTheme.getHeaderColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            LinearLayout listContainer = layout.findViewById(R.id.list_container);
            listContainer.setBackgroundResource(R.drawable.dark_rounded_corners);
            addToList.getBackground().setColorFilter(filter);
        }

        adapter.notifyDataSetChanged();
        alertDialog.show();
    }

    /**
     * Inserts a new event from the form and refreshes widgets. It returns false and shows a toast
     * only when the trimmed title is empty.
     */
    private boolean saveEvent() {
        String eventTitleValue = eventTitle.getText().toString().trim();
        if(eventTitleValue.length() == 0) {
            Toast toast = Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        } else {
            // Captured at save time and stored as the created date.
            DateSerializer now = new DateSerializer();

            ContentValues event = new ContentValues();
            event.put(Event.TITLE, eventTitleValue);

            // The event date is stored as midnight of the chosen day; start and end combine that
            // same day with their own hour and minute.
            DateSerializer eventDateSer = new DateSerializer(year, month, day, 0, 0);
            DateSerializer eventStartTimeSer = new DateSerializer(year, month, day, startHour, startMin);
            DateSerializer eventEndTimeSer = new DateSerializer(year, month, day, endHour, endMin);

            event.put(Event.EVENT_DATE, eventDateSer.getSerializedDate());
            event.put(Event.EVENT_START_TIME, eventStartTimeSer.getSerializedDate());
            event.put(Event.EVENT_END_TIME, eventEndTimeSer.getSerializedDate());

            // Each spinner's text is compared with the same resource strings used to build its
            // list. Changing a list's strings or order means changing these chains to match.
            String priorityValue = priority.getSelectedItem().toString();
            if(priorityValue.equals(resources.getString(R.string.priority_high))) {
                event.put(Event.PRIORITY_ID, 3);
            } else if(priorityValue.equals(resources.getString(R.string.priority_normal))) {
                event.put(Event.PRIORITY_ID, 2);
            } else if(priorityValue.equals(resources.getString(R.string.priority_low))) {
                event.put(Event.PRIORITY_ID, 1);
            } else {
                event.put(Event.PRIORITY_ID, 2);
            }

            // Status text maps back to stored values 1 to 4; an unmatched string stores 1.
            String taskStatusValue = status.getSelectedItem().toString();
            if(taskStatusValue.equals(resources.getString(R.string.status_not_started))) {
                event.put(Event.STATUS, 1);
            } else if(taskStatusValue.equals(resources.getString(R.string.status_started))) {
                event.put(Event.STATUS, 2);
            } else if(taskStatusValue.equals(resources.getString(R.string.status_waiting))) {
                event.put(Event.STATUS, 3);
            } else if(taskStatusValue.equals(resources.getString(R.string.status_completed))) {
                event.put(Event.STATUS, 4);
            } else {
                event.put(Event.STATUS, 1);
            }

            event.put(Event.DESCRIPTION, description.getText().toString().trim());

            // Reminder text maps to codes 0 to 6 (none, same day, then one to five days); an
            // unmatched string stores 0.
            String remindBeforeValue = remindBefore.getSelectedItem().toString();
            if(remindBeforeValue.equals(resources.getString(R.string.no_reminder))) {
                event.put(Event.REMIND_BEFORE, 0);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_same_day))) {
                event.put(Event.REMIND_BEFORE, 1);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_one_day))) {
                event.put(Event.REMIND_BEFORE, 2);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_two_days))) {
                event.put(Event.REMIND_BEFORE, 3);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_three_days))) {
                event.put(Event.REMIND_BEFORE, 4);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_four_days))) {
                event.put(Event.REMIND_BEFORE, 5);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_five_days))) {
                event.put(Event.REMIND_BEFORE, 6);
            } else {
                event.put(Event.REMIND_BEFORE, 0);
            }

            // Cleared on every save.
            event.put(Event.IS_REMIND, 0);

            // The reminder date is derived from the reminder code and the event's midnight date,
            // and must be put after REMIND_BEFORE, since it reads that value back.
            event.put(Event.REMINDER_DATE, Utils.calculateReminderDate(event.getAsInteger(Event.REMIND_BEFORE), eventDateSer.getSerializedDate()));
            event.put(Event.CREATED_DATE, now.getSerializedDate());
            // Inserts into the fixed event table URI, not the intent's data URI.
            getContentResolver().insert(Event.CONTENT_URI, event);

            // Widgets refresh after the write so the home screen shows the new event.
            updateWidget();
            return true;
        }
    }

    /**
     * Builds the same values as saveEvent and writes them over the row at eventId. It returns
     * false with a toast only when the trimmed title is empty.
     */
    private boolean updateEvent() {
        String eventTitleValue = eventTitle.getText().toString().trim();
        if(eventTitleValue.length() == 0) {
            Toast toast = Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        } else {
            DateSerializer now = new DateSerializer();

            ContentValues event = new ContentValues();
            event.put(Event.TITLE, eventTitleValue);

            // Same midnight, start and end construction as saveEvent, so an edited event keeps one
            // date for all three values.
            DateSerializer eventDateSer = new DateSerializer(year, month, day, 0, 0);
            DateSerializer eventStartTimeSer = new DateSerializer(year, month, day, startHour, startMin);
            DateSerializer eventEndTimeSer = new DateSerializer(year, month, day, endHour, endMin);

            event.put(Event.EVENT_DATE, eventDateSer.getSerializedDate());
            event.put(Event.EVENT_START_TIME, eventStartTimeSer.getSerializedDate());
            event.put(Event.EVENT_END_TIME, eventEndTimeSer.getSerializedDate());

            String priorityValue = priority.getSelectedItem().toString();
            if(priorityValue.equals(resources.getString(R.string.priority_high))) {
                event.put(Event.PRIORITY_ID, 3);
            } else if(priorityValue.equals(resources.getString(R.string.priority_normal))) {
                event.put(Event.PRIORITY_ID, 2);
            } else if(priorityValue.equals(resources.getString(R.string.priority_low))) {
                event.put(Event.PRIORITY_ID, 1);
            } else {
                event.put(Event.PRIORITY_ID, 2);
            }

            String taskStatusValue = status.getSelectedItem().toString();
            if(taskStatusValue.equals(resources.getString(R.string.status_not_started))) {
                event.put(Event.STATUS, 1);
            } else if(taskStatusValue.equals(resources.getString(R.string.status_started))) {
                event.put(Event.STATUS, 2);
            } else if(taskStatusValue.equals(resources.getString(R.string.status_waiting))) {
                event.put(Event.STATUS, 3);
            } else if(taskStatusValue.equals(resources.getString(R.string.status_completed))) {
                event.put(Event.STATUS, 4);
            } else {
                event.put(Event.STATUS, 1);
            }

            event.put(Event.DESCRIPTION, description.getText().toString().trim());

            String remindBeforeValue = remindBefore.getSelectedItem().toString();
            if(remindBeforeValue.equals(resources.getString(R.string.no_reminder))) {
                event.put(Event.REMIND_BEFORE, 0);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_same_day))) {
                event.put(Event.REMIND_BEFORE, 1);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_one_day))) {
                event.put(Event.REMIND_BEFORE, 2);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_two_days))) {
                event.put(Event.REMIND_BEFORE, 3);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_three_days))) {
                event.put(Event.REMIND_BEFORE, 4);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_four_days))) {
                event.put(Event.REMIND_BEFORE, 5);
            } else if(remindBeforeValue.equals(resources.getString(R.string.remind_before_five_days))) {
                event.put(Event.REMIND_BEFORE, 6);
            } else {
                event.put(Event.REMIND_BEFORE, 0);
            }

            event.put(Event.IS_REMIND, 0);
            event.put(Event.REMINDER_DATE, Utils.calculateReminderDate(event.getAsInteger(Event.REMIND_BEFORE), eventDateSer.getSerializedDate()));

            event.put(Event.CREATED_DATE, now.getSerializedDate());
            // The row URI is the intent's base URI with eventId appended, the same URI the delete
            // actions use.
            Uri myUri = ContentUris.withAppendedId(getIntent().getData(), eventId);
            getContentResolver().update(myUri, event, null, null);

            updateWidget();
            return true;
        }
    }

    /**
     * Rebuilds the options menu from XML, adds alternative actions from other activities, and
     * hides delete and share unless an existing event is loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from piling up if the menu is created again.
        menu.clear();

        // Inflate menu from XML resource
        getMenuInflater().inflate(R.menu.event_option_menu, menu);
        // Offers any activity that declares CATEGORY_ALTERNATIVE for this data URI as extra menu
        // entries.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, AddEvent.class), null, intent, 0, null);

        // Delete and share need a stored row, so they are both disabled and hidden in add mode.
        if(!is_update) {
            final MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            deleteItem.setEnabled(false);
            deleteItem.setVisible(false);

            final MenuItem shareItem = menu.findItem(R.id.menu_share);
            shareItem.setEnabled(false);
            shareItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu: cancel closes, delete removes the row, save acts like the Save
     * button, and share sends the event as text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built before the switch for every item; only the delete case uses it.
        Uri myUri = ContentUris.withAppendedId(getIntent().getData(), eventId);

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                finish();
                return true;
            // Deletes the row at eventId without asking, refreshes the widgets and closes.
            case R.id.menu_delete:
                getContentResolver().delete(myUri, null, null);
                updateWidget();
                finish();
                return true;
            // Goes through the Save button so the title check and the insert-or-update choice stay
            // in one place.
            case R.id.menu_save:
                save.performClick();
                return true;
            case R.id.menu_share:
                // The month is shown 1-based, so 9 March 2024 gives "9-3-2024"; times are
                // formatted as everywhere else in the app.
                String event_details = getString(R.string.name) + " : " + eventTitle.getText().toString() + "\n" 
                        + getString(R.string.date) + " : " + day + "-" + (month + 1) + "-" + year + "\n" 
                        + getString(R.string.time) + " : " + Utils.buildTimeString(this, startHour, startMin) + " - " + Utils.buildTimeString(this, endHour, endMin) + "\n" 
                        + getString(R.string.status) + " : " + status.getSelectedItem().toString() + "\n" 
                        + getString(R.string.priority) + " : " + priority.getSelectedItem().toString() + "\n"
                        + description.getText().toString();
                // The title goes out as the share subject too, for apps that use it.
                String subjectText = eventTitle.getText().toString();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, event_details);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText);
                // A chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Broadcasts an update request to every placed instance of both widget providers so they
     * redraw after a change. If none are placed, the id arrays are empty and the broadcasts still
     * go out.
     */
    void updateWidget() {
        Intent allEventsIntent = new Intent(this, WidgetProvider.class);
        allEventsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Targets the all-events widget ids, which the update broadcast carries as its extra.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        allEventsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        this.sendBroadcast(allEventsIntent);

        Intent todayEventsIntent = new Intent(this, WidgetProviderTodayBills.class);
        todayEventsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderTodayBills.class));
        // The today widget also gets a data-changed notice for its R.id.lists collection view so
        // the list items reload, not just the frame.
        widgetManager.notifyAppWidgetViewDataChanged(ids, R.id.lists);
        todayEventsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        this.sendBroadcast(todayEventsIntent);
    }

    /**
     * Builds the drop-down popup for edit mode from popUpContents, with this activity handling
     * taps.
     */
    public PopupWindow overflowPopup() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView popupListView = new ListView(this);
        popupListView.setAdapter(popupAdapter(popUpContents));

        // Scrolling cache is turned off for the popup list.
        popupListView.setScrollingCacheEnabled(false);

        // Taps reach AddEvent.onItemClick, which dismisses this popup itself.
        popupListView.setOnItemClickListener(this);

        // Focusable so the popup takes touch and key input while shown.
        popupWindow.setFocusable(true);
        // The width is fixed at 160 dp, converted to pixels for the current screen density; the
        // height wraps the items.
        popupWindow.setWidth(CalendarStyle.dipsToPixels(160, getResources()));
        popupWindow.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(popupListView);

        return popupWindow;
    }

    /**
     * Builds the adapter for the overflow list, turning each "label::id" entry into a white text
     * row that carries the id as its tag.
     */
    private ArrayAdapter<String> popupAdapter(String[] popUpContents) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                popUpContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Labels must not contain "::", since element 1 of the split is taken as the id.
                final String[] nameAndId = getItem(position).split("::");
                final String name = nameAndId[0];
                final String id = nameAndId[1];
                // A new TextView is made on every call, so the passed convertView is never reused.
                TextView textView = new TextView(AddEvent.this);
                textView.setText(name);
                textView.setTag(id);
                textView.setTextSize(20);
                textView.setPadding(10, 10, 10, 10);
                // White text is used whatever the theme.
                textView.setTextColor(Color.WHITE);
                return textView;
            }
        };

        return adapter;
    }

    /**
     * Handles the overflow popup items. The tag set in popupAdapter must parse as an int resource
     * id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This cast holds because popupAdapter builds its views with AddEvent.this.
        AddEvent context = (AddEvent) view.getContext();
        // A 10 ms fade-in gives brief tap feedback before the popup closes.
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);

        fadeIn.setDuration(10);
        view.startAnimation(fadeIn);

        context.overflowPopup.dismiss();

        TextView textView = (TextView) view;
        // The tag is the resource id string from the "label::id" entry; it is compared with
        // R.string values rather than with positions.
        int resourceId = Integer.parseInt(textView.getTag().toString());

        // Delete removes the row at eventId without asking, refreshes the widgets and closes, just
        // like the menu's delete.
        if(resourceId == R.string.delete) {
            Uri myUri = ContentUris.withAppendedId(getIntent().getData(), eventId);
            getContentResolver().delete(myUri, null, null);
            updateWidget();
            finish();
        } else if(resourceId == R.string.menu_share) {
            // Builds the same shared text as the options menu's share item, so the two outputs
            // match.
            String event_details = getString(R.string.name) + " : " + eventTitle.getText().toString() + "\n"
                    + getString(R.string.date) + " : " + day + "-" + (month + 1) + "-" + year + "\n"
                    + getString(R.string.time) + " : " + Utils.buildTimeString(this, startHour, startMin) + " - " + Utils.buildTimeString(this, endHour, endMin) + "\n"
                    + getString(R.string.status) + " : " + status.getSelectedItem().toString() + "\n"
                    + getString(R.string.priority) + " : " + priority.getSelectedItem().toString() + "\n"
                    + description.getText().toString();
            String subjectText = eventTitle.getText().toString();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, event_details);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
        }

    }

}

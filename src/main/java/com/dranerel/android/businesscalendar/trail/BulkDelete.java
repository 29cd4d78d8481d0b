/*
 * Screen that deletes calendar events in bulk within a chosen date range, optionally only those
 * with one task status. onCreate builds the views and sets the range to run from the first of the
 * current month to today. The two date picker listeners write the shared start/end fields and
 * refresh the date boxes. showBulkDeletePrompt turns those fields and the spinner choice into a
 * selection clause, collects the matching ids, and asks for confirmation. deleteData removes those
 * ids one by one only after the user taps yes.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dranerel.android.businesscalendar.trail.db.DateSerializer;
import com.dranerel.android.businesscalendar.trail.db.Event;

import java.util.ArrayList;
import java.util.Calendar;

public class BulkDelete extends AppCompatActivity {
    Context context;
    Button delete;
    EditText startDate;
    EditText endDate;
    Spinner status;
    Button backButton;
    /**
     * Rebuilt from scratch on every showBulkDeletePrompt call, so it always reflects the current
     * dates and status.
     */
    String where;
    
    /**
     * Months are zero-based, as Calendar.MONTH and DatePicker use them. showStartDate treats a
     * start year of zero as not yet set.
     */
    int startYear = 0;
    int startMonth = 0;
    int startDay = 0;
    /**
     * Filled from today's date in onCreate before any picker can open.
     */
    int endYear;
    int endMonth;
    int endDay;
    
    private Resources resources;
    
    /**
     * Stores the picked day in the start fields, then rewrites the start box so the text matches
     * what the delete query will use.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            updateStartDate();
        }
    };
    
    /**
     * Counterpart for the end of the range; the end fields also seed the start picker while
     * startYear is zero.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            updateEndDate();
        }
    };
    /**
     * Assigned inside the condition in onCreate, so it already holds the preference when
     * UpdateTheme and the confirmation dialog read it.
     */
    boolean isDarkTheme = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure here only loses edge-to-edge drawing, so it is swallowed and the screen still
        // opens.
        try{
            EdgeToEdge.enable(this);
        }catch (Exception e){
            //No need to do anything
        }
        
        // Passing false asks for light system-bar icons, suited to the dark header drawn behind
        // them.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
    
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
    
    
        // setNavigationBarContrastEnforced exists only from API 29, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
    
        // Lets the window extend into a short-edge cutout; applyDisplayCutouts then pads the views
        // back out of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    
        // The theme must be set before super.onCreate and setContentView, or the layout would
        // inflate with the default theme.
        if (isDarkTheme = Preferences.getIsDarkTheme(getBaseContext())) {//add theme instance
            setTheme(R.style.AppThemeDark);
        }
        
        
        // Language is applied after the theme and before the layout is inflated.
        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.bulk_delete);
        
        
        
        context = this;
        
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(R.string.bulk_delete_title);
        
        // Read again with the activity context; the value matches the one taken in the theme check
        // above.
        isDarkTheme = Preferences.getIsDarkTheme(context);//add dark theme
        resources = getResources();
        
        // The shared header carries buttons this screen does not use, so they are hidden.
        Button button = findViewById(R.id.recursive_icon);
        Button addButton = findViewById(R.id.add);
        addButton.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        
        //BUTTON BACK
        backButton = findViewById(R.id.style);
        
        if (Preferences.getIsShownBackButton(context))//shown or hidden back button
        {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else
            backButton.setVisibility(View.GONE);//don't shown back button
        
        startDate = findViewById(R.id.start_date);
        endDate = findViewById(R.id.end_date);
        delete = findViewById(R.id.delete);
        
        startDate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showStartDate();
            }
        });
        
        endDate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showEndDate();
            }
        });
        
        status = findViewById(R.id.task_status);//find spinner on xml file
        // showBulkDeletePrompt maps the selected label back to a status by comparing it with these
        // same strings. The labels must therefore stay distinct, and the first must be the "all"
        // entry.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(resources.getString(R.string.all));//first value, show all items
        arrayList.add(resources.getString(R.string.status_not_started));//second value, show not started items
        arrayList.add(resources.getString(R.string.status_started));//third value, show started items
        arrayList.add(resources.getString(R.string.status_waiting));//fourth value, show waiting items
        arrayList.add(resources.getString(R.string.status_completed));//fifth value, show completed items
        //ArrayAdapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(dataAdapter);
        status.setSelection(0);//status .All
        
        // Default range is the current month up to today. For example, on 15 March the start is
        // day 1 of month index 2 and the end is day 15 of the same month.
        Calendar c = Calendar.getInstance();
        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = 1;
        
        delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showBulkDeletePrompt();
            }
        });
        // Called only after the fields are set, so the boxes show the defaults rather than zeros.
        updateStartDate();
        updateEndDate();
        
        // Needs the views found above (startDate, endDate, delete, status, backButton), so it must
        // run after they are assigned.
        UpdateTheme();
        
        applyDisplayCutouts();
    }
    
    private void applyDisplayCutouts() {
    
        View topBar = findViewById(R.id.header_title_bar);
    
        // Insets are split between views. The top bar gets top and side padding, the dates area
        // only side padding, and the main layout only bottom padding. Returning insets unconsumed
        // lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(topBar, (v, insets) -> {
        
            Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
        
            // Apply padding to handle insets
            v.setPadding(displayCutout.left, displayCutout.top, displayCutout.right, 0);
        
            View datesLayout = findViewById(R.id.dates_layout);
            datesLayout.setPadding(displayCutout.left, 0, displayCutout.right, 0);
        
            View mainLayout = findViewById(R.id.main_layout);
            mainLayout.setPadding(0, 0, 0, displayCutout.bottom);
        
            return insets;
        });
    }
    
    /**
     * Applies the dark theme colors when the dark theme is enabled.
     */
    void UpdateTheme() {
        
        // With the light theme, the colors from the layout XML are kept as they are.
        if (!isDarkTheme) return;
        
        DarkTheme darkTheme = Preferences.getDarkTheme(context);
        
        LinearLayout layout = findViewById(R.id.main_layout);
        layout.setBackgroundColor(darkTheme.getBackgroundColor());
        
        layout = findViewById(R.id.header);
        layout.setBackgroundColor(darkTheme.getHeaderColor());
        
        View line = findViewById(R.id.drop_shadow_view);
        line.setBackgroundColor(darkTheme.getBackgroundColor());
        
        TextView tvTag = findViewById(R.id.start_date_TextView);
        tvTag.setTextColor(darkTheme.getTextColor());
        
        tvTag = findViewById(R.id.end_date_TextView);
        tvTag.setTextColor(darkTheme.getTextColor());
        
        tvTag = findViewById(R.id.status_TextView);
        tvTag.setTextColor(darkTheme.getTextColor());
        
        startDate.setTextColor(darkTheme.getTextColor());
        endDate.setTextColor(darkTheme.getTextColor());
        
        // SRC_IN recolors the button background while keeping the drawable's shape.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        delete.getBackground().setColorFilter(porterDuffColorFilter);
        
        porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        startDate.getBackground().setColorFilter(porterDuffColorFilter);
        endDate.getBackground().setColorFilter(porterDuffColorFilter);
        status.getBackground().setColorFilter(porterDuffColorFilter);
        
        delete.setTextColor(darkTheme.getMainButtonTextColor());
        
        backButton.setBackgroundResource(darkTheme.getBackArrow());
        
        
        // The selected item's view comes from simple_spinner_item with its default text color, so
        // it is recolored on each selection. A null view is skipped.
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
                if (view == null) return;
                TextView tv = (TextView) view;
                tv.setTextColor(darkTheme.getTextColor());
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
    }
    
    /**
     * Shows the start date picker dialog.
     */
    private void showStartDate() {
        // A zero start year means no start date is set yet, so the picker opens on the end date
        // instead.
        if (startYear == 0) {
            new DatePickerDialog(context, startDateSetListener, endYear, endMonth,
                    endDay).show();
        } else {
            new DatePickerDialog(context, startDateSetListener, startYear, startMonth,
                    startDay).show();
        }
    }
    
    /**
     * Shows the end date picker dialog.
     */
    private void showEndDate() {
        // Always opens on the current end fields, which onCreate seeds with today.
        new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
    }
    
    /**
     * Updates the start date text view with the current start date.
     */
    private void updateStartDate() {
        // Utils.getFormattedDate takes day, month and year in that order.
        String formattedDate = Utils.getFormattedDate(context, startDay, startMonth, startYear);
        startDate.setText(formattedDate);
    }
    
    /**
     * Updates the end date text view with the current end date.
     */
    private void updateEndDate() {
        String formattedDate = Utils.getFormattedDate(context, endDay, endMonth, endYear);
        endDate.setText(formattedDate);
    }
    
    protected void showBulkDeletePrompt() {
        // The start bound uses 00:00 and the end bound 23:59, so events anywhere on the last
        // chosen day still fall inside the range.
        DateSerializer startDs = new DateSerializer(startYear, startMonth, startDay, 0, 0);
        DateSerializer endDs = new DateSerializer(endYear, endMonth, endDay, 23, 59);
        where = Event.EVENT_DATE + " >= " + startDs.getSerializedDate() + " AND "
                + Event.EVENT_DATE + " <= " + endDs.getSerializedDate();
        // Status is recovered from the displayed label. The "all" entry adds no status term, and
        // any label that matches no known status falls back to not started.
        String statusText = status.getSelectedItem().toString();
        if (!statusText.equals(getString(R.string.all))) {
            if (statusText.equals(resources.getString(R.string.status_not_started))) {
                where = where + " AND " + Event.STATUS + " = " + Utils.TASK_STATE_NOT_STARTED;
            } else if (statusText.equals(resources.getString(R.string.status_started))) {
                where = where + " AND " + Event.STATUS + " = " + Utils.TASK_STATE_STARTED;
            } else if (statusText.equals(resources.getString(R.string.status_waiting))) {
                where = where + " AND " + Event.STATUS + " = " + Utils.TASK_STATE_WAITING;
            } else if (statusText.equals(resources.getString(R.string.status_completed))) {
                where = where + " AND " + Event.STATUS + " = " + Utils.TASK_STATE_COMPLETED;
            } else {
                // fall back to not started
                where = where + " AND " + Event.STATUS + " = " + Utils.TASK_STATE_NOT_STARTED;
            }
        }
        // Only the ids are copied out, and the cursor is closed before the dialog opens. The yes
        // button therefore acts on this snapshot even if events change while the prompt is shown.
        Cursor cursor = this.managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
        int cnt = cursor.getCount();
        long pId[] = new long[cnt];
        for (int k = 0; k < cnt; ++k) {
            cursor.moveToPosition(k);
            // Depends on CalendarStyle.PROJECTION including the _id column.
            pId[k] = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            try {
                // The cursor is released from activity management first, so the activity does not
                // try to requery or close it again later.
                stopManagingCursor(cursor);
                cursor.close();
            } catch (Exception e) {
            }
        }
        // With no matches, a toast replaces the confirmation dialog and nothing is deleted.
        if (cnt < 1) {
            Toast.makeText(context, R.string.no_events, Toast.LENGTH_LONG).show();
            return;
        }
        
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        
        Resources r = context.getResources();
        TextView dialogTitle = dialog.findViewById(R.id.title);
        TextView dialogMsg = dialog.findViewById(R.id.tvmessagedialogtext);
        Button yesButton = dialog.findViewById(R.id.bmessageDialogYes);
        Button noButton = dialog.findViewById(R.id.bmessageDialogNo);
        
        dialogTitle.setText(R.string.bulk_delete_title);
        // The count leads the message; with five matches it reads "5 " followed by the delete and
        // confirm strings.
        dialogMsg.setText(cnt + " " + r.getString(R.string.delete_message) + " "
                + r.getString(R.string.confirm_message));
        
        yesButton.setText(r.getString(R.string.yes));
        noButton.setText(r.getString(R.string.no));
        
        // The captured id array is passed on unchanged, so deleteData removes exactly the events
        // counted in the message.
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                deleteData(pId);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        //apply dark theme
        if (isDarkTheme) {
            // Colors the dialog's header, body, divider, message and both buttons to match the
            // screen's dark theme.
            DarkTheme darkTheme = Preferences.getDarkTheme(context);
            
            dialogTitle.setTextColor(darkTheme.getTitleColor());
            dialogTitle.setBackgroundColor(darkTheme.getHeaderColor());
            
            LinearLayout layout = dialog.findViewById(R.id.title_layout);
            layout.setBackgroundColor(darkTheme.getHeaderColor());
            
            layout = dialog.findViewById(R.id.layout_root);
            layout.setBackgroundColor(darkTheme.getBackgroundColor());
            
            View line = dialog.findViewById(R.id.line_view);
            line.setBackgroundColor(darkTheme.getBackgroundColor());
            
            TextView tvTag = dialog.findViewById(R.id.tvmessagedialogtext);
            tvTag.setTextColor(darkTheme.getTextColor());
            
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            yesButton.getBackground().setColorFilter(porterDuffColorFilter);
            noButton.getBackground().setColorFilter(porterDuffColorFilter);
            
            yesButton.setTextColor(darkTheme.getMainButtonTextColor());
            noButton.setTextColor(darkTheme.getMainButtonTextColor());
            
        }
        dialog.show();
        
    }
    
    /**
     * Shows a non-cancelable progress dialog, then deletes each event through the content resolver
     * by appending its id to Event.CONTENT_URI. The counter text uses the loop index before it is
     * incremented, so with three ids it shows 0/3, 1/3 and then 2/3. The final toast reports
     * pId.length rather than the row counts returned by delete. The method always returns true.
     */
    boolean deleteData(long[] pId) {
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.progress_dialog_layout, null);
        TextView tvTotalCount = view.findViewById(R.id.textView9);
        ProgressBar mProgressBar = view.findViewById(R.id.progressBar);
        progressDialogBuilder.setView(view);
        // Not cancelable, so the user cannot dismiss the dialog partway through the delete loop.
        progressDialogBuilder.setCancelable(false);
        AlertDialog dialog = progressDialogBuilder.create();
        dialog.show();
        ContentResolver cr = getContentResolver();
        for (int i = 0; i < pId.length; i++) {
            Uri deleteUri = ContentUris.withAppendedId(Event.CONTENT_URI, pId[i]);
            cr.delete(deleteUri, null, null);
            tvTotalCount.setText(getResources().getString(R.string.total_deleted) + " : " + i + "/" + pId.length);
        }
        dialog.dismiss();
        // Reports the number of ids that were requested for deletion.
        Toast.makeText(context, getResources().getString(R.string.total_deleted) + " : " + pId.length, Toast.LENGTH_LONG).show();
        return true;
    }
}

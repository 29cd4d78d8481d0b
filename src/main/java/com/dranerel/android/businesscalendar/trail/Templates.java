/*
 * Activity that shows the stored templates from the template content provider in a list and sends
 * the user to AddTemplate to create one, or to edit one by tap or context menu; the context menu
 * can also delete a row. onCreate configures the window and theme before super.onCreate, then
 * inflates the shared list layout, wires the header buttons and the cursor-backed list, applies
 * the dark colours and installs an insets listener. A bottom banner ad is loaded once the ad
 * container has been laid out and again after each configuration change, and it is paused, resumed
 * and destroyed along with the activity.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.businesscalendar.trail.db.Template;

public class Templates extends AppCompatActivity {
    /**
     * Read from preferences in onCreate before super.onCreate; UpdateTheme does nothing while it
     * is false.
     */
    boolean isDarkTheme = false;

    ListView listView;

    // For Ads
    private AdView adView;
    /**
     * Set in onCreate; loadBanner and getAdSize use its width, which is why they only run from
     * runnables posted to it.
     */
    private FrameLayout adContainerView;

    Button addTemplate;
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure here is swallowed, so the activity still opens without edge-to-edge drawing.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }

        // Passing false to both calls asks for light-coloured icons in the status bar and in the
        // navigation bar.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

        // This window method exists only from Q; turning enforcement off stops the system adding
        // its own contrast scrim behind the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        // The cutout field exists only from P, so it is reached through the helper behind this
        // check; short-edges mode lets content extend into cutout areas, which applyDisplayCutouts
        // then pads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ApiModelHelper.setLayoutInDisplayCutoutMode(
                    getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            );
        }

        // setTheme has to run before super.onCreate and setContentView so that the layout is
        // inflated with the dark style.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if (isDarkTheme) {
            setTheme(R.style.AppThemeDark);
        }

        // Then initialize views after theme is set
        super.onCreate(savedInstanceState);

        // Updates the configuration of the base context's resources in place; the context it
        // returns is not used here.
        Utils.setLanguage(getBaseContext());

        if (Preferences.getIsPortraitModeLocked(getBaseContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.list_layout);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Posting defers loadBanner until after the container's layout pass, so getAdSize can read
        // a real width; any failure is only printed.
        try {
            // Get references to the container and adView.
            adContainerView = findViewById(R.id.ad_view_container);
            // Since we're loading the banner based on the adContainerView size, we need to wait
            // until this view is laid out before we can get the width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults the data URI to the template table, because the context menu builds its item
        // URIs by appending the row id to getIntent().getData().
        final Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(Template.CONTENT_URI);
        }

        TextView header = findViewById(R.id.title);
        header.setText(R.string.templates);

        // The shared layout's own add button is hidden, and the add_to_list button is used for
        // adding instead.
        Button addbtn = findViewById(R.id.add);
        addbtn.setVisibility(View.GONE);

        // The view with id style serves as the back button; UpdateTheme later swaps its background
        // for the dark arrow.
        backButton = findViewById(R.id.style);
        boolean isShownBackButton = Preferences.getIsShownBackButton(getBaseContext());
        if (isShownBackButton) {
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

        listView = findViewById(R.id.list);

        // Add template
        addTemplate = findViewById(R.id.add_to_list);
        addTemplate.setText(R.string.add_template);

        String[] from = new String[] {Template.TITLE};
        int[] to = new int[] {android.R.id.text1, android.R.id.text2 };

        // managedQuery ties the cursor to this activity's lifecycle; the columns come back in
        // PROJECTION order.
        Cursor c = managedQuery(Template.CONTENT_URI, PROJECTION, null, null, Template.DEFAULT_SORT_ORDER);

        SimpleCursorAdapterEventList templateAdapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, c, true, from, to);
        listView.setAdapter(templateAdapter);

        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The row id is passed as a String extra named "_id", the same form the context
                // edit item uses.
                Intent templatesIntent = new Intent(getBaseContext(), AddTemplate.class);
                templatesIntent.putExtra("_id", "" + id);
                startActivity(templatesIntent);
            }

        });
        // Registers the activity as the list's context-menu creator, so a long press reaches
        // onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);

        addTemplate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "_id" extra is sent, so AddTemplate is opened without a row id.
                final Intent intent = new Intent(getBaseContext(), AddTemplate.class);
                startActivity(intent);
            }
        });

        // UpdateTheme uses backButton and addTemplate, so it must run after both have been found
        // above.
        UpdateTheme();

        applyDisplayCutouts();
    }

    /**
     * Columns requested from the provider; the trailing numbers are their cursor indexes.
     */
    public static final String[] PROJECTION = new String[] {
            "_id", // 0
            Template.TITLE, // 1
            Template.EVENT_DATE, // 2
            Template.EVENT_START_TIME, // 3
            Template.EVENT_END_TIME, // 4
            Template.PRIORITY_ID, // 5
            Template.STATUS, // 6
            Template.DESCRIPTION, // 7
    };

    /**
     * Pads views for the combined system-bar and cutout insets: the header gets left, top and
     * right, the container and ad layout get left and right only, and the main layout gets bottom
     * only. For insets of left 0, top 80, right 0 and bottom 48 px, the header gets 80 px of top
     * padding and the main layout 48 px of bottom padding; returning the insets unconsumed lets
     * child views still see them.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header_title_bar), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            v.setPadding(insets.left, insets.top, insets.right, 0);

            // Handle other system bar insets for main container, and other ad views...
            findViewById(R.id.container).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.ads_layout).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);

            return windowInsets;
        });
    }

    /**
     * Applies the stored dark colours to the background, header, shadow, back arrow, list
     * container and add button.
     */
    void UpdateTheme() {
        if (!isDarkTheme) {
            return;
        }
        final DarkTheme themeColor = Preferences.getDarkTheme(getBaseContext());
        RelativeLayout main_layout = findViewById(R.id.main_layout);
        main_layout.setBackgroundColor(themeColor.getBackgroundColor());

        LinearLayout header = findViewById(R.id.header);
        header.setBackgroundColor(themeColor.getHeaderColor());

        View dropShadow = findViewById(R.id.drop_shadow_view);
        // The same grey is used both for the drop shadow and for the container behind the list.
        String dropShadowColor = "#5b5a5a";
        dropShadow.setBackgroundColor(Color.parseColor(dropShadowColor));

        RelativeLayout container = findViewById(R.id.container);
        container.setBackgroundColor(Color.parseColor(dropShadowColor));

        backButton.setBackgroundResource(themeColor.getBackArrow());

        // SRC_IN keeps the shape and alpha of the add button's background but replaces its colour
        // with the header colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(themeColor.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        LinearLayout listContainer = findViewById(R.id.list_container);
        listContainer.setBackgroundResource(R.drawable.dark_rounded_corners);

        addTemplate.getBackground().setColorFilter(filter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // If menuInfo is not adapter info, the method returns before anything is inflated, so no
        // context menu items are added.
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // Append menu items for any other activities that can do stuff with it
        // as well. This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
        // for each one that is found.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // Adds one menu item for each activity that matches the intent in the alternative
        // category, with ListStyle as the caller component.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, ListStyle.class), null, intent, 0, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // If the menu info is not adapter info, returns false so the selection is treated as not
        // handled.
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // Appends the row id to the list URI, for example id 5 gives the list URI followed by
        // "/5".
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_edit: {
                Intent intent = new Intent(getBaseContext(), AddTemplate.class);
                intent.putExtra("_id", "" + info.id);
                startActivity(intent);
                return true;
            }

            case R.id.context_delete: {
                // The row is removed at once through the content resolver with no extra selection.
                getContentResolver().delete(uri, null, null);
                return true;
            }
        }
        // Items other than edit and delete go on to the default handling.
        return super.onContextItemSelected(item);
    }

    // Representation of the bottom banner ad in the app. This code sets up and loads the ad in the ad container.
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The ad is paused before super.onPause; adView stays null until the first posted
        // loadBanner has run.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Resumed only after super.onResume, the reverse of the order used in onPause.
        if (adView != null) {
            adView.resume();
        }
    }


    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Method for loading banner ad. */
    private void loadBanner() {
        // Create the ad view; the one it replaces is destroyed.
        if (adView != null) {
            // loadBanner runs again after each configuration change, so the previous ad view is
            // destroyed before it is replaced.
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.ad_id_banner));
        // Clears the container so that only the new ad view is in it.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.setVisibility(View.GONE);
        // The ad stays hidden until it loads, so an empty banner does not take up space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int errorCode) { adView.setVisibility(View.GONE); }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width to density-independent pixels for an adaptive banner; for
     * example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // Before layout the container width is 0, so the full display width is used instead.
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates; 411.43 dp becomes 411.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Posting waits for the new layout, so loadBanner sizes the replacement banner from the
        // container's new width.
        super.onConfigurationChanged(newConfig);
        try {
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

/*
 * Lets the user pick the app's display language from a searchable list, then stores the choice and
 * leaves the screen. onCreate reads the device language and the stored app language. It builds the
 * LanguageObj list from the languages string array with those two pinned at the top, then wires
 * the adapter, the search box and item clicks. A click saves the code and native name to
 * Preferences and calls finishActivity. That either returns to the caller, when the screen was
 * launched with the pref_call extra, or opens the default view. Helper methods tint the screen for
 * the dark theme and pad it around system bars and cutouts.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.LocaleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageList extends AppCompatActivity {

	private ListView listView;
	Button backButton;
	Context context;
	/**
	 * Rows for the adapter. Row 0 is pinned, and so is row 1 when the device and app languages
	 * differ; the rest follow in array order.
	 */
	ArrayList<LanguageObj> langs = new ArrayList<LanguageObj>();
	/**
	 * Set when the launching intent carries the pref_call extra. It decides whether a back button
	 * appears and where finishActivity goes.
	 */
	boolean is_settings_call = false;
	boolean isDarkTheme = false;
	TextView title;
	SearchView searchView;

	/** The phone's own language; the app replaces Locale.getDefault() with its chosen one. */
	public static Locale getPhoneLocale() {
		return Resources.getSystem().getConfiguration().locale;
	}

	/**
	 * Returns the language the app runs in. On Android 13 and later this is the first per-app
	 * locale from LocaleManager, if one is set; otherwise, and on older versions, it is the locale
	 * of this context's resource configuration.
	 */
	public static Locale getAppLocale(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			LocaleManager lm = context.getSystemService(LocaleManager.class);
			if (lm != null) {
				LocaleList localeList = lm.getApplicationLocales();
				if (!localeList.isEmpty()) {
					return localeList.get(0);
				}
			}
		}
		return context.getResources().getConfiguration().locale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Edge-to-edge setup is best-effort; if it throws, the screen still opens with the default
		// window layout.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception ignored) {}


		WindowInsetsControllerCompat insetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

		// Passing false asks for light-coloured icons on both the status bar and the navigation
		// bar.
		insetsController.setAppearanceLightStatusBars(false);

		insetsController.setAppearanceLightNavigationBars(false);

		// On Android 10 and later, stops the system from enforcing a contrast scrim behind the
		// navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Lets the window extend into the cutout area on short edges; applyDisplayCutouts then
			// pads the content back out of it.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		// The theme has to be set before super.onCreate so the window and inflated views pick it
		// up.
		if (isDarkTheme) {
			this.setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);
		String phoneLang = getPhoneLocale().getDisplayLanguage();
		int pos = 0;
		String langCode = getPhoneLocale().getLanguage().trim();
		// Java reports Indonesian under the legacy code in, while the languages array uses id, so
		// the code is remapped before any matching.
		if (langCode.equalsIgnoreCase("in")) {
			langCode = "id";
			phoneLang = "Indonesia";
		}

		Utils.setLanguage(getBaseContext());
		String currentLangName = Preferences.getLanguageName(getBaseContext());
		String currentLangCode = Preferences.getLanguageCode(getBaseContext());
		String[] languages = getResources().getStringArray(R.array.languages);
		boolean phoneLangFound = false;
		int i = 0;
		// Scans every entry for the bracketed device code, e.g. de becomes [de]; only the
		// true/false result is used afterwards.
		for (i = 0; i < languages.length; i++) {
			String lang_code = "[" + langCode + "]";
			if (languages[i].toLowerCase().contains(lang_code.toLowerCase())) {
				phoneLangFound = true;
			}

		}
		// Unless some array entry holds "[code]" (case-insensitive), the device language falls
		// back to English.
		if (!phoneLangFound) {
			langCode = "en";
			phoneLang = "English";
		}
		setContentView(R.layout.lang_layout);
		searchView = findViewById(R.id.searchView);
		searchView.setVisibility(View.VISIBLE);
		searchView.setIconifiedByDefault(false);

		// Clears the underline backgrounds of the search box. The ids are looked up by name from
		// framework resources, and a failed lookup finds no view, hence the null checks and the
		// surrounding catch.
		try {
			int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
			View searchPlate = searchView.findViewById(searchPlateId);
			if (searchPlate != null) {
				searchPlate.setBackgroundColor(Color.TRANSPARENT);
			}

			int srcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText srcText = searchView.findViewById(srcTextId);
			if (srcText != null) {
				srcText.setBackground(null);
			}

		} catch (Exception e){}

		if (Preferences.getIsPortraitModeLocked(getBaseContext())) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		TextView title = findViewById(R.id.title);
		title.setText(R.string.language);
		final Button addButton = findViewById(R.id.recursive_icon);
		Button deleteAll = findViewById(R.id.add);
		deleteAll.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		Intent intent = getIntent();

		this.context = this;
		if (intent.hasExtra("pref_call")) {
			is_settings_call = true;
		}
		backButton = findViewById(R.id.style);
		// The back button appears only when the preference allows it and the screen was opened
		// from settings.
		if (Preferences.getIsShownBackButton(this.context) && is_settings_call == true) {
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

		langs.clear();
		// Seeds placeholder rows that the array loop below overwrites. If the languages match,
		// there is one row at 0 and pos stays 0. If they differ, the current language goes at 0
		// and the device language at 1, with pos 1. Example: device de and app fr give
		// placeholders [fr, de] with pos 1.
		if (langCode.equalsIgnoreCase(currentLangCode)) {
			langs.add(new LanguageObj(phoneLang, phoneLang, langCode));
		} else {
			langs.add(new LanguageObj(currentLangName, currentLangName, currentLangCode));
			langs.add(new LanguageObj(phoneLang, phoneLang, langCode));
			pos = 1;
		}
		languages = getResources().getStringArray(R.array.languages);
		for (i = 0; i < languages.length; i++) {
			String entry = languages[i];
			int start = entry.indexOf('[');
			int end = entry.indexOf(']');
			// Expects each entry to hold one [code] and names in Native|English form. The bracket
			// is removed first so it ends up in neither name.
			String code = entry.substring(start + 1, end);
			entry = entry.replace("[" + code + "]", "");
			String[] names = entry.split("\\|");


			String nativeName = names[0];
			String enName = names[1];
			code = code.trim();
			// Matching entries replace the placeholders instead of being appended. Continuing the
			// example, the de entry takes slot pos 1, the fr entry takes slot 0, and every other
			// code is added after them. A language with no array entry keeps its placeholder,
			// showing the stored or device name.
			if (code.equalsIgnoreCase(langCode) || code.equalsIgnoreCase(currentLangCode)) {
				if (langCode.equalsIgnoreCase(currentLangCode)) {
					langs.set(pos, new LanguageObj(enName, nativeName, code));
				} else if (code.equalsIgnoreCase(langCode)) // If active language is not same as phone language
				{
					langs.set(pos, new LanguageObj(enName, nativeName, code));
				} else // If active language is not same as phone language
				{
					langs.set(0, new LanguageObj(enName, nativeName, code));
				}
			} else {
				langs.add(new LanguageObj(enName, nativeName, code));
			}

		}


		CustomLanguageListAdapter adapter = new CustomLanguageListAdapter(this, langs);
		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		ColorDrawable cd = new ColorDrawable(this.context.getResources().getColor(R.color.list_divider));
		listView.setDivider(cd);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				LanguageObj ldo_clicked = (LanguageObj) l.getItemAtPosition(position);
				if (ldo_clicked != null) {
					// Saves the code and the native name; finishActivity then reapplies the
					// language and navigates.
					Preferences.setLanguageCode(context, ldo_clicked.code);
					Preferences.setLanguageName(context, ldo_clicked.nativeName);
					finishActivity();
				}
			}


		});
		Preferences.setIsLanguageShown(context, true);    //To know whether language selt has been shown the first time

		UpdateTheme();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				adapter.getFilter().filter(query);  // Filter the list based on user's search
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				adapter.getFilter().filter(newText);  // Filter the list as the user types
				return true;
			}
		});

		applyDisplayCutouts();
	}

	/**
	 * Registers an insets listener on the header that pads each section by the union of system-bar
	 * and cutout insets. The header takes left, top and right, the list container and footer take
	 * only the sides, and the main layout takes the bottom. The insets are returned unconsumed so
	 * other views still receive them.
	 */
	private void applyDisplayCutouts() {
		View headerDisplayCutoutLayout = findViewById(R.id.header_title_bar);

		ViewCompat.setOnApplyWindowInsetsListener(headerDisplayCutoutLayout, (v, windowInsets) -> {

			// Get safe area insets (system bars + cutouts)
			Insets combinedInsets = windowInsets.getInsets(
					WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
			);

			v.setPadding(combinedInsets.left, combinedInsets.top, combinedInsets.right, 0);

			View listContainerView = findViewById(R.id.container);
			listContainerView.setPadding(combinedInsets.left, 0, combinedInsets.right, 0);

			View footerContainerView = findViewById(R.id.footer);
			footerContainerView.setPadding(combinedInsets.left, 0, combinedInsets.right, 0);


			View mainContainer = findViewById(R.id.main_layout);
			mainContainer.setPadding(0, 0, 0, combinedInsets.bottom);

			return windowInsets;
		});
	}

	/**
	 * Acts only in the dark theme; otherwise the layout keeps its own colours. It recolours the
	 * backgrounds, swaps in the theme's back arrow, and tints the search magnifier and close icons
	 * with the header colour via SRC_IN, which keeps each icon's shape but replaces its colour.
	 */
	void UpdateTheme() {
		if (isDarkTheme) {
			DarkTheme darkTheme = Preferences.getDarkTheme(getBaseContext());
			findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
			findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
			findViewById(R.id.footer).setBackgroundColor(darkTheme.getHeaderColor());
			findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
			findViewById(R.id.container).setBackgroundColor(Color.parseColor("#5b5a5a"));

			backButton.setBackgroundResource(darkTheme.getBackArrow());

			PorterDuffColorFilter filter =
					new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);

			LinearLayout searchLayout = findViewById(R.id.list_container);
			searchLayout.setBackgroundResource(R.drawable.dark_rounded_corners);

			int searchMagIconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
			ImageView searchMagIcon = searchView.findViewById(searchMagIconId);
			if (searchMagIcon != null) {
				searchMagIcon.setColorFilter(filter);
			}

			int searchCloseBtnId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);

			ImageView closeBtn = searchView.findViewById(searchCloseBtnId);
			if (closeBtn != null) {
				closeBtn.setColorFilter(filter); // set color at runtime
			}
		}
	}

	/**
	 * Reapplies the stored language. When opened from settings it just closes; otherwise it opens
	 * the default view, where 2 gives ListStyle and 1 or any other value gives CalendarStyle. It
	 * finishes this screen so back does not return to it.
	 */
	void finishActivity() {
		Utils.setLanguage(getBaseContext());
		if (is_settings_call) {
			finish();
		} else {
			int default_view = Preferences.getDefaultView(getBaseContext());
			if (default_view == 1) {
				Intent intent = new Intent(getBaseContext(), CalendarStyle.class);
				startActivity(intent);
				finish();
			} else if (default_view == 2) {
				Intent intent = new Intent(getBaseContext(), ListStyle.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(getBaseContext(), CalendarStyle.class);
				startActivity(intent);
				finish();
			}

		}
	}
}

/*
 * Answers every Theme query with a fixed value and holds no state, so the calendar can call these
 * methods in any order and as often as it likes. Drawable queries return ids from the app's
 * generated R class. Colour queries parse a six-digit hex string into an opaque ARGB int on each
 * call, and both font sizes are 0. hasSundayColor, getSundayColor and getSummaryBackground are not
 * declared by Theme, so they can be reached only through a PinkCalendar reference.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class PinkCalendar implements Theme {

	public int getEventIndicator() {
		return R.drawable.green_dot_flat;
	}

	public int getDayHeader() {

		return R.drawable.transparent_bg;
	}

	public int getDateGridCellBackground() {
		return R.drawable.transparent_bg;
	}

	public int getActiveDateGridCellBackground() {
		return R.drawable.pink_circle_gradient;
	}

	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	public int getDayColor() {
		return Color.parseColor("#ef4478");
	}

	public int getHeaderColor() {
		return Color.parseColor("#ffffff");
	}

	public int getActiveDateFontColor() {
		return Color.parseColor("#ffffff");
	}

	public int getTodayDateFontColor() {
		return Color.parseColor("#ef4478");
	}

	public int getDateFontColor() {
		return Color.parseColor("#3e3e3e");
	}

	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

	public int getHeaderFontSize() {
		return 0;
	}

	public int getGridFontSize() {
		return 0;
	}

	public int getDateGridBackgroundColor() {
		return Color.parseColor("#FFFFFF");
	}

	public boolean hasDateGridBackgroundColor() {
		return true;
	}

	/**
	 * Returns 0 and hasDateGridBackground below reports false, so this theme sets no grid image.
	 */
	public int getDateGridBackground() {
		return 0;
	}

	public boolean hasDateGridBackground() {
		return false;
	}

	public int getHeaderBackground() {
		return R.drawable.pink_gradient_bg;
	}

	public int getHookImage() {
		return R.drawable.hook;
	}

	/**
	 * A hook drawable is named above, yet this flag is false.
	 */
	public boolean hasHook() {
		return false;
	}

	public boolean hasSundayColor() {

		return false;
	}

	public int getSundayColor() {
		return 0;
	}

	public boolean isFillEventIndicator() {
		return false;
	}

	public int getSummaryBackground() {

		return R.drawable.pink_gradient_bg;
	}
}

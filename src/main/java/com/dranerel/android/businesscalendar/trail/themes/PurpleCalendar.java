/*
 * Supplies a fixed set of appearance values through the Theme contract, with no fields, so the
 * methods can be called in any order. Drawables come back as R resource ids and font sizes as 0.
 * Colours come back as opaque ARGB ints from Color.parseColor, which accepts the mixed-case hex
 * used here and throws IllegalArgumentException on a malformed string. hasSundayColor,
 * getSundayColor and getSummaryBackground sit outside Theme, so a caller holding only a Theme
 * reference cannot reach them.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class PurpleCalendar implements Theme {

	public int getEventIndicator() {
		return R.drawable.green_dot_flat;
	}

	public int getDayHeader() {

		return R.drawable.light_green_gradient_bg;
	}

	public int getDateGridCellBackground() {
		return R.drawable.purple_grid_gradient_bg;
	}

	public int getActiveDateGridCellBackground() {
		return R.drawable.purple_gradient_bg;
	}

	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	public int getDayColor() {
		return Color.parseColor("#ffffff");
	}

	public int getHeaderColor() {
		return Color.parseColor("#ffffff");
	}

	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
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
	 * This 0 is paired with hasDateGridBackground returning false; of the two grid-background
	 * options, only the solid colour is flagged true.
	 */
	public int getDateGridBackground() {
		return 0;
	}

	public boolean hasDateGridBackground() {
		return false;
	}

	public int getHeaderBackground() {
		return R.drawable.purple_gradient_bg;
	}

	public int getHookImage() {
		return R.drawable.hook;
	}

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

		return R.drawable.light_green_gradient_bg;
	}
}

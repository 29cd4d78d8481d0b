/*
 * Returns a fixed look for the calendar through Theme and holds no state, so any call order gives
 * the same answers. Each drawable method returns an R resource id, each colour method parses a hex
 * string into an opaque ARGB int on every call, and both font sizes are 0.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class RedCream implements Theme {

	public int getEventIndicator() {
		return R.drawable.mark;
	}

	public int getDayHeader() {

		return R.drawable.cream_brown_gradient_bg;
	}

	public int getDateGridCellBackground() {
		return R.drawable.brown_selector;
	}

	public int getActiveDateGridCellBackground() {
		return R.drawable.brown_gradient_bg;
	}

	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	public int getDayColor() {
		return Color.parseColor("#927f6b");
	}

	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	public int getDateFontColor() {
		return Color.parseColor("#907961");
	}

	public int getDisabledDateFontColor() {
		return Color.parseColor("#ccb090");
	}

	public int getHeaderFontSize() {
		return 0;
	}

	public int getGridFontSize() {
		return 0;
	}

	public int getDateGridBackgroundColor() {
		return Color.parseColor("#faf7f4");
	}

	public boolean hasDateGridBackgroundColor() {
		return true;
	}

	public int getDateGridBackground() {
		return 0;
	}

	public boolean hasDateGridBackground() {
		return false;
	}

	/**
	 * Shares red_gradient_bg with RedCalendar's header, while the other drawables here are this
	 * theme's own cream and brown ones.
	 */
	public int getHeaderBackground() {
		return R.drawable.red_gradient_bg;
	}

	/**
	 * Returns 0 rather than a drawable id, matching hasHook returning false below.
	 */
	public int getHookImage() {
		return 0;
	}

	public boolean hasHook() {
		return false;
	}

	public boolean isFillEventIndicator() {
		return false;
	}
}

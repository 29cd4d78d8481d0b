/*
 * Supplies a dark calendar look through the Theme interface. Unlike the other themes in this
 * document, getHeaderBackground and getDayHeader return colors parsed from hex strings rather than
 * drawable ids. Cells, the active date and the event dot use dark_theme drawables, and the date
 * text colors are set for a dark grid. All getters return constants.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class DarkCalendar implements Theme {

	/**
	 * No grid background drawable, and getDateGridBackground returns 0 to match.
	 */
	public boolean hasDateGridBackground() {
		return false;
	}

	public int getDateGridBackground() {
		return 0;
	}

	public boolean hasDateGridBackgroundColor() {
		return true;
	}
	
	/**
	 * hasDateGridBackgroundColor is true, but the color returned is 0, which as a color int is
	 * fully transparent.
	 */
	@Override
	public int getDateGridBackgroundColor() {
		return 0;
	}
	
	public int getHeaderBackground() {
		return Color.parseColor("#575656");
	}
	@Override
	public int getDateGridCellBackground() {
		return R.drawable.dark_theme_selector;
	}

	/**
	 * Returns a color parsed from an ARGB hex string, not a drawable id.
	 */
	@Override
	public int getDayHeader() {
		return Color.parseColor("#B3000000");
	}



	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#e3e3e3");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.dark_theme_calender_gradient_bg;
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}
	
	@Override
	public int getDateFontColor() {
		return Color.parseColor("#e3e3e3");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#656565");
	}
	
	
	@Override
	public int getEventIndicator() {
		return R.drawable.dark_theme_dot;
	}

	/**
	 * Both font-size getters return 0.
	 */
	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.next_icon;
	}

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon;
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	/**
	 * The hook is off, though getHookImage still names a drawable.
	 */
	@Override
	public boolean hasHook() {
		return false;
	}

	@Override
	public int getHookImage() {
		return R.drawable.hook;
	}

	public boolean isFillEventIndicator() {
		return false;
	}

}

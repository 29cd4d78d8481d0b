/*
 * Supplies one fixed calendar look through the Theme interface. The header, day header, cell
 * selector, active cell, event mark and month arrows are given as drawable resource ids. The grid
 * background, day names, date text and today's date are given as colors parsed from hex strings.
 * Every getter returns a constant, so instances hold no state and all give the same values.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class BlackCalendar implements Theme {

	/**
	 * No grid background drawable is offered, and getDateGridBackground returns 0 to match; the
	 * grid uses the color from getDateGridBackgroundColor instead.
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
	
	@Override
	public int getDateGridBackgroundColor() {
		return Color.parseColor("#fdfdfd");
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.black_selector;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_gradient_bg;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.black_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#353535");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.title_gradient_bg;
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#454545");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}
	
	@Override
	public int getEventIndicator() {
		return R.drawable.yellow_mark;
	}

	/**
	 * Returns 0, as getHeaderFontSize does too.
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
		return R.drawable.black_next_icon;
	}

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.black_prev_icon;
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

	/**
	 * The event mark is not drawn filled; BlueCalendar returns true here.
	 */
	public boolean isFillEventIndicator() {
		return false;
	}

}

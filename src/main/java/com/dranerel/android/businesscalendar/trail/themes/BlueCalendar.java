/*
 * Supplies one fixed calendar look through the Theme interface, as constant drawable ids and
 * hex-parsed colors. The header and cell selector use blue drawables, and the active date is a
 * rounded blue cell. The month arrows are the alternate next and previous icons, and the event
 * mark is a rounded gray drawable. Instances hold no state.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class BlueCalendar implements Theme {

	/**
	 * No grid background drawable; getDateGridBackground returns 0, and the grid uses the color
	 * from getDateGridBackgroundColor since hasDateGridBackgroundColor is true.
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
		return R.drawable.blue_selector;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_gradient_bg;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.blue_gradient_bg;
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
		return R.drawable.rounded_blue;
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
		return R.drawable.rounded_gray;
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
		return R.drawable.next_icon_2;
	}

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	/**
	 * The hook is off, while getHookImage still names a drawable.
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
	 * This theme's event mark is filled, unlike BlackCalendar, BrownCalendar, CyanCalendar,
	 * DarkCalendar and OracleCalendar.
	 */
	public boolean isFillEventIndicator() {
		return true;
	}

}

/*
 * Supplies one fixed calendar look through the Theme interface, as constant drawable ids and
 * hex-parsed colors. cyan_gradient_bg serves as the header background, the active cell background
 * and the summary background. A lighter cyan gradient backs the day header. This class also
 * answers Sunday-color and summary-background queries, declared here without @Override. Instances
 * hold no state.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class CyanCalendar implements Theme {

	/**
	 * No grid background drawable; getDateGridBackground returns 0, and the grid uses the color
	 * from getDateGridBackgroundColor.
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
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.cyan_selector;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cyan_light_gradient_bg;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.cyan_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#426d73");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.cyan_gradient_bg;
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	/**
	 * Sundays get no separate color, and getSundayColor returns 0 to match.
	 */
	public boolean hasSundayColor() {
		return false;
	}

	public int getSundayColor() {
		return 0;
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#3e3e3e");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}
	
	
	
	@Override
	public int getEventIndicator() {
		return R.drawable.green_dot;
	}

	/**
	 * Both font sizes return 0.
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
	 * Reuses the header gradient, so the summary matches the header and the active date cell.
	 */
	public int getSummaryBackground() {
		return R.drawable.cyan_gradient_bg;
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

	public boolean isFillEventIndicator() {
		return false;
	}


}

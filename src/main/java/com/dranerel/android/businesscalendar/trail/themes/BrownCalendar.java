/*
 * Supplies one fixed calendar look through the Theme interface, as constant drawable ids and
 * colors parsed from hex strings. The header uses a brown gradient over a cream day header, and
 * the active date uses an orange gradient. The event mark is the plain mark drawable. No getter
 * reads state, so every instance yields the same values.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class BrownCalendar implements Theme {

	/**
	 * No grid background drawable is offered; getDateGridBackground returns 0, and the grid falls
	 * back to the color from getDateGridBackgroundColor.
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
		// This grid color differs from BlackCalendar's and BlueCalendar's.
		return Color.parseColor("#eeeeee");
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.brown_selector;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_gradient_bg;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.brown_gradient_bg;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#474747");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.orange_gradient_bg;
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
		return R.drawable.mark;
	}

	/**
	 * Returns 0, and so does getHeaderFontSize.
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
	 * The hook flag is false, even though getHookImage returns a drawable id.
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
	 * The event mark is not drawn filled.
	 */
	public boolean isFillEventIndicator() {
		return false;
	}


}

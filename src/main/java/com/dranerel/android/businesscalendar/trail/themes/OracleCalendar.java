/*
 * Supplies one fixed calendar look through the Theme interface, as constant drawable ids and
 * colors parsed from hex strings. The header, day header and cell selector use oracle drawables.
 * The active date is marked by a bottom-line drawable and its own font color instead of a filled
 * cell. A light cyan gradient backs the summary. This class also answers Sunday-color queries. No
 * state is held.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class OracleCalendar implements Theme {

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
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.oracle_selector;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.oracle_subheader;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.oracle_header;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#f6f6f6");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#949e9e");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.bottom_line_oracle;
	}

	/**
	 * The active date keeps a colored font here, while the other themes in this document use the
	 * same hex value for this color.
	 */
	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#e59e05");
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
		return Color.parseColor("#6f7879");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#acb3b4");
	}

	@Override
	public int getEventIndicator() {
		return R.drawable.green_dot_flat;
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

	/**
	 * Today's date color differs from the one shared by the other themes in this document.
	 */
	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#71a7a7");
	}

	public int getSummaryBackground() {
		return R.drawable.light_cyan_gradient;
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

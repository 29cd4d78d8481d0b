/*
 * Declares the appearance queries a calendar theme answers: drawable resource ids, ARGB colour
 * ints, font sizes and boolean flags. It has no default methods, so every implementation must
 * return every value. The has and is flags stand beside the getters they are named after, and
 * every implementation shown returns false and 0 for the grid-background pair.
 */
package com.dranerel.android.businesscalendar.trail.themes;

public interface Theme {

	public int getEventIndicator();

	public int getDayHeader();

	public int getDateGridCellBackground();

	public int getActiveDateGridCellBackground();

	public int getPreviousMonthIcon();

	public int getNextMonthIcon();

	public int getDayColor();

	public int getHeaderColor();

	public int getActiveDateFontColor();

	public int getTodayDateFontColor();

	public int getDateFontColor();

	public int getDisabledDateFontColor();

	public int getHeaderFontSize();

	public int getGridFontSize();

	public int getDateGridBackgroundColor();

	public boolean hasDateGridBackgroundColor();

	public int getDateGridBackground();

	public boolean hasDateGridBackground();

	public int getHeaderBackground();

	public int getHookImage();

	public boolean hasHook();

	public boolean isFillEventIndicator();
}

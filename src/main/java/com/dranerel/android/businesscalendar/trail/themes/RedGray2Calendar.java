/*
 * Answers every Theme query with a constant and keeps no fields, so the calendar may call these
 * methods in any order and repeatedly. Drawable methods return ids from the generated R class,
 * colours are opaque ARGB ints parsed from hex on each call, and font sizes are 0. hasSundayColor,
 * getSundayColor and getSummaryBackground go beyond Theme and can be called only on a
 * RedGray2Calendar reference.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class RedGray2Calendar implements Theme {

    public int getEventIndicator() {
        return R.drawable.green_dot;
    }

    public int getDayHeader() {

        return R.drawable.red_dark_flat_gradient_bg;
    }

    public int getDateGridCellBackground() {
        return R.drawable.gray_grid_selector;
    }

    /**
     * Reuses the day-header drawable, so the active cell and the weekday header share one
     * resource.
     */
    public int getActiveDateGridCellBackground() {
        return R.drawable.red_dark_flat_gradient_bg;
    }

    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    public int getNextMonthIcon() {
        return R.drawable.next_icon_2;
    }

    public int getDayColor() {
        return Color.parseColor("#e0e0e0");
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
        return Color.parseColor("#2e393d");
    }

    public int getDisabledDateFontColor() {
        return Color.parseColor("#bababa");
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

    public int getDateGridBackground() {
        return 0;
    }

    public boolean hasDateGridBackground() {
        return false;
    }

    public int getHeaderBackground() {
        return R.drawable.red_flat_gradient_bg;
    }

    public int getHookImage() {
        return R.drawable.hook;
    }

    /**
     * The hook is enabled here, and getHookImage above names its drawable.
     */
    public boolean hasHook() {
        return true;
    }

    public boolean hasSundayColor() {

        return false;
    }

    /**
     * This 0 goes with hasSundayColor returning false; read as a colour int, 0 would be fully
     * transparent.
     */
    public int getSundayColor() {
        return 0;
    }

    public boolean isFillEventIndicator() {
        return false;
    }

    public int getSummaryBackground() {

        return R.drawable.gray_gradient;
    }
}

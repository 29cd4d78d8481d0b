/*
 * Fills the Theme contract with constants and nothing else, with no fields and no constructor
 * logic, so one instance can be shared and queried in any order. Resource methods return
 * R.drawable ids, colour methods return ARGB ints parsed from hex on every call, and the two font
 * sizes are 0. Unlike the pink, purple and red-gray themes, it declares only the Theme methods,
 * with no Sunday-colour or summary-background extras.
 */
package com.dranerel.android.businesscalendar.trail.themes;

import android.graphics.Color;

import com.dranerel.android.businesscalendar.trail.R;

public class RedCalendar implements Theme {

    public int getEventIndicator() {
        return R.drawable.green_dot;
    }

    public int getDayHeader() {

        return R.drawable.green_gradient_bg;
    }

    public int getDateGridCellBackground() {
        return R.drawable.red_selector;
    }

    /**
     * Returns the same drawable as getHeaderBackground, so the active cell and the header share
     * one resource.
     */
    public int getActiveDateGridCellBackground() {
        return R.drawable.red_gradient_bg;
    }

    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon;
    }

    public int getNextMonthIcon() {
        return R.drawable.next_icon;
    }

    public int getDayColor() {
        return Color.parseColor("#FFFFFF");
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
        return Color.parseColor("#454545");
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
        return Color.parseColor("#e7e6f6");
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
        return R.drawable.red_gradient_bg;
    }

    public int getHookImage() {
        return R.drawable.hook;
    }

    /**
     * This theme turns the hook on, and getHookImage above supplies its drawable.
     */
    public boolean hasHook() {
        return true;
    }

    public boolean isFillEventIndicator() {
        return false;
    }
}

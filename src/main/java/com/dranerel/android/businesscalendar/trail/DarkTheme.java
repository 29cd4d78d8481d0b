/*
 * Fixed palette for the dark theme. Each getter returns either a packed ARGB colour int or a
 * drawable resource id, so callers must pass each value to the matching colour or resource setter.
 */
package com.dranerel.android.businesscalendar.trail;

import android.graphics.Color;

public class DarkTheme {

	public int getBackgroundColor(){
		return Color.parseColor("#2e2e2e");
	}
	public int getTitleColor(){
		return Color.parseColor("#FFFFFF");
	}
	public int getHeaderColor() {
		return Color.parseColor("#000000");
	}
	
	public int getOtherButtonColor(){
		return Color.parseColor("#9b9a9a");
	}
	
	public int getTextColor()
	{
		return Color.parseColor("#e3e3e3");
	}

	public int getSubTextColor()
	{
		// Eight-digit codes are #AARRGGBB, so this is white at alpha 0xB3, and the divider below
		// is white at alpha 0x1F.
		return Color.parseColor("#B3FFFFFF");
	}

	public int getListDividerColor()
	{
		return Color.parseColor("#1FFFFFFF");
	}
	
	public int getBackArrow()
	{
		return R.drawable.dark_back;
	}
	
	public int getListDrawable()
	{
		return R.drawable.list_selector_dark;
	}
	
	public int getMainButtonImage(){
		return R.drawable.button_bg_dark;
	}
	
	public int getMainButtonTextColor(){
		return Color.WHITE;
	}
	
	public int getOtherButtonTextColor(){
		return Color.WHITE;
	}
	
}

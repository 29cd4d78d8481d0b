package com.dranerel.android.businesscalendar.trail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tiles of a grid: the icon of each position above its title. The cells are plain text views, so
 * they leave the click to the grid's item click listener.
 */
public class GridListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Integer> titles;
	private ArrayList<Integer> icons;

	public GridListAdapter(Context context, ArrayList<Integer> titles, ArrayList<Integer> icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(16, 16, 16, 16);
		cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
		cell.setText(titles.get(position));
		return cell;
	}
}

/*
 * Lists languages by native name and filters them by a typed key. originalList holds the full data
 * and is not changed after construction, while filteredList is what getCount, getItem and getView
 * read. The filter builds a new match list in performFiltering. publishResults then copies it into
 * filteredList and notifies observers, so the shown list changes only in that step.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class CustomLanguageListAdapter extends BaseAdapter implements Filterable {

    private List<LanguageObj> originalList;
    private List<LanguageObj> filteredList;

    private Context context;
    private LayoutInflater inflater;
    private DarkTheme darkTheme;
    boolean isDarkTheme = false;

    public CustomLanguageListAdapter(Context context, List<LanguageObj> data) {
        this.context = context;
        // Both lists are separate copies of data, so filtering never alters the caller's list or
        // the unfiltered source.
        this.originalList = new ArrayList<LanguageObj>(data);
        this.filteredList = new ArrayList<LanguageObj>(data);
        this.inflater = LayoutInflater.from(context);
        isDarkTheme = Preferences.getIsDarkTheme(context);
        darkTheme = Preferences.getDarkTheme(context);
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder caches the looked-up views in the row's tag so recycled rows skip those
        // lookups; priority_color is still looked up on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.description = convertView.findViewById(R.id.description);
            holder.title = convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(filteredList.get(position).nativeName);
        holder.description.setVisibility(View.GONE);
        
        convertView.findViewById(R.id.priority_color).setVisibility(View.GONE);
        convertView.setPadding(24, 24, 24, 24);

        if(isDarkTheme){
        	convertView.setBackgroundResource(R.drawable.list_selector_dark);
        	holder.title.setTextColor(darkTheme.getTextColor());
            holder.description.setTextColor(darkTheme.getSubTextColor());
        }else {
    		// In the light theme, rows are striped by their position in the filtered list, so the
    		// stripes still alternate after filtering.
    		if (position % 2 == 0)
    			convertView.setBackgroundResource(R.drawable.list_selector_even);
    		else
    			convertView.setBackgroundResource(R.drawable.list_selector_odd);
		}
        return convertView;
    }

    private final Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence key) {
            // A new local list, shadowing the field, is filled here so the shown list is untouched
            // while this step runs off the main thread, as Android's Filter does.
            List<LanguageObj> filteredList = new ArrayList<LanguageObj>();

            if (key != null && key.length() != 0) {
                // A language matches if the key occurs in its name, native name or code after both
                // sides are normalized, so "Franç" becomes "franc" and matches "Français". All
                // three fields must be non-null, since normalize calls methods on them.
                final String searchKey = normalize(key.toString());
                for (LanguageObj languageObj : originalList) {
                    if (normalize(languageObj.name).contains(searchKey) || normalize(languageObj.nativeName).contains(searchKey) || normalize(languageObj.code).contains(searchKey)) {
                        filteredList.add(languageObj);
                    }
                }
            } else {
                // An empty or null key restores the whole list.
                filteredList.addAll(originalList);
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filteredResults) {
            // Runs on the main thread: the shown list is cleared and refilled in place, then
            // observers redraw.
            filteredList.clear();
            filteredList.addAll((List<LanguageObj>) filteredResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    private String normalize(String text) {
        // NFD splits accented letters into a base letter plus combining marks, the regex removes
        // the marks, and lowercasing makes the match case-insensitive, so "Éire" becomes "eire".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
    }

    class ViewHolder {
        TextView title;
        TextView description;
        ImageView icon;
    }
}

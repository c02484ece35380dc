/*
 * Feeds suggestion strings to an AdapterView, showing one TextView row per string. getView reuses
 * a convertView when one is given and reads the cached holder from its tag. Otherwise it inflates
 * a new row and attaches a new holder. A null list gives a count of zero and a null item.
 */
package com.renrerel.android.kapsule.view.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrerel.android.kapsule.view.ui.R;

import java.util.ArrayList;

public class KapsuleSearchSuggestionAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> values;

    public KapsuleSearchSuggestionAdapter(Context context, ArrayList<String> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        if (null == values) {
            return 0;
        }
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == values) {
            return null;
        }
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // Only a new row pays for inflation and findViewById; the holder stored in its tag serves
        // every later reuse.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.kpoint_search_suggestion, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) rowView.findViewById(R.id.kpoint_title);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            // The tag is expected to be the ViewHolder set when this adapter inflated the row.
            holder = (ViewHolder) rowView.getTag();
        }

        // Read directly from values; this is only reached when getCount reported rows, so values
        // is non-null.
        String suggestion = values.get(position);
        holder.textView.setText(suggestion);
        return rowView;
    }

    private static class ViewHolder {
        public TextView textView;
    }
}

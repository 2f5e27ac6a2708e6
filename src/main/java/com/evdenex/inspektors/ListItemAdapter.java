/*
 * Fills each row of a filter list from its ListItem, using the row layout given to the
 * constructor.
 */
package com.evdenex.inspektors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows filter rows with their icon, text and a check box that follows the row's selection.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {

    /**
     * Kept so getView() can inflate this custom row layout itself instead of relying on the
     * default row view.
     */
    private final int layout;

    public ListItemAdapter(Context context, int layout, ArrayList<ListItem> listItems) {
        super(context, layout, listItems);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every widget is set below on each call, both icon visibility
        // states included; otherwise a reused row would keep the previous item's icon or check.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ListItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.imageView3);
        if (item.image != 0) {
            icon.setImageResource(item.image);
            icon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row without an icon gives its space to the text.
            icon.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.textView2)).setText(item.name);
        ((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(item.selected);
        return convertView;
    }
}

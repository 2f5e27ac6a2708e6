/*
 * Renders rows of ListTop entries using the list_top layout; each row shows a place, a resolver
 * name and a resolved label. The constructor copies the given entries into the adapter's own list,
 * and getView reads row data from that copy by position. Recycled row views keep their three
 * TextViews in a ViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.evdenex.inspektors;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TopAdapter extends  ArrayAdapter<ListTop> {

        Context context;

        private class ViewHolder {
            TextView place;
            TextView resolverName;
            TextView resolvedLabel;
        }

        /**
         * A separate ArrayList filled by addAll in the constructor; it holds the same ListTop
         * objects, but later additions or removals in the caller's list are not seen here.
         */
        private ArrayList<ListTop> listTops = new ArrayList<>();

        public TopAdapter(Context c, int textViewResourceId, ArrayList<ListTop> listTops) {
            super(c, textViewResourceId, listTops);
            this.listTops.addAll(listTops);
            this.context = c;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.v("ConvertView", String.valueOf(position));

            ViewHolder holder = null;

            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_top, null);

                holder = new ViewHolder();
                holder.place = (TextView) convertView.findViewById(R.id.textView15);
                holder.resolverName = (TextView) convertView.findViewById(R.id.textView18);
                holder.resolvedLabel = (TextView) convertView.findViewById(R.id.textView19);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListTop listTop = listTops.get(position);
            holder.place.setText(listTop.place);
            holder.resolverName.setText(listTop.resolverName);
            holder.resolvedLabel.setText(listTop.resolvedLabel);

            return convertView;

        }
}

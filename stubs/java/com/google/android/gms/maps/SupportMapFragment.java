/*
 * Lists the markers as rows instead of drawing a map; a row tap reaches the info-window listener.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps' SupportMapFragment (the map renderer is not served here): shows the
 * map's markers as plain rows with their icon, title and snippet; a tap on a row is a tap on the
 * marker's info window.
 */
public class SupportMapFragment extends Fragment {
    private ArrayAdapter<Marker> rows;
    private final GoogleMap map = new GoogleMap(new Runnable() {
        public void run() {
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }
    });
    private OnMapReadyCallback callback;

    /**
     * Only the last callback is kept; it runs at once if the view exists, and again on each later
     * onCreateView.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
        if (rows != null) {
            callback.onMapReady(map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        rows = new ArrayAdapter<Marker>(inflater.getContext(), 0, map.markers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                Marker marker = getItem(position);
                row.setText(marker.getTitle() + "\n" + marker.getSnippet());
                row.setCompoundDrawablesWithIntrinsicBounds(marker.icon.resourceId, 0, 0, 0);
                return row;
            }
        };
        listView.setAdapter(rows);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(map.markers.get(position));
                }
            }
        });
        if (callback != null) {
            callback.onMapReady(map);
        }
        return listView;
    }
}

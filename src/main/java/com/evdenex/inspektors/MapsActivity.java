/*
 * Plots reported issues as markers on a map fragment, colouring each by its status, and opens
 * MapDetailsActivity for the issue whose info window is tapped. Every resume calls refreshMap,
 * which builds a list query from filter settings in shared preferences, shows a progress dialog
 * and sends one request. The map arrives asynchronously through onMapReady, so a response that
 * comes first only sets loadWhenReady, and onMapReady then repeats the load. The options menu
 * opens a filters popup whose entries start the status, time and owner list screens. The App
 * Indexing client is connected in onStart and disconnected in onStop.
 */
package com.evdenex.inspektors;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends ActionBarActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the response listener checks it before drawing anything.
     */
    private GoogleMap mMap;
    ProgressDialog pd;
    /**
     * Copied from preferences in refreshMap and applied when a response is drawn: 0 normal, 1
     * satellite, 2 hybrid; any other value leaves the current map type unchanged.
     */
    int mapType;
    private GoogleApiClient client;
    RequestQueue queue;
    // Set when the data arrived before the map was ready, so that onMapReady loads it again
    boolean loadWhenReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once and onMapReady runs later, possibly after onResume has
        // already sent the first request.
        mapFragment.getMapAsync(this);
        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Instantiate the RequestQueue.
        queue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first start and every return, including from the filter screens, reload with the
        // current settings, so filter changes take effect here.
        refreshMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_issue_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filters) {
            Log.d("app", "start filters menu");
            PopupMenu popup = new PopupMenu(this, findViewById(R.id.action_filters));
            popup.getMenuInflater().inflate(R.menu.menu_filters, popup.getMenu());
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.d("app", "filters menu item clicked");

                    // The three checks are independent, and distinct resource ids let a click
                    // match at most one; every click is consumed by returning true.
                    if(item.getItemId() == R.id.action_filter_status) {
                        Intent intent = new Intent(MapsActivity.this, StatusListActivity.class);
                        startActivity(intent);
                    }
                    if(item.getItemId() == R.id.action_filter_time) {
                        Intent intent = new Intent(MapsActivity.this, TimeListActivity.class);
                        startActivity(intent);
                    }
                    if(item.getItemId() == R.id.action_filters_owner) {
                        Intent intent = new Intent(MapsActivity.this, OwnerListActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });

            popup.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void refreshMap(){
        // Show a progress dialog while the data is loading
        pd = ProgressDialog.show(this, "", "Lūdzu uzgaidiet kamēr lādējas informācija", false);
        // Each load dismisses its own dialog, also when a later load has replaced pd
        final ProgressDialog dialog = pd;
        // Instantiate default empty string
        String statuses = "";

        // Read the filter settings
        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        // mapstatuses is a string of digit characters, one per selected status; for example "014"
        // yields &statuses[]=new&statuses[]=approved&statuses[]=resolved, and an empty string adds
        // no status filter.
        String mapStatuses = sharedPref.getString("mapstatuses", "");
        // maptime defaults to 1 and is sent unchanged as the date parameter; maptype, inspekotrs
        // and mapowner default to 0.
        int mapTime = sharedPref.getInt("maptime", 1);
        mapType = sharedPref.getInt("maptype", 0);
        int inspektors = sharedPref.getInt("inspekotrs", 0);
        int mapOwner = sharedPref.getInt("mapowner", 0);
        String eMail = sharedPref.getString("email", "");



        for (int i = 0; i < mapStatuses.length(); i++) {
            // Integer.parseInt throws NumberFormatException on a non-digit character; the digits 7
            // to 9 match no branch and add nothing.
            int sId = Integer.parseInt(Character.toString(mapStatuses.charAt(i)));
            if(sId == 0) statuses = statuses + "&statuses[]=new";
            if(sId == 1) statuses = statuses + "&statuses[]=approved";
            if(sId == 2) statuses = statuses + "&statuses[]=in_progress";
            if(sId == 3) statuses = statuses + "&statuses[]=pre_approve";
            if(sId == 4) statuses = statuses + "&statuses[]=resolved";
            if(sId == 5) statuses = statuses + "&statuses[]=forwarded";
            if(sId == 6) statuses = statuses + "&statuses[]=declined";
        }

        // Every status fragment starts with &, so the query begins with ?&; with no statuses and
        // maptime 1, it ends in list?&date=1.
        String url ="https://reports.example/api/v1/b/list?" + statuses + "&date=" + mapTime;
        // check if need to filter by e-mail
        if (mapOwner == 1) {
            url = url + "&email=" + Uri.encode(eMail);
            if (inspektors == 1) {
                url = url + "&organizationFilter=1";
            }
        }
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("app", response);

                if (mMap == null) {
                    loadWhenReady = true;
                    // The dialog is still closed here, so it does not stay open while waiting for
                    // onMapReady to reload.
                    dialog.dismiss();
                    return;
                }
                if (mapType == 0) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                if (mapType == 1) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                if (mapType == 2) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }

                // Remove map markers
                mMap.clear();

                // Parsing string -> JSON
                JSONObject item;
                try {
                    item = new JSONObject(response);

                    if (item.optString("status").equals("ok") == true) {
                        JSONObject data = item.optJSONObject("data");

                        if (data !=null) {
                        // Map all issues
                            Iterator<String> keysIterator = data.keys();

                            // Keys are issue numbers, and each value needs latitude, longitude,
                            // status and short_description. A missing one throws JSONException,
                            // which ends the loop with only the markers added so far and also
                            // skips setting the listener below.
                            while(keysIterator.hasNext())
                            {
                                String keyStr = keysIterator.next();
                                JSONObject valueObj = data.getJSONObject(keyStr);
                                LatLng point = new LatLng(Double.parseDouble(valueObj.getString("latitude")), Double.parseDouble(valueObj.getString("longitude")));
                                // Marker icon by issue status
                                BitmapDescriptor pinColor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                                if (valueObj.getString("status").equals("new")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.gray_map);
                                if (valueObj.getString("status").equals("approved")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.red_map);
                                if (valueObj.getString("status").equals("in_progress")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.orange_map);
                                if (valueObj.getString("status").equals("pre_approve")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.yellow_map);
                                if (valueObj.getString("status").equals("resolved")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.green_map);
                                if (valueObj.getString("status").equals("forwarded")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.lightgreen_map);
                                if (valueObj.getString("status").equals("declined")) pinColor = BitmapDescriptorFactory.fromResource(R.drawable.blue_map);
                                MarkerOptions marker = new MarkerOptions()
                                        .title("Ziņojums Nr. " + keyStr)
                                        .icon(pinColor)
                                        .position(point)
                                        .snippet(valueObj.getString("short_description"));
                                //Adding marker to map
                                Marker m = mMap.addMarker(marker);
                                // The tag carries the issue number to the info window listener,
                                // which turns it back into a string for the intent extra.
                                m.setTag(keyStr);
                            }
                        }

                        // Enable marker windows
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker clickedMarker) {
                                Intent intent = new Intent(getApplicationContext(), MapDetailsActivity.class);
                                intent.putExtra("issue_number", clickedMarker.getTag().toString());
                                startActivity(intent);
                            }
                        });

                    }
                } catch (JSONException e) {
                }

                // When data is finished, dismiss dialogue
                dialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("app", "That didn't work!");
                // This load's dialog is closed on failure as well, so a failed request never
                // leaves it open.
                dialog.dismiss();
            }
        });        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Called when the map is ready: enables the my-location layer and
     * moves the camera over Riga.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMyLocationEnabled(true);
        // Riga coordinates 56.950592, 24.099884
        LatLng riga = new LatLng(56.950592, 24.099884);
        // The camera is centred on those coordinates at zoom 5.7; using the same value as the
        // minimum stops the user from zooming out past this first view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(riga, 5.7f));
        mMap.setMinZoomPreference(5.7f);
        // The flag is set only when a response arrived with no map. In that case a second request
        // is sent, with its own progress dialog.
        if (loadWhenReady) {
            refreshMap();
        }
    }

    /**
     * App Indexing API action for this page.
     */
    public Action getIndexApiAction() {
        // A new view action is built on each call; onStart and onStop each build their own, and
        // both describe the same page.
        Thing object = new Thing.Builder()
                .setName("Maps Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // start runs after connect on the same client, and onStop reverses this order by calling
        // end before disconnect.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}

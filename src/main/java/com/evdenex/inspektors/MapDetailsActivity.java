/*
 * Shows one reported issue. The issue number comes from the launching intent, and a details
 * request fills the text labels and coordinates. For each of up to three images, a further request
 * fetches a base64 body, decodes it to a bitmap and shows it in a square as wide as the scroll
 * view. The fields issueNumber, lat and lng are shared between the network callbacks and the two
 * button handlers, so navigation and resolving use whatever the details response last stored. Each
 * resume repeats the details request only to hide the resolve button for statuses other than new
 * or approved, and onDestroy stops the shared queue.
 */
package com.evdenex.inspektors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDetailsActivity extends ActionBarActivity {

    TextView coordsLabel;
    TextView descriptionLabel;
    TextView dateLabel;
    TextView statusLabel;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    Button resolveButton;
    Button navigationButton;
    /**
     * Read from the intent extra in onCreate, then used in every request URL and passed on to the
     * image viewer and to MainActivity; if the extra is absent, getStringExtra returns null and
     * concatenation inserts the text null.
     */
    public String issueNumber;
    /**
     * One Volley queue serves the details request, the image requests and the onResume request,
     * and all their callbacks run on the main thread, so they may touch views directly.
     */
    RequestQueue queue;
    /**
     * Created in onCreate and read again in the resolve handler for the device position at click
     * time.
     */
    public GPSTracker gps;
    /**
     * Written only by the details response; until it has been parsed, lat and lng hold the float
     * default 0, and both button handlers read them as they stand.
     */
    float lat;
    float lng;
    /**
     * Its measured width gives both sides of every loaded image.
     */
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);

        // Get GPS location
        gps = new GPSTracker(MapDetailsActivity.this);
        // check if GPS enabled
        if(gps.canGetLocation()){
        }else{
            // The empty branch above means an available location needs no action here; only the
            // unavailable case shows the settings prompt.
            gps.showSettingsAlert();
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        descriptionLabel = (TextView) findViewById(R.id.textView1);
        descriptionLabel.setText("");
        dateLabel = (TextView) findViewById(R.id.textView5);
        statusLabel = (TextView) findViewById(R.id.textView7);
        coordsLabel = (TextView) findViewById(R.id.textView8);
        navigationButton = (Button) findViewById(R.id.button11);
        resolveButton = (Button) findViewById(R.id.button10);

        // Images stay collapsed until they are loaded
        image1 = (ImageView) findViewById(R.id.imageView5);
        // The zero-by-zero params are replaced only by a successful image callback, so an issue
        // with fewer than three images leaves the unused views taking no space at all.
        image1.setImageResource(-1);
        image1.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        image2 = (ImageView) findViewById(R.id.imageView4);
        image2.setImageResource(-1);
        image2.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        image3 = (ImageView) findViewById(R.id.imageView2);
        image3.setImageResource(-1);
        image3.setLayoutParams(new LinearLayout.LayoutParams(0,0));

        // Issue number from the intent
        issueNumber = getIntent().getStringExtra("issue_number");
        // The title is set before any network response, so it appears at once even if the details
        // request later fails.
        setTitle("Ziņojums Nr. " + issueNumber);
        // Instantiate the RequestQueue.
        queue = Volley.newRequestQueue(this);
        // The same details endpoint is requested again in onResume; this copy fills the labels and
        // starts the image loads, while the other only decides the resolve button's visibility.
        String url ="http://reports.example/api/v1/b/details/" + issueNumber;
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("app", response);

                // Parsing string -> JSON
                JSONObject item;
                try {
                    item = new JSONObject(response);

                    // Any status but ok leaves the labels as set in onCreate. getString throws
                    // JSONException for a missing key, which jumps to the catch below and skips
                    // every later step; for example, a missing gps_accuracy leaves coordsLabel
                    // unset and requests no images.
                    if (item.optString("status").equals("ok") == true) {
                        JSONObject data = item.optJSONObject("data");

                            descriptionLabel.setText(data.getString("description"));
                            dateLabel.setText("Pieteikuma datums: " + data.getString("created_at"));
                            statusLabel.setText("Status: " + data.getString("status_translated"));
                            // The coordinates arrive as strings and are parsed to float, and the
                            // buttons later rely on these fields.
                            lat = Float.parseFloat(data.getString("lat"));
                            lng = Float.parseFloat(data.getString("lng"));
                            float acc = Float.parseFloat(data.getString("gps_accuracy"));
                            // String.format uses the default locale, so the decimal separator
                            // follows the device; with lat 56.9505919, lng 24.0998840 and accuracy
                            // 12.4, this shows GPS: 56.950592, 24.099884 +/- 12m in a locale that
                            // uses a point.
                            coordsLabel.setText(
                                    "GPS: "
                                    + String.format("%.6f", lat)
                                            + ", "
                                    + String.format("%.6f", lng)
                                            + " +/- "
                                    + String.format("%.0f", acc) + "m"
                            );

                            // Only the array's length is used; each image is fetched by its index
                            // from a separate endpoint, and the nested checks cap the loads at
                            // three, so a length of 5 still loads only indices 0, 1 and 2.
                            int imagesCount = data.getJSONArray("images").length();
                            if (imagesCount > 0) {
                                // This url and stringRequest are new locals of the listener method
                                // and shadow the onCreate locals with the same names.
                                String url ="http://reports.example/api/v1/b/image/" + issueNumber + "/0";
                                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("app", response);

                                        // Converting base64 string (received by API) to image view
                                        byte[] data = Base64.decode(response, Base64.DEFAULT);
                                        // decodeByteArray returns null when the bytes are not a
                                        // decodable image; setImageBitmap then shows nothing,
                                        // although the view is still resized below.
                                        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        image1.setImageBitmap(bm);
                                        // Width and height both take the scroll view's measured
                                        // width, so each loaded image gets a square slot as wide
                                        // as the scroll area.
                                        image1.setLayoutParams(new LinearLayout.LayoutParams(scrollView.getMeasuredWidth(), scrollView.getMeasuredWidth()));
                                        image1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // The viewer gets the issue number plus the image
                                                // index as a string, the same index used in this
                                                // request's URL.
                                                Intent newIntent = new Intent(getApplicationContext(), ImageViewActivity.class);
                                                newIntent.putExtra("issue_number", issueNumber);
                                                newIntent.putExtra("image_number", "0");
                                                startActivity(newIntent);
                                            }
                                        });
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("app", "That didn't work!");
                                    }
                                });
                                // Add the request to the RequestQueue.
                                queue.add(stringRequest);

                                // The requests for indices 1 and 2 are queued straight after index
                                // 0 without waiting for its reply, so the images may appear in any
                                // order; each callback touches only its own ImageView.
                                if (imagesCount > 1) {
                                    String url2 ="http://reports.example/api/v1/b/image/" + issueNumber + "/1";
                                    StringRequest stringRequest2 = new StringRequest(Request.Method.GET, url2, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d("app", response);

                                            // Converting base64 string (received by API) to image view
                                            byte[] data = Base64.decode(response, Base64.DEFAULT);
                                            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                                            image2.setImageBitmap(bm);
                                            image2.setLayoutParams(new LinearLayout.LayoutParams(scrollView.getMeasuredWidth(), scrollView.getMeasuredWidth()));
                                            image2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    Intent newIntent = new Intent(getApplicationContext(), ImageViewActivity.class);
                                                    newIntent.putExtra("issue_number", issueNumber);
                                                    newIntent.putExtra("image_number", "1");
                                                    startActivity(newIntent);
                                                }
                                            });
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.d("app", "That didn't work!");
                                        }
                                    });
                                    // Add the request to the RequestQueue.
                                    queue.add(stringRequest2);
                                    // The third check sits inside the second, so index 2 is
                                    // requested only when at least three images are listed.
                                    if (imagesCount > 2) {
                                        String url3 ="http://reports.example/api/v1/b/image/" + issueNumber + "/2";
                                        StringRequest stringRequest3 = new StringRequest(Request.Method.GET, url3, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                Log.d("app", response);

                                                // Converting base64 string (received by API) to image view
                                                byte[] data = Base64.decode(response, Base64.DEFAULT);
                                                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                image3.setImageBitmap(bm);
                                                image3.setLayoutParams(new LinearLayout.LayoutParams(scrollView.getMeasuredWidth(), scrollView.getMeasuredWidth()));
                                                image3.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Intent newIntent = new Intent(getApplicationContext(), ImageViewActivity.class);
                                                        newIntent.putExtra("issue_number", issueNumber);
                                                        newIntent.putExtra("image_number", "2");
                                                        startActivity(newIntent);
                                                    }
                                                });
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Log.d("app", "That didn't work!");
                                            }
                                        });
                                        // Add the request to the RequestQueue.
                                        queue.add(stringRequest3);
                                    }
                                }
                            }
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("app", "That didn't work!");
            }
        });        // Add the request to the RequestQueue.
        // The request runs asynchronously, so onCreate goes on to wire the buttons before any
        // details have arrived.
        queue.add(stringRequest);

        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain concatenation gives Float.toString text, so 56.950592 and 24.099884 build
                // daddr=56.950592,24.099884 followed by the report label in parentheses.
                String des_lat = "" + lat;
                String des_ltg = "" + lng;
                String des_description = "Ziņojums Nr. " + issueNumber;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + des_lat+","+des_ltg+" ("+des_description+")"));
                // setClassName pins the intent to the maps activity named here instead of offering
                // a chooser, so that app must be installed for startActivity to find a target.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);

            }
        });

        resolveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name and e-mail from the settings page are required
                SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
                String name = sharedPref.getString("name", "");
                String eMail = sharedPref.getString("email", "");
                if (name.equals("") || eMail.equals("")){
                    Toast toast = Toast.makeText(getApplicationContext(), "Lai jums būtu iespēja atrisināt ziņojumu, jums vajag ievadīt savu vardu un e-pastu", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // Check that the distance is less than 100m

                    Location targetLocation = new Location("");//provider name is unecessary
                    targetLocation.setLatitude(lat);
                    targetLocation.setLongitude(lng);
                    Location userLocaton = new Location("");
                    userLocaton.setLatitude(gps.getLatitude());
                    userLocaton.setLongitude(gps.getLongitude());
                    // distanceTo returns metres between the two points; with the issue at
                    // 56.950592, 24.099884 and the device 0.001 degrees of latitude further north,
                    // the result is about 111 m, which the check below refuses.
                    double distance = targetLocation.distanceTo(userLocaton); //in meters

                    // The limit is strict, so exactly 100 m is refused. On success, MainActivity
                    // starts with mode 1 and the issue number as extras.
                    if (distance < 100) {
                        // Start main activity
                        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                        newIntent.putExtra("mode", 1);
                        newIntent.putExtra("issue_number", issueNumber);
                        startActivity(newIntent);
                    } else {
                        // %.0f rounds the shown value, so a distance of 100.4 m reads as 100m even
                        // though it failed the strict check.
                        Toast toast = Toast.makeText(getApplicationContext(), "Attalums no ziņojuma vietas nedrikst būt lielaks par 100m, tagad ir " + String.format("%.0f", distance) + "m", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume runs after onCreate on the first start and again whenever the user comes back,
        // for example from MainActivity, so the button follows the latest server status.
        String url ="http://reports.example/api/v1/b/details/" + issueNumber;
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("app", response);

                // Parsing string -> JSON
                JSONObject item;
                try {
                    item = new JSONObject(response);

                    if (item.optString("status").equals("ok") == true) {
                        JSONObject data = item.optJSONObject("data");

                        String issueStatus = data.getString("status");

                        // Statuses such as in_progress or resolved hide the button. Hiding is
                        // one-way: a later response with new or approved does not show it again.
                        if ((issueStatus.equals("new") == false) && (issueStatus.equals("approved") == false)) {
                            // Only new and approved issues can be resolved
                            resolveButton.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("app", "That didn't work!");
            }
        });        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its cache and network dispatchers, so requests still waiting
        // are no longer processed after the activity is gone.
        queue.stop();
    }
}

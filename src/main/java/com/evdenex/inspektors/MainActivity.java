/*
 * Collects photos and a text comment for a report, checks the device position, and sends
 * everything to a web API, optionally sharing first to Facebook and Twitter. Camera results arrive
 * in onActivityResult, which shrinks each picture and keeps the bitmap and its file path at the
 * same index of two parallel lists shown by the adapter. send validates input, reads stored
 * contact settings and starts sendWeb, whose worker thread posts the report form and then uploads
 * each image under the report id. The intent extra "mode" selects a new report (0) or resolving
 * the existing report given by "issue_number" (1).
 */
package com.evdenex.inspektors;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

    /**
     * Request code for a new photo, which is appended to the lists.
     */
    public static final int REQUEST_ADD_PICTRUE = 15;
    /**
     * Request code for retaking a photo, which replaces the entry at currentPicture.
     */
    public static final int REQUEST_CHANGE_PICTRUE = 16;

    /**
     * Shown by send and dismissed at the end of the sendWeb worker thread, whatever the outcome.
     */
    public ProgressDialog progress;
    /**
     * Besides displaying the lists, its GPSaccuracy value is one of the checks send makes before
     * sending.
     */
    public ListViewAdapter adapter;
    /**
     * Each entry lines up with the entry at the same index in imagePathes; the bitmaps are what
     * gets uploaded.
     */
    public  List<Bitmap> images;
    /**
     * Must hold the file written by the camera before a result arrives; an empty value makes
     * onActivityResult ignore the result.
     */
    public  String currentPicturePath;
    /**
     * Index into both lists replaced by a REQUEST_CHANGE_PICTRUE result; it has to be a valid
     * index at that time.
     */
    public  int currentPicture;
    ListView listView;
    public List<String> imagePathes;
    /**
     * send refuses to run while this is empty; a fully successful upload resets it.
     */
    public String comment = "";
    public GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.listView);
        images = new ArrayList<>();

        imagePathes = new ArrayList<>();

        adapter = new ListViewAdapter(this);
        listView.setAdapter(adapter);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // When no location can be obtained, the settings alert is shown, but the activity still
        // opens.
        gps = new GPSTracker(this);
        if(!gps.canGetLocation()){
            gps.showSettingsAlert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed camera results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_PICTRUE) {
                if (!TextUtils.isEmpty(currentPicturePath)) {
                    // Makes the captured file visible to other gallery apps through a
                    // media-scanner broadcast.
                    addMediaToGallery(currentPicturePath, getApplicationContext());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a quarter of each side, a sixteenth of the pixels, so a 4000x3000
                    // file arrives as 1000x750.
                    options.inSampleSize = 4;

                    Bitmap bitmap = BitmapFactory.decodeFile(currentPicturePath, options);


                    Bitmap original;
                    try {
                        // Only images larger than 1080x1920 are scaled down; the OutOfMemoryError
                        // catch covers only this call, and on it no photo is added.
                        original = resize(bitmap, 1080, 1920);
                    }
                    catch (OutOfMemoryError e) {
                        Toast.makeText(MainActivity.this, "Nepietiek operatīvas atmiņas, lūdzu atbrīvot!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The bitmap is round-tripped through JPEG at quality 50, so the stored bitmap
                    // is the recompressed version; the byte array is decoded before original is
                    // recycled.
                    original.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

                    original.recycle();

                    // Both lists are appended together so their indices stay aligned.
                    images.add(decoded);
                    imagePathes.add(currentPicturePath);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(100);
                }
            }
            if (requestCode == REQUEST_CHANGE_PICTRUE) {
                if (!TextUtils.isEmpty(currentPicturePath)) {
                    addMediaToGallery(currentPicturePath, getApplicationContext());
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inSampleSize = 4;

                    // Same decode, resize and recompress steps as for a new photo, but the result
                    // replaces an existing entry.
                    Bitmap bitmap = BitmapFactory.decodeFile(currentPicturePath, options);
                    Bitmap original;
                    try {
                        original = resize(bitmap, 1080, 1920);
                    }
                    catch (OutOfMemoryError e) {
                        Toast.makeText(MainActivity.this, "Nepietiek operatīvas atmiņas, lūdzu atbrīvot!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    original.compress(Bitmap.CompressFormat.JPEG, 50, out);

                    // Recycling is allowed here because the compressed bytes are already in out.
                    original.recycle();
                    Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));


                    // Both lists are overwritten at the same index, keeping their alignment; the
                    // old bitmap is not recycled here.
                    images.set(currentPicture, decoded);
                    imagePathes.set(currentPicture, currentPicturePath);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void send() {
        // At least one photo and a non-empty comment are required before anything else is checked.
        if (images.isEmpty() || comment.isEmpty()) {
            Toast.makeText(MainActivity.this, "Lūdzu, pievieno vismaz vienu fotogrāfiju un apraksti pārkāpumu!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A latitude or longitude of exactly 0 is treated as having no fix, as is an accuracy from
        // the adapter above 100.
        if (!gps.canGetLocation() || gps.getLatitude() == 0 || gps.getLongitude() ==0 || adapter.GPSaccuracy >100) {
            Toast.makeText(MainActivity.this, "Nav GPS pārklājuma vai neprecizitāte lielāka kā 100 m!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The position must fall inside a fixed box: latitude 55.63109707 to 58.09239631 and
        // longitude 20.8795166 to 28.31726074; points on the edges pass.
        if ((gps.getLatitude() > 58.09239631) ||
                (gps.getLatitude() < 55.63109707) ||
                (gps.getLongitude() > 28.31726074) ||
                (gps.getLongitude() < 20.8795166))
            {
            Toast.makeText(MainActivity.this, "Šī vieta nav Latvijā!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Contact data and sharing choices are read from the settings file each time send runs.
        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        String name = sharedPref.getString("name", "");
        String eMail = sharedPref.getString("email", "");
        String phone = sharedPref.getString("phone", "");
        Boolean publishFacebook = sharedPref.getBoolean("facebook", false);
        Boolean publishTwitter = sharedPref.getBoolean("twitter", false);
        int inspektors = sharedPref.getInt("inspekotrs",0);

        // Without an e-mail the settings screen opens and nothing is sent, so the user has to send
        // again afterwards.
        if (eMail.isEmpty()) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
            return;
        }
        // Not cancelable, so the user waits until the worker thread dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Tavs ziņojums tiek sūtīts Valsts vides dienestam!");
        progress.setCancelable(false);
        progress.show();

        // The share text is built only when at least one network is enabled; it holds the comment,
        // the current time as dd.MM.yyyy HH:mm and a map link built from the coordinates.
        if (publishFacebook || publishTwitter)
        {
            String description = "Jā, esmu konstatējis šo pārkāpumu pret vidi.\n\n";
            description += this.comment + ". \n\n";
            description += "Pārkāpums fiksēts: ";
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            description += currentDateandTime + ". ";
            description += "Pārkāpuma koordinātas: http://maps.google.com/maps?q=";
            description += Double.toString(gps.getLatitude()) + "," + Double.toString(gps.getLongitude()) + "\n\n";


            // Both shares start on the UI thread before the web upload begins; each one acts only
            // in mode 0.
            if (publishFacebook) sendFacebook(description);
            if (publishTwitter) sendTwitter(description);

        }
        // The coordinates are passed as strings, but the worker reads gps again after refreshing
        // it.
        sendWeb(eMail,name,phone,comment, Double.toString(gps.getLatitude()), Double.toString(gps.getLongitude()),inspektors );


    }

    private void sendWeb(final String eMail, final String name, final String phone, final String description, final String gpsLat, final String gpsLong, final int inspektors)
    {
        // Network calls run on a separate thread; UI changes are posted back with runOnUiThread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Refreshes the location, so the values sent can differ from those checked in
                // send.
                gps.getLocation();
                Intent myIntent = getIntent();
                final int mode = myIntent.getIntExtra("mode",0);
                // Stays -1 when "issue_number" is missing or not a number, because
                // Integer.parseInt throws NumberFormatException for both null and bad text.
                int requestID = -1;
                try {
                    requestID = Integer.parseInt(myIntent.getStringExtra("issue_number"));
                } catch (NumberFormatException ingore){

                }

                // These defaults are kept only when mode is neither 0 nor 1, in which case an
                // empty form is posted to the add endpoint.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.reports.example/api/v1/add");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(8);

                //setup data for creation of new message
                if (mode == 0) {
                    httpPost = new HttpPost("https://www.reports.example/api/v1/add");
                    nameValuePair = new ArrayList<NameValuePair>(8);
                    // Fields for a new report; the accuracy is read fresh from gps, not from the
                    // adapter.
                    nameValuePair.add(new BasicNameValuePair("e-mail", eMail));
                    nameValuePair.add(new BasicNameValuePair("name", name));
                    nameValuePair.add(new BasicNameValuePair("phone", phone));
                    nameValuePair.add(new BasicNameValuePair("description", description));
                    nameValuePair.add(new BasicNameValuePair("gps_lat", Double.toString(gps.getLatitude())) );
                    nameValuePair.add(new BasicNameValuePair("gps_long", Double.toString(gps.getLongitude())) );
                    nameValuePair.add(new BasicNameValuePair("gps_acc", Float.toString(gps.getAccuracy()) ));
                    nameValuePair.add(new BasicNameValuePair("application", "ANDROID"));
                    nameValuePair.add(new BasicNameValuePair("security_key", "SECURITY_KEY_PLACEHOLDER"));
                }

                // setup data for resolving
                if (mode == 1) {
                    // The report number is part of the path, so a -1 id is sent as "/resolve/-1".
                    httpPost = new HttpPost("https://reports.example/api/v1/b/resolve/" + requestID);
                    nameValuePair = new ArrayList<NameValuePair>(6);
                    nameValuePair.add(new BasicNameValuePair("e-mail", eMail));
                    nameValuePair.add(new BasicNameValuePair("name", name));
                    nameValuePair.add(new BasicNameValuePair("phone", phone));
                    nameValuePair.add(new BasicNameValuePair("comment", description));
                    nameValuePair.add(new BasicNameValuePair("inspektor", Integer.toString(inspektors)));
                    nameValuePair.add(new BasicNameValuePair("security_key", "SECURITY_KEY_PLACEHOLDER"));
                }

                // Set when the server answered "ok", so that a refused resolve uploads nothing
                boolean recorded = false;
                try {
                    // Url Encoding the POST parameters
                    try {
                        // Form fields are URL-encoded as UTF-8, so the comment text keeps its
                        // non-ASCII letters.
                        httpPost.setEntity(new UrlEncodedFormEntity(
                                nameValuePair, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // writing error to Log
                        e.printStackTrace();
                    }
                    // Making HTTP Request
                    HttpResponse response = httpClient.execute(httpPost);
                    // The whole reply body is read as a string and parsed as JSON; replies that
                    // are not JSON count as not recorded.
                    String responceString = EntityUtils.toString(response.getEntity());
                    Log.v("Http Post Response:", responceString);
                    try {
                        JSONObject object =  new JSONObject(responceString);
                        if( object.optString("status").equals("ok"))
                        {
                            recorded = true;
                            if( mode != 1) {
                                // optInt gives 0 when "id" is missing, and an id of 0 skips the
                                // image upload.
                                requestID = object.optInt("id");
                            }
                        }
                    } catch (JSONException ignore) { }

                    Log.d("Id:", Integer.toString(requestID));

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Images are uploaded only once the server answered "ok" and a positive report id is
                // known. In mode 0 the id comes from that reply. In mode 1 it comes from the
                // "issue_number" extra. A missing or unparsable extra, a failed request or a reply
                // without "ok" shows the connection error instead.
                if( recorded && requestID > 0)
                {
                    // Counts images whose request threw, so that a partial upload is reported as a
                    // failure.
                    int failed = 0;
                    //sending images
                    for (Bitmap im : images) {

                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        // Each stored bitmap is re-encoded at full JPEG quality and sent as Base64
                        // in its own request. A failure on one image is logged and counted, and the
                        // loop goes on with the next.
                        im.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                        byte[] ba = bao.toByteArray();
                        // Base64.DEFAULT inserts line breaks into the encoded text; they are
                        // URL-encoded with the rest of the form.
                        String ba1 = Base64.encodeToString(ba, Base64.DEFAULT);

                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("id", Integer.toString(requestID)));
                        nameValuePairs.add(new BasicNameValuePair("base64", ba1));

                        // Send it to new image
                        try {

                        // A new client and request per image, so one broken request does not
                        // affect the others.
                        HttpClient httpclient = new DefaultHttpClient();
                        if(mode == 0) {
                            HttpPost httppost = new HttpPost("https://www.reports.example/api/v1/image/add");
                            // New reports post to the image endpoint; only exceptions count as
                            // failures, so any reply body is accepted.
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            // Execute HTTP Post Request
                            HttpResponse response = httpclient.execute(httppost);
                            String st = EntityUtils.toString(response.getEntity());
                            Log.v("Http Post Response:", st);
                        }

                        // Resolve
                        if(mode == 1) {
                            // Resolved reports post the same id and image fields to a separate
                            // endpoint.
                            HttpPost httppost = new HttpPost("https://www.reports.example/api/v1/resolved_image/add");
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            // Execute HTTP Post Request
                            HttpResponse response = httpclient.execute(httppost);
                            String st = EntityUtils.toString(response.getEntity());
                            Log.v("Http Post Response:", st);
                        }

                        } catch (Exception e) {
                            Log.v("log_tag", "Error in http connection " + e.toString());
                            failed++;
                        }
                    }
                    // True only when every image request finished without an exception; with no
                    // images it is also true.
                    final boolean uploaded = failed == 0;

                    //cleanup
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // When a photo did not reach the server, the photos and the comment
                            // stay, so that the user can send them again.
                            if (!uploaded) {
                                Toast.makeText(getApplicationContext(), "Eh, misēklis! Lūdzu, pārbaudi, vai ir savienojums ar internetu!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The same success toast is queued twice, so it stays on screen for
                            // two long durations.
                            for (int i = 0; i < 2; i++)
                                Toast.makeText(getApplicationContext(), "Ziņojums ir veiksmīgi nosūtīts!", Toast.LENGTH_LONG).show();

                            // Each bitmap is recycled before the list is cleared so its memory is
                            // released; the adapter is notified after both lists are empty.
                            for (Bitmap im : images)
                                im.recycle();
                            images.clear();
                            imagePathes.clear();
                            comment = "";
                            adapter.notifyDataSetChanged();
                            // In resolve mode the screen closes after success; in mode 0 it stays
                            // open, empty, for a new report.
                            if (mode ==1 )
                            {
                                finish();
                            }
                        }
                    });
                }
                else
                {
                    // The error toast is posted to the UI thread because Toast needs a looper
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Eh, misēklis! Lūdzu, pārbaudi, vai ir savienojums ar internetu!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Reached on every path through the worker, after the result messages are posted.
                progress.dismiss();
            }
        });
        t.start();
    }

    /**
     * Shares only the first photo, with the built description as caption, and passes no result
     * callback.
     */
    private void sendFacebook(String description)
    {
        Intent myIntent = getIntent();
        int mode = myIntent.getIntExtra("mode",0);

        //only new issues to facebook
        if( mode ==0) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(images.get(0))
                    .setCaption(description)
                    .build();
            ShareApi.share(new SharePhotoContent.Builder().addPhoto(photo).build(), null);
        }
    }

    /**
     * Opens the tweet composer with the description and the original file of the first photo, not
     * the shrunk bitmap.
     */
    private void sendTwitter(String description)
    {
        Intent myIntent = getIntent();
        int mode = myIntent.getIntExtra("mode",0);

        //only new issues to twitter
        if( mode ==0) {
            File myImageFile = new File(imagePathes.get(0));
            Uri myImageUri = Uri.fromFile(myImageFile);
            TweetComposer.Builder builder = new TweetComposer.Builder( this)
                    .text(description)
                    .image(myImageUri);
            builder.show();
        }
    }

    //Image processing
    public static void addMediaToGallery(String fromPath, Context applicationContext) {
        // A null path is ignored; otherwise it becomes a file Uri for the overload below.
        if (fromPath != null) {
            File f = new File(fromPath);
            Uri contentUri = Uri.fromFile(f);
            addMediaToGallery(contentUri, applicationContext);
        }
    }

    public static void addMediaToGallery(Uri uri, Context applicationContext) {
        if (uri != null) {
            // Asks the media scanner to index the file at the given Uri.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            applicationContext.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Fits an image inside maxWidth x maxHeight, keeping its aspect ratio; when it scales, the
     * input bitmap is recycled and a new one returned, otherwise the same object comes back.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        // Non-positive bounds turn off scaling and return the input unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // Only the height-fitting or the width-fitting side is recomputed: the height fits
            // when the image is narrower than the box, else the width.
            if (width > maxWidth || height > maxHeight) {
                if (ratioMax > ratioBitmap) {
                    // Example: 1000x4000 gives ratioBitmap 0.25, below ratioMax 0.5625, so width
                    // becomes 1920*0.25 = 480 and height stays 1920.
                    finalWidth = (int) ((float) maxHeight * ratioBitmap);
                } else {
                    // Example: 2000x1000 gives ratioBitmap 2, above 0.5625, so height becomes
                    // 1080/2 = 540 and width stays 1080.
                    finalHeight = (int) ((float) maxWidth / ratioBitmap);
                }

                Bitmap scaledImage = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
                // The caller must not use the bitmap it passed in after this point.
                image.recycle();
                image = scaledImage;
                return image;
            } else {
                return image;
            }
        } else {
            return image;
        }
    }

    @Override
        protected void onResume() {
            super.onResume();
            // Reports the app as active to Facebook app-event logging; onPause reports it inactive
            // again.
            AppEventsLogger.activateApp(this);

        }
        @Override
        protected void onPause() {
            super.onPause();
            AppEventsLogger.deactivateApp(this);
        }
    }

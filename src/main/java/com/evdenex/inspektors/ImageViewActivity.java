/*
 * Fetches one issue image from the server, using the issue and image numbers passed in the
 * starting intent, and lets the user drag it around inside its view. The HTTP response body is
 * Base64 text that is decoded into a bitmap and shown in the ImageView. The Volley queue is
 * created in onCreate and stopped in onDestroy. Touch handling keeps the last finger position in
 * mx and my and scrolls the view by the change on each move.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ImageViewActivity extends Activity {
    String issueNumber;
    String imageNumber;
    RequestQueue queue;
    /**
     * Last touch position in view pixels, so each move scrolls by the change since the previous
     * event: down at x=100 and then a move to x=130 gives scrollBy(-30, ...), and the content
     * follows the finger 30 px to the right.
     */
    float mx, my;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        Intent caller = getIntent();
        issueNumber = caller.getStringExtra("issue_number");
        imageNumber = caller.getStringExtra("image_number");
        final ImageView switcherView = (ImageView) findViewById(R.id.imageView6);
        switcherView.setImageResource(-1);
        queue = Volley.newRequestQueue(this);
        // The extras are joined as they are, so a missing extra becomes the literal text "null" in
        // the path.
        String url = "http://envreports.example/api/v1/b/image/" + issueNumber + "/" + imageNumber;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("app", response);
                        // Decode the response to an image and display it in a ImageView.
                        byte[] decodedString = Base64.decode(response, Base64.DEFAULT);
                        // BitmapFactory returns null when the bytes are not a decodable image, and
                        // the view is then left without a picture.
                        Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        switcherView.setImageBitmap(bm);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("app", "That didn't work!");
            }
        });
        queue.add(stringRequest);
        switcherView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mx = event.getX();
                        my = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        float curX = event.getX();
                        float curY = event.getY();
                        switcherView.scrollBy((int) (mx - curX), (int) (my - curY));
                        mx = curX;
                        my = curY;

                        break;

                    case MotionEvent.ACTION_UP:

                        // The last delta is applied, but mx and my are not updated, because the
                        // next gesture starts with ACTION_DOWN, which sets them again.
                        curX = event.getX();
                        curY = event.getY();
                        switcherView.scrollBy((int) (mx - curX), (int) (my - curY));

                        break;
                }

                // Returning true consumes ACTION_DOWN, which is what makes the view keep getting
                // the MOVE and UP events of the same gesture.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate once the screen is gone.
        queue.stop();
    }
}

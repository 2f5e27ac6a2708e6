package com.evdenex.inspektors;

import android.app.Activity;
import android.os.Bundle;

/**
 * About the app and the service that it reports to.
 */
public class InfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static screen: it only inflates its layout.
        setContentView(R.layout.activity_info);
    }
}

/*
 * The home screen wires each of four buttons to start its own screen through one shared helper.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The home screen: a bar of four tabs, each starting its screen.
 */
public class TabBarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bar);
        addTab(R.id.button9, MainActivity.class);
        addTab(R.id.button12, MapsActivity.class);
        addTab(R.id.button13, IssueListActivity.class);
        // Settings here is the package's own class, since android.provider.Settings is not
        // imported.
        addTab(R.id.button16, Settings.class);
    }

    /**
     * screen is final so the click listener can capture it; each click starts a new instance of
     * that screen.
     */
    private void addTab(int buttonId, final Class<?> screen) {
        Button btn = (Button) findViewById(buttonId);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }
}

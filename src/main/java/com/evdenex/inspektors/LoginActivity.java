/*
 * The first screen of the app, with two buttons: one opens the tab bar, the other opens the
 * inspector sign-in.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen: go on to the app, or sign in as an inspector first.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Button btn;
        btn = (Button) findViewById(R.id.button7);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This screen stays on the back stack, so Back from the tab bar returns here.
                startActivity(new Intent(getApplicationContext(), TabBarActivity.class));
            }
        });
        btn = (Button) findViewById(R.id.button8);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), InspektorLoginActivity.class));
                // Finishing removes this screen, so Back from the inspector sign-in does not come
                // back to it.
                finish();
            }
        });
    }
}

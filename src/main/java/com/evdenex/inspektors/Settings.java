/*
 * Edits the user's profile (name, email, phone), preferred map type and Facebook/Twitter
 * publishing switches, all kept in the "com.evdenex.inspektors.settings" shared preferences file
 * that the list activities also read. onCreate wires the views and then loads the stored values
 * into them. saveSettings writes the current view state back from both onPause and onDestroy, so
 * edits persist without a save button. The three map toggle buttons act as one choice through
 * setMapType, which also records that choice in mapType for saving. Leaving with back is refused
 * while the email field is empty, and a logout button signs out of both login services.
 */
package com.evdenex.inspektors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.login.LoginManager;

import zentabex.lv.api.ZentabexAuth;

public class Settings extends ActionBarActivity {

    ToggleButton standartMap;
    ToggleButton hybridMap;
    ToggleButton sateliteMap;
    TextView eMail;
    TextView telephone;
    TextView userName;
    Switch publishFacebook;
    Switch publishTwitter;
    /**
     * Holds the last value passed to setMapType; saveSettings stores this value under "maptype",
     * not the toggle states.
     */
    int mapType;
    private ZentabexAuth mZentabexAuth;
    /**
     * Passed to the ZentabexAuth constructor, so it must hold a real application key for that
     * login to work.
     */
    private static final String APP = "YOUR_ZENTABEX_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mZentabexAuth = new ZentabexAuth(APP,this);

        standartMap = (ToggleButton) findViewById(R.id.toggleButton);
        standartMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMapType(0);
            }
        });

        sateliteMap = (ToggleButton) findViewById(R.id.toggleButton2);
        sateliteMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMapType(1);
            }
        });

        hybridMap = (ToggleButton) findViewById(R.id.toggleButton3);
        hybridMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMapType(2);
            }
        });

        Button infoButton = (Button) findViewById(R.id.button6);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                startActivity(intent);
            }
        });

        // Logs out of both Facebook and Zentabex, then opens the login screen as a new task so the
        // back button cannot return here.
        Button logoutButton = (Button) findViewById(R.id.button5);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginManager.getInstance().logOut();
                mZentabexAuth.logout();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        userName = (TextView) findViewById(R.id.editText2);
        eMail = (TextView) findViewById(R.id.editText3);
        telephone = (TextView) findViewById(R.id.editText4);
        publishFacebook = (Switch) findViewById(R.id.switch2);
        publishTwitter = (Switch) findViewById(R.id.switch3);

        // Only marks an empty field with an error message; it does not block editing, and the
        // empty text is still saved.
        eMail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (eMail.getText().toString().length() == 0) {
                    eMail.setError("Noteikti ieraksti epasta adresi!");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        userName.setText(sharedPref.getString("name", ""));
        eMail.setText(sharedPref.getString("email", ""));
        telephone.setText(sharedPref.getString("phone", ""));

        // Goes through setMapType so the toggles and mapType both start from the stored value, or
        // from 0 (standard) when nothing is stored.
        setMapType(sharedPref.getInt("maptype", 0));
        publishFacebook.setChecked(sharedPref.getBoolean("facebook", false));
        publishTwitter.setChecked(sharedPref.getBoolean("twitter", false));

    }

    /**
     * Saving here puts the current field values into preferences before another activity of this
     * app reads them.
     */
    protected void onPause() {
        saveSettings();
        super.onPause();
    }

    protected void onDestroy() {
        saveSettings();
        super.onDestroy();
    }

    public void onBackPressed() {

        // The back press is ignored while the email is empty, but onPause still saves whatever was
        // entered if the screen is left another way.
        if (eMail.getText().toString().length() == 0) {
            eMail.setError("E-pasta adrese ir obligāta");
        }
        else {
            super.onBackPressed();
        }
    }

    // 0 = standard, 1 = satellite, 2 = hybrid
    void setMapType(int t) {
        // Values other than 0, 1 or 2 match no branch, so the toggles keep their current state
        // while mapType still takes the value; for example, a stored 5 is saved back as 5.
        if (t == 0) {
            standartMap.setChecked(true);
            sateliteMap.setChecked(false);
            hybridMap.setChecked(false);
        }

        if (t == 1) {
            standartMap.setChecked(false);
            sateliteMap.setChecked(true);
            hybridMap.setChecked(false);
        }

        if (t == 2) {
            standartMap.setChecked(false);
            sateliteMap.setChecked(false);
            hybridMap.setChecked(true);
        }

        mapType = t;
    }

    /**
     * Writes every field through one editor; commit writes synchronously before returning, which
     * also applies when it runs from onDestroy.
     */
    void saveSettings() {

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("name", userName.getText().toString());
        editor.putString("email", eMail.getText().toString());
        editor.putString("phone", telephone.getText().toString());
        editor.putInt("maptype", mapType);
        editor.putBoolean("facebook", publishFacebook.isChecked());
        editor.putBoolean("twitter", publishTwitter.isChecked());
        editor.commit();
    }
}

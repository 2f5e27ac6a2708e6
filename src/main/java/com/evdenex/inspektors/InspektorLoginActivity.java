/*
 * Runs the inspector login screen: one button goes back to LoginActivity, and the other posts the
 * typed username and password as a form to the auth endpoint. On a response whose "status" is
 * "ok", it stores login flags and the profile fields in the shared
 * "com.evdenex.inspektors.settings" preferences, then opens TabBarActivity and closes itself. Any
 * other status, a JSON error or a network error is only reported in a toast, and the user stays on
 * the screen. The queue lives from onCreate to onDestroy.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class InspektorLoginActivity extends Activity {
    EditText userName;
    EditText password;
    /**
     * One Volley queue is shared by every login attempt on this screen and is stopped in
     * onDestroy.
     */
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspektor_login);
        userName = (EditText)findViewById(R.id.editText5);
        password = (EditText)findViewById(R.id.editText6);
        queue = Volley.newRequestQueue(this);
        Button btn;
        btn = (Button)findViewById(R.id.button14);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish() removes this screen, so Back from LoginActivity does not return here.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btn = (Button)findViewById(R.id.button15);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://www.envreports.example/api/v1/auth";
                StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("app", response);
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    // optString yields "" for a missing key, so a response without
                                    // "status" is treated as a failed login.
                                    if (jObject.optString("status").equals("ok")) {
                                        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // "inspekotrs" = 1 is read by IssueListActivity, which
                                        // adds organizationFilter=1 to its list query when the
                                        // owner filter is on.
                                        editor.putInt("logged_in_with_app", -1);
                                        editor.putInt("inspekotrs", 1);
                                        // The stored name is whatever was typed in the username
                                        // field, not a value from the response.
                                        editor.putString("name", "" + userName.getText());
                                        // "data" is optional, but if it is present, each of its
                                        // three keys must exist: getString throws on a missing
                                        // key, so the catch below shows the exception, nothing is
                                        // committed and no navigation happens.
                                        JSONObject data = jObject.optJSONObject("data");
                                        if (data != null) {
                                            editor.putString("email", data.getString("email"));
                                            editor.putString("phone", data.getString("phone"));
                                            editor.putString("organization", data.getString("organization"));
                                        }
                                        // commit writes synchronously, so TabBarActivity and the
                                        // screens after it read the new values.
                                        editor.commit();
                                        Intent intent = new Intent(getApplicationContext(), TabBarActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Nepareizs lietotājs vai parole", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("app", "That didn't work!");
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }){
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        byte[] body = null;
                        try {
                            body = ("username="+URLEncoder.encode(userName.getText().toString(), "utf-8") + "&password="+URLEncoder.encode(password.getText().toString(), "utf-8") + "&security_key=YOUR_SECURITY_KEY").getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // does not run in practice; a null body would send the POST with no
                            // content.
                            return null;
                        }
                        return body;
                    }
                };
                queue.add(stringRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}

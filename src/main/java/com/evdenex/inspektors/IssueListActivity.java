/*
 * Shows the list of reported issues, reloaded from the server each time the screen resumes, so
 * settings changed on the filter screens take effect on return. A load reads the saved filters
 * from shared preferences (status digits, time range, owner and the inspector flag) and turns them
 * into query parameters. It then parses the "data" object, whose keys are issue numbers, into
 * ListIssue rows. Those rows are handed to IssueListAdapter, and tapping a row opens
 * MapDetailsActivity for that issue. A modal progress dialog covers each load until its response
 * or error arrives. The options menu opens a popup that starts the status, time and owner filter
 * activities.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueListActivity extends ActionBarActivity {
    ListView listView;
    IssueListAdapter adapter;
    /**
     * Rebuilt by each refreshList call and filled by the response listener before the adapter is
     * created from it.
     */
    ArrayList<ListIssue> listIssues = new ArrayList<ListIssue>(0);
    /**
     * Holds the dialog of the most recent load, while each request's listeners dismiss their own
     * copy.
     */
    ProgressDialog pd;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_list);
        listView = (ListView) findViewById(R.id.listView);
        queue = Volley.newRequestQueue(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
    /**
     * Loads on every resume, including the first one after onCreate, so the list is fetched when
     * the screen opens and again after each filter screen closes.
     */
    public void onResume() {
        super.onResume();
        refreshList();
    }
    void refreshList() {

        pd = ProgressDialog.show(this, "", "Lūdzu uzgaidiet kamēr lādējas informācija", false);
        // Each load dismisses its own dialog, also when a later load has replaced pd
        final ProgressDialog dialog = pd;
        // A fresh list keeps a reload from appending to rows that an earlier load already parsed.
        listIssues = new ArrayList<ListIssue>(0);

        String statuses = "";
        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        // "mapstatuses" is a string of digits 0 to 6, each selecting one status: "024" gives
        // "&statuses[]=new&statuses[]=in_progress&statuses[]=resolved". Digits 7 to 9 add nothing,
        // and a non-digit character makes parseInt throw. The defaults are: no statuses, time 1,
        // inspector flag 0 and owner filter 0.
        String mapStatuses = sharedPref.getString("mapstatuses", "");
        int mapTime = sharedPref.getInt("maptime", 1);
        int inspektors = sharedPref.getInt("inspekotrs", 0);
        int mapOwner = sharedPref.getInt("mapowner", 0);
        String eMail = sharedPref.getString("email", "");
        for (int i = 0; i < mapStatuses.length(); i++) {
            int sId = Integer.parseInt(Character.toString(mapStatuses.charAt(i)));
            if (sId == 0) {
                statuses = statuses+"&statuses[]=new";
            }
            if (sId == 1) {
                statuses = statuses+"&statuses[]=approved";
            }
            if (sId == 2) {
                statuses = statuses+"&statuses[]=in_progress";
            }
            if (sId == 3) {
                statuses = statuses+"&statuses[]=pre_approve";
            }
            if (sId == 4) {
                statuses = statuses+"&statuses[]=resolved";
            }
            if (sId == 5) {
                statuses = statuses+"&statuses[]=forwarded";
            }
            if (sId == 6) {
                statuses = statuses+"&statuses[]=declined";
            }
        }
        // statuses already starts with "&", so the query reads like "list?&statuses[]=new&date=1",
        // and with no statuses selected it becomes "list?&date=1".
        String url = "https://envreports.example/api/v1/detailed/list?"+statuses+"&date="+mapTime;
        // Restricting by owner adds the stored e-mail, percent-encoded by Uri.encode. The
        // organization filter is only added on top of that, when login stored "inspekotrs" = 1.
        if (mapOwner == 1) {
            url = url +"&email="+Uri.encode(eMail);
            if (inspektors == 1) {
                url = url +"&organizationFilter=1";
            }
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("app", response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            if (jObject.optString("status").equals("ok")) {
                                JSONObject data = jObject.optJSONObject("data");
                                if (data != null) {
                                    Iterator<?> keys = data.keys();

                                    while (keys.hasNext()) {
                                        String key = (String)keys.next();
                                        // Every entry must carry all five fields. A missing one
                                        // throws a JSONException, which skips the remaining
                                        // entries and the adapter setup, so the previous list
                                        // stays on screen.
                                        JSONObject object = data.getJSONObject(key);
                                        String sIssue = key;
                                        String sDate = object.getString("created_dt");
                                        String sComment = object.getString("short_description");
                                        String sStatus = object.getString("status");
                                        String sStatusTranslated = object.getString("status_translated");
                                        ListIssue listIssue =
                                                new ListIssue(sIssue, sDate, sComment, sStatus, sStatusTranslated);
                                        listIssues.add(listIssue);
                                    }
                                }
                                // The adapter is also built when "data" is absent, which shows an
                                // empty list; a status other than "ok" leaves the old adapter in
                                // place.
                                adapter = new IssueListAdapter(IssueListActivity.this, R.layout.list_issue, listIssues);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        ListIssue listIssue = (ListIssue) parent.getItemAtPosition(position);
                                        Intent intent = new Intent(getApplicationContext(), MapDetailsActivity.class);
                                        // The issue number is the JSON key of the entry and is
                                        // passed on under the "issue_number" extra.
                                        intent.putExtra("issue_number", listIssue.issueNumer);
                                        startActivity(intent);
                                    }
                                });
                            }

                        } catch (JSONException e) {
                        }
                        // Reached after success, after a non-"ok" status and after a caught JSON
                        // error, so the dialog closes in each of these cases; the error listener
                        // closes it for network failures.
                        dialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("app", "That didn't work!");
                dialog.dismiss();
            }
        });
        queue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_issue_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filters) {
            Log.d("app", "start filters menu");
            // The popup is anchored to the view of the action bar item that was tapped.
            PopupMenu popup = new PopupMenu(this, findViewById(R.id.action_filters));
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_filters, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Log.d("app", "filters menu item clicked");
                    if (item.getItemId() == R.id.action_filter_status) {
                        Intent intent = new Intent(IssueListActivity.this, StatusListActivity.class);
                        startActivity(intent);
                    }
                    if (item.getItemId() == R.id.action_filter_time) {
                        Intent intent = new Intent(IssueListActivity.this, TimeListActivity.class);
                        startActivity(intent);
                    }
                    if (item.getItemId() == R.id.action_filters_owner) {
                        Intent intent = new Intent(IssueListActivity.this, OwnerListActivity.class);
                        startActivity(intent);
                    }
                    // Returns true for every popup item, including ones that start no activity.
                    return true;
                }
            });
            popup.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

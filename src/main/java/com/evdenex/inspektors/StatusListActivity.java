/*
 * Lets the user choose any number of report statuses for the map from a fixed list of seven, each
 * with a colour drawable. The choice is saved under "mapstatuses" in the shared settings file when
 * the user leaves with back. It is stored as a string of the selected positions, one decimal digit
 * each, which onCreate reads and onBackPressed rebuilds. Because positions are the stored values,
 * the order in which the statuses are added defines what a saved string means.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class StatusListActivity extends Activity {

    ArrayList<ListItem> statusArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);

        statusArray = new ArrayList<>();

        ListItem status = new ListItem("", "pieteikts", R.drawable.gray, false);
        statusArray.add(status);

        ListItem status1 = new ListItem("", "nav atrisnāts", R.drawable.red, false);
        statusArray.add(status1);

        ListItem status2 = new ListItem("", "izvērtēšanā", R.drawable.orange, false);
        statusArray.add(status2);

        ListItem status3 = new ListItem("", "sakopu pats", R.drawable.yellow, false);
        statusArray.add(status3);

        ListItem status4 = new ListItem("", "atrisināts", R.drawable.green, false);
        statusArray.add(status4);

        ListItem status5 = new ListItem("", "pārsūtīts", R.drawable.lightgreen, false);
        statusArray.add(status5);

        ListItem status6 = new ListItem("", "noraidīts", R.drawable.blue, false);
        statusArray.add(status6);

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        String mapStatuses = sharedPref.getString("mapstatuses", "");

        // Each digit of the stored string is the index of a selected status
        for (int i = 0; i < mapStatuses.length(); i++) {
            char s = mapStatuses.charAt(i);
            // Each character is parsed on its own, so only positions 0–9 fit. For example, "024"
            // selects the first, third and fifth statuses. A non-digit character makes parseInt
            // throw, and a digit above 6 makes get throw.
            int sId = Integer.parseInt(Character.toString(s));
            statusArray.get(sId).selected = true;
        }

        final ListItemAdapter adapter = new ListItemAdapter(this, R.layout.list_item_text_and_checkbox, statusArray);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) parent.getItemAtPosition(position);
                // Toggles only the clicked status, leaving the others as they are, unlike the
                // single-choice lists.
                item.setSelected(!item.isSelected());

                adapter.notifyDataSetChanged();
            }
        });

    }

    public void onBackPressed() {
        String mapStatuses = "";
        for (int i = 0; i < statusArray.size(); i++) {
            ListItem item = statusArray.get(i);
            if (item.selected)
            {
                // Appending an int to a String adds its decimal digits, so selecting positions 1
                // and 4 saves "14", and no selection saves an empty string.
                mapStatuses += i;
            }
        }

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mapstatuses", mapStatuses);
        editor.commit();

        super.onBackPressed();
    }

}

/*
 * Offers a single choice of reporting period for the map, from four entries ranging from today up
 * to a quarter. The choice is saved under "maptime" in the shared settings file when the user
 * presses back. The stored value is the list position plus one, so onCreate subtracts one when
 * marking the saved entry and onBackPressed adds it back.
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

public class TimeListActivity extends Activity {

    ArrayList<ListItem> timeArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_list);

        timeArray = new ArrayList<>();
        ListItem time = new ListItem("", "šodien", 0, false);
        timeArray.add(time);

        ListItem time1 = new ListItem("", "nedēļa", 0, false);
        timeArray.add(time1);

        ListItem time2 = new ListItem("", "mēnesis", 0, false);
        timeArray.add(time2);

        ListItem time3 = new ListItem("", "ceturksnis", 0, false);
        timeArray.add(time3);

        // The stored interval is 1-based
        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        int timeInterval = sharedPref.getInt("maptime", 1);
        // A stored 1 marks position 0 and a stored 4 marks position 3; a value outside 1–4 makes
        // get throw IndexOutOfBoundsException.
        timeArray.get(timeInterval - 1).selected = true;

        final ListItemAdapter adapter = new ListItemAdapter(this, R.layout.list_item_text_and_checkbox, timeArray);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) parent.getItemAtPosition(position);

                // Clearing all flags first keeps exactly one period selected after each click.
                for (ListItem i : timeArray) {
                    i.selected = false;
                }

                item.setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void onBackPressed() {
        int timeInterval = 1;
        // Finds the selected position, and the write below adds one, so position 2 is saved as 3.
        for (int i = 0; i < timeArray.size(); i++) {
            ListItem item = timeArray.get(i);
            if (item.selected)
            {
                timeInterval = i;
            }
        }

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("maptime", timeInterval + 1);
        editor.commit();

        super.onBackPressed();
    }

}

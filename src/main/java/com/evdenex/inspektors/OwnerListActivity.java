/*
 * Lets the user pick which reports the map shows, as a single choice from a list of one or two
 * entries. The chosen index is saved under "mapowner" in the shared settings file when the user
 * leaves with the back button. onCreate builds the entries from the stored name, email and
 * inspector flag and marks the saved choice. The click listener then keeps exactly one entry
 * selected. The stored value is a list position, so reordering the entries changes what a saved
 * value means.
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

public class OwnerListActivity extends Activity {

    ArrayList<ListItem> ownersArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_list);

        ownersArray = new ArrayList<>();
        ListItem owner = new ListItem("", "Visi ziņojumi", 0, false);
        ownersArray.add(owner);

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        String name = sharedPref.getString("name", "");
        String eMail = sharedPref.getString("email", "");
        int inspektors = sharedPref.getInt("inspekotrs", 0);
        int mapOwner = sharedPref.getInt("mapowner", 0);

        // The second entry exists only when both name and email are non-empty, and its label
        // depends on whether the stored "inspekotrs" value equals 1.
        if (!name.isEmpty() && !eMail.isEmpty()) {
            if (inspektors != 1) {
                ListItem owner1 = new ListItem("", "Mani ziņojumi", 0, false);
                ownersArray.add(owner1);
            }
            else {
                ListItem owner1 = new ListItem("", "Ziņojumi manai organizācijai", 0, false);
                ownersArray.add(owner1);
            }
        }
        else {
            // Without a signed-in user only the "all reports" entry exists
            mapOwner = 0;
        }

        // This index stays in range because mapOwner is forced to 0 when the list has a single
        // entry; with two entries a stored 1 marks the second one, and any other value would make
        // get throw IndexOutOfBoundsException.
        ownersArray.get(mapOwner).selected = true;
        final ListItemAdapter adapter = new ListItemAdapter(this, R.layout.list_item_text_and_checkbox, ownersArray);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) parent.getItemAtPosition(position);

                // Clearing every flag before setting the clicked one makes the list a single
                // choice, so onBackPressed finds at most one selected entry.
                for (ListItem i : ownersArray) {
                    i.selected = false;
                }

                item.setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onBackPressed() {
        int mapOwner = 0;
        // Saves the position of the selected entry, or 0 if no entry is selected.
        for (int i = 0; i < ownersArray.size(); i++) {
            ListItem item = ownersArray.get(i);
            if (item.selected)
            {
                mapOwner = i;
            }
        }

        SharedPreferences sharedPref = getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("mapowner", mapOwner);
        editor.commit();

        super.onBackPressed();
    }

}

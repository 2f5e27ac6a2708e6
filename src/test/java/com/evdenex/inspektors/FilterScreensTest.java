/*
 * Tests the three filter screens through their list rows, plus the ranking adapter. Rows are
 * tapped by position. Each screen's choices are checked after Back, in the saved settings, and by
 * reopening the screen and reading every row's text and check box. The status screen allows any
 * set of rows, the time screen exactly one, and the owner screen shows a second row that depends
 * on who is signed in.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The status, time and owner filter screens, and the ranking rows.
 */
public class FilterScreensTest extends AppTest {

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    static void tap(Activity activity, int... positions) {
        for (int position : positions) {
            // Clicks with no row view, by position alone, as the list's click listener receives
            // it.
            list(activity).performItemClick(null, position, 0);
        }
    }

    /** Each row as its text, with "+" when its box is checked. */
    static String rows(Activity activity) {
        ListView list = list(activity);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds a fresh row for each position, so the text and check box reflect the
            // adapter's current items.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.textView2)).getText())
                    .append(((CheckBox) row.findViewById(R.id.checkBox)).isChecked() ? "+" : "").append(';');
        }
        return rows.toString();
    }

    @Test
    public void statusFilterTogglesRowsAndSavesTheirDigits() {
        StatusListActivity activity = Robolectric.setupActivity(StatusListActivity.class);
        // Row 3 is tapped twice, so it ends unchecked; rows 0, 2 and 4 remain, which saves "024".
        tap(activity, 4, 0, 3, 2, 3);
        // The choice is saved on Back, not on each tap.
        activity.onBackPressed();
        assertEquals("024", settings().getString("mapstatuses", ""));
        assertEquals("pieteikts+;nav atrisnāts;izvērtēšanā+;sakopu pats;atrisināts+;pārsūtīts;noraidīts;",
                rows(Robolectric.setupActivity(StatusListActivity.class)));
    }

    @Test
    public void timeFilterKeepsOneChoice() {
        TimeListActivity activity = Robolectric.setupActivity(TimeListActivity.class);
        // Before any choice is saved, the first row is checked.
        assertEquals("šodien+;nedēļa;mēnesis;ceturksnis;", rows(activity));
        // Tapping row 3 and then row 1 leaves only row 1 checked.
        tap(activity, 3, 1);
        assertEquals("šodien;nedēļa+;mēnesis;ceturksnis;", rows(activity));
        activity.onBackPressed();
        // The time is saved as position plus one: row 1 becomes 2.
        assertEquals(2, settings().getInt("maptime", 1));
    }

    @Test
    public void ownerFilterOffersOwnReportsOnlyToAKnownUser() {
        settings().edit().putInt("mapowner", 1).commit();
        // Without a known user, only the all-reports row is offered, and it is checked even though
        // mapowner is 1.
        assertEquals("Visi ziņojumi+;", rows(Robolectric.setupActivity(OwnerListActivity.class)));

        signIn("Anna", "anna@example.lv");
        OwnerListActivity activity = Robolectric.setupActivity(OwnerListActivity.class);
        // With a user signed in, mapowner 1 checks the second row.
        assertEquals("Visi ziņojumi;Mani ziņojumi+;", rows(activity));
        tap(activity, 0);
        activity.onBackPressed();
        assertEquals(0, settings().getInt("mapowner", 1));

        settings().edit().putInt("inspekotrs", 1).commit();
        activity = Robolectric.setupActivity(OwnerListActivity.class);
        // For an inspector, the second row names the organization instead, and mapowner 0 from the
        // previous step checks the first row.
        assertEquals("Visi ziņojumi+;Ziņojumi manai organizācijai;", rows(activity));
        tap(activity, 1);
        activity.onBackPressed();
        assertEquals(1, settings().getInt("mapowner", 0));
    }

    @Test
    public void topAdapterShowsPlaceNameAndLabel() {
        ArrayList<ListTop> tops = new ArrayList<>(Arrays.asList(
                new ListTop("1.", "Jānis", "12 atrisināti"), new ListTop("2.", "Anna", "7 atrisināti")));
        TopAdapter adapter = new TopAdapter(RuntimeEnvironment.getApplication(), R.layout.list_top, tops);
        // A null parent is allowed here; the row for position 1 shows the second entry.
        View row = adapter.getView(1, null, null);
        assertEquals("2.", ((TextView) row.findViewById(R.id.textView15)).getText().toString());
        assertEquals("Anna", ((TextView) row.findViewById(R.id.textView18)).getText().toString());
        assertEquals("7 atrisināti", ((TextView) row.findViewById(R.id.textView19)).getText().toString());
    }
}

/*
 * Tests for browsing reports against the stub server. Each test first sends its own reports
 * directly to the server, using a fresh e-mail, and then starts the screen under test. The helpers
 * do four jobs: they build reports, record the app's own request URIs through a CookieHandler,
 * count Volley dispatcher threads, and wait for lists and details to load. Details are checked
 * field by field. Intents are checked through the activity that each screen starts.
 */
package com.evdenex.inspektors;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the reports that the test first sends to the stub server: map, list, filters menu,
 * details with photos, navigation and the resolve button.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends AppTest {

    /** A report sent straight to the server, with photos of these widths; its id. */
    static String report(String email, String description, int... photoWidths) throws Exception {
        // Reports are placed at 56.95, 24.1 with 5 m accuracy; the distance and GPS checks below
        // rely on these numbers.
        String id = new JSONObject(server("/api/v1/add", "e-mail", email, "description", description,
                "gps_lat", "56.95", "gps_long", "24.1", "gps_acc", "5")).getString("id");
        for (int width : photoWidths) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each width gives a 50-pixel-high JPEG, sent base64 under the report's id. For
            // example, widths 120 and 90 give two photos, in that order.
            Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            server("/api/v1/image/add", "id", id, "base64", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        }
        return id;
    }

    static String resolved(String id) throws Exception {
        // Resolves the report as an inspector; returning the id lets this wrap report(...)
        // directly.
        server("/api/v1/b/resolve/" + id, "e-mail", "janis@vvd.example", "comment", "Sakopts", "inspektor", "1");
        return id;
    }

    /** Shows only the reports that this e-mail sent or resolved. */
    static void mine(String email) {
        signIn("Tests", email);
        // A settings entry read by the app's owner filter; signIn() must come first because the
        // owner screen offers own reports only to a known user.
        settings().edit().putInt("mapowner", 1).commit();
    }

    static String unique() {
        // Each test gets its own e-mail, so reports left on the stub server by other tests do not
        // show up among this user's rows.
        return "t" + System.nanoTime() + "@example.lv";
    }

    /** The address of each request that the app makes from now on. */
    static List<URI> requests() {
        // Requests may come from network threads while the test thread reads the list.
        List<URI> requests = new CopyOnWriteArrayList<>();
        // HttpURLConnection asks the default CookieHandler about every request it makes, so this
        // records each URI. The empty map returned adds no cookies. Call it after report(), so the
        // test's own server calls are not recorded.
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                requests.add(uri);
                return Map.of();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        return requests;
    }

    @After
    public void forgetRequests() {
        // Uninstalls the recorder, so later tests do not keep filling a list that no longer
        // matters.
        CookieHandler.setDefault(null);
    }

    /** The user's e-mail went to the server, and only over https. */
    static void emailOnlyOverHttps(List<URI> requests) {
        boolean sent = false;
        for (URI uri : requests) {
            // Any request that carries the e-mail in its query must use https, and at least one
            // such request must have been made.
            if (uri.getRawQuery() != null && uri.getRawQuery().contains("email=")) {
                assertEquals("https", uri.getScheme());
                sent = true;
            }
        }
        assertTrue(sent);
    }

    static int networkThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts live Volley network dispatcher threads, which the app's request queues start
            // and stop.
            count += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        return count;
    }

    static ListView issueList(IssueListActivity activity, int rows) {
        ListView list = activity.findViewById(R.id.listView);
        // Waits for the exact row count, not just an adapter, since rows arrive only after the
        // server answers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void mapShowsPinsByStatusAndOpensDetails() throws Exception {
        String email = unique();
        String fresh = report(email, "Jauns");
        String done = resolved(report(email, "Atrisināts"));
        mine(email);
        // A maptype of 1 must show the map as satellite; this is checked below.
        settings().edit().putInt("maptype", 1).commit();
        List<URI> requests = requests();
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // In this environment, the map fragment's view lists its markers in a ListView, which is
        // how pins are counted and clicked.
        ListView pins = fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> pins.getCount() == 2);
        emailOnlyOverHttps(requests);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        for (int i = 0; i < 2; i++) {
            Marker marker = (Marker) pins.getItemAtPosition(i);
            boolean isFresh = marker.getTag().equals(fresh);
            assertEquals("Ziņojums Nr. " + (isFresh ? fresh : done), marker.getTitle());
            // An open report must have a gray pin, and a resolved one a green pin.
            assertEquals(isFresh ? R.drawable.gray_map : R.drawable.green_map, marker.icon.resourceId);
        }
        // The click opens details for the second pin, whichever report that is; its tag must
        // become the issue number.
        pins.performItemClick(null, 1, 0);
        Intent details = started(activity);
        assertEquals(MapDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((Marker) pins.getItemAtPosition(1)).getTag(), details.getStringExtra("issue_number"));
    }

    @Test
    public void mapResumedWhileLoadingClosesEachDialogAndStopsItsThreadsAtTheEnd() {
        int before = networkThreads();
        ActivityController<MapsActivity> map = Robolectric.buildActivity(MapsActivity.class)
                .create().start().resume().pause().resume();
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) return false;
            }
            return true;
        });
        // Four extra dispatcher threads are expected while the screen is alive, and destroying it
        // must bring the count back to where it started.
        assertEquals(before + 4, networkThreads());
        map.pause().stop().destroy();
        waitFor(() -> networkThreads() == before);
    }

    @Test
    public void listShowsRowsAndOpensDetails() throws Exception {
        String email = unique();
        String id = report(email, "Izcirsti koki parkā");
        mine(email);
        List<URI> requests = requests();
        IssueListActivity activity = Robolectric.setupActivity(IssueListActivity.class);
        ListView list = issueList(activity, 1);
        emailOnlyOverHttps(requests);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ziņojuma Nr. " + id, ((TextView) row.findViewById(R.id.textView4)).getText().toString());
        // Only the leading digits of the year are checked, so the test does not depend on today's
        // date.
        assertTrue(((TextView) row.findViewById(R.id.textView6)).getText().toString().startsWith("Datums: 20"));
        assertEquals("pieteikts", ((TextView) row.findViewById(R.id.textView12)).getText().toString());
        assertEquals("Izcirsti koki parkā", ((TextView) row.findViewById(R.id.textView14)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(id, started(activity).getStringExtra("issue_number"));
    }

    @Test
    public void filtersChangeTheRows() throws Exception {
        String email = unique();
        report(email, "Jauns");
        String done = resolved(report(email, "Atrisināts"));
        mine(email);
        // Status digit 4 is the resolved row, and maptime 2 is the second time row, as
        // FilterScreensTest shows. With both set, only the resolved report remains.
        settings().edit().putString("mapstatuses", "4").putInt("maptime", 2).commit();
        IssueListActivity activity = Robolectric.setupActivity(IssueListActivity.class);
        ListView list = issueList(activity, 1);
        assertEquals(done, ((ListIssue) list.getItemAtPosition(0)).issueNumer);

        // An inspector sees the reports of the whole organization, and no other's.
        String colleague = report("inspektors@vvd.example", "Kolēģa ziņojums");
        String otherOrganization = report("anna@vvd.example", "Citas pārvaldes ziņojums");
        signIn("janis", "janis@vvd.example");
        // The key name is used exactly as the app's settings spell it. Status digit 0 keeps newly
        // reported issues, which covers both fresh reports below.
        settings().edit().putInt("inspekotrs", 1).putString("mapstatuses", "0").commit();
        ListView organization = Robolectric.setupActivity(IssueListActivity.class).findViewById(R.id.listView);
        waitFor(() -> organization.getAdapter() != null);
        boolean sawColleague = false;
        for (int i = 0; i < organization.getCount(); i++) {
            String issue = ((ListIssue) organization.getItemAtPosition(i)).issueNumer;
            sawColleague |= issue.equals(colleague);
            // The colleague's report, sent under the same domain, must be listed, and the other
            // organization's report never.
            assertFalse(issue.equals(otherOrganization));
        }
        assertTrue(sawColleague);
    }

    @Test
    public void filtersMenuOpensEachFilterScreen() {
        IssueListActivity activity = Robolectric.setupActivity(IssueListActivity.class);
        Class<?>[] screens = {StatusListActivity.class, TimeListActivity.class, OwnerListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu button must still be present after each filter screen is started, because
            // the loop clicks it again.
            assertNotNull(activity.findViewById(R.id.action_filters));
            shadowOf(activity).clickMenuItem(R.id.action_filters);
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(shadowOf(popup).isShowing());
            // Menu item i must open screens[i], so the menu order is status, time, owner.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            assertEquals(screens[i].getName(), started(activity).getComponent().getClassName());
        }
    }

    @Test
    public void detailsShowTheReportAndItsPhotos() throws Exception {
        String id = report(unique(), "Eļļa grāvī", 120, 90);
        Intent intent = new Intent().putExtra("issue_number", id);
        MapDetailsActivity activity = Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.textView1);
        ImageView second = activity.findViewById(R.id.imageView4);
        // Waits for both the text and the second photo, since they load separately.
        waitFor(() -> description.getText().length() > 0 && second.getDrawable() != null);
        assertEquals("Eļļa grāvī", description.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.textView5)).getText().toString().startsWith("Pieteikuma datums: 20"));
        assertEquals("Status: pieteikts", ((TextView) activity.findViewById(R.id.textView7)).getText().toString());
        // 56.950001 and 24.100000 are what 56.95 and 24.1 give as float values printed with six
        // decimals.
        assertEquals("GPS: 56.950001, 24.100000 +/- 5m", ((TextView) activity.findViewById(R.id.textView8)).getText().toString());
        // The second photo is the 90-pixel one, so the photos must be shown in the order they were
        // sent.
        assertEquals(90, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
        // Only two photos were sent, so the next photo slot stays empty.
        assertEquals(null, ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable());

        second.performClick();
        Intent photo = started(activity);
        // The image number is zero-based: the second photo is "1".
        assertEquals("1", photo.getStringExtra("image_number"));
        ImageViewActivity full = Robolectric.buildActivity(ImageViewActivity.class, photo).setup().get();
        ImageView image = full.findViewById(R.id.imageView6);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    static MapDetailsActivity loadedDetails(String id) {
        Intent intent = new Intent().putExtra("issue_number", id);
        MapDetailsActivity activity = Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
        // The GPS line is filled only after the report has loaded, so it signals that the screen
        // is ready.
        waitFor(() -> ((TextView) activity.findViewById(R.id.textView8)).getText().length() > 0);
        return activity;
    }

    @Test
    public void navigationOpensTheMapsApp() throws Exception {
        String id = report(unique(), "Kur tas ir?");
        MapDetailsActivity activity = loadedDetails(id);
        activity.findViewById(R.id.button11).performClick();
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.maps.MapsActivity", intent.getComponent().getClassName());
        // The destination is the report's position, labelled with its number in parentheses.
        assertEquals("http://maps.google.com/maps?daddr=56.95,24.1 (Ziņojums Nr. " + id + ")", intent.getDataString());
    }

    @Test
    public void resolveButtonOpensTheResolutionNearTheReport() throws Exception {
        String id = report(unique(), "Atkritumi");
        signIn("Līga", "liga@example.lv");
        // Roughly 0.0003° north (about 33 m) and 0.0004° east (about 24 m at this latitude), so
        // about 41 m from the report, inside the 100 m limit.
        fix(56.9503, 24.1004, 5);
        MapDetailsActivity activity = loadedDetails(id);
        activity.findViewById(R.id.button10).performClick();
        Intent intent = started(activity);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Mode 1 together with the issue number opens the report screen as a resolution of this
        // report.
        assertEquals(1, intent.getIntExtra("mode", 0));
        assertEquals(id, intent.getStringExtra("issue_number"));
    }

    @Test
    public void resolveIsRefusedOrHidden() throws Exception {
        String id = report(unique(), "Atkritumi");
        // 0.01° north of the report, about 1114 m away, which is what the second toast reports.
        fix(56.96, 24.1, 5);
        MapDetailsActivity activity = loadedDetails(id);
        activity.findViewById(R.id.button10).performClick();
        assertEquals("Lai jums būtu iespēja atrisināt ziņojumu, jums vajag ievadīt savu vardu un e-pastu",
                ShadowToast.getTextOfLatestToast());
        signIn("Līga", "liga@example.lv");
        // Signing in after the screen has loaded is enough, so the name and e-mail are read when
        // the button is clicked.
        activity.findViewById(R.id.button10).performClick();
        assertEquals("Attalums no ziņojuma vietas nedrikst būt lielaks par 100m, tagad ir 1114m",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        MapDetailsActivity done = loadedDetails(resolved(report(unique(), "Jau sakopts")));
        View resolve = done.findViewById(R.id.button10);
        // A report that is already resolved must have its resolve button hidden once it loads.
        waitFor(() -> resolve.getVisibility() == View.GONE);
    }
}

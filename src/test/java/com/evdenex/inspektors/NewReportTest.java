package com.evdenex.inspektors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new report and the resolution of one: photos, comment and sending, and the rules that refuse
 * to send.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewReportTest extends AppTest {

    @Before
    public void camera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The row at this position, as the list shows it. */
    static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        return activity.adapter.getView(position, null, list);
    }

    /** Taps a camera button and gives back a photo of this colour, as the camera app would. */
    static void takePhoto(MainActivity activity, View button, int color) throws Exception {
        button.performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(activity.currentPicturePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Writes the comment in the send row's dialog. */
    static void comment(MainActivity activity, String text) {
        row(activity, activity.adapter.getCount() - 1).findViewById(R.id.editText).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void send(MainActivity activity) {
        row(activity, activity.adapter.getCount() - 1).findViewById(R.id.button2).performClick();
    }

    static int pixel(MainActivity activity, int position) {
        ImageView image = row(activity, position).findViewById(R.id.imageView);
        return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void photosAreAddedChangedAndDeleted() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, activity.adapter.getCount());
        takePhoto(activity, row(activity, 0).findViewById(R.id.button), Color.RED);
        takePhoto(activity, row(activity, 1).findViewById(R.id.button), Color.BLUE);
        assertEquals(4, activity.adapter.getCount());
        takePhoto(activity, row(activity, 0).findViewById(R.id.button3), Color.GREEN);
        assertTrue(Color.green(pixel(activity, 0)) > 200 && Color.blue(pixel(activity, 1)) > 200);
        row(activity, 1).findViewById(R.id.button4).performClick();
        assertEquals(1, activity.images.size());
        assertEquals(1, activity.imagePathes.size());
        assertEquals(3, activity.adapter.getCount());
    }

    @Test
    public void commentIsKeptInTheSendRow() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        comment(activity, "Izgāztas riepas mežā");
        assertEquals("Izgāztas riepas mežā", activity.comment);
        assertEquals("Izgāztas riepas mežā",
                ((TextView) row(activity, 1).findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void newReportIsSentWithItsPhotosAndShared() throws Exception {
        signIn("Pēteris", "peteris@example.lv");
        settings().edit().putBoolean("facebook", true).putBoolean("twitter", true).commit();
        fix(56.9496, 24.1052, 8);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        takePhoto(activity, row(activity, 0).findViewById(R.id.button), Color.RED);
        takePhoto(activity, row(activity, 1).findViewById(R.id.button), Color.BLUE);
        comment(activity, "Naftas produkti upē");
        send(activity);

        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("Naftas produkti upē"));
        waitFor(() -> "Ziņojums ir veiksmīgi nosūtīts!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, activity.adapter.getCount());
        assertEquals("", activity.comment);

        JSONObject list = new JSONObject(server("/api/v1/detailed/list?email=peteris%40example.lv")).getJSONObject("data");
        String id = list.keys().next();
        JSONObject details = new JSONObject(server("/api/v1/b/details/" + id)).getJSONObject("data");
        assertEquals("Naftas produkti upē", details.getString("description"));
        assertEquals("new", details.getString("status"));
        assertEquals(56.9496, details.getDouble("lat"), 1e-6);
        assertEquals(2, details.getJSONArray("images").length());
    }

    @Test
    public void resolutionIsSentAndTheScreenCloses() throws Exception {
        String id = new JSONObject(server("/api/v1/add", "e-mail", "citi@example.lv", "description",
                "Atkritumi krastā", "gps_lat", "57.0", "gps_long", "24.0", "gps_acc", "5")).getString("id");
        signIn("Līga", "liga@example.lv");
        fix(57.0, 24.0, 5);
        Intent intent = new Intent().putExtra("mode", 1).putExtra("issue_number", id);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        takePhoto(activity, row(activity, 0).findViewById(R.id.button), Color.GREEN);
        comment(activity, "Sakopts");
        send(activity);
        waitFor(activity::isFinishing);

        JSONObject details = new JSONObject(server("/api/v1/b/details/" + id)).getJSONObject("data");
        assertEquals("pre_approve", details.getString("status"));
        assertEquals(1, details.getInt("resolved_images"));
        JSONObject resolved = new JSONObject(server("/api/v1/b/list?email=liga%40example.lv")).getJSONObject("data");
        assertTrue(resolved.has(id));

        // A resolve that the server refuses uploads nothing and keeps the photo and the screen.
        intent.putExtra("issue_number", "999999");
        MainActivity refused = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        takePhoto(refused, row(refused, 0).findViewById(R.id.button), Color.GREEN);
        comment(refused, "Sakopts");
        send(refused);
        waitFor(() -> "Eh, misēklis! Lūdzu, pārbaudi, vai ir savienojums ar internetu!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertEquals(1, refused.images.size());
    }

    @Test
    public void sendRefusesWithoutWhatItNeeds() throws Exception {
        gpsOn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        send(activity);
        assertEquals("Lūdzu, pievieno vismaz vienu fotogrāfiju un apraksti pārkāpumu!", ShadowToast.getTextOfLatestToast());
        takePhoto(activity, row(activity, 0).findViewById(R.id.button), Color.RED);
        ShadowToast.reset();
        send(activity);
        assertEquals("Lūdzu, pievieno vismaz vienu fotogrāfiju un apraksti pārkāpumu!", ShadowToast.getTextOfLatestToast());

        comment(activity, "Dūmi");
        ShadowToast.reset();
        send(activity);
        assertEquals("Nav GPS pārklājuma vai neprecizitāte lielāka kā 100 m!", ShadowToast.getTextOfLatestToast());

        fix(56.95, 24.1, 150);
        assertEquals("GPS precizitāte ir 150 m.",
                ((TextView) row(activity, 2).findViewById(R.id.textView3)).getText().toString());
        ShadowToast.reset();
        send(activity);
        assertEquals("Nav GPS pārklājuma vai neprecizitāte lielāka kā 100 m!", ShadowToast.getTextOfLatestToast());

        fix(59.437, 24.7536, 10);
        ShadowToast.reset();
        send(activity);
        assertEquals("Šī vieta nav Latvijā!", ShadowToast.getTextOfLatestToast());

        fix(56.95, 24.1, 10);
        send(activity);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(activity.progress);
    }

    @Test
    public void resizeKeepsTallAndWideImagesInsideTheBox() throws Exception {
        Method resize = MainActivity.class.getDeclaredMethod("resize", Bitmap.class, int.class, int.class);
        resize.setAccessible(true);
        Bitmap tall = (Bitmap) resize.invoke(null, Bitmap.createBitmap(750, 4000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(360, tall.getWidth());
        assertEquals(1920, tall.getHeight());
        Bitmap wide = (Bitmap) resize.invoke(null, Bitmap.createBitmap(4000, 750, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(1080, wide.getWidth());
        assertEquals(202, wide.getHeight());
    }
}

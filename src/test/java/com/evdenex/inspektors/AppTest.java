package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the settings file, the device's position, the stub report server and
 * waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The file name must match the one the app reads, or values written here never reach it.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.evdenex.inspektors.settings", Context.MODE_PRIVATE);
    }

    /** A user with this name and e-mail, not an inspector. */
    static void signIn(String name, String email) {
        // commit, not apply, so the write is finished before the app reads it.
        settings().edit().putString("name", name).putString("email", email).commit();
    }

    static LocationManager gpsOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider makes GPSTracker register for its updates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** The device's GPS fix. */
    static void fix(double latitude, double longitude, float accuracy) {
        LocationManager manager = gpsOn();
        // the tracker asks for a fix at most every 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Both times are set to now, so the fix counts as current and GPSTracker's newest-by-time
        // check keeps it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Delivers the listener call that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, or fails after 20 s. */
    static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 20 000 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each idle, so a condition that already holds returns
            // without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms pauses let background network threads progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that this one started, waiting for it. */
    static Intent started(Activity activity) {
        // A one-slot array because the lambda cannot assign a local. getNextStartedActivity
        // consumes the intent, so it is kept here.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Calls the stub report server directly: a GET, or a form POST when form is given. */
    static String server(String path, String... form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://reports.example" + path).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // Form entries are name, value pairs. An odd count throws at form[i + 1]. Only values
            // are encoded: ("id", "7", "base64", "a+b") gives id=7&base64=a%2Bb.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i > 0 ? "&" : "").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            // Enabling output turns the request into a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any error status makes getInputStream throw, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}

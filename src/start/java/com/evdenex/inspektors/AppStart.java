/*
 * Runs the app's launcher activity under Robolectric and saves a picture of its first screen.
 * main() runs the single test through JUnit and exits with 0 on success or 1 on failure, printing
 * each failure's trace. The test asks the package manager for the launch intent, builds the named
 * activity with that intent, lets pending work finish, then draws the window into a PNG.
 */
package com.evdenex.inspektors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: takes the launch intent that the
 * package manager gives for the app's package, starts that activity and saves its screen as
 * target/start.png. Run: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the package declares no launcher activity;
        // the next line then fails the test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs work posted during setup, so the screen is drawn in its settled state.
        shadowOf(activity.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, so the picture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the stream cannot be opened if
        // the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + activity.getClass().getName() + ", screen saved as target/start.png");
    }
}

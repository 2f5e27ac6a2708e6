package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (not served here): logs the app's foreground
 * time locally and sends nothing.
 */
public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activate " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivate " + context.getClass().getSimpleName());
    }
}

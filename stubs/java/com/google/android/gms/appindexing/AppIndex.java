package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Services' App Indexing (not served here): logs the actions and reports them
 * to no server.
 */
public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final class AppIndexApi {
        public static void start(GoogleApiClient client, Action action) {
            // Returns nothing, where Play Services' start gives a PendingResult.
            Log.d("AppIndex", "start " + action.type + " " + action.object.name);
        }

        public static void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action.type + " " + action.object.name);
        }
    }
}

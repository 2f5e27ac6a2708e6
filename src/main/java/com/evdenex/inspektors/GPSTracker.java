/*
 * Tracks the device's position and hands each new fix to the report screen. getLocation()
 * registers this object for updates with each enabled provider out of GPS and network, and fills
 * the stored fix from their last known positions. After that, the LocationManager calls
 * onLocationChanged(). That call replaces the fix and, when the context is MainActivity, pushes
 * the fix's accuracy into that screen's adapter. The getters read the stored fix, and
 * canGetLocation() reflects only the most recent getLocation() call.
 */
package com.evdenex.inspektors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Follows the device's position through the GPS and network providers. Updates are delivered on
 * the main looper, so getLocation() may also be called from a background thread.
 */
public class GPSTracker implements LocationListener {

    /**
     * Together with the next constant, this asks for at most one update every 10 000 ms and every
     * 1 m moved.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    private final Context mContext;
    private Location location;
    /**
     * Set only by getLocation(): true when at least one of the two providers was enabled on that
     * call.
     */
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        this.mContext = context;
        // Pushes a fix that is already known to the screen, so it shows an accuracy before the
        // first update arrives.
        if (getLocation() != null) {
            onLocationChanged(location);
        }
    }

    /**
     * Asks each enabled provider for updates and keeps the newest fix that one of them knows.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Reset on every call, so a provider that was switched off since the previous call is
        // noticed here.
        canGetLocation = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                // A last known fix is kept only when it is newer by fix time. For example, if the
                // held fix has time 5000 and the network reports 8000, the network fix replaces
                // it; a network fix at 3000 would be ignored. The held fix may come from an
                // earlier call or from an update.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        // Null when no provider was enabled and no fix has ever been held.
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0 while no fix is held; the longitude and accuracy getters do the same.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public float getAccuracy() {
        return location != null ? location.getAccuracy() : 0;
    }

    /**
     * Offers the system's location settings when no provider is enabled.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS iestatījumi");
        alertDialog.setMessage("GPS nav ieslēgts. Vai vēlies atvērt iestatījumus?");
        alertDialog.setPositiveButton("Iestatījumi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system screen where location providers are switched on; only the next
                // getLocation() call will see the change.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Atcelt", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Keeps the new fix and shows its accuracy on the new report screen.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Replaces the fix whatever its age, unlike getLocation(), which keeps the newest.
        this.location = location;
        // Only the report screen shows accuracy; in any other context the fix is just stored.
        if (mContext instanceof MainActivity) {
            ListViewAdapter adapter = ((MainActivity) mContext).adapter;
            adapter.GPSaccuracy = location.getAccuracy();
            // Makes the list redraw so its rows read the new GPSaccuracy.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Provider changes have no handler here; they take effect only on the next getLocation() call.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

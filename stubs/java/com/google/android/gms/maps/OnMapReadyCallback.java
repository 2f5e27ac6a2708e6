package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (Play Services are not served here).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

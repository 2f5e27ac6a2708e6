package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: what MarkerOptions gave it, and a tag.
 */
public final class Marker {
    public final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private final LatLng position;
    private Object tag;

    /**
     * Copies the options once; title, snippet, icon and position never change afterwards.
     */
    public Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}

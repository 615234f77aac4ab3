/*
 * Stand-in for Google Maps' MarkerOptions: keeps what a marker is made with.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;
    private int icon;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    /** The icon is the drawable id that BitmapDescriptorFactory.fromResource gives. */
    public MarkerOptions icon(int icon) { this.icon = icon; return this; }
    /**
     * The anchor is dropped here; Maps keeps it.
     */
    public MarkerOptions anchor(float u, float v) { return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public int getIcon() { return icon; }
}

/*
 * Stand-in for Google Maps' Marker: a marker on a GoogleMap stand-in, dropped from it by remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() { map.remove(this); }

    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }
    /**
     * The Maps Marker has no such getter.
     */
    public int getIcon() { return options.getIcon(); }
}

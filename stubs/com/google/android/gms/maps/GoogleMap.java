/*
 * Stand-in for Google Maps' GoogleMap: it draws nothing and keeps the map type, camera and
 * markers it is given, so a run can read them back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** The plain view draws no controls, so there is nothing to set. */
    public static class UiSettings {
        /**
         * Ignored here, unlike Google Maps, which shows or hides the zoom controls.
         */
        public void setZoomControlsEnabled(boolean enabled) { }
        public void setCompassEnabled(boolean enabled) { }
    }

    private int mapType;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public UiSettings getUiSettings() { return uiSettings; }

    /** Takes what CameraUpdateFactory makes: here, the new camera itself. */
    public void moveCamera(CameraPosition update) { camera = update; }
    public CameraPosition getCameraPosition() { return camera; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers added and not removed, in the order they were added. */
    public List<Marker> getMarkers() { return new ArrayList<Marker>(markers); }
}

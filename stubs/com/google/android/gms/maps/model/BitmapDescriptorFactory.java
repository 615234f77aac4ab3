/*
 * Stand-in for Google Maps' BitmapDescriptorFactory: a marker icon is kept as its drawable id.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * Gives the bare id, not a Maps BitmapDescriptor.
     */
    public static int fromResource(int resourceId) {
        return resourceId;
    }
}

/*
 * Stand-in for Google Maps' CameraUpdateFactory: a camera update is the new camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /**
     * Returns the position itself, unlike Google Maps, which returns a CameraUpdate.
     */
    public static CameraPosition newLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}

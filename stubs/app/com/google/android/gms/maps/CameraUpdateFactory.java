/*
 * Stand-in for the map library (package com.google.android.gms.maps), written for this app
 * because no registry serves it. It draws no tiles; it only keeps what the app does to the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** A move that centres on latLng at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new IllegalArgumentException("No target");
        }
        return new CameraUpdate(latLng, zoom);
    }
}

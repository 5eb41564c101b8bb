/*
 * Stand-in for the map library (package com.google.android.gms.maps.model), written for this app
 * because no registry serves it. It draws nothing; it only keeps what the app puts on the map.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks and how close.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

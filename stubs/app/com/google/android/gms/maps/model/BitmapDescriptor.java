/*
 * Stand-in for the map library (package com.google.android.gms.maps.model), written for this app
 * because no registry serves it. It draws nothing; it only keeps what the app puts on the map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image: either the default marker in a hue, or a bitmap.
 */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The hue of a default marker in degrees; meaningless for a bitmap image. */
    public float getHue() {
        return hue;
    }
}

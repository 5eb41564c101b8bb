/*
 * Stand-in for the map library (package com.google.android.gms.maps.model), written for this app
 * because no registry serves it. It draws nothing; it only keeps what the app puts on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: either the default marker in a hue, or a bitmap.
 */
public final class BitmapDescriptor {
    private final float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** The hue of a default marker in degrees; meaningless when getBitmap() is not null. */
    public float getHue() {
        return hue;
    }

    /** The bitmap image, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

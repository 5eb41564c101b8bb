/*
 * Stand-in for the map library (package com.google.android.gms.maps.model), written for this app
 * because no registry serves it. It draws nothing; it only keeps what the app puts on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    private BitmapDescriptorFactory() {
    }

    /** The default marker in the given hue, 0 (inclusive) to 360 (exclusive) degrees. */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0f && hue < 360f)) {
            throw new IllegalArgumentException("Hue out of range: " + hue);
        }
        return new BitmapDescriptor(hue);
    }

    /** A marker image made from the bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("No bitmap");
        }
        return new BitmapDescriptor(HUE_RED);
    }
}

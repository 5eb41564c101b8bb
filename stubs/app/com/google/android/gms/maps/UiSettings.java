/*
 * Stand-in for the map library (package com.google.android.gms.maps), written for this app
 * because no registry serves it. It draws no tiles; it only keeps what the app does to the map.
 */
package com.google.android.gms.maps;

/**
 * Which map controls are shown; the stand-in shows none.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}

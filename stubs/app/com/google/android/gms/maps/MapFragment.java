/*
 * Stand-in for the map library (package com.google.android.gms.maps), written for this app
 * because no registry serves it. It draws no tiles; it only keeps what the app does to the map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that shows a blank grey area in place of map tiles and owns one GoogleMap.
 */
public class MapFragment extends Fragment {
    /** Light grey shown where the map would be. */
    private static final int BACKGROUND_COLOR = 0xffe0e0e0;

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(BACKGROUND_COLOR);
        return layout;
    }

    /** The map of this fragment, made on the first call. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}

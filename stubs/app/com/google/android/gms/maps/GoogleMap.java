/*
 * Stand-in for the map library (package com.google.android.gms.maps), written for this app
 * because no registry serves it. It draws no tiles; it only keeps what the app does to the map.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one MapFragment. It keeps the map type, camera, listeners and the markers,
 * circles and lines added since the last clear(). The listeners are only kept: the host calls
 * them to act as the user or the location source.
 */
public final class GoogleMap {
    private static final String TAG = "GoogleMap";

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Called with the point the user tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Called when the user taps a marker; true means the tap was fully handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Called with each new own location while my-location is enabled. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Called while the user drags a marker. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    /** The whole world seen from far away until the first camera move. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();

    GoogleMap() {
    }

    public void setMapType(int type) {
        if (type < MAP_TYPE_NORMAL || type > MAP_TYPE_HYBRID) {
            Log.w(TAG, "Unknown map type " + type + ", kept anyway");
        }
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Traffic is not drawn. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** Own locations come from the host through the OnMyLocationChangeListener. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.getTarget(), update.getZoom());
        Log.d(TAG, "Camera at " + update.getTarget() + " zoom " + update.getZoom());
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle and line. */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public OnMyLocationChangeListener getOnMyLocationChangeListener() {
        return onMyLocationChangeListener;
    }

    /** Markers are not dragged here. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }
}

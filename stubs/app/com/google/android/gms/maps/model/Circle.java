/*
 * Stand-in for the map library (package com.google.android.gms.maps.model), written for this app
 * because no registry serves it. It draws nothing; it only keeps what the app puts on the map.
 */
package com.google.android.gms.maps.model;

/**
 * A circle on the map, made by GoogleMap.addCircle. The radius is in metres.
 */
public final class Circle {
    private LatLng center;
    private double radius;
    private int fillColor;

    public Circle(CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("Circle has no center");
        }
        this.center = options.getCenter();
        setRadius(options.getRadius());
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new IllegalArgumentException("Circle has no center");
        }
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("Negative radius: " + radius);
        }
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    /** Strokes are not drawn. */
    public void setStrokeColor(int color) {
    }
}

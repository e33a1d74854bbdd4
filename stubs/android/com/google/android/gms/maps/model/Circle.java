// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle on the map, made by GoogleMap.addCircle; remove() takes it off the map's list. */
public final class Circle {
    private final List<Circle> map;
    private LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, List<Circle> map) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center in the CircleOptions");
        }
        this.map = map;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public void remove() {
        map.remove(this);
    }

    public double getRadius() {
        return radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    // Read by tests.

    public LatLng getCenter() {
        return center;
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + " m, fill="
                + Integer.toHexString(fillColor) + ", stroke=" + Integer.toHexString(strokeColor)
                + "/" + strokeWidth + "}";
    }
}

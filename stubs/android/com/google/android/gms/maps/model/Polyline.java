// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A line on the map, made by GoogleMap.addPolyline. It copies the options' points, so adding to
 * the options later does not change it.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    public Polyline(PolylineOptions options) {
        points = Collections.unmodifiableList(new ArrayList<>(options.points));
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
    }

    // Read by tests.

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "Polyline{" + points.size() + " points, color=" + Integer.toHexString(color)
                + ", width=" + width + ", geodesic=" + geodesic + "}";
    }
}

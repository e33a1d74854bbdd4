// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicInteger;

/** A marker on the map, made by GoogleMap.addMarker. Its id is unique in the process. */
public final class Marker {
    private static final AtomicInteger nextId = new AtomicInteger();

    private final String id = "m" + nextId.getAndIncrement();
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private float rotation;
    private boolean flat;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in the MarkerOptions");
        }
        // Only these four fields come from the options; rotation, flatness and anchor start at
        // their defaults whatever the options hold, unlike the real marker.
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position is null");
        }
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void showInfoWindow() {
        // Nothing clears this flag, since the stub has no hideInfoWindow.
        infoWindowShown = true;
    }

    // Read by tests.

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + ", title=" + title + ", flat=" + flat
                + ", anchor=" + anchorU + "," + anchorV + "}";
    }
}

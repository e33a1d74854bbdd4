// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory. The map is drawn as Web Mercator tiles of 256 px, so
 * at zoom z the world is 256 * 2^z px wide.
 */
public final class CameraUpdate {
    static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** Exactly one of position, target and bounds is set; a NaN zoom keeps the current zoom. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds,
            int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera position this update leads to from current, on a map of width x height px. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        if (position != null) {
            builder.target(position.target).zoom(position.zoom).tilt(position.tilt)
                    .bearing(position.bearing);
        } else if (bounds != null) {
            builder.target(bounds.getCenter())
                    .zoom(zoomToFit(bounds, width - 2 * padding, height - 2 * padding));
        } else {
            builder.target(target).zoom(Float.isNaN(zoom) ? current.zoom : zoom)
                    .tilt(current.tilt).bearing(current.bearing);
        }
        CameraPosition result = builder.build();
        if (result.target == null) {
            throw new NullPointerException("camera target is null");
        }
        return result;
    }

    /** The largest zoom at which bounds fit in width x height px. */
    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (west > east) {
            east += 360.0;
        }
        double widthFraction = (east - west) / 360.0;
        double heightFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(zoomFor(widthFraction, width), zoomFor(heightFraction, height));
        return (float) zoom;
    }

    private static double zoomFor(double worldFraction, int pixels) {
        if (worldFraction <= 0) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.log(Math.max(pixels, 1) / (worldFraction * TILE_SIZE)) / Math.log(2);
    }

    /** Mercator y of a latitude, from -PI to PI over the drawn world. */
    static double mercatorY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }
}

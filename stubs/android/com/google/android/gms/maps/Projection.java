// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** The camera's view at the moment GoogleMap.getProjection() was called. */
public final class Projection {
    private final LatLngBounds visibleBounds;

    Projection(LatLngBounds visibleBounds) {
        this.visibleBounds = visibleBounds;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(visibleBounds);
    }
}

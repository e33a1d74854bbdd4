// Stand-in for the map scale bar library class of this name, which is not served by Maven Central.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A map scale bar. It keeps the ground distance one pixel covers at the zoom and latitude. */
public class MapScaleView extends View {
    private static final double EARTH_CIRCUMFERENCE_METRES = 40075016.686;
    private static final int TILE_SIZE = 256;

    private float zoom;
    private double latitude;
    private double metresPerPixel;

    public MapScaleView(Context context) {
        super(context);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        metresPerPixel = EARTH_CIRCUMFERENCE_METRES * Math.cos(Math.toRadians(latitude))
                / (TILE_SIZE * Math.pow(2, zoom));
        invalidate();
    }

    // Read by tests.

    public double getMetresPerPixel() {
        return metresPerPixel;
    }
}

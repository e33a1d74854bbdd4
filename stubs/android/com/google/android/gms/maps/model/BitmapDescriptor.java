// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: either a drawable resource id or a Bitmap. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 when this image is a Bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The Bitmap, or null when this image is a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

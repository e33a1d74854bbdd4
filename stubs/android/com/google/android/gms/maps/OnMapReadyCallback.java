// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that keeps what it is given and draws nothing. Camera moves take effect at once; the
 * camera listeners are then called from the main looper, as a real map calls them after its
 * animation. The camera is computed for a nominal viewport of VIEWPORT_WIDTH x VIEWPORT_HEIGHT px.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final int VIEWPORT_WIDTH = 1080;
    static final int VIEWPORT_HEIGHT = 1920;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** No-op: the stand-in draws no indoor maps. */
    public void setIndoorEnabled(boolean enabled) {
    }

    /** No-op: the stand-in draws no buildings. */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored; the real map also draws the location layer and throws
        // SecurityException when neither location permission has been granted.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Padding in px, taken off the viewport when newLatLngBounds fits the camera. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public Projection getProjection() {
        return new Projection(visibleBounds());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // Read and driven by tests.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * A tap on the marker: the click listener is called, and unless it returns true the marker's
     * info window is shown and the camera centres on it.
     */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    private void changeCamera(CameraUpdate update) {
        // Bounds fitting always uses the fixed viewport, so newLatLngBounds works before layout;
        // the real map throws IllegalStateException for that update while its view has no size.
        int width = Math.max(1, VIEWPORT_WIDTH - paddingLeft - paddingRight);
        int height = Math.max(1, VIEWPORT_HEIGHT - paddingTop - paddingBottom);
        CameraPosition position = update.apply(cameraPosition, width, height);
        // The zoom range is fixed here; on the real map it depends on the map type and the target.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        if (zoom != position.zoom) {
            position = new CameraPosition.Builder().target(position.target).zoom(zoom)
                    .tilt(position.tilt).bearing(position.bearing).build();
        }
        cameraPosition = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    private LatLngBounds visibleBounds() {
        // The region comes from the zoom and the fixed viewport only, ignoring tilt, bearing and
        // padding, unlike the real projection of the laid-out view.
        double worldPixels = CameraUpdate.TILE_SIZE * Math.pow(2, cameraPosition.zoom);
        double halfLongitude = VIEWPORT_WIDTH / 2.0 / worldPixels * 360.0;
        double halfMercatorY = VIEWPORT_HEIGHT / 2.0 / worldPixels * 2 * Math.PI;
        LatLng target = cameraPosition.target;
        double y = CameraUpdate.mercatorY(target.latitude);
        double south = CameraUpdate.latitudeOf(y - halfMercatorY);
        double north = CameraUpdate.latitudeOf(y + halfMercatorY);
        double west = target.longitude - halfLongitude;
        double east = target.longitude + halfLongitude;
        if (halfLongitude >= 180.0) {
            west = -180.0;
            east = Math.nextDown(180.0);
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /**
     * No setter takes this listener in this stub, so it is never called; the real map has
     * setOnCameraMoveStartedListener.
     */
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    /**
     * Likewise never called here: the stub has no setOnCameraMoveCanceledListener.
     */
    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }
}

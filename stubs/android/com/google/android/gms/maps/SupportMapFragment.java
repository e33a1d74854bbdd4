// Stand-in for the Google Maps SDK class of this name: the real SDK needs Google Play services on a device.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a map, usable from a layout's {@code <fragment>} tag. Its view, built in
 * code, is a FrameLayout with a blank map surface and, above it, a RelativeLayout holding the
 * map's controls, tagged as the app looks them up: the zoom controls (a LinearLayout holding the
 * button tagged "GoogleMapZoomInButton" and a zoom-out button), "GoogleMapCompass",
 * "GoogleMapMyLocationButton" and "GoogleMapToolbar". A new GoogleMap comes with each view.
 */
public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = inflater.getContext();
        map = new GoogleMap();

        FrameLayout root = new FrameLayout(context);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
        root.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout controls = new RelativeLayout(context);
        root.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", "GoogleMapZoomInButton", 1));
        zoomControls.addView(zoomButton(context, "-", null, -1));
        controls.addView(zoomControls,
                placed(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT));

        TextView compass = new TextView(context);
        compass.setText("N");
        compass.setGravity(Gravity.CENTER);
        compass.setTag("GoogleMapCompass");
        controls.addView(compass,
                placed(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT));

        Button myLocation = new Button(context);
        myLocation.setText("o");
        myLocation.setTag("GoogleMapMyLocationButton");
        controls.addView(myLocation,
                placed(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT));

        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setTag("GoogleMapToolbar");
        controls.addView(toolbar,
                placed(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT));

        for (OnMapReadyCallback callback : waiting) {
            postMapReady(callback);
        }
        waiting.clear();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Calls back onMapReady on the main thread, once this fragment has its view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            postMapReady(callback);
        }
    }

    // Read by tests.

    /** The map of the current view, or null while the fragment has no view. */
    public GoogleMap getMap() {
        return map;
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (map == ready) {
                    callback.onMapReady(ready);
                }
            }
        });
    }

    private Button zoomButton(Context context, String text, String tag, final int zoomChange) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    CameraPosition now = map.getCameraPosition();
                    CameraPosition next = new CameraPosition.Builder().target(now.target)
                            .zoom(now.zoom + zoomChange).tilt(now.tilt).bearing(now.bearing).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(next));
                }
            }
        });
        return button;
    }

    private static RelativeLayout.LayoutParams placed(int verb1, int verb2) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(verb1);
        params.addRule(verb2);
        return params;
    }
}

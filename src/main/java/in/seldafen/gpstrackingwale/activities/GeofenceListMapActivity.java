/*
 * Draws one saved geofence on a map. onCreate parses the latitude, longitude and Radius string
 * extras into fields and then asks the fragment for its map. onMapReady later draws the circle and
 * zooms to fit it, so the fields must be set before getMapAsync is called.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.BaseActivity;

/**
 * Shows one saved geofence from the settings list: a circle of "Radius" km centred at the
 * "latitude" and "longitude" extras (all three are the list row's texts).
 */
public class GeofenceListMapActivity extends BaseActivity implements OnMapReadyCallback {
    double latitude, longitude, radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_list_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Double.parseDouble throws on a missing (null) or non-numeric extra, so all three extras
        // must arrive as number strings.
        latitude = Double.parseDouble(intent.getStringExtra("latitude"));
        longitude = Double.parseDouble(intent.getStringExtra("longitude"));
        radius = Double.parseDouble(intent.getStringExtra("Radius"));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Radius is in km and CircleOptions takes metres, hence the × 1000. The zoom below drops
        // one level per doubling of the radius beyond 500 m: for 2 km, log2(2000 / 500) = 2 gives
        // zoom 16 − 2 = 14. Radii under 500 m give zooms above 16, and the int cast truncates, so
        // 14.7 becomes 14.
        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .fillColor(Color.parseColor("#20000000"))
                .strokeColor(Color.BLUE)
                .strokeWidth(2)
                .radius(radius * 1000);
        googleMap.addCircle(circleOptions);
        // The zoom that GeofenceActivity.getZoomLevel gives for this radius
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(),
                (int) (16 - Math.log(radius * 1000 / 500) / Math.log(2))));
    }
}

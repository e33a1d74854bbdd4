/*
 * Shows one vehicle alert as text from intent extras plus a single map marker at the alert's
 * position. The coordinates arrive as string extras and are parsed to floats in onCreate, while
 * the map is requested asynchronously. onMapReady applies the saved map type, then asks
 * CommonMethods.lookUpAddress for an address. In its callback it adds one marker whose icon
 * depends on the alert title, and moves the camera to it. The map-type button and onMapReady share
 * the "NORMAL"/"HYBRIDE" value kept in PrefManager, so the choice persists between launches of
 * this screen.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;


public class NotificationDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady assigns it.
     */
    GoogleMap googleMap;
    float latitude,longitude;
    String vehicleNo, title, body, date;
    TextView tvVehicleNo, tvTitle, tvBody, tvDate;
    Button btnMapType;
    /**
     * Last address the lookup returned, used as the marker snippet; stays null if the lookup never
     * supplies one.
     */
    String address;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        prefManager = new PrefManager(this);

        tvVehicleNo = (TextView) findViewById(R.id.tvVehicleNo);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvBody = (TextView) findViewById(R.id.tvBody);
        tvDate = (TextView) findViewById(R.id.tvDate);
        btnMapType = (Button) findViewById(R.id.btnMapType);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Intent intent = getIntent();

        // Both coordinate extras must be numeric strings: a missing one throws
        // NullPointerException and a non-number throws NumberFormatException, so onCreate fails in
        // either case.
        latitude = Float.parseFloat(intent.getStringExtra("latitude"));
        longitude = Float.parseFloat(intent.getStringExtra("longitude"));
        vehicleNo = intent.getStringExtra("VehicleNo");
        body = intent.getStringExtra("body");
        title = intent.getStringExtra("title");
        date = intent.getStringExtra("date");

        // A missing extra appears as the text "null" after its label, because string concatenation
        // renders null that way.
        tvVehicleNo.setText("VehicleNo: "+vehicleNo);
        tvTitle.setText(title);
        tvBody.setText("Message: "+body);
        tvDate.setText("Date: "+date);

        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // googleMap stays null until onMapReady; until then the button does nothing.
                if (googleMap == null) {
                    return;
                }
                // Only the exact stored values "NORMAL" and "HYBRIDE" toggle. Any other stored
                // value leaves the button inert, while onMapReady treats that value as normal.
                if (prefManager.getMapType().equals("NORMAL")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    prefManager.setMaptype("HYBRIDE");
                } else if (prefManager.getMapType().equals("HYBRIDE")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    prefManager.setMaptype("NORMAL");
                }
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Only "HYBRIDE" selects the hybrid map; every other stored value gives the normal map.
        this.googleMap.setMapType(prefManager.getMapType().equals("HYBRIDE") ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setIndoorEnabled(true);
        this.googleMap.setBuildingsEnabled(false);
        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        final LatLng latLong = new LatLng(latitude,longitude);

        // The marker is added once the address lookup has returned.
        CommonMethods.lookUpAddress(this, latitude, longitude, new CommonMethods.AddressListener() {
            @Override
            public void onAddress(String line) {
                // A null line keeps the previous address, so on first use the snippet is null and
                // the info window shows only the title.
                if (line != null) {
                    address = line;
                }
                // Marker icon depends on the alert type
                if (title.equals("OVER SPEED ALERT") || title.equals("GEOFENCE ENTER ALERT") || title.equals("GEOFENCE EXIT ALERT") || title.equals("HARSH ACCELERATION ALERT") || title.equals("HARSH BREAKING ALERT") || title.equals("RASH TURNING ALERT") || title.equals("EMERGENCY ALERT") || title.equals("OVER SPEED ENDED ALERT") || title.equals("ENTER GPSDEADZONE ALERT") || title.equals("EXIT GPSDEADZONE ALERT")) {
                    // Title matching is exact and case-sensitive, and the ten titles above get the
                    // running-car icon. A null title extra throws here inside the callback, before
                    // any marker is placed.
                    googleMap.addMarker(new MarkerOptions().position(latLong).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_running)).title(title).snippet(address)).showInfoWindow();
                } else if (title.equals("IGNITION ON ALERT")) {
                    googleMap.addMarker(new MarkerOptions().position(latLong).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_idle)).title(title).snippet(address)).showInfoWindow();
                } else if (title.equals("POWER CONNECTED ALERT") || title.equals("SIM CHANGE ALERT") || title.equals("DISASSEMBLE ALERT")) {
                    googleMap.addMarker(new MarkerOptions().position(latLong).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_parked)).title(title).snippet(address)).showInfoWindow();
                } else if (title.equals("POWER OFF ALERT") || title.equals("TAMPER ALERT") || title.equals("ANTI - THEFT ALERT") || title.equals("VIBRATION ALERT") || title.equals("LOW BATTERY ALERT") || title.equals("PULL OUT ALERT")) {
                    googleMap.addMarker(new MarkerOptions().position(latLong).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_offline)).title(title).snippet(address)).showInfoWindow();
                } else {
                    // Any unlisted title, including one that differs only in case or spacing, gets
                    // car_parked, the same icon as the power connected, SIM change and disassemble
                    // group.
                    googleMap.addMarker(new MarkerOptions().position(latLong).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_parked)).title(title).snippet(address)).showInfoWindow();
                }
                // The camera moves only here, inside the lookup callback, so the map keeps its
                // default view until the address reply arrives; target and zoom 12 are applied
                // together in one animation.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(latLong).zoom(12).build()));
            }
        });
    }
}

/*
 * Fills a read-only detail screen from static fields that AllDeviceFragment set when a vehicle was
 * chosen, so that choice must happen before this activity starts. The text views get formatted
 * string resources, and a horizontal list shows one marker image per status, built in a fixed
 * order.
 */
package in.seldafen.gpstrackingwale.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.adapters.MarkerImageVehicleInfoAdp;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;

/**
 * Shows the vehicle chosen in AllDeviceFragment (read from its static fields) and the marker
 * images of its type, one per status.
 */
public class VehicleInfoActivity extends BaseActivity {
    TextView tvDeviceName, tvDeviceID, tvVehicleIcon, tvDeviceStatus, tvAddress, tvLatLong;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is the vehicle name, while tvDeviceName below shows the device name;
        // both come from the same selection.
        setTitle(AllDeviceFragment.VehicleName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvDeviceID = (TextView) findViewById(R.id.tvDeviceID);
        tvVehicleIcon = (TextView) findViewById(R.id.tvVehicleIcon);
        tvDeviceStatus = (TextView) findViewById(R.id.tvDeviceStatus);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvLatLong = (TextView) findViewById(R.id.tvLatLong);

        tvDeviceName.setText(AllDeviceFragment.DeviceName);
        // Each string resource is a format whose placeholders take the values passed after it; the
        // position format takes latitude, then longitude.
        tvDeviceID.setText(getString(R.string.vehicle_info_device_id, AllDeviceFragment.DeviceID));
        tvVehicleIcon.setText(getString(R.string.vehicle_info_type, AllDeviceFragment.VehicleIcon));
        tvDeviceStatus.setText(getString(R.string.vehicle_info_status, AllDeviceFragment.VehicleStatus));
        tvAddress.setText(getString(R.string.vehicle_info_address, AllDeviceFragment.VehicleAddress));
        tvLatLong.setText(getString(R.string.vehicle_info_position, AllDeviceFragment.latitude, AllDeviceFragment.longitude));

        // The marker of this vehicle type in each status, as Utils.GetMarkerImage picks it.
        Utils utils = new Utils();
        ArrayList<Integer> MarkerImage = new ArrayList<>();
        // This array fixes the left-to-right order of the images. Each entry is the drawable ID
        // that GetMarkerImage returns for the vehicle type in that status.
        for (String status : new String[]{"Moving", "Idle", "Parked", "Offline"}) {
            MarkerImage.add(utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, status));
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // HORIZONTAL with reverseLayout false lays the markers out from left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new MarkerImageVehicleInfoAdp(this, MarkerImage));
    }
}

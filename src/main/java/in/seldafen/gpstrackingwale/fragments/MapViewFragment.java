/*
 * Shows every vehicle of the signed-in user as a marker on a Google map, with a bottom sheet
 * giving the details of the tapped vehicle. Once the map is ready and a location permission is
 * held, getAllDeviceTask posts one request with Volley. Its reply creates or moves one marker per
 * row, stores that row's fields by marker id in extraMarkerInfo, and fits the camera on the first
 * load. A Handler runnable, posted in onResume and removed in onPause, counts the shared Timer
 * field down once a second and reloads the vehicles when it reaches zero. Each reply or error sets
 * Timer back to 60 and so starts the next round. Map type and traffic buttons change the live map,
 * and the chosen map type is stored through PrefManager.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to camera events from the map so the scale bar below it follows every zoom and pan.
 */
public class MapViewFragment extends Fragment implements OnMapReadyCallback,GoogleMap.OnCameraChangeListener,GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * Drives the details sheet; a marker tap opens a collapsed sheet and collapses it from any
     * other state.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    public TextView bottomSheetHeading;
    ProgressBar progressBar;
    Button btnLiveTraffic, btnMapType;
    MapScaleView scaleView;
    private String TAG = "AllDeviceMap";
    private static final String GOOGLEMAP_COMPASS = "GoogleMapCompass";
    private static final String GOOGLEMAP_TOOLBAR = "GoogleMapToolbar";
    private static final String GOOGLEMAP_MYLOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String GOOGLEMAP_ZOOMIN_BUTTON = "GoogleMapZoomInButton";
    TextView tvSpeed, tvDate, tvMainPower, tvIgnition, tvOdometer, tvTodaykm, tvAddress, tvTimer, tvAC, tvFual, tvDoor, tvRunningTime, tvPark, tvIdle;
    ImageView imgShare;
    String address;
    GoogleMap googleMap;
    private PrefManager prefManager;
    private Handler handler;
    /**
     * Root view of the child map fragment, searched by tag to move the map's own compass, location
     * and zoom buttons.
     */
    private View mapView = null;
    private boolean fabExpanded = false;
    /**
     * Marker last created or moved by the reply loop; the loop uses it only within one row.
     */
    private Marker carMarker;
    private Double startLatitude;
    private Double startLongitude;
    /**
     * Coordinates of the last row that had both coordinates; the single-vehicle camera move
     * centres on it.
     */
    private LatLng startPosition;
    /**
     * Keyed by marker id; holds the text fields of that marker's latest row for the click handler
     * to read.
     */
    HashMap<String, HashMap> extraMarkerInfo = new HashMap<>();
    /**
     * Keyed by the row's index in the reply array, not by vehicle number, so row 3 of a later
     * reply moves whatever marker row 3 created earlier.
     */
    HashMap<Integer, Marker> allmarker = new HashMap<>();
    /**
     * Stays true until a reply with at least two vehicle rows has fitted the camera on all of
     * them.
     */
    boolean isFirstLoad = true;
    /**
     * Seconds left until the next reload. It is -1 while a request is pending, and a reply or an
     * error sets it back to 60.
     */
    int Timer = 60;

    /**
     * Inflates the layout, requests the map without waiting for it, binds the detail views and
     * wires the buttons. Handlers that need googleMap return early until onMapReady has stored it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mapview, container, false);
        progressBar = view.findViewById(R.id.simpleProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before opening goes through the activity's static drawer, so a tap
                // always ends with the drawer open.
                HomeActivity.drawer.closeDrawer(GravityCompat.START);
                HomeActivity.drawer.openDrawer(GravityCompat.START);
            }
        });
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));
        // onMapReady is called back later with the map; every call that needs the map starts
        // there.
        mapFragment.getMapAsync(this);


        mapView = mapFragment.getView();

        scaleView = view.findViewById(R.id.scaleView);

        bottomSheetHeading = view.findViewById(R.id.bottomSheetHeading);
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheetLayout));
        tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvMainPower = (TextView) view.findViewById(R.id.tvMainPower);
        tvIgnition = (TextView) view.findViewById(R.id.tvIgnition);
        tvOdometer = (TextView) view.findViewById(R.id.tvOdometer);
        tvTodaykm = (TextView) view.findViewById(R.id.tvTodaykm);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvTimer = (TextView) view.findViewById(R.id.tvTimer);
        tvAC = (TextView) view.findViewById(R.id.tvAC);
        tvFual = (TextView) view.findViewById(R.id.tvFual);
        tvDoor = (TextView) view.findViewById(R.id.tvDoor);
        tvRunningTime = (TextView) view.findViewById(R.id.tvRunningTime);
        tvPark = (TextView) view.findViewById(R.id.tvPark);
        tvIdle = (TextView) view.findViewById(R.id.tvIdle);
        // Handler on the thread that creates the view, which runs the countdown runnable.
        handler = new Handler();
        prefManager = new PrefManager(getActivity());

        btnLiveTraffic = (Button) view.findViewById(R.id.btnLiveTrafic);
        imgShare = (ImageView) view.findViewById(R.id.imgShare);
        btnMapType = (Button) view.findViewById(R.id.btnMapType);
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only between the stored values "NORMAL" and "HYBRIDE". Any other stored
                // value leaves this button with no effect, and so does a map not loaded yet.
                if (googleMap == null) {
                    return;
                }
                if(prefManager.getMapType().equals("NORMAL")){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    prefManager.setMaptype("HYBRIDE");
                }else if(prefManager.getMapType().equals("HYBRIDE")){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    prefManager.setMaptype("NORMAL");
                }
            }
        });
        initListeners();
        // Flips live traffic on the map. The state is not stored, so a new map starts without
        // traffic.
        btnLiveTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap == null) {
                    return;
                }
                if (googleMap.isTrafficEnabled()) {
                    googleMap.setTrafficEnabled(false);
                } else {
                    googleMap.setTrafficEnabled(true);
                }
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }


    /**
     * Removing the pending tick stops both the countdown and the automatic reload while the
     * fragment is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mStatusChecker!=null)
       handler.removeCallbacks(mStatusChecker);
    }

    /**
     * Restarts the once-a-second countdown from the current Timer value; the runnable keeps
     * posting itself after that.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mStatusChecker!=null)
        handler.post(mStatusChecker);
    }

    /**
     * Only logs each state change of the bottom sheet; opening and closing are done by the marker
     * click handler.
     */
    private void initListeners() {

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");

                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");

                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.e("Bottom Sheet Behaviour", "STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Applies the stored map type, enables zoom controls, registers the camera listeners and moves
     * the map's built-in buttons. It then loads the vehicles, but only when a location permission
     * is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        GetLastMapType(googleMap);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().isCompassEnabled();

        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);

        //--- Set Compass On Map & its margin -> Argument view,left,top,right,bottom,centerHorizontal,centerVertical---//
        moveCompass(mapView, -1, 30, 300, -1, true, false);
        // ---Set tollbar -> Argument view,left,top,right,bottom,centerHorizontal,centerVertical---//
        moveToolbar(mapView, -1, 30, 150, -1, false, true);
        //--- Set MyLocation Button & its margin -> Argument view,left,top,right,bottom,centerHorizontal,centerVertical---//
        moveMyLocation(mapView, -1, 30, 20, -1, true, false);
        // ---Set Zoom Controls -> Argument view,left,top,right,bottom,centerHorizontal,centerVertical---//
        moveZoomControls(mapView, -1, 140, 20, -1, false, false);
        // setMyLocationEnabled needs fine or coarse location permission, so the check must come
        // first. Without either, the map shows no vehicles until the view is built again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission no vehicles are loaded
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getMapType();

        // ---Adding Car Marker------//
        getAllDeviceTask();

    }


    /**
     * Places a map control by giving it fresh RelativeLayout params. A non-negative margin anchors
     * the view to that parent edge and is used as the margin. A negative value adds no anchor for
     * that side, but it is still passed to setMargins. Example: left -1, top 30, right 300 aligns
     * the view to the top and right edges with margins of 30 and 300. Any exception is logged, and
     * the view keeps its earlier params because setLayoutParams is the last step.
     */
    private void moveView(View view, int left, int top, int right, int bottom, boolean centerHorizontal, boolean centerVertical) {
        try {
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (left >= 0) {
                // Both the start and left rules are added, so the placement holds on platforms
                // with and without start/end support.
                rllp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if (top >= 0) {
                rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (right >= 0) {
                rllp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if (bottom >= 0) {
                rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }

            if (centerHorizontal) {
                rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }

            if (centerVertical) {
                rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }

            rllp.setMargins(left, top, right, bottom);
            view.setLayoutParams(rllp);
        } catch (Exception ex) {
            Log.e(TAG, "moveView() - failed: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the compass inside the map view by its tag and does nothing if no view carries that
     * tag; moveMyLocation and moveToolbar below work the same way.
     */
    private void moveCompass(View mapView, int left, int top, int right, int bottom, boolean centerHorizontal, boolean centerVertical) {
        View compass = mapView.findViewWithTag(GOOGLEMAP_COMPASS);
        if (compass != null) {
            moveView(compass, left, top, right, bottom, centerHorizontal, centerVertical);
        }
    }

    private void moveMyLocation(View mapView, int left, int top, int right, int bottom, boolean centerHorizontal, boolean centerVertical) {
        View myLocation = mapView.findViewWithTag(GOOGLEMAP_MYLOCATION_BUTTON);
        if (myLocation != null) {
            moveView(myLocation, left, top, right, bottom, centerHorizontal, centerVertical);
        }
    }

    private void moveToolbar(View mapView, int left, int top, int right, int bottom, boolean centerHorizontal, boolean centerVertical) {
        View toolbar = mapView.findViewWithTag(GOOGLEMAP_TOOLBAR);
        if (toolbar != null) {
            moveView(toolbar, left, top, right, bottom, centerHorizontal, centerVertical);
        }
    }

    /**
     * Moves the parent of the zoom-in button, which is the container holding both zoom buttons, so
     * they move together.
     */
    public void moveZoomControls(View mapView, int left, int top, int right, int bottom, boolean centerHorizontal, boolean centerVertical) {
        View zoomControls = (View) mapView.findViewWithTag(GOOGLEMAP_ZOOMIN_BUTTON).getParent();

        if (zoomControls != null) {
            moveView(zoomControls, left, top, right, bottom, centerHorizontal, centerVertical);
        }
    }


    /**
     * The scale bar needs both the zoom and the latitude of the camera target, because the ground
     * distance per pixel on the map changes with latitude. onCameraIdle and onCameraChange feed it
     * the same two values.
     */
    @Override
    public void onCameraMove() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        scaleView.update(position.zoom, position.target.latitude);
    }

    /**
     * Turns the stored map type name into a map type. A name that matches no case leaves the map
     * on its default type.
     */
    void GetLastMapType(GoogleMap gmap) {
        String maptype = prefManager.getMapType().toString();
        Log.d("maptype", maptype);
        switch (maptype) {
            case "NORMAL":
                gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case "SATELLITE":
                gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case "TERRAIN":
                gmap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            // Both spellings are accepted because the map type button stores "HYBRIDE".
            case "HYBRID":
            case "HYBRIDE":
                gmap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
    }

    /**
     * Shows the progress bar and queues one POST that asks for all of the user's vehicles. It is
     * called once from onMapReady and then from the countdown whenever Timer reaches zero. The
     * reply listener fills or moves the markers, and both listeners hide the progress bar and
     * reset Timer.
     */
    private void getAllDeviceTask() {
        progressBar.setVisibility(View.VISIBLE);
        // Volley calls both listeners on the main thread, so they can touch the views and the
        // marker maps without locking.
        StringRequest request = new StringRequest(Request.Method.POST, Utils.url + "VehicleListMapView", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PartnerInfoRes::", response);
                progressBar.setVisibility(View.GONE);
                // Any reply restarts the countdown, so a failed reload is tried again.
                Timer = 60;
                JSONArray json = null;

                // A reply that is not a JSON array leaves json null, and nothing beyond the timer
                // reset and the hidden progress bar happens.
                try {
                    json = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null && json.length() > 0) {
                    try {
                        // Element 0 is kept for the failure toast; in a one-element reply it is
                        // also the element that holds the result code.
                        JSONObject result = json.getJSONObject(0);
                        // the last element carries the result code
                        String success = json.getJSONObject(json.length() - 1).getString("Result");
                        if (success.equals("1")) {
                            Log.d("count", "" + json.length());
                            // Gathers the coordinates of every drawn row, for fitting the camera
                            // on the first load.
                            LatLngBounds.Builder bc = new LatLngBounds.Builder();
                            // Stops one short of the end because the last element is the result
                            // row, not a vehicle.
                            for (int i = 0; i < json.length() - 1; i++) {
                                try {
                                    JSONObject vehicleObj = json.getJSONObject(i);
                                    String latitude = vehicleObj.getString("latitude");
                                    String longitude = vehicleObj.getString("longitude");
                                    // A row is skipped when either coordinate is an empty
                                    // string.
                                    if (!latitude.equals("") && !vehicleObj.getString("longitude").equals("")) {
                                        double lat = Double.parseDouble(latitude);
                                        double lang = Double.parseDouble(longitude);
                                        LatLng location = new LatLng(lat, lang);
                                        String msgTime = vehicleObj.getString("Date");
                                        String speed = vehicleObj.getString("Speed");
                                        String mainPower = vehicleObj.getString("MainPower");
                                        String ignition = vehicleObj.getString("ignition");
                                        String vhNo = vehicleObj.getString("VehicleNo");

                                        String VehicleIcon = vehicleObj.getString("VehicleIcon");

                                        String totalDistance = vehicleObj.getString("TotalDistance");
                                        String todaysRun = vehicleObj.getString("TodaysRun");
                                        String ac = vehicleObj.getString("AC");
                                        String door = vehicleObj.getString("Door");
                                        String fuel = vehicleObj.getString("Fuel");
                                        String runningTime = vehicleObj.getString("RunningTime");
                                        String parkTime = vehicleObj.getString("ParkTime");
                                        String idleTime = vehicleObj.getString("IdleTime");
                                        // Same coordinates again, stored in fields so the camera
                                        // code after the loop can use the last position.
                                        startLatitude = Double.valueOf(vehicleObj.getString("latitude"));
                                        startLongitude = Double.valueOf(vehicleObj.getString("longitude"));
                                        startPosition = new LatLng(startLatitude, startLongitude);
                                        bc.include(startPosition);
                                        // A marker made by an earlier reply for the same index is
                                        // moved and not added again, so repeated reloads do not
                                        // pile up markers.
                                        if (allmarker.containsKey(i)) {
                                            carMarker = allmarker.get(i);
                                            carMarker.setPosition(startPosition);
                                        } else {
                                            //Add car marker into map
                                            MarkerOptions carMarkerOption = new MarkerOptions().position(startPosition);
                                            carMarker = googleMap.addMarker(carMarkerOption);
                                            allmarker.put(i, carMarker);
                                        }
                                        Utils utils = new Utils();
                                        String status = vehicleObj.getString("DeviceStatus");
                                        int iconResId;
                                        String customimage = vehicleObj.getString("CustomMarkerImage");
                                        // "Default" picks the built-in icon from the vehicle type
                                        // and status; any other value is read as the name of a
                                        // drawable resource.
                                        if (customimage.equals("Default")) {
                                            iconResId = utils.GetMarkerImage(VehicleIcon, status);
                                        } else {
                                            // getIdentifier returns 0 when no drawable has that
                                            // name, and then the built-in icon is used.
                                            int resID = getActivity().getResources().getIdentifier(customimage, "drawable", getActivity().getPackageName());
                                            iconResId = resID != 0 ? resID : utils.GetMarkerImage(VehicleIcon, status);
                                        }
                                        // The icon is set on every reload, so a status change
                                        // recolours a marker that already exists.
                                        carMarker.setIcon(getBitmapDescriptor(iconResId, status));

                                        // Only the fields the details sheet shows are kept. A
                                        // reused marker keeps its id, so the put below replaces
                                        // the older entry.
                                        HashMap map = new HashMap();
                                        map.put("Date", msgTime);
                                        map.put("Speed", speed);
                                        map.put("MainPower", mainPower);
                                        map.put("ignition", ignition);
                                        map.put("VhNo", vhNo);
                                        map.put("AC", ac);
                                        map.put("Door", door);
                                        map.put("Fuel", fuel);
                                        map.put("Odometer", totalDistance);
                                        map.put("TodayRun", todaysRun);
                                        map.put("RunningTime", runningTime);
                                        map.put("ParkTime", parkTime);
                                        map.put("IdleTime", idleTime);

                                        extraMarkerInfo.put(carMarker.getId(), map);

                                        // The same listener is set again for each row and each
                                        // call replaces the one before. The one left in place
                                        // finds its data by marker id, so it serves all markers.
                                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                                            @Override
                                            public boolean onMarkerClick(Marker marker) {

                                                // The values come from the latest reply that touched
                                                // this marker, not from the moment the marker was
                                                // created.
                                                HashMap<String, String> info = extraMarkerInfo.get(marker.getId());
                                                LatLng latLng = marker.getPosition();
                                                String Date = info.get("Date");
                                                String Speed = info.get("Speed");
                                                String MainPower = info.get("MainPower");
                                                String Ignition = info.get("ignition");
                                                String VhNo = info.get("VhNo");
                                                String AC = info.get("AC");
                                                String Door = info.get("Door");
                                                String Fuel = info.get("Fuel");
                                                String Odometer = info.get("Odometer");
                                                String TodayRun = info.get("TodayRun");
                                                String RunningTime = info.get("RunningTime");
                                                String ParkTime = info.get("ParkTime");
                                                String IdleTime = info.get("IdleTime");

                                                // Until the lookup answers, and when it finds nothing,
                                                // this vehicle has no address. An answer that comes
                                                // after another marker was tapped is dropped.
                                                address = "";
                                                CommonMethods.lookUpAddress(getActivity(), latLng.latitude, latLng.longitude, new CommonMethods.AddressListener() {
                                                    @Override
                                                    public void onAddress(String line) {
                                                        if (VhNo.equals(bottomSheetHeading.getText().toString())) {
                                                            address = line == null ? "" : line;
                                                            tvAddress.setText(address);
                                                        }
                                                    }
                                                });
                                                // The heading is set to the vehicle number here, and
                                                // the address callback above compares against it to
                                                // drop late answers.
                                                bottomSheetHeading.setText(VhNo);
                                                tvDate.setText(Date);
                                                tvSpeed.setText(Speed);
                                                tvAddress.setText(address);
                                                tvOdometer.setText(Odometer);
                                                tvTodaykm.setText(TodayRun);

                                                tvRunningTime.setText(RunningTime);
                                                tvPark.setText(ParkTime);
                                                tvIdle.setText(IdleTime);
                                                // The share action reads the address field when it
                                                // is pressed, so it includes the address only if the
                                                // lookup has already answered.
                                                imgShare.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Intent sendIntent = new Intent();
                                                        sendIntent.setAction(Intent.ACTION_SEND);
                                                        sendIntent.setType("text/plain");
                                                        // Sends the address and a maps link built from the
                                                        // marker's own latitude and longitude.
                                                        String shareBody = address + "\n http://maps.google.com/?q=" + latLng.latitude + "," + latLng.longitude +" ";
                                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here");
                                                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                        startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
                                                    }
                                                });
                                                // Ignition and main power use "On" and "Off", and
                                                // any other value shows the offline image.
                                                if (Ignition.equals("On")) {
                                                    tvIgnition.setBackgroundResource(R.drawable.port_ignition_on);
                                                } else if (Ignition.equals("Off")) {
                                                    tvIgnition.setBackgroundResource(R.drawable.port_ignition_off);
                                                } else {
                                                    tvIgnition.setBackgroundResource(R.drawable.port_ignition_offline);
                                                }

                                                if (MainPower.equals("On")) {
                                                    tvMainPower.setBackgroundResource(R.drawable.port_power_on);
                                                } else if (MainPower.equals("Off")) {
                                                    tvMainPower.setBackgroundResource(R.drawable.port_power_off);
                                                } else {
                                                    tvMainPower.setBackgroundResource(R.drawable.port_power_offline);
                                                }

                                                // AC, door and fuel use "1" and "0" in place of On
                                                // and Off, and again any other value shows offline.
                                                if (AC.equals("1")) {
                                                    tvAC.setBackgroundResource(R.drawable.port_ac_on);
                                                } else if (AC.equals("0")) {
                                                    tvAC.setBackgroundResource(R.drawable.port_ac_off);
                                                } else {
                                                    tvAC.setBackgroundResource(R.drawable.port_ac_offline);
                                                }

                                                if (Door.equals("1")) {
                                                    tvDoor.setBackgroundResource(R.drawable.port_door_on);
                                                } else if (Door.equals("0")) {
                                                    tvDoor.setBackgroundResource(R.drawable.port_door_off);
                                                } else {
                                                    tvDoor.setBackgroundResource(R.drawable.port_door_offline);
                                                }

                                                if (Fuel.equals("1")) {
                                                    tvFual.setBackgroundResource(R.drawable.port_fuel_on);
                                                } else if (Fuel.equals("0")) {
                                                    tvFual.setBackgroundResource(R.drawable.port_fuel_off);
                                                } else {
                                                    tvFual.setBackgroundResource(R.drawable.port_fuel_offline);
                                                }

                                                // Tapping a marker while the sheet is expanded
                                                // collapses it, even when a different vehicle is
                                                // tapped.
                                                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                                } else {
                                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                                }

                                                // Returning false also lets the map run its default
                                                // marker behaviour after this handler.
                                                return false;
                                            }
                                        });

                                    }

                                }catch(
                                JSONException e)

                                {
                                    e.printStackTrace();
                                }
                            }
                            // Only the first good reply moves the camera, so the user's own
                            // panning is kept on later reloads.
                            if(isFirstLoad)

                            {
                                // json.length() - 1 is the number of vehicle rows. Example: a
                                // reply of 3 elements holds 2 vehicles, so the camera fits both
                                // with 200 px of padding and isFirstLoad turns false.
                                if (json.length() - 1 > 1) {
                                    Log.d("bound", "isFirstLoad");
                                    LatLngBounds bounds = bc.build();
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                                    googleMap.animateCamera(cu);

                                    isFirstLoad = false;
                                } else {
                                    // With one vehicle row, fitting bounds would zoom onto a
                                    // single point, so the camera centres on it at zoom 12.
                                    // isFirstLoad stays true, so every reload centres on it again.
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(startPosition) // sets the new camera position
                                            .zoom(12) // zoom level, 0 = view of world
                                            .build()));
                                }

                            }
                        } else {

                            // A result code other than "1" is shown to the user as it stands,
                            // taken from the first element.
                            Toast.makeText(getActivity(), result.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception je) {

                        Log.d("jsonError::", "" + je);
                    }

                }
            }

        }, new Response.ErrorListener() {
            // On a failed request the timer is reset as well, so the countdown tries again 60
            // seconds later.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(progressBar.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                Timer = 60;
                // The try keeps a problem in logging the error message from escaping the error
                // callback.
                try {
                    Log.e("Error", error.getMessage());

                } catch (Exception e) {

                }

            }
        }) {
            // The form parameter "Param" carries a JSON text built by concatenation, with the user
            // id and the status filter "All".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"DeviceStatus\": \"All\"}"); //Add the data you'd like to send to the server.
                Log.d("Param", MyData.toString());
                return MyData;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The access token is sent as a header; only the header names are logged, not the
                // token.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("AccessToken", prefManager.getAccesstoken());
                Log.d("acc::", headers.keySet().toString());

                return headers;
            }
        };
        // The first number is the timeout in milliseconds, 600000 or ten minutes. Retries and
        // backoff use Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(600000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued with this fragment's TAG, so requests can be found by that tag in the shared
        // queue.
        App.getAppInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Builds a marker icon from a drawable resource and recolours it by status. Every pixel of the
     * icon's base colour is replaced with the colour stored for "Offline", "Idle" or "Parked". Any
     * other status takes the stored running colour.
     */
    private BitmapDescriptor getBitmapDescriptor(int id, String status) {
        Drawable vectorDrawable = null;
        // The drawable is only loaded on platform versions that have Activity.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable = getActivity().getDrawable(id);
        }
        vectorDrawable.setBounds(0, 0, 50, 100);
        Bitmap bm = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);//50, 100 width & height of bitmap
        Canvas canvas = new Canvas(bm);

        int color = 0;
        // The base colour that the marker drawables are painted in; replaceColor swaps only pixels
        // of exactly this value.
        int defaultColor = Color.parseColor("#FF0FAF84");
        // Stored colour codes are decimal integers, so they are read with Integer.parseInt.
        if (status.equals("Offline")) {
            color = Integer.parseInt(prefManager.getOfflinecolorcode());
        } else if (status.equals("Idle")) {
            color = Integer.parseInt(prefManager.getIdlecolorcode());
        } else if (status.equals("Parked")) {
            color = Integer.parseInt(prefManager.getParkedcolorcode());
        } else {
            color = Integer.parseInt(prefManager.getRunningcolorcode());
        }
        // The icon comes from a bitmap that CommonMethods converts from the drawable, recoloured,
        // and not from bm.
        Bitmap setColored = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(vectorDrawable), defaultColor, color);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(setColored);
    }

    // Counts down the refresh timer every second and reloads the vehicles when it reaches zero
    Runnable mStatusChecker = new Runnable() {
        // Runs on the fragment's Handler once a second while resumed. The try only guards the
        // timer step, so the re-post at the end still runs.
        @Override
        public void run() {
            try {
                // Zero means the countdown has run out. Setting it to -1 stops the countdown and
                // keeps a second request from being sent each tick while one is pending. Only a
                // reply or error sets it back to 60, so the next reload follows 60 s later.
                if (Timer == 0) {
                    Timer = -1;
                    Log.d(TAG, "run: ");
                    getAllDeviceTask();

                } else if (Timer > 0) {
                    Timer--;
                    tvTimer.setText("" + Timer);

                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Posts itself again whatever the Timer state, so at -1 it keeps ticking without
            // counting until a reply resets Timer.
            handler.postDelayed(mStatusChecker, 1000);
        }
    };


}

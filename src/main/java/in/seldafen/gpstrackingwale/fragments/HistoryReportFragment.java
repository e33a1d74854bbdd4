/*
 * Shows one vehicle's history for a chosen day as a map with a draggable bottom sheet holding day
 * totals and a list of segments. onCreateView builds a row of day buttons, selects today's button
 * and sets the FromDate/ToDate fields, and onResume, when the page is visible, posts that range to
 * fetch the day summary. The summary fills the totals and the segment list. Clicking a Parked or
 * Idle row drops one marker. Clicking a Moving row replaces FromDate/ToDate with the segment's own
 * start and end and loads the point track, which is drawn as a polyline with start and finish
 * markers. Device id, name, icon and address are read from static fields of AllDeviceFragment.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import in.seldafen.gpstrackingwale.BAL.HistoryBAL;
import in.seldafen.gpstrackingwale.BAL.HistoryReportBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.adapters.HistoryReportRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryReportFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraChangeListener {

    /**
     * Used as the log tag and as the tag under which both requests are added to the app-wide
     * request queue.
     */
    private static final String TAG = LiveTrackingFragment.class.getSimpleName();
    private Context mContext;
    View mainView;
    GoogleMap googleMap;
    /**
     * Scratch list for getAddressFromLocation, which fills it with one lookup's result and clears
     * it again.
     */
    List<Address> addresses;
    /**
     * Built in onAttach with an English locale, so address lines come back in English whatever the
     * device language is.
     */
    Geocoder geocoder;
    ProgressBar progressBar;
    /**
     * Query range sent in both request bodies. A day button sets it to "yyyy-MM-dd 00:00" through
     * "yyyy-MM-dd 23:59". A Moving row click overwrites it with that segment's start and end in
     * "yyyy-MM-dd hh:mm a" form.
     */
    String FromDate,ToDate;
    Button btnShow;
    Button btnMapType, btnTotalkm, btnTotalRunning, btnTotalIdle, btnTotalParking;
    public TextView tvAddress;
    Button btnvehicleLocation,btnLiveTrafic,btnLivelocation;
    LinearLayout ll_date_buttons;
    private Handler handler;

    /* Google map view tags*/
    private static final String GOOGLEMAP_MYLOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String GOOGLEMAP_ZOOMIN_BUTTON = "GoogleMapZoomInButton";
    private static final String GOOGLEMAP_COMPASS = "GoogleMapCompass";
    private static final String GOOGLEMAP_TOOLBAR = "GoogleMapToolbar";
    /**
     * Root view of the SupportMapFragment, searched by the move* helpers once the map is ready.
     */
    private View mapView = null;
    private PrefManager prefManager;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter for each successful summary response, built over that response's
     * rows.
     */
    public static HistoryReportRecyclerAdapter adapter;
    /**
     * The most recently added marker: the single marker of a Parked or Idle row click, or the
     * start and then the finish marker of a track load. The re-centre button animates to its
     * position.
     */
    private Marker carMarker;
    /**
     * Set to false when a camera move starts from a user gesture, and to true on a developer
     * animation or a re-centre click.
     */
    boolean ViewMarker = true;
    /**
     * Day totals, rebuilt from zero for each successful summary response. Distance is in km and
     * comes only from Moving rows. The three durations are sums of each row's DurationInSec, in
     * seconds, grouped by Status.
     */
    float  totalDistanceKm = 0;
    int runningDuration = 0;
    int idleDuration = 0;
    int parkedDuration = 0;
    private ArrayList<HistoryReportBAL> allList;
    MapScaleView scaleView;
    /**
     * MarkerImage value of the summary row parsed last. Every row overwrites it, so each row click
     * uses the value left by the final row.
     */
    String CustomMarker="";
    public static String address = null;
    /**
     * Running sum of DistanceFromLastPoint during a track load. Each point stores this cumulative
     * figure, formatted to three decimals.
     */
    Double KmDriven;
    /**
     * Day buttons in creation order: index 0 is today and index 90 is 90 days back. It is used to
     * clear the old highlight before a new one is set.
     */
    List<Button> list = new ArrayList<>();
    /**
     * Seconds spent at zero speed across consecutive stopped track points. It is reset whenever a
     * point, or the point after it, is moving.
     */
    Integer TotDuration;
    /**
     * Points of the last loaded track, in response order, each carrying the cumulative distance up
     * to that point.
     */
    private ArrayList<HistoryBAL> AllData;
    /**
     * Position of the last point read in a track load, because every loop pass overwrites it.
     * While the bottom sheet is dragged or settling, the camera is held on it. Before any track
     * loads it is null and the camera is left alone.
     */
    private LatLng startPosition;
    /**
     * Created in initViews. initListeners and the marker-click handler both depend on it, so
     * initViews must run first.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    public TextView bottomSheetHeading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        geocoder = new Geocoder(mContext, Locale.ENGLISH);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView =  inflater.inflate(R.layout.fragment_history_report, container, false);
        progressBar = mainView.findViewById(R.id.simpleProgressBar);
        btnShow = mainView.findViewById(R.id.btnShow);
        progressBar.setVisibility(View.INVISIBLE);

        /* Get current date.*/
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, 0);

        ll_date_buttons = (LinearLayout)mainView.findViewById(R.id.ll_date_buttons);
        ll_date_buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The loop runs while i is less than or equal to this, so it makes 91 buttons. i = 0 is
        // today, i = 1 is yesterday, and i = 90 is ninety days back.
        int noOfButtons = 90;
        for(int i = 0 ; i <=noOfButtons; i++)
        {
            Calendar cal = Calendar.getInstance();
            // Moves back i days from now. For example, i = 7 gives the date one week before today.
            cal.add(Calendar.DATE, i*-1);
            // The label shows "MMM dd". The query date in "yyyy-MM-dd" form is kept in the
            // button's tooltip and tag.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
            String strDate = sdf.format(cal.getTime());

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String strDate1 = sdf1.format(cal.getTime());

            Button btnTag = new Button(getActivity());
            btnTag.setBackgroundResource(R.drawable.rounded_border);
            btnTag.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins, height and width are raw pixel values, so the buttons look smaller on
            // denser screens.
            params.setMargins(10, 10, 10, 0);
            params.height = 80;
            btnTag.setLayoutParams(params);
            btnTag.setText(strDate);
            // Tooltips exist only from API 26. Both the initial range and the date button clicks
            // read the date back from the tag, which every API level has.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btnTag.setTooltipText(strDate1);
            }
            btnTag.setTag(strDate1);
            btnTag.setId(i);
            btnTag.setWidth(90);
            btnTag.setPadding(10, 0, 10, 0);
            ll_date_buttons.addView(btnTag);
            // Each listener captures its own button, so a click reads that button's tag and no
            // other.
            btnTag.setOnClickListener(getOnClickDoSomething(btnTag));
            list.add(btnTag);
        }
        // After the loop, index 0 is today's button. It starts highlighted, and its tag T gives an
        // initial range of "T 00:00" to "T 23:59".
        Button btnTag = list.get(0);
        btnTag.setBackgroundResource(R.drawable.rec_gradient);
        btnTag.setTextColor(Color.WHITE);

        FromDate = btnTag.getTag().toString() + " 00:00";
        ToDate = btnTag.getTag().toString() + " 23:59";


        /* Setup google map.*/
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later. Until then googleMap is null, which is why the map-type, traffic
        // and re-centre handlers check it first.
        mapFragment.getMapAsync(this);
        mapView = mapFragment.getView();

        // GetLastMapType, the map-type toggle and the marker colouring in getBitmapDescriptor all
        // read preferences through this instance.
        prefManager = new PrefManager(getActivity());

        mRecyclerView = mainView.findViewById(R.id.recycler_view);

        tvAddress = mainView.findViewById(R.id.tvAddress);
        btnLiveTrafic = mainView.findViewById(R.id.btnLiveTrafic);
        btnLivelocation = mainView.findViewById(R.id.btnLivelocation);
        btnvehicleLocation = mainView.findViewById(R.id.btnvehicleLocation);
        btnMapType = mainView.findViewById(R.id.btnMapType);


        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only toggles between the two values it writes itself. Any other stored map
                // type, or a map not loaded yet, makes the button do nothing.
                if (googleMap == null) {
                    return;
                }
                // Flips between the normal and hybrid types and saves the choice, so that
                // GetLastMapType restores it the next time the map is ready.
                if (prefManager.getMapType().equals("NORMAL")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    prefManager.setMaptype("HYBRIDE");
                } else if (prefManager.getMapType().equals("HYBRIDE")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    prefManager.setMaptype("NORMAL");
                }
            }
        });

        btnvehicleLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This re-centres on the most recently added marker, which is the last one drawn
                // by a row click or a track load. Before either there is none, and nothing moves.
                if (carMarker == null) {
                    return;
                }
                LatLng coordinate = carMarker.getPosition();
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(coordinate));
                ViewMarker = true;
            }
        });




        mapView = mapFragment.getView();


        btnLiveTrafic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap == null) {
                    return;
                }
                // Toggles the live traffic layer on the current map. The setting is not saved, so
                // a new map starts with traffic off.
                if (googleMap.isTrafficEnabled()) {
                    googleMap.setTrafficEnabled(false);

                } else {
                    googleMap.setTrafficEnabled(true);

                }
            }
        });

        bottomSheetHeading = mainView.findViewById(R.id.bottomSheetHeading);
        // Shows the vehicle name and last address held by AllDeviceFragment when the view is
        // created. The heading is set again after each successful summary.
        bottomSheetHeading.setText(AllDeviceFragment.VehicleName);

        tvAddress.setText(AllDeviceFragment.VehicleAddress);



        /* Initializing the handler */
        handler = new Handler();

        // initViews must run before initListeners, because initListeners attaches its callback to
        // the behaviour that initViews creates.
        initViews(mainView);
        initListeners();

        // The camera listeners registered in onMapReady call update on this scale bar.
        scaleView = (MapScaleView) mainView.findViewById(R.id.scaleView);
        btnTotalkm = mainView.findViewById(R.id.btnTotalkm);
        btnTotalRunning = mainView.findViewById(R.id.btnTotalRunning);
        btnTotalIdle = mainView.findViewById(R.id.btnTotalIdle);
        btnTotalParking = mainView.findViewById(R.id.btnTotalParkings);

        return mainView;
    }


    /**
     * Wraps bottomSheetLayout in a BottomSheetBehavior and opens it expanded, so the totals and
     * segment list are visible at first.
     */
    private void initViews(View v) {
        bottomSheetBehavior = BottomSheetBehavior.from(v.findViewById(R.id.bottomSheetLayout));

        bottomSheetHeading = v.findViewById(R.id.bottomSheetHeading);

        //set init state as expand
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);



    }


    /**
     * State changes are only logged. While the sheet is being dragged or is settling, the map's
     * bottom padding follows the sheet, and the camera re-centres on startPosition so the track
     * stays in view above the sheet.
     */
    private void initListeners() {
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                        break;

                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                        break;

                    case BottomSheetBehavior.STATE_SETTLING:
                        break;

                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;

                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

                // Switches on the behaviour's current state and not on a passed value. A slide
                // reported in any other state changes nothing.
                switch (bottomSheetBehavior.getState()) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        setMapPaddingBotttom(slideOffset);
                        if(startPosition!=null){
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(startPosition));
                        }
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        setMapPaddingBotttom(slideOffset);
                        if(startPosition!=null){
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(startPosition));
                        }
                        break;
                }



            }
        });
    }

    /**
     * Turns the sheet's slide offset into bottom map padding in pixels. The offset runs from 0
     * when collapsed to 1 when expanded. For example, 0.5 gives round(0.5 × 930) = 465 px, and
     * fully expanded gives 930 px.
     */
    private void setMapPaddingBotttom(Float Offset){

        Float maxPadding=930F;
        googleMap.setPadding(0, 0, 0, Math.round(Offset * maxPadding));
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        GetLastMapType(googleMap);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        int MapType = googleMap.getMapType();

        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);


        // The move* helpers take left, top, right, bottom. So the compass gets a top margin of 30
        // and a right margin of 300 px. The toolbar gets 30 and 150, the my-location button 30 and
        // 20, and the zoom controls 140 and 20. A -1 means no alignment to that edge.
        int margin = 30;
        int topMargin = 300;
        moveCompass(mapView, -1, margin, topMargin, -1, true, false);
        moveToolbar(mapView, -1, margin, 150, -1, false, true);
        moveMyLocation(mapView, -1, margin, 20, -1, true, false);
        moveZoomControls(mapView, -1, 140, 20, -1, false, false);


        // Tapping any marker collapses the sheet, unless it is already collapsed, in which case it
        // expands. Returning false keeps the map's own marker behaviour, which moves the camera to
        // the marker and shows its title.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return false;
            }
        });




    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            ViewMarker = false;
        } else if (reason == GoogleMap.OnCameraMoveStartedListener
                .REASON_API_ANIMATION) {
        } else if (reason == GoogleMap.OnCameraMoveStartedListener
                .REASON_DEVELOPER_ANIMATION) {
            ViewMarker = true;
        }
    }

    @Override
    public void onCameraMove() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        float zoomLevel = cameraPosition.zoom;
        double centerLatitude = cameraPosition.target.latitude;
        scaleView.update(zoomLevel, centerLatitude);
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        float zoomLevel = cameraPosition.zoom;
        double centerLatitude = cameraPosition.target.latitude;
        scaleView.update(zoomLevel, centerLatitude);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        float zoomLevel = cameraPosition.zoom;
        double centerLatitude = cameraPosition.target.latitude;
        scaleView.update(zoomLevel, centerLatitude);
    }

    /**
     * Applies the saved map type string. Both "HYBRID" and the "HYBRIDE" value written by the
     * toggle select hybrid. An unknown value leaves the map's current type. A saved TERRAIN or
     * SATELLITE is applied here, but the toggle button then does nothing, because it only flips
     * NORMAL and HYBRIDE.
     */
    void GetLastMapType(GoogleMap googleMap) {

        String maptype = prefManager.getMapType().toString();
        switch (maptype) {
            case "TERRAIN": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            }
            case "SATELLITE": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            }
            case "HYBRID":
            case "HYBRIDE": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            }

            case "NORMAL": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            }
        }
    }

    /**
     * Replaces the view's layout params with new RelativeLayout params. Each side given as zero or
     * more aligns to that parent edge, and a negative side adds no rule for it. All four values
     * are still passed to setMargins. The value -1 in addRule is RelativeLayout.TRUE. Any
     * exception is logged, and the control stays where it was.
     */
    private void moveView(View view,
                          int left, int top, int right, int bottom,
                          boolean alignParentHorizontal,
                          boolean alignParentVertical){
        try{
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(left >= 0){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            }

            if(top >= 0){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            }

            if(right >= 0){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            }

            if(bottom >= 0){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            }

            if(alignParentHorizontal){
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            }

            if(alignParentVertical){
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            }

            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }catch (Exception ex){
            Log.e(TAG, "moveView() - failed: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Finds the compass by its tag and repositions it, or does nothing if no view carries that
     * tag.
     */
    private void moveCompass(View mapView,
                           int left, int top, int right, int bottom,
                           boolean alignParentHorizontal,
                           boolean alignParentVertical){

        View view = mapView.findViewWithTag(GOOGLEMAP_COMPASS);
        if(view != null){
            moveView(view, left, top, right, bottom, alignParentHorizontal, alignParentVertical);
        }
    }

    private void moveMyLocation(View mapView,
                              int left, int top, int right, int bottom,
                              boolean alignParentHorizontal,
                              boolean alignParentVertical){


        // Same lookup for the my-location button.
        View view = mapView.findViewWithTag(GOOGLEMAP_MYLOCATION_BUTTON);
        if(view != null){
            moveView(view, left, top, right, bottom, alignParentHorizontal, alignParentVertical);
        }
    }

    private void moveToolbar(View mapView,
                              int left, int top, int right, int bottom,
                              boolean alignParentHorizontal,
                              boolean alignParentVertical){
        // Same lookup for the map toolbar.
        View view = mapView.findViewWithTag(GOOGLEMAP_TOOLBAR);
        if(view != null) {
            moveView(view, left, top, right, bottom, alignParentHorizontal, alignParentVertical);
        }
    }

    /**
     * Moves the parent of the zoom-in button instead of the button itself, so the zoom-in and
     * zoom-out buttons inside it move together.
     */
    public void moveZoomControls(View mapView, int left, int top, int right, int bottom, boolean alignParentHorizontal, boolean alignParentVertical) {

        // On the ZoomInButton's parent is ZoomControlView
        View zoomControlsParent = (View) mapView.findViewWithTag(GOOGLEMAP_ZOOMIN_BUTTON).getParent();
        if (zoomControlsParent != null) {
            moveView(zoomControlsParent,
                    left, top, right, bottom,
                    alignParentHorizontal, alignParentVertical);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the selected FromDate and ToDate for the current device and fills the totals and the
     * segment list. The request goes through the app-wide queue tagged with TAG.
     */
    public void getVehicleHistorySummarySelect() {
        try {
            // The progress bar is hidden again in the success callback and in the error callback.
            progressBar.setVisibility(View.VISIBLE);

            // The body is a form field built in getParams, and the token header comes from
            // getHeaders. Volley reads both when it sends the request, so they use FromDate and
            // ToDate as they stand at that moment.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url+"VehicleHistorySummarySelect",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("PartnerInfoResHistory::", response);


                        // The list and totals are rebuilt for every response, so rows from the
                        // previously selected day are dropped, also when this day has none.
                        allList = new ArrayList<>();
                        mRecyclerView.setAdapter(null);
                        btnTotalkm.setText("");
                        btnTotalRunning.setText("");
                        btnTotalIdle.setText("");
                        btnTotalParking.setText("");
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The response is a JSON array whose last element is a status object
                        // holding Result. Every earlier element is a segment. An unparsable or
                        // empty response leaves the cleared list and totals with no message.
                        if (jsonArray != null && jsonArray.length() > 0) {


                            try {
                                Log.d(TAG, "onResponse: before ");
                                // For example, in an array of length 4, elements 0 to 2 are
                                // segments and element 3 is the status.
                                JSONObject res = jsonArray.getJSONObject(jsonArray.length() - 1);
                                // Only the exact string "1" counts as success. Any other Result
                                // text is shown as a toast.
                                if (res.getString("Result").equals("1")) {
                                    Log.d(TAG, "onResponse: result sucess ");
                                    // Reset before summing, so that switching days does not add
                                    // the new day's figures to the old ones.
                                    totalDistanceKm =0;
                                    runningDuration =0;
                                    idleDuration =0;
                                    parkedDuration =0;

                                    // Stops one short of the end so that the trailing status
                                    // object is not read as a segment.
                                    for (int i = 0; i < jsonArray.length() - 1; i++) {

                                        try {
                                            // Getting json object
                                            JSONObject items = jsonArray.getJSONObject(i);

                                            // Distance and duration can arrive as an empty string
                                            // or the literal text "null", and those values add
                                            // nothing. For example, a Moving row with Distance
                                            // "12.5" and DurationInSec "600" adds 12.5 km and 600
                                            // s. An Idle row adds only its seconds. Any other
                                            // status adds nothing but is still listed.
                                            String duration = items.getString("DurationInSec").toString();
                                            CustomMarker = items.getString("MarkerImage").toString();

                                            if (items.getString("Status").equals("Moving")) {
                                                String dist = items.getString("Distance").toString();
                                                if (dist != null && !dist.isEmpty() && !dist.equals("null")) {
                                                    totalDistanceKm = totalDistanceKm + Float.parseFloat(dist);
                                                }
                                                if (duration != null && !duration.isEmpty() && !duration.equals("null")) {
                                                    runningDuration = runningDuration + Integer.parseInt(duration);
                                                }
                                            }

                                            if (items.getString("Status").equals("Idle")) {
                                                if (duration != null && !duration.isEmpty() && !duration.equals("null")) {
                                                    idleDuration = idleDuration + Integer.parseInt(duration);
                                                }
                                            }

                                            if (items.getString("Status").equals("Parked")) {
                                                if (duration != null && !duration.isEmpty() && !duration.equals("null")) {
                                                    parkedDuration = parkedDuration + Integer.parseInt(duration);
                                                }
                                            }

                                            // Each row is reverse-geocoded one at a time, and the
                                            // result is stored as that row's address text.
                                            String address = getAddressFromLocation(
                                                    items.getString("Latitude")
                                                    , items.getString("Longitude").toString()
                                            );


                                            HistoryReportBAL subcategoryBAL = new HistoryReportBAL();
                                            // Distance and the two speeds get " km" and " km/h"
                                            // appended for display. The raw DurationInSec is kept
                                            // alongside the formatted Duration.
                                            subcategoryBAL.setData(
                                                    items.getString("ID").toString(),
                                                    items.getString("Status").toString(),
                                                    items.getString("LogTime").toString(),
                                                    items.getString("Latitude").toString(),
                                                    items.getString("Longitude").toString(),
                                                    address,
                                                    items.getString("Duration").toString(),
                                                    items.getString("Distance") + " km",
                                                    items.getString("TopSpeed") + " km/h",
                                                    items.getString("AvgSpeed") + " km/h",
                                                    items.getString("DurationInSec"),
                                                    items.getString("Address1"),
                                                    items.getString("Date").toString(),
                                                    items.getString("EndDate").toString()
                                            );
                                            allList.add(subcategoryBAL);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            return;
                                        }


                                    }

                                    // The float is shown as it is, for example 12.5 becomes "12.5
                                    // km". Each duration total, in seconds, is formatted by
                                    // Utils.DurationSince.
                                    btnTotalkm.setText(totalDistanceKm + " km");
                                    btnTotalRunning.setText(Utils.DurationSince(runningDuration));
                                    btnTotalIdle.setText(Utils.DurationSince(idleDuration));
                                    btnTotalParking.setText(Utils.DurationSince(parkedDuration));


                                    bottomSheetHeading.setText(AllDeviceFragment.VehicleName);
                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    mRecyclerView.setNestedScrollingEnabled(false);

                                    // The click handler reads the segment's values back from the
                                    // row view's labels, not from allList. It clears the map
                                    // first, so only the clicked segment's marker or track is
                                    // shown.
                                    RecyclerViewClickListener listener = (view, position) -> {

                                        googleMap.clear();
                                        String startdate = ((TextView) view.findViewById(R.id.lblStartDate)).getText().toString();
                                        String endtdate = ((TextView) view.findViewById(R.id.lblEndDate)).getText().toString();
                                        String lat = ((TextView) view.findViewById(R.id.lblLatitude)).getText().toString();
                                        String log = ((TextView) view.findViewById(R.id.lblLongitude)).getText().toString();
                                        String status = ((TextView) view.findViewById(R.id.lblStatus)).getText().toString();

                                        Utils utils = new Utils();
                                        int markerimage;
                                        // "Default" selects the built-in icon for the vehicle type
                                        // and status. Any other value is treated as a drawable
                                        // resource name, and getIdentifier gives 0 when no such
                                        // drawable exists; then the built-in icon is used.
                                        if(CustomMarker.equals("Default")){
                                            markerimage = utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, status);
                                        }
                                        else{
                                            markerimage =  getActivity().getApplicationContext().getResources().getIdentifier(CustomMarker, "drawable", getActivity().getApplicationContext().getPackageName());
                                            if (markerimage == 0) {
                                                markerimage = utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, status);
                                            }
                                        }
                                        // The coordinates are parsed from the row's latitude and
                                        // longitude labels.
                                        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(log));

                                        // Parked and Idle rows each get one status-coloured
                                        // marker, and the camera animates to it at zoom 17. A row
                                        // with any status other than Parked, Idle or Moving leaves
                                        // the map cleared.
                                        if (status.equals("Parked")) {
                                            carMarker = googleMap.addMarker(
                                                    new MarkerOptions()
                                                            .position(latLng)
                                                            .icon(getBitmapDescriptor(markerimage, status)));

                                            googleMap.animateCamera(
                                                    CameraUpdateFactory.newCameraPosition(
                                                            new CameraPosition.Builder().target(latLng).zoom(17f).build()));
                                        }
                                        if (status.equals("Idle")) {
                                            carMarker = googleMap.addMarker(
                                                    new MarkerOptions()
                                                            .position(latLng)
                                                            .icon(getBitmapDescriptor(markerimage, status)));

                                            googleMap.animateCamera(
                                                    CameraUpdateFactory.newCameraPosition(
                                                            new CameraPosition.Builder().target(latLng).zoom(17f).build()));
                                        }


                                        // Converts the row's start and end labels from "MM/dd/yyyy
                                        // hh:mm:ss a" to "yyyy-MM-dd hh:mm a", which drops the
                                        // seconds: a time of 02:05:30 PM becomes 02:05 PM. If
                                        // either label fails to parse, the range keeps its
                                        // previous value. The new range stays in FromDate/ToDate,
                                        // so a later summary request, such as one from onResume,
                                        // sends these segment bounds until a day button is
                                        // pressed.
                                        if (status.equals("Moving")) {

                                            SimpleDateFormat dateFormatSource = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                                            SimpleDateFormat dateFormatDestination = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                                            try {
                                                FromDate = dateFormatDestination.format(dateFormatSource.parse(startdate));
                                                ToDate = dateFormatDestination.format(dateFormatSource.parse(endtdate));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            getLocationHistoryService();

                                        }




                                    };

                                    // The adapter shows allList and sends row clicks to the
                                    // listener above.
                                    adapter = new HistoryReportRecyclerAdapter(getActivity(), allList, listener);

                                    mRecyclerView.setAdapter(adapter);


                                } else {


                                    Toast.makeText(getActivity(), jsonArray.getJSONObject(jsonArray.length() - 1).getString("Result"), Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Starts from the generic message and replaces it with the text for the first
                // matching Volley error type.
                String message = getString(R.string.request_failed);
                if (error instanceof NetworkError) {
                    message = getString(R.string.network_error_message);
                } else if (error instanceof ServerError) {
                    message = getString(R.string.server_error_message);
                } else if (error instanceof AuthFailureError) {
                    message = getString(R.string.authfailure_error_message);
                } else if (error instanceof ParseError) {
                    message = getString(R.string.parse_error_message);
                } else if (error instanceof NoConnectionError) {
                    message = getString(R.string.noconnection_error);
                } else if (error instanceof TimeoutError) {
                    message = getString(R.string.timeout_error_message);
                }
                Log.d(TAG, "onErrorResponse: " + message);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The Param value is a JSON object built by string concatenation, so the device id
                // and dates are inserted exactly as stored.
                params.put("Param", "{\"DeviceID\": \"" + AllDeviceFragment.DeviceID + "\",\n\"FromDate\": \"" + FromDate + "\",\n\"ToDate\": \"" + ToDate + "\"}");
                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries the access token saved in preferences as an AccessToken
                // header.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };

        // Each attempt may take up to 600000 ms, which is ten minutes, before Volley's default
        // retry count and backoff apply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the application's shared request queue under TAG.
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);

        } catch (Exception e) {
            Log.d("jsonError::", e + "");
            Toast.makeText(getActivity(), "jsonError::" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Posts the same Param body with the current FromDate/ToDate to VehicleHistorySelect and draws
     * the returned points onto the map. The map is not cleared here: the row click clears it
     * before calling. As in the summary, the last array element is a status object and the earlier
     * ones are points.
     */
    private void getLocationHistoryService() {

        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Utils.url+"VehicleHistorySelect",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("PartnerInfoRes::", response);

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Needs at least one point plus the trailing status element. A response of
                        // length 0 or 1, or one that fails to parse, shows the no-data dialog
                        // instead.
                        if (jsonArray != null && (jsonArray.length()-1) > 0) {
                            Log.d("mcount",jsonArray.length()+"");
                            AllData = new ArrayList<>();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            PolylineOptions polylineOptions = new PolylineOptions().width(3);
                            KmDriven = 0.0;
                            TotDuration = 0;
                            // The loop stops before the status element, so the last point is at
                            // index length - 2.
                            for (int i = 0; i < jsonArray.length() - 1; i++) {
                                try {
                                    // Getting json object
                                    JSONObject items = jsonArray.getJSONObject(i);
                                    String ac = items.getString("AC");
                                    Log.d(TAG,"onResponse: " + ac);
                                    // PolylineOptions holds a single colour, so the whole line
                                    // takes the colour set for the last point read: blue if that
                                    // point's AC is "1", red otherwise.
                                    if(ac.equals("1")) {
                                        polylineOptions.color(Color.BLUE);
                                    } else {
                                        polylineOptions.color(Color.RED);
                                    }
                                    // Cumulative distance. For example, steps of 0.2 and 0.35 make
                                    // the second point carry "0.550".
                                    KmDriven = KmDriven + Double.parseDouble(items.getString("DistanceFromLastPoint"));

                                    LatLng latLng = new LatLng(Double.parseDouble(items.getString("latitude").toString()), Double.parseDouble(items.getString("longitude").toString()));
                                    startPosition = new LatLng(Double.parseDouble(items.getString("latitude").toString()), Double.parseDouble(items.getString("longitude").toString()));
                                    Utils utils = new Utils();
                                    String status = items.getString("Status");

                                    int markerimage;
                                    // Same marker choice as a row click, except the drawable name
                                    // comes from each point's CustomMarkerImage.
                                    String CustomImage = items.getString("CustomMarkerImage");
                                    if(CustomImage.equals("Default")){
                                        markerimage = utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, status);
                                    }
                                    else{
                                        markerimage = getActivity().getApplicationContext().getResources().getIdentifier(CustomImage, "drawable", getActivity().getApplicationContext().getPackageName());
                                        if (markerimage == 0) {
                                            markerimage = utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, status);
                                        }
                                    }
                                    Log.d("marker",markerimage+"");
                                    // Point 0 gets the status-coloured "Start" marker and is not
                                    // added to the polyline, so the line begins at point 1.
                                    if (i == 0) {
                                        carMarker = googleMap.addMarker(
                                        new MarkerOptions().position(latLng)
                                                .icon(getBitmapDescriptor(markerimage, status))
                                                .title("Start")
                                        );
                                    } else {
                                        // Stopped time is summed only across runs of zero-speed
                                        // points. For speeds 0, 0, 5 at i = 1, 2, 3: i = 1 adds
                                        // its DeviceStatusDuration because i = 2 is also 0, and i
                                        // = 2 resets to 0 because i = 3 is moving. The last point
                                        // changes nothing, because it has no next point.
                                        if (items.getString("Speed").toString().equals("0")) {
                                            if((i+1)<jsonArray.length()-1){
                                                if (jsonArray.getJSONObject(i+1).getString("Speed").toString().equals("0")) {
                                                    TotDuration = TotDuration + Integer.parseInt(items.getString("DeviceStatusDuration"));
                                                } else {
                                                    TotDuration = 0;
                                                }
                                            }

                                        } else {
                                            TotDuration = 0;
                                        }
                                        polylineOptions.add(latLng);
                                    }
                                    Log.d(TAG,"TotRecords: " + jsonArray.length() + "i: "+ i);
                                    // The last point gets the "Finish" marker. With a single
                                    // point, index 0 is also length - 2, so Start and Finish sit
                                    // at the same spot and carMarker ends up as Finish.
                                    if(i == jsonArray.length()-2) {
                                        carMarker = googleMap.addMarker(
                                        new MarkerOptions().position(latLng)
                                                .icon(bitmapDescriptorFromVector(getActivity(), R.drawable.start))
                                                .title("Finish")
                                        );
                                    }

                                    // Every point, including the start, widens the bounds that the
                                    // camera fits after the loop.
                                    builder.include(latLng);
                                    DecimalFormat df = new DecimalFormat("0.000");
                                    HistoryBAL currBAL = new HistoryBAL();
                                    currBAL.setData(
                                            "",
                                            "",
                                            "",
                                            items.getString("Date").toString(),
                                            Double.parseDouble(items.getString("latitude").toString()),
                                            Double.parseDouble(items.getString("longitude").toString()),
                                            items.getString("Speed").toString(),
                                            "",
                                            "",
                                            "",
                                            items.getString("Status").toString(),
                                            df.format(KmDriven),
                                            "",
                                            items.getString("CustomMarkerImage").toString()
                                    );
                                    AllData.add(currBAL);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            // The polyline is added once, after all points have been added to it.
                            googleMap.addPolyline(polylineOptions);

                            LatLngBounds bounds = builder.build();
                            // Fits every point on screen with 100 px of padding on each side.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);

                            googleMap.animateCamera(cu);
                            // With fewer than two stored points, the no-data toast is shown, even
                            // though any markers and the camera move have already been applied.
                            if (AllData.size() > 1) {
                                double latitudeStart = AllData.get(0).lat;
                                double longitudeStart = AllData.get(0).log;
                                LatLng latLngstart = new LatLng(latitudeStart, longitudeStart);
                                Utils utils = new Utils();
                                String status = AllData.get(0).devicestatus;
                                String CustomImage =  AllData.get(0).custommarkerimage;

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            progressBar.setVisibility(View.GONE);
                            AlertDialog.Builder builder;
                            // Uses the Material alert theme from Lollipop on, and the default
                            // dialog theme below it. Both buttons only dismiss the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(getActivity());
                            }
                            builder.setTitle(getString(R.string.no_data))
                                    .setMessage(getString(R.string.history_data_not_available))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure shows the generic failure toast. Logging the message is wrapped so
                // that an exception while logging cannot escape the callback.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception exception) {
                }
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Param","{\"DeviceID\": \"" + AllDeviceFragment.DeviceID + "\",\n\"FromDate\": \"" + FromDate +"\",\n\"ToDate\": \"" + ToDate +"\"}");
                Log.d("Param",params.toString());
                return params;



            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };

        // Same ten-minute timeout per attempt as the summary request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getAppInstance().addToRequestQueue(stringRequest, TAG);

    }
    /**
     * Builds a marker icon from drawable id, recoloured for the status. Offline, Idle and Parked
     * each use their own colour from preferences, and every other status, including Moving, uses
     * the running colour. The preference values are stored as signed decimal integers and parsed
     * with Integer.parseInt. CommonMethods.replaceColor swaps one fixed colour in the drawable's
     * bitmap for the chosen colour, and that recoloured bitmap becomes the icon.
     */
    private BitmapDescriptor getBitmapDescriptor(int id, String status) {
        Drawable vectorDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable = getActivity().getDrawable(id);
        }

        int hh = 100;
        int ww = 50;
        Bitmap bm = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
        vectorDrawable.setBounds(0, 0, ww, hh);
        Canvas canvas = new Canvas(bm);
        int color = 0;
        if (status.equals("Offline")) {
            String DefaultColor = prefManager.getOfflinecolorcode();
            color = Integer.parseInt(DefaultColor);
        } else if (status.equals("Idle")) {
            String DefaultColor = prefManager.getIdlecolorcode();
            color = Integer.parseInt(DefaultColor);
        } else if (status.equals("Parked")) {
            String DefaultColor = prefManager.getParkedcolorcode();
            color = Integer.parseInt(DefaultColor);
        } else {
            String DefaultColor = prefManager.getRunningcolorcode();
            color = Integer.parseInt(DefaultColor);
        }

        Bitmap result = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(vectorDrawable), Color.parseColor("#FF0FAF84"), color);

        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(result);
    }

    /**
     * Renders a drawable at its intrinsic size into an ARGB bitmap so that it can be used as a
     * marker icon. It is used for the Finish marker.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Decodes a drawable and draws text centred on it. copy with mutable set to true is needed
     * because a Canvas can only draw into a mutable bitmap.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Typeface typeface = Typeface.create("Helvetica", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size of 30 set above is replaced here by 11 dp in pixels.
        paint.setTextSize(convertToPixels(getActivity(), 11));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Canvas canvas = new Canvas(bm);

        int margin = 4;
        // If the text is as wide as the bitmap minus 4 px, the size drops to 7 dp once. It is not
        // measured again after that.
        if (bounds.width() >= canvas.getWidth() - margin) {
            // use a smaller text size
            paint.setTextSize(convertToPixels(getActivity(), 7));

        }

        int xPos = (canvas.getWidth() / 2) - 2;
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically. For example, with height 100, ascent -20 and descent 5: 50 - (-15 / 2) =
        // 57.5, cast to 57.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, xPos, yPos, paint);
        return bm;
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. For example, 11 dp at
     * density 2.75 gives 30.25 + 0.5 = 30.75, which becomes 30.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && mainView != null){
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /* Do not run if fragment is not visible*/
        if(!getUserVisibleHint())
        {
            return;
        }
        getVehicleHistorySummarySelect();
    }

    /**
     * Sets the whole day from the button's tag, moves the highlight to this button only, and reloads
     * the summary.
     */
    View.OnClickListener getOnClickDoSomething(final Button button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                FromDate = button.getTag().toString() + " 00:00";
                ToDate = button.getTag().toString() + " 23:59";
                // Resets every button to the plain style before highlighting the clicked one, so
                // only one day appears selected.
                for (int i = 0; i < list.size(); i++) {
                    Button btnTag = list.get(i);
                    btnTag.setBackgroundResource(R.drawable.rounded_border);
                    btnTag.setTextColor(Color.BLACK);
                }
                button.setBackgroundResource(R.drawable.rec_gradient);
                button.setTextColor(Color.WHITE);
                getVehicleHistorySummarySelect();
            }



        };
    }

    /**
     * Parses the coordinates and asks the geocoder for at most one address. It returns that
     * address's first line, the "searching" text when no address is found, or the "could not get"
     * text on an IOException.
     */
    private String getAddressFromLocation(String strlatitude, String strlongitude) {
        String addressLine;
        try {
                double latitude = Double.parseDouble(strlatitude);
                double longitude = Double.parseDouble(strlongitude);
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    addressLine = addresses.get(0).getAddressLine(0);
                } else {
                    addressLine = getString(R.string.searching_current_address);
                }
                // The list is cleared after reading, so the field never holds an earlier row's
                // result.
                addresses.clear();
        } catch (IOException e) {
            e.printStackTrace();
            addressLine = getString(R.string.could_not_get_address);
        }
        return addressLine;
    }




}

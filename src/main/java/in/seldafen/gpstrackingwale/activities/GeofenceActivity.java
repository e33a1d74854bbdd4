/*
 * Lets the user draw a circular geofence around one vehicle on a map and post it to the server.
 * Vehicle name, coordinates, icon and status come from static fields of AllDeviceFragment. The
 * seek bar sets the radius in kilometres. Each camera idle moves the circle's centre to the map's
 * target, so panning the map moves the fence. The save button posts the centre, radius, mode and
 * name as one JSON string, with the stored access token in a header. The map arrives through
 * onMapReady, so map-dependent handlers check googleMap for null first.
 */
package in.seldafen.gpstrackingwale.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several camera callbacks; the move, change and idle handlers at the end redraw the
 * scale bar from the current zoom and latitude.
 */
public class GeofenceActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {
    private String TAG = "Geofence";
    private PrefManager prefManager;
    private BottomSheetBehavior bottomSheetBehavior;
    private SupportMapFragment mapFragment;
    GoogleMap googleMap;
    ImageView imgBack, imgGeofence;
    public TextView bottomSheetHeading;
    SeekBar seekBar;
    /**
     * Last value computed by getZoomLevel; it stays 0 until a circle has been measured.
     */
    int zoomLevel;
    TextView kmValue, tvCurrentLocation;
    /**
     * Centre of the fence circle, copied from the camera target on each idle; both stay 0.0 until
     * the first idle.
     */
    double lat, lng;
    ProgressBar progressBar;
    RadioButton radioInner, radioOuter, radioBoth;
    RadioGroup radioFenceMode;
    EditText edFenceName, edFenceType, edRadiousInKm;
    Button btnSave, btnMapType;
    /**
     * Holds "Inner", "Outer" or "Both", and the save sends it unchanged.
     */
    String FenceMode;
    MapScaleView scaleView;
    String address;
    /**
     * Fence radius in kilometres. It is 0.0 until the seek bar is first released, is multiplied by
     * 1000 for the circle's metres, and is sent as is on save.
     */
    double Radious;
    private Circle circle;
    private View mapView = null;
    /**
     * Starts as the device position in onMapReady and is then replaced by the camera target on
     * each idle; the save request reads its latitude and longitude.
     */
    private LatLng latLng;
    /**
     * Tags that findViewWithTag uses to find the map's built-in controls inside the fragment's
     * view, so they can be repositioned.
     */
    private static final String GOOGLEMAP_COMPASS = "GoogleMapCompass";
    private static final String GOOGLEMAP_TOOLBAR = "GoogleMapToolbar";
    private static final String GOOGLEMAP_MYLOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String GOOGLEMAP_ZOOMIN_BUTTON = "GoogleMapZoomInButton";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefManager = new PrefManager(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // googleMap stays null until onMapReady runs, which is why the seek bar and map-type
        // handlers below return early without it.
        mapFragment.getMapAsync(this);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeofenceActivity.this.finish();
            }
        });

        scaleView = (MapScaleView) findViewById(R.id.scaleView);

        progressBar = (ProgressBar) findViewById(R.id.simpleProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        edFenceName = (EditText) findViewById(R.id.edFenceName);
        edFenceType = (EditText) findViewById(R.id.edFenceType);
        edRadiousInKm = (EditText) findViewById(R.id.edRadiousInKm);
        radioFenceMode = (RadioGroup) findViewById(R.id.radioFenceMode);
        radioInner = (RadioButton) findViewById(R.id.radioInner);
        radioOuter = (RadioButton) findViewById(R.id.radioOuter);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnMapType = (Button) findViewById(R.id.btnMapType);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        kmValue = (TextView) findViewById(R.id.kmValue);
        imgGeofence = (ImageView) findViewById(R.id.imgGeofence);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the latest progress, so the radius and circle change only when the finger
            // lifts, not on every step of a drag.
            float Seekval = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Seekval = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // each seek bar step is a quarter kilometre
                Radious = Seekval / 4;
                // Example: progress 6 gives 6 / 4 = 1.5, shown as "1.5 km".
                kmValue.setText(Radious + " km");
                // googleMap is assigned only in onMapReady; until then only the radius is kept.
                if (googleMap == null) {
                    return;
                }
                if (circle != null) {
                    circle.remove();
                }
                // Radius is in metres here, so 1.5 km becomes 1500 m. The old circle was removed
                // above so only one fence is drawn.
                CircleOptions circleOptions = new CircleOptions()
                        .center(new LatLng(lat, lng))
                        .fillColor(Color.parseColor("#20000000"))
                        .strokeColor(Color.BLUE)
                        .strokeWidth(2)
                        .radius(Radious * 1000);
                circle = googleMap.addCircle(circleOptions);
                // Example for 1500 m: scale 3, log2(3) ≈ 1.585, 16 − 1.585 = 14.415, truncated to
                // zoom 14.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(circle)));
            }
        });
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored values "NORMAL" and "HYBRIDE" are toggled. Any other stored
                // value, or a map not loaded yet, leaves the map type as it is.
                if (googleMap == null) {
                    return;
                }
                if (prefManager.getMapType().equals("NORMAL")) {

                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    prefManager.setMaptype("HYBRIDE");

                } else if (prefManager.getMapType().equals("HYBRIDE")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    prefManager.setMaptype("NORMAL");
                }
            }
        });
        radioFenceMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the checked id; any other id, such as -1 when the group is cleared, leaves
                // FenceMode unchanged.
                switch (i) {
                    case R.id.radioInner:
                        FenceMode = "Inner";
                        break;
                    case R.id.radioOuter:
                        FenceMode = "Outer";
                        break;
                    case R.id.radioBoth:
                        FenceMode = "Both";
                        break;
                }
            }
        });
        // A mode is always chosen, so the save never sends a null FenceMode.
        radioInner.setChecked(true);
        bottomSheetHeading = (TextView) findViewById(R.id.bottomSheetHeading);
        bottomSheetHeading.setText(AllDeviceFragment.DeviceName);
        initViews();
        initListeners();
        // bottomSheetBehavior is only assigned in initViews, so the sheet can be expanded only
        // after that call.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        this.tvCurrentLocation = (TextView) findViewById(R.id.tvCurrentLocation);
        mapView = mapFragment.getView();
        // A non-numeric stored coordinate throws NumberFormatException from parseDouble.
        CommonMethods.lookUpAddress(this, Double.parseDouble(AllDeviceFragment.latitude), Double.parseDouble(AllDeviceFragment.longitude), new CommonMethods.AddressListener() {
            @Override
            public void onAddress(String line) {
                // A null line keeps the previous address. On the first callback that is still
                // null, so the label shows empty.
                if (line != null) {
                    address = line;
                }
                tvCurrentLocation.setText(address);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only a fully empty name is refused; a name of spaces passes and is sent.
                if (edFenceName.getText().toString().equals("")) {
                    Toast.makeText(GeofenceActivity.this, getString(R.string.please_enter_fence_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                VehicleGeoFenceSaveTask();
            }
        });
        Utils util = new Utils();

        int img;

        // "Default" picks the built-in icon by vehicle icon and status; any other value is looked
        // up as a drawable by name, and getIdentifier gives 0 when no such resource exists.
        if(AllDeviceFragment.CustomMarkerImage.equals("Default")){
            img = util.GetMarkerImage(AllDeviceFragment.VehicleIcon, AllDeviceFragment.VehicleStatus);
        }else{
            img = getResources().getIdentifier(AllDeviceFragment.CustomMarkerImage, "drawable", getApplicationContext().getPackageName());
        }
        imgGeofence.setImageBitmap(bitmapCreate(img, AllDeviceFragment.VehicleStatus));
    }

    /**
     * Turns the drawable into a bitmap and swaps the colour #FF0FAF84 for the status colour.
     * Stored colour codes are parsed with Integer.parseInt, so they must be decimal integer
     * strings. Any status other than the three named ones gets the running colour.
     */
    public Bitmap bitmapCreate(int img, String status) {
        Drawable drawable = AppCompatResources.getDrawable(GeofenceActivity.this, img);
        int tintColor;
        if (status.equals("Offline")) {
            tintColor = Integer.parseInt(prefManager.getOfflinecolorcode());
        } else if (status.equals("Idle")) {
            tintColor = Integer.parseInt(prefManager.getIdlecolorcode());
        } else if (status.equals("Parked")) {
            tintColor = Integer.parseInt(prefManager.getParkedcolorcode());
        } else {
            tintColor = Integer.parseInt(prefManager.getRunningcolorcode());
        }

        Bitmap newMarker = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), tintColor);
        return newMarker;
    }

    // zoom level 16 fits a 500 m radius; each halving of the scale adds one level
    public int getZoomLevel(Circle circle) {
        // With a null circle the previously stored level is returned unchanged.
        if (circle != null) {
            double scale = circle.getRadius() / 500;
            // Example for 2000 m: scale 4, log2 4 = 2, zoom 14. For 250 m: scale 0.5, log2 = −1,
            // zoom 17. The int cast truncates toward zero.
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    private void initViews() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        bottomSheetHeading = (TextView) findViewById(R.id.bottomSheetHeading);
    }

    @Override
    public void onCameraMoveStarted(int i) {

    }

    private void initListeners() {
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                // Only logs the change; other states such as dragging or hidden are ignored.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                        break;
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Applies the stored map type first, so the map opens in the type chosen last time.
        GetLastMapType(googleMap);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getMapType();
        // Move and change callbacks go to this activity and refresh the scale bar.
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);
        // Only the my-location layer needs a location permission. The camera move, control
        // placement and the marker and idle listeners below are set either way, so the fence
        // always has a centre.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // The device's coordinates become the fence centre until the first camera idle replaces
        // them.
        latLng = new LatLng(Double.parseDouble(AllDeviceFragment.latitude), Double.parseDouble(AllDeviceFragment.longitude));
        // Zoom 16 matches the 500 m baseline that getZoomLevel counts from.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latLng)
                .zoom(16).build())
        );
        int topPadding = 30;
        int rightPadding = 150;
        // A -1 edge adds no parent alignment for that side. Here the compass sits at the top, 300
        // px from the end edge, and is also centred horizontally.
        moveCompass(mapView, -1, topPadding, 300, -1, true, false);
        moveToolbar(mapView, -1, topPadding, rightPadding, -1, false, true);
        moveMyLocation(mapView, -1, topPadding, 20, -1, true, false);
        // Zoom buttons are pinned 140 px from the top and 20 px from the end edge, below the other
        // controls.
        moveZoomControls(mapView, -1, 140, 20, -1, false, false);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Returning false lets the map still run its default marker handling after the
                // sheet is toggled.
                return false;
            }
        });
        // re-centre the fence circle on the camera target whenever the map stops moving
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Reading the target here makes the map's centre the fence centre, so the user
                // moves the fence by panning.
                lat = googleMap.getCameraPosition().target.latitude;
                lng = googleMap.getCameraPosition().target.longitude;
                latLng = new LatLng(lat, lng);
                if (circle != null) {
                    circle.remove();
                }
                CircleOptions circleOptions = new CircleOptions()
                        .center(new LatLng(lat, lng))
                        .fillColor(Color.parseColor("#20000000"))
                        .strokeColor(Color.BLUE)
                        .strokeWidth(2)
                        .radius(Radious * 1000);
                circle = googleMap.addCircle(circleOptions);
                // Only refreshes zoomLevel. The camera is left alone here, since animating it
                // would end in another idle callback.
                getZoomLevel(circle);
            }
        });
    }

    /**
     * The view gets new RelativeLayout params and loses its earlier rules. Each non-negative edge
     * aligns the view to that parent edge, and horizontal and vertical add centring.
     */
    private void moveView(View view, int start, int top, int end, int bottom,
                          boolean horizontal, boolean vertical) {
        // Failures while building or setting the params are logged, and the control keeps its old
        // position.
        try {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Both start and left rules are added so the alignment holds in layouts that read
            // either rule.
            if (start >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if (top >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (end >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if (bottom >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            if (horizontal) {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            if (vertical) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            // Margins take the raw values, so a -1 edge gets a margin of -1 px on that side.
            lp.setMargins(start, top, end, bottom);
            view.setLayoutParams(lp);
        } catch (Exception ex) {
            Log.e(TAG, "moveView() - failed: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    private void moveCompass(View mapView, int start, int top, int end, int bottom,
                             boolean horizontal, boolean vertical) {
        // A missing tag gives null, and then the control is not moved.
        View compass = mapView.findViewWithTag(GOOGLEMAP_COMPASS);
        if (compass != null) {
            moveView(compass, start, top, end, bottom, horizontal, vertical);
        }
    }

    private void moveToolbar(View mapView, int start, int top, int end, int bottom,
                             boolean horizontal, boolean vertical) {
        View toolbar = mapView.findViewWithTag(GOOGLEMAP_TOOLBAR);
        if (toolbar != null) {
            moveView(toolbar, start, top, end, bottom, horizontal, vertical);
        }
    }

    private void moveMyLocation(View mapView, int start, int top, int end, int bottom,
                                boolean horizontal, boolean vertical) {
        View myLocation = mapView.findViewWithTag(GOOGLEMAP_MYLOCATION_BUTTON);
        if (myLocation != null) {
            moveView(myLocation, start, top, end, bottom, horizontal, vertical);
        }
    }

    public void moveZoomControls(View mapView, int start, int top, int end, int bottom,
                                 boolean horizontal, boolean vertical) {
        // The zoom-in button's parent holds both zoom buttons, so the pair moves together.
        View zoomControls = (View) mapView.findViewWithTag(GOOGLEMAP_ZOOMIN_BUTTON).getParent();

        if (zoomControls != null) {
            moveView(zoomControls, start, top, end, bottom, horizontal, vertical);
        }
    }

    @Override
    public void onCameraMove() {
        // Metres per pixel depend on both zoom and latitude, so the scale bar needs both.
        CameraPosition position = googleMap.getCameraPosition();
        scaleView.update(position.zoom, position.target.latitude);
    }

    @Override
    public void onCameraIdle() {
        CameraPosition position = googleMap.getCameraPosition();
        scaleView.update(position.zoom, position.target.latitude);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        scaleView.update(position.zoom, position.target.latitude);
    }

    void GetLastMapType(GoogleMap googleMap) {
        // Any value not matched leaves the map's default type. "HYBRIDE", the value the toggle
        // button stores, is treated the same as "HYBRID".
        String tmptype = prefManager.getMapType().toString();
        switch (tmptype) {
            case "NORMAL":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case "SATELLITE":
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case "TERRAIN":
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case "HYBRID":
            case "HYBRIDE":
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
    }

    public void VehicleGeoFenceSaveTask() {
        // The progress bar is hidden again in both the response and the error listener.
        progressBar.setVisibility(View.VISIBLE);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.format(date);
        // POSTs form data to the endpoint under Utils.url; the response is read as text and parsed
        // below.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, Utils.url + "VehicleGeoFenceSettingInsert", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response that fails to parse or is an empty array only hides the progress bar,
                // with no message to the user.
                if (jsonArray != null && jsonArray.length() > 0) {
                    Log.d("PartnerInfoRes::", response.toString());
                    try {
                        JSONObject jsonObjectTask = jsonArray.getJSONObject(0);
                        String Result = jsonObjectTask.getString("Result");
                        // "1" means saved, and the activity closes; any other Result text is shown
                        // to the user as a toast.
                        if (Result.equals("1")) {
                            Toast.makeText(GeofenceActivity.this, getString(R.string.geofence_added), Toast.LENGTH_SHORT).show();
                            GeofenceActivity.this.finish();
                        } else {
                            Toast.makeText(GeofenceActivity.this, jsonObjectTask.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                        Log.d("jsonError::", e + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("Error", String.valueOf(error.getMessage()));
                } catch (Exception ignored) {
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(GeofenceActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params1 = new HashMap<>();
                // The JSON is built by hand. Only FenceName goes through JSONObject.quote, which
                // adds the quotes and escapes the text. The other values are placed inside quotes
                // as they are, so the radius goes out as text such as "1.5". FenceType is always
                // "Round" and Sync is always "False".
                params1.put("Param", "{" +
                        "\"UserID\": \"" + Utils.UserID + "\"," +
                        "\"VehicleID\": \"" + AllDeviceFragment.VehicleID + "\"," +
                        "\"FenceName\": " + JSONObject.quote(edFenceName.getText().toString()) + "," +
                        "\"FenceType\":\"Round\"," +
                        "\"FenceMode\": \"" + FenceMode + "\"," +
                        "\"Latitude\": \"" + latLng.latitude + "\"," +
                        "\"Longitude\": \"" + latLng.longitude + "\"," +
                        "\"RadiousInkm\": \"" + Radious + "\"," +
                        "\"Sync\":\"False\"" +
                        "}");
                Log.d("Param", params1.toString());
                return params1;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The stored access token goes in an AccessToken header, not in the form body.
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // Ten-minute timeout (600000 ms) with Volley's default retry count. A multiplier of 1.0
        // keeps the same timeout on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // The request goes on the app-wide queue, tagged with this activity's TAG.
        App.getAppInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }
}

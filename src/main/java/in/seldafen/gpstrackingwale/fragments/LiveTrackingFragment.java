/*
 * Shows the live position and status of one device, identified by AllDeviceFragment.DeviceID, on a
 * map, and lets the user share that position. Polling runs from onResume to onPause:
 * mStatusChecker calls GetDatFromServer and then posts itself again after DELAY. Each successful
 * response fills the status views and port icons and geocodes an address. The first position also
 * creates the circle, the marker and the camera view; each later changed position rotates the
 * marker, animates it from the previous point and moves the camera. The share dialog either sends
 * a text with the shown coordinates or posts a ShareLiveLocation request for a time window and
 * shares the link it returns. googleMap stays null until onMapReady, so code that touches the map
 * checks it first, or fails inside a try.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map callback. onMapReady receives the map, and the camera listeners registered
 * there keep the scale bar in step with zoom and latitude.
 */
public class LiveTrackingFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraChangeListener {

    /**
     * Used as the log tag, and as the tag each Volley request is queued under.
     */
    private static final String TAG = "LiveTrackingFragment";
    /**
     * Google Map
     */
    GoogleMap googleMap;
    /**
     * The map fragment nested in this fragment's layout. Its map arrives later through onMapReady.
     */
    private SupportMapFragment mapFragment;

    ImageView imgBack;
    /**
     * Filled by each successful poll in GetDatFromServer. tvLat and tvLong also serve as the
     * source of the coordinates for geocoding and for the current-location share text.
     */
    TextView tvDate, tvSpeed, tvLat, tvLong, tvMainPower, tvIgnition, tvAC, tvFual, tvGPS, tvDoor,tvAddress,tvRunningTime,tvParkTime,tvIdleTime,tvTodaykm,tvOdometer,tvFualLtr,tvOfflineTime;


    TextView tvTime;
    Button btnCancel,btnLiveTrafic,btnLivelocation,btnvehicleLocation,btnMapType,button2;
    Spinner spDevice;

    /**
     * Port states from the latest response. MainPower and Ignition are compared with "On" and
     * "Off", while AC, Door and Fual are compared with "1" and "0". Any other value selects the
     * offline icon.
     */
    String Fual, GPS, MainPower, AC, Ignition, Door;

    private BottomSheetBehavior bottomSheetBehavior;
    public TextView bottomSheetHeading;
    private Handler handler;
    ImageView imgShare;
    /**
     * Coordinates parsed from the newest response. On later polls they become endPosition.
     */
    private Double startLatitude;
    private Double startLongitude;
    String polyLine = "q`epCakwfP_@EMvBEv@iSmBq@GeGg@}C]mBS{@KTiDRyCiBS";
    private PrefManager prefManager;
    List<Polyline> polylines;
    private Polyline greyPolyLine;
    private int index, next;
    /**
     * startPosition is the marker's last accepted point. It is replaced by endPosition only when
     * the coordinates change, so each poll is compared with the last point that moved the marker.
     */
    private LatLng startPosition, endPosition;
    private PolylineOptions polylineOptions;
    private List<Marker> markers = new ArrayList<>();
    private DonutProgress donutProgress;
    private Timer timer;
    boolean hideMarker;


    private double lat;
    private double lng;
    Polyline polyline;
    private float v;
    /**
     * Set to false when the user moves the camera by gesture, and to true by a developer animation
     * or by the vehicle-location button.
     */
    boolean ViewMarker = true;
    /**
     * Milliseconds between one run of mStatusChecker and the next. The next run is posted without
     * waiting for the previous request's response.
     */
    private static final long DELAY = 5000;

    private boolean fabExpanded = false;
    /**
     * Created with the first position, with a radius of 100 metres. startAnimation moves its
     * centre along with the marker on every frame.
     */
    private Circle mCircle;
    /**
     * Stays true until a first position has been placed on the map. If placing it throws, for
     * example because the map is not ready, the flag stays true and the next poll tries again.
     */
    private boolean isFirstPosition = true;
    /**
     * Shared by both date pickers. Each listener writes the picked date into this one calendar, so
     * either picker opens at the date last chosen in either of them.
     */
    Calendar myCalender = Calendar.getInstance();
    Animation animHide;
    List<LatLng> polyLineList;
    /**
     * Rebuilt on every successful poll, blue when AC is "1" and red otherwise. It is seeded with
     * the first position, and startAnimation appends each frame's point to it.
     */
    PolylineOptions options;
    Handler animHandler = new Handler();
    public Runnable animRunnable;
    /**
     * Null until the first position is placed, which is why the vehicle-location button checks it
     * before use.
     */
    private Marker carMarker;
    MapScaleView scaleView;

    public PolylineOptions polyline_Options = new PolylineOptions();
    /**
     * Loaded once in onCreateView. It is attached to the speed view while the ignition reads "On".
     */
    Animation animBlink;

    /**
     * The map fragment's root view. The move* helpers search it by tag for the built-in map
     * controls.
     */
    private View mapView = null;
    View mainView;
    /**
     * Tags looked up with findViewWithTag in the map's view tree. When no view carries the tag,
     * the compass, toolbar and my-location moves are skipped.
     */
    private static final String GOOGLEMAP_COMPASS = "GoogleMapCompass";
    private static final String GOOGLEMAP_TOOLBAR = "GoogleMapToolbar";
    private static final String GOOGLEMAP_MYLOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String GOOGLEMAP_ZOOMIN_BUTTON = "GoogleMapZoomInButton";

    Bitmap VehicleIcon;
    /**
     * CreatedDate and DistanceFromLastPoint are overwritten by each successful poll.
     */
    public String CreatedDate,IsOverSpeed, DistanceFromLastPoint;

    /**
     * The last address line found by geocoding. When a lookup fails or finds nothing, the previous
     * value stays. The current-location share text uses it.
     */
    public String address;


    //Alert Dialog...
    AlertDialog dialog;
    Button btnSubmit;
    EditText edShareName,edFromDate,edToDate,edFromTime,edToTime;
    RadioGroup rgLocationOption;
    RadioButton rbCurrentLocation,rbOneHour,rbTwoHour,rbThreeHour,rbEightHour,rbTwelveHour,rbTwentyFourHour,rbCustom;
    LinearLayout llDate;
    /**
     * The length of the share in hours, set by the radio group. It starts at 0, and 0 sends
     * AddLocationShareTask down the custom-date path.
     */
    int Hour;
    String StartDate,ExpireDate,ShareLink;
    Calendar calendar;
    int currentHour;
    int currentMinute;
    TimePickerDialog timePickerDialog;
    /**
     * Writes myCalender as dd-MM-yyyy. AddLocationShareTask depends on this layout when it
     * reverses the dash-separated parts.
     */
    private void FromDate(){
        String myFormat = "dd-MM-yyyy"; //date format
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edFromDate.setText(sdf.format(myCalender.getTime()));
    }
    private void ToDate(){
        String myFormat = "dd-MM-yyyy"; //date format
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edToDate.setText(sdf.format(myCalender.getTime()));
    }
    /**
     * DatePicker reports the month zero-based, the same as Calendar.MONTH, so the value is stored
     * unchanged before the from field is refreshed.
     */
    final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            myCalender.set(Calendar.YEAR,year);
            myCalender.set(Calendar.MONTH,month);
            myCalender.set(Calendar.DAY_OF_MONTH,day);
            FromDate();
        }
    };
    /**
     * Same as fromdate, but writes into the to field. Both listeners share myCalender.
     */
    final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            myCalender.set(Calendar.YEAR,year);
            myCalender.set(Calendar.MONTH,month);
            myCalender.set(Calendar.DAY_OF_MONTH,day);
            ToDate();
        }
    };
    /**
     * Inflates the layout, requests the map asynchronously and wires up the controls. Polling does
     * not start here but in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.zzactivity_livetracking, container, false);

        // The map fragment is a child of this fragment, so it is found through the child fragment
        // manager. getMapAsync calls onMapReady later, and until then googleMap is null.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Created before any click handler or callback reads the stored map type, colours or
        // access token.
        prefManager = new PrefManager(getActivity());
        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

        imgBack = mainView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous entry on the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        tvDate = (TextView) mainView.findViewById(R.id.tvDate);
        tvSpeed = (TextView) mainView.findViewById(R.id.tvSpeed);
        tvLat = (TextView) mainView.findViewById(R.id.tvLat);
        tvLong = (TextView) mainView.findViewById(R.id.tvLong);
        tvMainPower = (TextView) mainView.findViewById(R.id.tvMainPower);
        tvIgnition = (TextView) mainView.findViewById(R.id.tvIgnition);
        tvAddress = (TextView) mainView.findViewById(R.id.tvAddress);
        tvTodaykm = (TextView) mainView.findViewById(R.id.tvTodaykm);
        tvOdometer = (TextView) mainView.findViewById(R.id.tvOdometer);
        tvAC = (TextView) mainView.findViewById(R.id.tvAC);
        tvFual = (TextView) mainView.findViewById(R.id.tvFual);
        tvGPS = (TextView) mainView.findViewById(R.id.tvGPS);
        tvDoor = (TextView) mainView.findViewById(R.id.tvDoor);
        imgShare = (ImageView) mainView.findViewById(R.id.imgShare);
        tvRunningTime = (TextView) mainView.findViewById(R.id.tvRunningTime);
        tvParkTime = (TextView) mainView.findViewById(R.id.tvParkTime);
        tvIdleTime = (TextView) mainView.findViewById(R.id.tvIdleTime);
        tvOfflineTime = (TextView) mainView.findViewById(R.id.tvOfflineTime);
        spDevice = (Spinner)mainView.findViewById(R.id.spDevice);
        btnLiveTrafic = (Button)mainView.findViewById(R.id.btnLiveTrafic);
        btnLivelocation = (Button)mainView.findViewById(R.id.btnLivelocation);
        btnvehicleLocation = (Button)mainView.findViewById(R.id.btnvehicleLocation);
        btnMapType = (Button)mainView.findViewById(R.id.btnMapType);
        tvFualLtr = (TextView) mainView.findViewById(R.id.tvFualLtr);
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored values "NORMAL" and "HYBRIDE" are toggled. With any other stored
                // value, or before the map has loaded, a click changes nothing.
                if (googleMap == null) {
                    return;
                }
                if(prefManager.getMapType().equals("NORMAL")){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    prefManager.setMaptype("HYBRIDE");
                }else
                    if(prefManager.getMapType().equals("HYBRIDE")){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    prefManager.setMaptype("NORMAL");
                }
            }
        });
        btnvehicleLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the camera on the vehicle marker and sets ViewMarker back to true. Before
                // the first position there is no marker, and a click changes nothing.
                if (carMarker == null) {
                    return;
                }
                LatLng latLng = carMarker.getPosition();
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                ViewMarker=true;
            }
        });
        // Read here and used in onMapReady to find and move the built-in map controls.
        mapView = mapFragment.getView();
        btnLiveTrafic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap == null) {
                    return;
                }
                // Turns the traffic layer on or off on each click.
                if(googleMap.isTrafficEnabled()){
                    googleMap.setTrafficEnabled(false);
                }else{
                    googleMap.setTrafficEnabled(true);
                }
            }
        });

        bottomSheetHeading = (TextView) mainView.findViewById(R.id.bottomSheetHeading);

        // The first fetch is posted through handler from onResume, so polling runs only while
        // this tab is the one shown.
        handler = new Handler();

        // initViews must run before initListeners, because initListeners attaches its callback to
        // the bottomSheetBehavior that initViews creates.
        initViews();

        initListeners();
        // The camera callbacks update this scale bar, so it must be found before the map starts
        // reporting camera moves.
        scaleView = (MapScaleView)mainView.findViewById(R.id.scaleView);
        return mainView;
    }

    /**
     * Builds a new dialog on each call. The view argument is replaced by a freshly inflated
     * layout, and every dialog field is rebound to that layout's widgets, so AddLocationShareTask
     * always reads the latest dialog. The dialog can't be cancelled by touch or back; it closes
     * through Cancel or after a successful link share.
     */
    void ShowShareLiveLocationAlert(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.activity_livetracking_shrelocation_alert, null);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        edShareName = (EditText) view.findViewById(R.id.edShareName);
        rgLocationOption = (RadioGroup) view.findViewById(R.id.rgLocationOption);
        rbCurrentLocation = (RadioButton) view.findViewById(R.id.rbCurrentLocation);
        rbOneHour = (RadioButton) view.findViewById(R.id.rbOneHour);
        rbTwoHour = (RadioButton) view.findViewById(R.id.rbTwoHour);
        rbThreeHour = (RadioButton) view.findViewById(R.id.rbThreeHour);
        rbEightHour = (RadioButton) view.findViewById(R.id.rbEightHour);
        rbTwelveHour = (RadioButton) view.findViewById(R.id.rbTwelveHour);
        rbTwentyFourHour = (RadioButton) view.findViewById(R.id.rbTwentyFourHour);
        rbCustom = (RadioButton) view.findViewById(R.id.rbCustom);
        llDate = (LinearLayout) view.findViewById(R.id.llDate);
        edFromDate = (EditText) view.findViewById(R.id.edFromDate);
        edToDate = (EditText) view.findViewById(R.id.edToDate);
        edFromTime = (EditText) view.findViewById(R.id.edFromTime);
        edToTime = (EditText) view.findViewById(R.id.edToTime);
        // Each fixed option sets Hour and hides the date rows. Custom sets Hour to 0 and shows
        // them. Current location leaves Hour as it was, because that path never reads it.
        rgLocationOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                switch (radioButtonID) {
                    case R.id.rbCurrentLocation:
                        llDate.setVisibility(View.GONE);
                        break;
                    case R.id.rbOneHour:
                        llDate.setVisibility(View.GONE);
                        Hour = 1;
                        break;
                    case R.id.rbTwoHour:
                        llDate.setVisibility(View.GONE);
                        Hour = 2;
                        break;
                    case R.id.rbThreeHour:
                        llDate.setVisibility(View.GONE);
                        Hour = 3;
                        break;
                    case R.id.rbEightHour:
                        llDate.setVisibility(View.GONE);
                        Hour = 8;
                        break;
                    case R.id.rbTwelveHour:
                        llDate.setVisibility(View.GONE);
                        Hour = 12;
                        break;
                    case R.id.rbTwentyFourHour:
                        llDate.setVisibility(View.GONE);
                        Hour = 24;
                        break;
                    case R.id.rbCustom:
                        Hour = 0;
                        llDate.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The date fields default to today and the time fields to the current hour and minute.
        String CurrentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

        edFromDate.setText(CurrentDate);
        edToDate.setText(CurrentDate);
        Calendar calander = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(" HH:mm");
        String Time = simpledateformat.format(calander.getTime());
        edFromTime.setText(Time);
        edToTime.setText(Time);

        // The picker opens at the current time in 12-hour mode, but onTimeSet still receives a
        // 0–23 hour. For example, 2:05 PM is written as "14:05".
        edFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                currentMinute = calendar.get(Calendar.MINUTE);

                SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm");

                timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        edFromTime.setText(String.format("%02d:%02d", hourOfDay, minute));


                    }
                }, currentHour, currentMinute, false);

                timePickerDialog.show();
            }
        });
        edToTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar = Calendar.getInstance();
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                currentMinute = calendar.get(Calendar.MINUTE);

                SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm");

                timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        edToTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, currentHour, currentMinute, false);
                timePickerDialog.show();
            }
        });
        edFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at myCalender's date and writes the pick back through fromdate.
                new DatePickerDialog(getActivity(), fromdate, myCalender.get(Calendar.YEAR), myCalender.get(Calendar.MONTH), myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        edToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), todate, myCalender.get(Calendar.YEAR), myCalender.get(Calendar.MONTH), myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // An empty share name only shows a toast. Current location sends plain text built from the
        // device name, the address and the coordinates in tvLat and tvLong. Any other option goes
        // to the server through AddLocationShareTask.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edShareName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_enter_sharename), Toast.LENGTH_SHORT).show();
                }else{
                    if (rbCurrentLocation.isChecked()) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The text reflects the last successful poll, because the coordinates are
                        // read back from the views that the poll fills.
                        String shareBody = (AllDeviceFragment.DeviceName) + "\n" + address + "\n http://maps.google.com/?q=" + (tvLat.getText().toString() + "," + tvLong.getText().toString()) + " ";
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
                    } else {
                        AddLocationShareTask();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Makes the dialog non-cancelable, so touching outside it or pressing back does not close
        // it.
        builder.setView(view).setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (edShareName.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.please_enter_sharename), Toast.LENGTH_SHORT).show();
                        }else{
                            if (rbCurrentLocation.isChecked()) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                String shareBody = (AllDeviceFragment.DeviceName) + "\n" + address + "\n http://maps.google.com/?q=" + (tvLat.getText().toString() + "," + tvLong.getText().toString()) + " ";
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
                            } else {
                                AddLocationShareTask();
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Works out StartDate and ExpireDate, then posts the share request. With a fixed Hour, the
     * start is now and the expiry is now plus Hour. Custom dates come from the dialog fields. The
     * response handler shares the returned link and closes the dialog.
     */
    public void AddLocationShareTask() {
        final String ShareName = edShareName.getText().toString();

        if (Hour != 0) {
            // Formatting and then parsing back drops the milliseconds, so the expiry is a whole
            // number of hours after the exact start text that is sent. For example, a start at
            // 10:15:00 with Hour 3 gives 13:15:00, and Hour 24 gives the same time on the next
            // day.
            String myFormat = "yyyy-MM-dd HH:mm:ss"; //date format
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            StartDate = sdf.format(new Date());
            Date date = null;
            try {
                date = sdf.parse(StartDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar calender = new GregorianCalendar();
            calender.setTime(date);
            calender.add(Calendar.HOUR, Hour);
            ExpireDate = sdf.format(calender.getTime());
        } else {
            // Reverses dd-MM-yyyy into yyyy-MM-dd by swapping the first and third dash-separated
            // parts, then appends the time field. Both date fields must hold three dash-separated
            // parts, as FromDate, ToDate and the dialog defaults write them.
            String StartDate2 = edFromDate.getText().toString();
            String StartDateFinal = StartDate2.split("-")[2] + "-" + StartDate2.split("-")[1] + "-" + StartDate2.split("-")[0];


            String ExpireDate2 = edToDate.getText().toString();
            String ExpireDateFinal = ExpireDate2.split("-")[2] + "-" + ExpireDate2.split("-")[1] + "-" + ExpireDate2.split("-")[0];
            StartDate = StartDateFinal + " " + edFromTime.getText().toString();
            ExpireDate = ExpireDateFinal +" "+ edToTime.getText().toString();
        }
        String urlLine = Utils.url + "ShareLiveLocation";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlLine, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is a JSON array, and only its first object is read. If Result is
                // "1", the ShareLink is sent through a chooser and the dialog is dismissed. Any
                // other Result text is shown as a toast. An unparsable or empty response changes
                // nothing.
                JSONArray res = null;
                try {
                    res = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (res != null && res.length() > 0) {
                    Log.d("PartnerInfoRes::", response);
                    try {
                        JSONObject jsonObject = res.getJSONObject(0);
                        String Result = jsonObject.getString("Result");
                        if (Result.equals("1")) {
                            Toast.makeText(getActivity(), getString(R.string.location_shared), Toast.LENGTH_SHORT).show();
                            ShareLink = jsonObject.getString("ShareLink");
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Share Live location");
                            share.putExtra(Intent.EXTRA_TEXT, ShareLink);
                            startActivity(Intent.createChooser(share, "Sharing Option"));
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user is told, and the dialog stays open for another try. The catch keeps a
                // failure inside the logging call, such as a null message, from escaping the
                // callback.
                Toast.makeText(imgShare.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {
                }
            }
        }) {

            // The body is one form field named Param holding a JSON object. Apart from the share
            // name, the values are inserted into the JSON text as they are.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // The share name is typed by the user, so it is quoted and escaped as a JSON string
                MyData.put("Param", "{\"ShareName\": " + JSONObject.quote(ShareName) + "," +
                        "\"UserID\": \"" + Utils.UserID + "\"," +
                        "\"DeviceID\": \"" + AllDeviceFragment.DeviceID + "\"," +
                        "\"StartDate\":" + "\"" + StartDate + "\"," +
                        "\"ExpiryDate\": \"" + ExpireDate + "\"," +
                        "\"ServerCode\": \"" + Utils.ServerCode + "\"" +
                        "}");

                Log.d("Param", MyData.toString());
                return MyData;
            }

            // The server receives the stored access token as the AccessToken header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("AccessToken", prefManager.getAccesstoken());
                Log.d("acc::", params.keySet().toString());
                return params;
            }

        };
        // Volley waits up to 600000 ms for the first attempt and makes one retry. With a backoff
        // multiplier of 1.0, the retry's timeout is twice the first.
        strReq.setRetryPolicy(new DefaultRetryPolicy(600000,
                1,
                1.0f));
        App.getAppInstance().addToRequestQueue(strReq, TAG);
    }
    /**
     * BottomSheetBehavior.from needs the sheet's parent to be a CoordinatorLayout, and it throws
     * otherwise.
     */
    private void initViews() {
        View bottomSheet = mainView.findViewById(R.id.bottomSheetLayout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetHeading = (TextView)mainView.findViewById(R.id.bottomSheetHeading);

    }

    /**
     * The callback only logs the expanded and collapsed states. Other states and sliding are
     * ignored.
     */
    private void initListeners() {

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                    }
                    break;

                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                    }
                    break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }
    /**
     * Stores the map for the rest of the fragment, then applies the saved map type, the UI
     * settings and the camera listeners. Everything after the permission check runs only if a
     * location permission is held: the my-location layer, the gestures, the control moves and the
     * marker click listener.
     */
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

        // Returns only when both fine and coarse location are denied. Holding either one is enough
        // to continue.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);

        // A margin of -1 adds no alignment rule on that side. For example, the compass is pinned
        // to the top with 30 px and to the right with 300 px, and is also centred horizontally.
        // Margins are raw pixels.
        moveCompass(mapView, -1, 30, 300, -1, true, false);
        moveToolbar(mapView, -1, 30, 150, -1, false, true);
        moveMyLocation(mapView, -1, 30, 20, -1, true, false);
        moveZoomControls(mapView, -1, 140, 20, -1, false, false);


        // A tap on a marker toggles the bottom sheet between collapsed and expanded. Returning
        // false lets the map also run its default marker behaviour.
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

    /**
     * A user gesture clears ViewMarker, and a developer animation sets it. An API animation leaves
     * it as it was.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            ViewMarker = false;
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            ViewMarker = true;
        }
    }

    /**
     * The scale bar needs both zoom and latitude, because the metres per pixel depend on both.
     */
    @Override
    public void onCameraMove() {
        // A general-purpose way to handle any type of camera movement
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
    }
    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
    }

    @Override
    public void onCameraChange (CameraPosition position)
    {
        scaleView.update(position.zoom, position.target.latitude);
    }

    /**
     * Turns the stored map-type text into a map type. "HYBRID" and "HYBRIDE" both give hybrid. Any
     * other value leaves the map's current type.
     */
    void GetLastMapType(GoogleMap googleMap) {

        switch (prefManager.getMapType().toString()) {
            case "NORMAL":
                googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
                break;
            case "HYBRID":
            case "HYBRIDE":
                googleMap.setMapType(googleMap.MAP_TYPE_HYBRID);
                break;
            case "SATELLITE":
                googleMap.setMapType(googleMap.MAP_TYPE_SATELLITE);
                break;
            case "TERRAIN":
                googleMap.setMapType(googleMap.MAP_TYPE_TERRAIN);
                break;
        }
    }

    /**
     * Replaces the view's layout params with new RelativeLayout params, so rules from the old
     * params are dropped. Each side with a non-negative margin is pinned to that parent edge. Any
     * exception is logged, and the view keeps its previous placement.
     */
    private void moveView(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean horizontalCenter, boolean verticalCenter) {
        try {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Both the start and left rules are added, and likewise end and right below, so the
            // view is pinned whether the layout resolves the relative or the absolute form.
            if (leftMargin >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }

            if (topMargin >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }

            if (rightMargin >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }

            if (bottomMargin >= 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }

            if (horizontalCenter) {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }

            if (verticalCenter) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }

            lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            view.setLayoutParams(lp);
        } catch (Exception ex) {
            Log.e(TAG, "moveView() - failed: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Moves the compass if a view tagged GOOGLEMAP_COMPASS is found, and does nothing otherwise.
     */
    private void moveCompass(View mapView, int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean horizontalCenter, boolean verticalCenter) {
        View compassView = mapView.findViewWithTag(GOOGLEMAP_COMPASS);

        if (compassView != null) {
            moveView(compassView, leftMargin, topMargin, rightMargin, bottomMargin, horizontalCenter, verticalCenter);
        }
    }

    /**
     * Moves the my-location button if a view with its tag is found.
     */
    private void moveMyLocation(View mapView, int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean horizontalCenter, boolean verticalCenter) {
        View mylocationView = mapView.findViewWithTag(GOOGLEMAP_MYLOCATION_BUTTON);

        if (mylocationView != null) {
            moveView(mylocationView, leftMargin, topMargin, rightMargin, bottomMargin, horizontalCenter, verticalCenter);
        }
    }

    /**
     * Moves the map toolbar if a view with its tag is found.
     */
    private void moveToolbar(View mapView, int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean horizontalCenter, boolean verticalCenter) {
        View toolbarView = mapView.findViewWithTag(GOOGLEMAP_TOOLBAR);

        if (toolbarView != null) {
            moveView(toolbarView, leftMargin, topMargin, rightMargin, bottomMargin, horizontalCenter, verticalCenter);
        }
    }

    /**
     * The zoom-in button's parent is the container that holds both zoom buttons, so moving that
     * parent moves the pair together.
     */
    public void moveZoomControls(View mapView, int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean horizontalCenter, boolean verticalCenter) {
        View zoomOutButtonView = mapView.findViewWithTag(GOOGLEMAP_ZOOMIN_BUTTON);

        View zoomControlsView = (View) zoomOutButtonView.getParent();

        if (zoomControlsView != null) {
            moveView(zoomControlsView, leftMargin, topMargin, rightMargin, bottomMargin, horizontalCenter, verticalCenter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts polling each time the fragment resumes. onPause removes the pending run, so a pause
     * followed by a resume leaves one polling loop, not two.
     */
    @Override
    public void onResume() {
        super.onResume();

        startGettingOnlineDataFromCar();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopRepeatingTask();
    }

    /**
     * Removes pending posts of mStatusChecker from the polling handler. A request already sent
     * still delivers its response, and an animation running on startAnimation's own handler
     * continues.
     */
    void stopRepeatingTask() {
        if (mStatusChecker != null) {
            handler.removeCallbacks(mStatusChecker);
        }
    }

    void startGettingOnlineDataFromCar() {
        handler.post(mStatusChecker);
    }

    /**
     * Fetches once, then posts itself again after DELAY. The catch keeps an exception thrown while
     * sending the request from stopping the loop.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                GetDatFromServer();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            handler.postDelayed(mStatusChecker, DELAY);
        }
    };

    /**
     * Posts the device ID and applies the response to the views and the map. The request is
     * asynchronous, so all updates happen in the listener on a later callback.
     */
    private void GetDatFromServer() {
        Log.d(TAG, "GetDatFromServer: " + Utils.url);
        String urlLine = Utils.url + "LiveTracking";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlLine, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is a JSON array. The first object carries the position and status,
                // and the last object's Result decides success. With a single object, both are the
                // same.
                JSONArray res = null;
                try {
                    res = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (res != null && res.length() > 0) {
                    Log.d("PartnerInfoRes::", response);
                    try {
                        JSONObject jsonObject = res.getJSONObject(0);
                        JSONObject resultObject = res.getJSONObject(res.length() - 1);
                        String Result = resultObject.getString("Result");
                        if (Result.equals("1")) {
                            tvDate.setText(res.getJSONObject(0).getString("Date"));
                            tvSpeed.setText(res.getJSONObject(0).getString("Speed") + " km/h");
                            tvLat.setText(res.getJSONObject(0).getString("latitude"));
                            tvLong.setText(res.getJSONObject(0).getString("longitude"));

                            MainPower = res.getJSONObject(0).getString("MainPower");
                            Ignition = res.getJSONObject(0).getString("ignition");
                            AC = res.getJSONObject(0).getString("AC");
                            Door = res.getJSONObject(0).getString("Door");
                            Fual = res.getJSONObject(0).getString("Fuel");
                            tvRunningTime.setText(res.getJSONObject(0).getString("RunningTime"));
                            tvParkTime.setText(res.getJSONObject(0).getString("ParkTime"));
                            tvIdleTime.setText(res.getJSONObject(0).getString("IdleTime"));
                            tvFualLtr.setText(Fual);

                            tvTodaykm.setText(res.getJSONObject(0).getString("TodaysRun"));
                            tvOdometer.setText(res.getJSONObject(0).getString("TotalDistance"));

                            DistanceFromLastPoint = res.getJSONObject(0).getString("DistanceFromLastPoint");
                            CreatedDate = res.getJSONObject(0).getString("CreatedDate");

                            bottomSheetHeading.setText(AllDeviceFragment.DeviceName);
                            // "On" gives the ignition-on icon and attaches the blink animation to
                            // the speed view. "Off" gives the off icon, and any other value the
                            // offline icon.
                            if (Ignition.equals("On")) {
                                tvIgnition.setBackgroundResource(R.drawable.port_ignition_on);
                                tvSpeed.setAnimation(animBlink);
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
                            if (Fual.equals("1")) {
                                tvFual.setBackgroundResource(R.drawable.port_fuel_on);
                            } else if (Fual.equals("0")) {
                                tvFual.setBackgroundResource(R.drawable.port_fuel_off);
                            } else {
                                tvFual.setBackgroundResource(R.drawable.port_fuel_offline);
                            }

                            // Geocodes the coordinates just written to tvLat and tvLong, asking
                            // for at most one result. If the lookup throws an IOException or finds
                            // nothing, address keeps its earlier value.
                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(getActivity(), Locale.getDefault());
                            try {
                                addresses = geocoder.getFromLocation(Double.parseDouble(tvLat.getText().toString()), Double.parseDouble(tvLong.getText().toString()), 1);
                                if (addresses != null && !addresses.isEmpty()) {
                                    address = addresses.get(0).getAddressLine(0);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            tvAddress.setText(address);
                            // The share icon's listener is set on each successful poll, so the
                            // icon does nothing until the first successful response.
                            imgShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ShowShareLiveLocationAlert(view);
                                }
                            });

                            startLatitude = Double.valueOf(jsonObject.getString("latitude"));
                            startLongitude = Double.valueOf(jsonObject.getString("longitude"));
                            Log.d(TAG, String.valueOf(startLatitude)+"--"+String.valueOf(startLongitude));
                            Utils utils=new Utils();
                            String DeviceStatus = res.getJSONObject(0).getString("DeviceStatus");
                            String MarkerImage = res.getJSONObject(0).getString("CustomMarkerImage");
                            Log.d("MarkerImage",MarkerImage);
                            int iconResId=0;
                            // "Default" picks the icon through Utils.GetMarkerImage from the
                            // vehicle type and status. Any other value is treated as a drawable
                            // resource name, and getIdentifier returns 0 when no drawable has that
                            // name; then the built-in icon is used.
                            if(MarkerImage.equals("Default")){
                                iconResId=utils.GetMarkerImage(AllDeviceFragment.VehicleIcon,DeviceStatus);
                            }else{
                                Context context = getActivity().getApplicationContext();
                                iconResId = context.getResources().getIdentifier(MarkerImage, "drawable", context.getPackageName());
                                if (iconResId == 0) {
                                    iconResId = utils.GetMarkerImage(AllDeviceFragment.VehicleIcon, DeviceStatus);
                                }
                            }

                            Log.d("MImage",""+iconResId);

                            // The path colour depends on the AC state of this poll. Polylines
                            // already added to the map keep the colour they were drawn with.
                            if(AC.equals("1")){
                                options = new PolylineOptions().width(5)
                                        .color(Color.BLUE).geodesic(true);
                            }else{
                                options = new PolylineOptions().width(5)
                                        .color(Color.RED).geodesic(true);
                            }
                            // The first position gets a 100 metre circle, the marker and a close
                            // tilted camera, and seeds options with the point. If googleMap is
                            // still null, addCircle throws, the catch below logs it, and
                            // isFirstPosition stays true.
                            if(isFirstPosition){
                                startPosition = new LatLng(startLatitude, startLongitude);

                                CircleOptions circleOptions = new CircleOptions()
                                        .center(startPosition)   //set center
                                        .radius(100)   //set radius in meters
                                        .fillColor(0x44ff0000)
                                        .strokeColor(Color.RED)
                                        .strokeWidth(8);
                                mCircle = googleMap.addCircle(circleOptions);

                                carMarker = googleMap.addMarker(new MarkerOptions().position(startPosition).icon(getBitmapDescriptor(iconResId,DeviceStatus)));
                                // Default icons are anchored at their centre, while custom images
                                // keep the marker's default anchor.
                                if (MarkerImage.equals("Default"))
                                {
                                    carMarker.setFlat(false);
                                    carMarker.setAnchor(0.5f, 0.5f);
                                }
                                else
                                {
                                    carMarker.setFlat(false);
                                }

                                googleMap.animateCamera(CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition.Builder()
                                                .target(startPosition)
                                                .zoom(17.0f)
                                                .tilt(90)
                                                .build()));

                            options.add(startPosition);
                            isFirstPosition=false;
                            }else {
                                // Coordinates that exactly equal startPosition leave the marker,
                                // its icon and the camera as they are. Otherwise the icon is
                                // refreshed, the marker is rotated to the bearing from
                                // Utils.getBearing, and the marker is animated. The camera keeps
                                // its zoom but turns to that same bearing.
                                endPosition = new LatLng(startLatitude, startLongitude);
                                Log.d(TAG, startPosition.latitude+"--"+endPosition.latitude+"--"+"Check"+"--"+startPosition.longitude+"--"+endPosition.longitude);

                                if (startPosition.latitude == endPosition.latitude && startPosition.longitude == endPosition.longitude) {
                                    Log.e(TAG, "SAMME");
                                } else {
                                    Log.e(TAG, "NOT SAME");
                                    // This jump is overwritten by the animation's first frame,
                                    // which puts the marker back at startPosition before moving it
                                    // towards endPosition.
                                    carMarker.setPosition(endPosition);
                                    carMarker.setIcon(getBitmapDescriptor(iconResId,DeviceStatus));
                                    carMarker.setRotation(Utils.getBearing(startPosition, endPosition));
                                    startAnimation(startPosition, endPosition);
                                    googleMap.animateCamera(CameraUpdateFactory
                                            .newCameraPosition(new CameraPosition.Builder()
                                                    .target(endPosition)
                                                    .zoom(googleMap.getCameraPosition().zoom)
                                                    .bearing(Utils.getBearing(startPosition, endPosition))
                                                    .build()));
                                    // The new point becomes the reference that the next poll is
                                    // compared against.
                                    startPosition = endPosition;
                                }
                            }
                        } else {
                            // The toasted text is the first object's Result, while the check above
                            // used the last object's. If the first object has no Result, getString
                            // throws, and the catch below logs it.
                            Toast.makeText(getActivity(), jsonObject.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);

                    }
                }
            }
        }, new Response.ErrorListener() {
            // Only logs the error. The next scheduled run of mStatusChecker sends a new request.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // The live request sends only the device ID inside the Param JSON text.
                MyData.put("Param", "{\"DeviceID\": \"" + AllDeviceFragment.DeviceID + "\"}");
                Log.d("param", MyData.toString());
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Concatenating with "" turns a null token into the text "null" rather than a null
                // header value.
                params.put("AccessToken", "" + prefManager.getAccesstoken());
                Log.d("acc::", params.keySet().toString());
                return params;
            }

        };
        // The same timeouts as the share request: up to 600000 ms for the first attempt, and one
        // retry with twice that.
        strReq.setRetryPolicy(new DefaultRetryPolicy(600000,
                1,
                1.0f));
        App.getAppInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * Builds the marker icon from the drawable id and the device status. Offline, Idle and Parked
     * each use their own stored colour, and any other status uses the running colour. The stored
     * colours are parsed with Integer.parseInt, so a non-numeric value throws.
     * CommonMethods.replaceColor is given the drawable's bitmap, the colour to replace and the
     * status colour, and its result is returned.
     */
    private BitmapDescriptor getBitmapDescriptor(int id,String DeviceStatus) {
        Drawable vectorDrawable=null;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            vectorDrawable= getActivity().getDrawable(id);
        }
        vectorDrawable.setBounds(0,0,50,100);
        Bitmap bitmap=Bitmap.createBitmap(50,100,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);

        int SColor = 0;
        if(DeviceStatus.equals("Offline")){
            SColor=Integer.parseInt(prefManager.getOfflinecolorcode());
        }else if(DeviceStatus.equals("Idle")){
            SColor=Integer.parseInt(prefManager.getIdlecolorcode());
        }else if(DeviceStatus.equals("Parked")){
            SColor=Integer.parseInt(prefManager.getParkedcolorcode());
        }else{
            SColor=Integer.parseInt(prefManager.getRunningcolorcode());
        }

        Bitmap result=CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(vectorDrawable),
                Color.parseColor("#FF0FAF84"),SColor);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(result);
    }

    /**
     * Moves the marker by linear interpolation over 10 seconds. Only getAnimatedFraction, which
     * runs from 0 to 1, is used, so the animator's 0–10 range does not affect positions. Each
     * update adds a single-point polyline and sets startPosition to the marker's current point.
     */
    public void startAnimation_BAK(final LatLng start, final LatLng end) {

        Log.i(TAG, "startBikeAnimation called...");

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 10);
        valueAnimator.setDuration(10000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v = animation.getAnimatedFraction();
                lng = v * end.longitude + (1 - v)
                        * start.longitude;
                lat = v * end.latitude + (1 - v)
                        * start.latitude;
                LatLng newPos = new LatLng(lat, lng);
                carMarker.setPosition(newPos);

                googleMap.getProjection().getVisibleRegion().latLngBounds.contains(newPos);

                if(AC.equals("1")){
                    googleMap.addPolyline(new PolylineOptions().add(newPos).width(5).color(Color.BLUE));
                }else{
                    googleMap.addPolyline(new PolylineOptions().add(newPos).width(5).color(Color.RED));
                }
                startPosition=carMarker.getPosition();
            }
        });
        valueAnimator.start();
    }

    /**
     * Moves the car marker and its circle from start to final_loc over five seconds,
     * extending the drawn path on every frame.
     */

    public void startAnimation(final LatLng start, final LatLng final_loc) {
        // The local handler is separate from the polling handler, so stopRepeatingTask does not
        // stop an animation in progress.
        Log.i(TAG, "startBikeAnimation called...");

            final Handler handler = new Handler();
            // uptimeMillis is used because it is monotonic and is not changed when the wall clock
            // is set.
            final long start_time = SystemClock.uptimeMillis();
            final long duration = 5000;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    long elapsed = SystemClock.uptimeMillis() - start_time;
                    // A linear interpolator returns its input, so t is the elapsed share of the
                    // 5000 ms. For example, at 2500 ms t is 0.5 and the point is the midpoint of
                    // start and final_loc.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * final_loc.longitude + (1 - t) * start.longitude;
                    double lat = t * final_loc.latitude + (1 - t) * start.latitude;
                    LatLng new_LatLng=  new LatLng(lat, lng);

                carMarker.setPosition(new_LatLng);
                mCircle.setCenter(new_LatLng);
                // Every frame's point is kept, so options holds the whole path walked so far,
                // starting from the seed points set in GetDatFromServer.
                options.add(new_LatLng);

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }

                // Each frame adds a new polyline from every point in options so far, drawn over
                // the polylines added by earlier frames. With frames 16 ms apart, a 5000 ms
                // animation takes about 312 frames at most.
                googleMap.addPolyline(options);
                }
            });
    }

    @Override
    public void onCameraMoveCanceled() {

    }
}

/*
 * Shows a tracked vehicle's past route on a Google map and can replay it step by step. onCreate
 * wires the controls, asks for the map asynchronously and opens the range dialog at once. The
 * dialog's submit handler turns a preset span or a custom date/time range into the static
 * StartDate and EndDate. getLocationHistoryService posts those with Volley and turns the JSON
 * array it gets back into start, stop and finish markers, one polyline and the AllData list. The
 * play button posts staticCarRunnable on the UI handler, which walks AllData every DELAYSpeed
 * milliseconds using the shared index, next, carMarker, address and extraMarkerInfo state, and
 * onPause removes any pending tick.
 */
package in.seldafen.gpstrackingwale.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import in.seldafen.gpstrackingwale.BAL.HistoryBAL;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets onCreate pass the activity itself to getMapAsync, so the
 * map arrives in onMapReady and is kept in googleMap for every later drawing step.
 */
public class HistoryActivity extends BaseActivity implements OnMapReadyCallback {
    GoogleMap googleMap;
    ImageView imgShowAlert,imgBack;
    RadioGroup rgLocationOption;
    RadioButton rbOneHourHistory,rbTwoHourHistory,rbFourHourHistory,rbEightHourHistory,rbTwelveHourHistory,
            rbTwentyFourHourHistory, rbCustom;
    /**
     * Span of the preset range in hours (1, 2, 4, 8, 12 or 24), or 0 for a custom range. As a
     * field it starts at 0, so a submit before any option has been checked takes the custom branch
     * and reads the date and time fields.
     */
    int Hour;
    private SupportMapFragment mapFragment;
    public static String DeviceName;
    Button btnLiveTrafic, btnSubmit, btnCancel;
    EditText edFromDate, edToDate,edFromTime,edToTime;
    TimePickerDialog timePickerDialog;
    Calendar calendar;
    int currentHour;
    int currentMinute;
    String HistoryHour;
    AlertDialog dialog;
    /**
     * Set on every playback tick to the position of the record being shown, so they follow the
     * replay rather than the live vehicle.
     */
    public static Double Latitude, Longitude;
    /**
     * Filled by the submit handler and read only when Volley builds the request body in getParams.
     * Preset spans give "yyyy-MM-dd HH:mm:ss", and custom ranges give "yyyy-MM-dd" followed by the
     * text of the time field.
     */
    public static String StartDate, EndDate;
    ProgressBar progressBar;
    TextView tvSpeed, tvDate, tvAddress, tvOdometer, tvTodaykm,tvFualLtr,tvTodayActive
            ,tvTodayIdle,tvTodayInActive, tvDuration, tvToolbarTitle;
    LinearLayout llDate;
    /**
     * Per-marker details keyed by Marker id, each a map with "Address", "Date" and
     * "DurationInMin". Stop markers get an entry while loading, the playback marker gets one on
     * each tick, and the marker click listener reads them.
     */
    HashMap<String,HashMap> extraMarkerInfo = new HashMap<>();
    /**
     * Running distance total for the current load, reset to 0.0 before the records are read.
     */
    Double KmDriven;
    /**
     * Tags that Google Maps gives to its built-in control views. mapView.findViewWithTag finds
     * those views by these values in the move helpers.
     */
    private static final String GOOGLEMAP_MYLOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String GOOGLEMAP_COMPASS = "GoogleMapCompass";
    /**
     * The tag names the zoom-in button only; moveZoomControls moves that button's parent, which
     * also holds the zoom-out button.
     */
    private static final String GOOGLEMAP_ZOOMIN_BUTTON = "GoogleMapZoomInButton";
    private static final String GOOGLEMAP_TOOLBAR = "GoogleMapToolbar";
    private PrefManager prefManager;
    Button btnMapType,btnPlayBack, btnSpeed;
    /**
     * Records of the loaded track in array order. It is replaced on each successful load and
     * indexed by the playback runnable.
     */
    private ArrayList<HistoryBAL> AllData;
    /**
     * Most recent address from a lookup during playback. It is shown on later ticks until a newer
     * lookup answers, and it is copied into new stop entries.
     */
    String address;
    /**
     * Milliseconds between playback ticks. The speed button cycles it through 1000, 500, 250 and
     * 10. It is static, so onCreate resets it to 1000.
     */
    private static long DELAYSpeed = 1000;
    /**
     * One calendar shared by both date pickers, so a date picked in either one becomes the start
     * date the other picker opens on.
     */
    Calendar myCalender = Calendar.getInstance();
    private  String TAG = "DeviceHistory";
    private View mapView = null;
    /**
     * True while playback is meant to run; the play button flips it on each tap.
     */
    private boolean isPlayButtonClicked = false;
    /**
     * Reassigned every time a marker is added while loading. The last assignment is the playback
     * marker, and the runnable moves and recolours that marker.
     */
    private Marker carMarker;
    /**
     * Playback position in AllData. index is -1 before the first tick, and next is always index +
     * 1 once a tick has run.
     */
    private int index, next;
    private LatLng end;
    private LatLng start;
    /**
     * Sum of DeviceStatusDuration over a run of zero-speed records, used for a stop marker's
     * duration text and reset after each stop or moving record.
     */
    Integer TotDuration;
    private double lat,lng;
    private float v;
    private Handler handler;
    String EventType;
    Utils utils = new Utils();
    private Marker StopMarker;
    Polyline polylines;

    /**
     * Writes the date held in myCalender to the from-date field as dd-MM-yyyy, the pattern the
     * submit handler parses and splits.
     */
    private void FromDate() {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edFromDate.setText(sdf.format(myCalender.getTime()));
    }

    /**
     * Same as FromDate for the to-date field. Both read the shared myCalender, which the matching
     * picker has just set.
     */
    private void ToDate() {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edToDate.setText(sdf.format(myCalender.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        progressBar = (ProgressBar)findViewById(R.id.simpleProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        prefManager = new PrefManager(this);
        tvSpeed = (TextView)findViewById(R.id.tvSpeed);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvOdometer = (TextView)findViewById(R.id.tvOdometer);
        tvTodaykm = (TextView)findViewById(R.id.tvTodaykm);
        tvFualLtr = (TextView)findViewById(R.id.tvFualLtr);
        tvTodayActive = (TextView)findViewById(R.id.tvTodayActive);
        tvTodayIdle =(TextView)findViewById(R.id.tvTodayIdle);
        tvTodayInActive = (TextView)findViewById(R.id.tvTodayInActive);
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        tvDuration = (TextView)findViewById(R.id.tvDuration);
        edFromDate = (EditText)findViewById(R.id.edFromDate);
        edFromTime = (EditText)findViewById(R.id.edFromTime);
        tvToolbarTitle =(TextView)findViewById(R.id.tvToolbarTitle);
        // The title comes from the static VehicleName, so it is whatever the device list set
        // before this screen opened.
        tvToolbarTitle.setText(AllDeviceFragment.VehicleName);
        // DELAYSpeed is static and would otherwise keep the speed chosen on an earlier visit.
        DELAYSpeed = 1000;
        EventType = "History";
        btnLiveTrafic = (Button)findViewById(R.id.btnLiveTrafic);
        btnSpeed = (Button)findViewById(R.id.btnSpeed);
        btnPlayBack = (Button)findViewById(R.id.btnPlay);
        // Both playback buttons stay hidden until a history response arrives.
        btnSpeed.setVisibility(View.INVISIBLE);
        btnPlayBack.setVisibility(View.INVISIBLE);
        // Cycles on the exact button text: "1x" to "2x" with 500 ms, "2x" to "4x" with 250 ms,
        // "4x" to "8x" with 10 ms, and "8x" back to "1x" with 1000 ms. Any other text leaves both
        // the text and the delay unchanged. A change applies from the next scheduled tick.
        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnSpeed.getText().toString().equals("1x")){
                    btnSpeed.setText("2x");
                    DELAYSpeed = 500;
                }
                else if(btnSpeed.getText().toString().equals("2x")){
                    btnSpeed.setText("4x");
                    DELAYSpeed = 250;
                }
                else if(btnSpeed.getText().toString().equals("4x")){
                    btnSpeed.setText("8x");
                    DELAYSpeed = 10;
                }
                else if(btnSpeed.getText().toString().equals("8x")){
                    btnSpeed.setText("1x");
                    DELAYSpeed = 1000;
                }
            }
        });
        // Start one step before the first record, so the first tick shows record 0 and heads for
        // record 1.
        index = -1;
        next = 1;
        // Play and pause share this button. Pausing only removes the pending tick and leaves index
        // unchanged, so the next play continues from the same record.
        btnPlayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnPlay:
                        isPlayButtonClicked = !isPlayButtonClicked;
                        if (isPlayButtonClicked) {
                            view.setBackgroundResource(R.mipmap.ic_history_pause);
                            // The first tick runs after one delay, not at once.
                            handler.postDelayed(staticCarRunnable, DELAYSpeed);
                        } else {
                            view.setBackgroundResource(R.mipmap.ic_history_playback);
                            stopRepeatingTask();

                        }
                }
            }
        });

        btnMapType = (Button)findViewById(R.id.btnMapType);
        initViews();
        initListeners();
        imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // The history icon reopens the range dialog. Each opening inflates a new dialog and
        // rebinds the date and time field references to it.
        imgShowAlert = (ImageView) findViewById(R.id.imgHistory);
        imgShowAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowHistoryAlert(view);
            }
        });
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored map type toggles between "NORMAL" and "HYBRIDE". Any other stored
                // value, or a map not loaded yet, leaves the map unchanged.
                if (googleMap == null) {
                    return;
                }
                if(prefManager.getMapType().equals("NORMAL")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    prefManager.setMaptype("HYBRIDE");
                }
                else if(prefManager.getMapType().equals("HYBRIDE")) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    prefManager.setMaptype("NORMAL");
                }
            }
        });
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // googleMap stays null until onMapReady. The map-type and submit handlers do nothing until
        // then.
        mapFragment.getMapAsync(this);
        handler = new Handler();
        // Root view of the map fragment, searched by tag in onMapReady to move the built-in
        // controls.
        mapView = mapFragment.getView();
        closeSubMenusFab();
        // Opens the range dialog as soon as the screen is created.
        imgShowAlert.performClick();
    }

    /**
     * Builds and shows a new range dialog each time it is called. The date fields start at today
     * and the time fields at the current time, and nothing can be fetched until submit passes the
     * seven-day check.
     */
    void ShowHistoryAlert (View v){
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(HistoryActivity.this);
        View view = layoutInflaterAndroid.inflate(R.layout.activity_history_alert, null);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        rgLocationOption = (RadioGroup)view.findViewById(R.id.rgLocationOption);
        rbOneHourHistory = (RadioButton)view.findViewById(R.id.rbOneHourHistory);
        rbTwoHourHistory = (RadioButton)view.findViewById(R.id.rbTwoHourHistory);
        rbFourHourHistory = (RadioButton)view.findViewById(R.id.rbFourHourHistory);
        rbEightHourHistory = (RadioButton)view.findViewById(R.id.rbEightHourHistory);
        rbTwelveHourHistory = (RadioButton)view.findViewById(R.id.rbTwelveHourHistory);
        rbTwentyFourHourHistory = (RadioButton)view.findViewById(R.id.rbTwentyFourHourHistory);
        rbCustom = (RadioButton)view.findViewById(R.id.rbCustom);

        // Date and time row, shown only when the custom option is checked.
        llDate = (LinearLayout)view.findViewById(R.id.llDate);
        edFromDate = (EditText) view.findViewById(R.id.edFromDate);
        edToDate = (EditText) view.findViewById(R.id.edToDate);
        edFromTime = (EditText)view.findViewById(R.id.edFromTime);
        edToTime = (EditText)view.findViewById(R.id.edToTime);

        // Hour keeps its earlier value until an option here is checked, because checking an option
        // is the only thing that changes it.
        rgLocationOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hour = 0 marks the custom range and is what the submit handler tests.
                switch (checkedId){
                    case R.id.rbOneHourHistory:
                        llDate.setVisibility(View.GONE);
                        Hour = 1;
                        break;
                    case R.id.rbTwoHourHistory:
                        llDate.setVisibility(View.GONE);
                        Hour = 2;
                        break;
                    case R.id.rbFourHourHistory:
                        llDate.setVisibility(View.GONE);
                        Hour = 4;
                        break;
                    case R.id.rbEightHourHistory:
                        llDate.setVisibility(View.GONE);
                        Hour = 8;
                        break;
                    case R.id.rbTwelveHourHistory:
                        llDate.setVisibility(View.GONE);
                        Hour = 12;
                        break;
                    case R.id.rbTwentyFourHourHistory:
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
        // Today's date in the dd-MM-yyyy pattern the submit handler parses. Both date fields start
        // equal, so their difference is zero days.
        SimpleDateFormat dateFrm = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String CurrentDate = dateFrm.format(new Date());

        edFromDate.setText(CurrentDate);
        edToDate.setText(CurrentDate);

        Calendar c = Calendar.getInstance();

        // The pattern has a leading space, so the default times read like " 14:05". Times chosen
        // in the pickers below have no space.
        SimpleDateFormat df = new SimpleDateFormat(" HH:mm");

        String formattedDate = df.format(c.getTime());

        edFromTime.setText(formattedDate);
        edToTime.setText(formattedDate);

        // The picker opens on the current time with is24HourView false, so it shows a 12-hour
        // clock. The result is still written in 24-hour form: 9:05 PM becomes "21:05".
        edFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                calendar = Calendar.getInstance();
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                currentMinute = calendar.get(Calendar.MINUTE);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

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
            public void onClick(final View v) {
                calendar = Calendar.getInstance();
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                currentMinute = calendar.get(Calendar.MINUTE);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                timePickerDialog = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        edToTime.setText(String.format("%02d:%02d", hourOfDay, minute));

                    }
                }, currentHour, currentMinute, false);
                timePickerDialog.show();
            }
        });

        // Picker months are zero-based like Calendar.MONTH, so the values are copied straight into
        // myCalender before FromDate formats them.
        final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                FromDate();

            }

        };
        edFromDate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Opens on the date currently held in myCalender, which is the last date picked in
                // either picker, or now if none has been picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryActivity.this, fromdate, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                ToDate();

            }

        };
        edToDate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryActivity.this, todate, myCalender
                        .get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                        myCalender.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        // Also validates the range for preset spans. Those use the date fields too, which still
        // hold today unless they were changed.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap == null) {
                    return;
                }
                String strfromDate= edFromDate.getText().toString();
                String strtoDate= edToDate.getText().toString();

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                Date d11 = null;
                try {
                    d11 = format.parse(strfromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date d21 = null;
                try {
                    d21 = format.parse(strtoDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Get the represented date in milliseconds
                long milis1 = d11.getTime();
                long milis2 = d21.getTime();

                // Calculate difference in milliseconds
                long diff = Math.abs(milis1 - milis2);

                // Calculate difference in days
                long diffDays = diff / (24 * 60 * 60 * 1000);
                // Whole days between the two dates, rounded down. Dates eight days apart give
                // 691,200,000 ms, which is 8 days and is rejected; seven days apart passes. The
                // order of the dates does not matter because of Math.abs.
                String diff1 = Long.toString(diffDays);
                Integer num = Integer.parseInt(diff1);

                Log.d("HERE" , "HERE: " + num);
                // On rejection the dialog stays open and no request is made.
                if (num>7) {
                    Toast.makeText(HistoryActivity.this, "Please select date range in 7 days.", Toast.LENGTH_SHORT).show();
                } else {
                    // Removes every marker and the polyline of the previous load before the new
                    // request.
                    googleMap.clear();
                    // Preset span: EndDate is now, formatted and parsed back, which drops
                    // milliseconds, and StartDate is Hour hours earlier. With Hour 4 and an end of
                    // 18:30:00, the start is 14:30:00, and the date rolls back when the span
                    // crosses midnight.
                    if (Hour!=0){
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        EndDate = simpleDateFormat.format(new Date());
                        Date date = null;
                        try {
                            date = simpleDateFormat.parse(EndDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(date);
                        calendar.add(Calendar.HOUR, Hour * (-1)); //Enter how many hours reduce from current time
                        StartDate = simpleDateFormat.format(calendar.getTime());
                    } else{
                        // Custom range: dd-MM-yyyy is split on "-" and reversed to yyyy-MM-dd,
                        // then a space and the time text are appended. A default time of " 14:05"
                        // therefore gives two spaces before the time, while a picked time gives
                        // one.
                        String sDate= edFromDate.getText().toString();
                        String ssDate = sDate.split("-")[2]+"-"+sDate.split("-")[1]+"-"+sDate.split("-")[0];
                        String tDate= edToDate.getText().toString();
                        String ttDate = tDate.split("-")[2]+"-"+tDate.split("-")[1]+"-"+tDate.split("-")[0];
                        StartDate = ssDate+ " " + edFromTime.getText().toString();
                        EndDate = ttDate+" " + edToTime.getText().toString();
                    }
                    Log.d(TAG, "onClick: "+ StartDate +"---"+ EndDate);
                    // The request reads StartDate and EndDate when Volley builds its body, so they
                    // must be set before this call.
                    getLocationHistoryService();
                    dialog.dismiss();
                }
            }
        });
        // The dialog is not cancelable, so Cancel and a valid submit are the only ways to close
        // it.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(HistoryActivity.this,R.style.MyDialogStyle);
        alertDialogBuilderUserInput.setView(view);
        alertDialogBuilderUserInput.setCancelable(false);
        dialog = alertDialogBuilderUserInput.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });

        dialog.show();

    }
    /**
     * Each tick advances index by one and moves the car toward record index + 1. Labels show
     * record index. When index reaches the last slot, one more tick resets index to -1 and ends
     * playback. This needs carMarker to be the playback marker created when the history loads.
     */
    Runnable staticCarRunnable = new Runnable() {
        @Override
        public void run() {
            if (index<AllData.size()-1) {
                index++;
                next = index + 1;
                // On the tick where index reaches the last slot, this block is skipped. The lines
                // below then reuse start and end from the tick before, so the marker stays on the
                // last record before the next tick ends playback.
                if (index<AllData.size()-1){
                    // Movement starts from where the marker is now. After loading, that is
                    // AllData[0], and after each tick it is the record just reached.
                    start = carMarker.getPosition();
                    end = new LatLng(AllData.get(next).lat, AllData.get(next).log);
                    // The record object is captured as well as its index, so a result from an
                    // earlier track is ignored even when a reload has put another record at the
                    // same position.
                    final int at = index;
                    final HistoryBAL record = AllData.get(index);
                    // Until the lookup returns, and when it finds nothing, the address of an earlier
                    // tick is shown; a result is shown only while playback is still on its record.
                    CommonMethods.lookUpAddress(HistoryActivity.this, record.lat, record.log, new CommonMethods.AddressListener() {
                        @Override
                        public void onAddress(String line) {
                            if (line != null && index == at && AllData.get(at) == record) {
                                address = line;
                                tvAddress.setText(line);
                                extraMarkerInfo.get(carMarker.getId()).put("Address", line);
                            }
                        }
                    });
                    tvDate.setText(""+AllData.get(index).date);
                    // The doubled backslash puts a single backslash in the text, so speed "42"
                    // shows as "42 Km\Hr".
                    tvSpeed.setText(AllData.get(index).speed+" Km\\Hr");
                    tvAddress.setText(address);
                    tvTodaykm.setText(AllData.get(index).todaykm+"Km");
                    tvDuration.setText(AllData.get(index).since);
                    // Public statics updated for each shown record.
                    Latitude = AllData.get(index).lat;
                    Longitude = AllData.get(index).log;

                    // The playback marker's info entry is replaced on each tick. If a stop marker
                    // set the click listener during loading, tapping the car shows the current
                    // record's date, duration and address.
                    HashMap<String, String> infoextra = new HashMap<>();
                    infoextra.put("Address",address);
                    infoextra.put("Date",AllData.get(index).date);
                    infoextra.put("DurationInMin",AllData.get(index).since);
                    extraMarkerInfo.put(carMarker.getId(),infoextra);
                    String deviceStatus = AllData.get(index).devicestatus;
                    String customMarkarImage = AllData.get(index).custommarkerimage;

                    int mmarkerid;

                    // "Default" picks the icon from the vehicle's icon setting and status. Any
                    // other value is looked up by name among the drawable resources.
                    if( customMarkarImage.equals("Default")) {
                        mmarkerid = utils.GetMarkerImage (AllDeviceFragment.VehicleIcon , deviceStatus);
                    } else {
                        mmarkerid = getResources().getIdentifier(customMarkarImage , "drawable" , getPackageName());
                    }
                    carMarker.setIcon(getBitmapDescriptor(mmarkerid,deviceStatus));
                }
                // The marker moves to the next record, turns to the bearing from start to end, and
                // the camera follows it at the current zoom.
                carMarker.setPosition(end);
                carMarker.setRotation(Utils.getBearing(start, end));
                googleMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition
                                (new CameraPosition.Builder()
                                        .target(end)
                                        .zoom(googleMap.getCameraPosition().zoom)
                                        .build()));
                // Reschedules itself with the delay current at this moment, so a speed change
                // applies from the next tick.
                handler.postDelayed(this, DELAYSpeed);

            } else {
                // Past the last slot, the position resets so a later run starts again from the
                // first record, and no further tick is posted.
                index = -1;
                next = 1;
                stopRepeatingTask();
            }
        }
    };
    /**
     * Removes only ticks still queued on the handler; a tick already running finishes.
     */
    void stopRepeatingTask() {
        if (staticCarRunnable != null) {
            handler.removeCallbacks(staticCarRunnable);
        }
    }

    /**
     * Posts the device id and the StartDate/EndDate range to the VehicleHistorySelect endpoint.
     * The response is expected to be a JSON array of point records whose last element is not
     * drawn, and the handler rebuilds the map and AllData from it.
     */
    private void getLocationHistoryService() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Utils.url+"VehicleHistorySelect", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PartnerInfoRes::", response);
                // The playback buttons are shown for every successful response. Without a playable
                // track the branches below make them unclickable.
                btnPlayBack.setVisibility(View.VISIBLE);
                btnSpeed.setVisibility(View.VISIBLE);
                // A new track plays from its first record, so playback of the previous one stops.
                stopRepeatingTask();
                isPlayButtonClicked = false;
                btnPlayBack.setBackgroundResource(R.mipmap.ic_history_playback);
                index = -1;
                next = 1;
                // A body that is not a JSON array stops here: the progress bar is hidden, the
                // playback buttons stop responding and a failure toast is shown.
                JSONArray jArray = null;
                try {
                    jArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    btnPlayBack.setClickable(false);
                    btnSpeed.setClickable(false);
                    Toast.makeText(HistoryActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // At least two records are needed to draw anything. The loop below runs i from 0
                // to TotRecords - 2, so the last array element is never added to AllData. It is
                // only read as the lookahead record of a stop.
                if (jArray.length()-1 > 0) {
                    Log.d("mcount", ""+jArray.length());
                    // A fresh list and bounds builder for each load, so records from an earlier
                    // track never mix with this one.
                    AllData = new ArrayList<>();
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    PolylineOptions options = new PolylineOptions().width(3);

                    KmDriven = 0.0;
                    TotDuration = 0;
                    String DurationInMin = "";

                    int TotRecords = jArray.length();
                    // Number drawn on the next stop marker, counting up from 1 in record order.
                    int j = 1;

                    for(int i = 0 ; i< TotRecords -1; i++){
                        try {
                            // A missing or malformed field throws out of this record at the point
                            // it is read. Markers already added for it stay on the map, but the
                            // record is not added to AllData.
                            JSONObject object = jArray.getJSONObject(i);


                            Double lat = Double.parseDouble(object.getString("latitude"));
                            Double longi = Double.parseDouble(object.getString("longitude"));

                            String AC = object.getString("AC");
                            Log.d(TAG, "onResponse: "+AC);
                            // A polyline has a single colour, so the value set for the last record
                            // processed decides the whole line: AC "1" gives blue, anything else
                            // red.
                            if (AC.equals("1")){
                                options.color(Color.BLUE);
                            } else {
                                options.color(Color.RED);
                            }

                            // A running sum, so each record's todaykm is the distance from the
                            // first record up to that point. It is formatted below with three
                            // decimals, so 12.3456 becomes "12.346".
                            KmDriven = KmDriven + Double.parseDouble(object.getString("DistanceFromLastPoint"));
                            LatLng latLng = new LatLng(Double.parseDouble(object.getString("latitude").toString()), Double.parseDouble(object.getString("longitude").toString()));


                            // Record 0 only gets the Start marker. The polyline points are added
                            // below, so the line begins at record 1.
                            if (i == 0) {
                                carMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                        .icon(bitmapDescriptorFromVector(HistoryActivity.this,R.drawable.start)).title("Start"));
                            } else{


                                // Speed is compared as text, so only the exact string "0" counts
                                // as stopped; "0.0" counts as moving.
                                String deviceStatus = object.getString("Speed").toString();


                                if (deviceStatus.equals("0")){
                                    // This local next hides the playback field of the same name,
                                    // so loading leaves the playback position untouched. It is at
                                    // most TotRecords - 1, the trailing element.
                                    int next = i+1;
                                    if (next > TotRecords){

                                    } else{

                                        JSONObject stopobject = jArray.getJSONObject(next);
                                        String deviceStatusnext = stopobject.getString("Speed").toString();
                                        // A run of zero-speed records collapses into one stop
                                        // marker on its last record, the one followed by a moving
                                        // record. With speeds 30, 0, 0, 0, 25 and durations of 5
                                        // on the stopped records, the first two stopped records
                                        // add up to 10, the third gets the marker, and its own
                                        // duration is not added.
                                        if (deviceStatusnext.equals("0")){
                                            TotDuration = TotDuration + Integer.parseInt(object.getString("DeviceStatusDuration"));

                                        } else{
                                            final HashMap<String, String> infoextra = new HashMap<>();
                                            // The lookup fills in the stop's address after this
                                            // response has been handled.
                                            CommonMethods.lookUpAddress(HistoryActivity.this, latLng.latitude, latLng.longitude, new CommonMethods.AddressListener() {
                                                @Override
                                                public void onAddress(String line) {
                                                    if (line != null) {
                                                        infoextra.put("Address", line);
                                                    }
                                                }
                                            });
                                            // Stop markers use the stop_ic drawable with their
                                            // sequence number written on it.
                                            carMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                                    .icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.stop_ic, String.valueOf(j))))
                                                         );
                                            j = j+1;
                                            String fromDate = object.getString("Date");
                                            DurationInMin = Utils.DurationSince(TotDuration);
                                            // Until the lookup answers, the entry holds whatever
                                            // the address field holds now, which is the result of
                                            // an earlier lookup or null.
                                            infoextra.put("Address",HistoryActivity.this.address);
                                            infoextra.put("Date",fromDate);
                                            infoextra.put("DurationInMin",DurationInMin);
                                            extraMarkerInfo.put(carMarker.getId(),infoextra);

                                            // Set again for every stop, and each call replaces the
                                            // previous identical listener. Details are read from
                                            // extraMarkerInfo at tap time. Returning false keeps
                                            // the map's default tap behaviour of centring on the
                                            // marker and opening its info window.
                                            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                                @Override
                                                public boolean onMarkerClick(Marker marker) {
                                                    // Stop details carry no speed, so the speed label is
                                                    // cleared on any marker tap.
                                                    tvSpeed.setText("");
                                                    HashMap<String, String> infoactextra = extraMarkerInfo.get(marker.getId());
                                                    // Start, finish and car markers carry no stop info
                                                    if (infoactextra == null) {
                                                        return false;
                                                    }
                                                    String fromDate = infoactextra.get("Date");
                                                    String DurationInMin = infoactextra.get("DurationInMin");
                                                    tvAddress.setText(infoactextra.get("Address"));
                                                    tvDate.setText(fromDate);
                                                    tvDuration.setText(DurationInMin);
                                                    return false;
                                                }
                                            });
                                            TotDuration = 0;
                                        }

                                    }
                                } else{
                                    // A moving record ends any stop run. It stores an empty
                                    // duration, and the run total starts over.
                                    TotDuration = 0;
                                    DurationInMin = "";
                                }
                                // Every record after the first adds a point to the line, whether
                                // stopped or moving.
                                options.add(latLng);
                            }

                            Log.d(TAG, "TotRecords: "+TotRecords+"i: "+ i);
                            // The last point is i = TotRecords - 2; the trailing element is status.
                            if (i+2 == TotRecords){
                                // The finish marker sits on the last record that gets drawn.
                                carMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                        .icon(bitmapDescriptorFromVector(HistoryActivity.this,R.drawable.finished)).title("Finish"));
                            }

                            // Every processed record, including record 0, widens the bounds used
                            // for the camera.
                            builder.include(latLng);


                            DecimalFormat decimalFormat = new DecimalFormat("0.000");
                            // The values playback reads (date, lat, log, speed, devicestatus,
                            // todaykm, since, custommarkerimage) are all filled by this call;
                            // empty strings fill the remaining arguments.
                            HistoryBAL historyBAL = new HistoryBAL();
                            historyBAL.setData("","","",
                                    object.getString("Date").toString(),
                                    Double.parseDouble(object.getString("latitude").toString()),
                                    Double.parseDouble(object.getString("longitude").toString()),
                                    object.getString("Speed").toString(),
                                    "",
                                    "",
                                    "",
                                    object.getString("Status").toString(),
                                    decimalFormat.format(KmDriven),
                                    DurationInMin,
                                    object.getString("CustomMarkerImage").toString());
                            AllData.add(historyBAL);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    // The whole line is drawn once, after the loop, and the camera fits every
                    // point with 100 px of padding.
                    googleMap.addPolyline(options);

                    CameraUpdate mCameraUpdate = CameraUpdateFactory
                            .newLatLngBounds(builder.build(), 100);
                    googleMap.animateCamera(mCameraUpdate);
                    // Playback needs at least two records in AllData. A response with two elements
                    // yields one record, because the last element is never added, so it shows the
                    // no-data toast instead.
                    if (AllData.size()>1){
                        btnPlayBack.setClickable(true);
                        btnSpeed.setClickable(true);
                        double lat = AllData.get(0).lat;
                        double log = AllData.get(0).log;
                        LatLng latLng = new LatLng(lat, log);
                        Utils utils = new Utils();
                        String deviceStatus = AllData.get(0).devicestatus;
                        int mmarkerid;
                        String customMarkarImage = AllData.get(0).custommarkerimage;

                        if( customMarkarImage.equals("Default")) {
                            mmarkerid = utils.GetMarkerImage (AllDeviceFragment.VehicleIcon , deviceStatus);
                        } else {
                            mmarkerid = getResources().getIdentifier(customMarkarImage , "drawable" , getPackageName());
                        }
                        // Added after the start, stop and finish markers, so carMarker now refers
                        // to this marker, and the runnable moves it.
                        carMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(getBitmapDescriptor(mmarkerid,deviceStatus)));


                    } else{
                        btnPlayBack.setClickable(false);
                        btnSpeed.setClickable(false);
                        Toast.makeText(HistoryActivity.this, getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An array of zero or one element has nothing to draw. The alert's two buttons
                    // both only close it.
                    progressBar.setVisibility(View.GONE);
                    btnPlayBack.setClickable(false);
                    btnSpeed.setClickable(false);

                        AlertDialog.Builder builder;
                        // From API 21 the alert uses the platform Material alert theme; earlier
                        // versions use the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(HistoryActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(HistoryActivity.this);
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    String message = error.getMessage();
                    Log.e("Error", String.valueOf(message));
                }
                catch(Exception e ) {


                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(HistoryActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) { @Override
        protected Map<String,String> getParams(){
            Map<String,String> params = new HashMap<String, String>();

            params.put("Param", "{\"DeviceID\": \""+ AllDeviceFragment.DeviceID +"\",\n" +
                    "\"FromDate\": \""+StartDate+"\",\n" +
                    "\"ToDate\": \""+EndDate+"\"}");
            Log.d("Param", params.toString());

            return params; }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken",prefManager.getAccesstoken());
                return params;
            }
        };
        // Each attempt may wait 600,000 ms (ten minutes) before timing out, with Volley's default
        // retry count and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(10*60*1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the tag "DeviceHistory", which is the value of TAG.
        App.getAppInstance().addToRequestQueue(sr, TAG);

    }
    /**
     * Draws the drawable at its intrinsic size into a new ARGB bitmap and wraps it for the map.
     * The start and finish markers use it.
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
     * Loads the drawable only on API 21 and above and sizes it to 50 by 100 px. The status picks a
     * colour string from preferences ("Offline", "Idle" and "Parked" have their own; anything else
     * uses the running colour), and Integer.parseInt requires it to be a decimal integer.
     * CommonMethods.replaceColor swaps #FF0FAF84 for that colour in the bitmap that is returned.
     */
    private BitmapDescriptor getBitmapDescriptor (int id, String deviceStatus){
        Drawable vectorDrawable = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable = getDrawable(id);
        }
        vectorDrawable.setBounds(0, 0, 50, 100);
        Bitmap bm = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        int color;

        if(deviceStatus.equals("Offline"))
            color = Integer.parseInt(prefManager.getOfflinecolorcode());
        else if(deviceStatus.equals("Idle"))
            color = Integer.parseInt(prefManager.getIdlecolorcode());
        else if(deviceStatus.equals("Parked"))
            color = Integer.parseInt(prefManager.getParkedcolorcode());
        else
            color = Integer.parseInt(prefManager.getRunningcolorcode());
        Bitmap originalBitmap = CommonMethods.convertDrawableToBitmap(vectorDrawable);
        Bitmap changedColor = CommonMethods.replaceColor(originalBitmap, Color.parseColor("#FF0FAF84"), color);
        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(changedColor);
    }
    /**
     * Decodes the resource, copies it to a mutable ARGB bitmap and writes white bold text in its
     * centre. The text is sized at 11 dp and drops to 7 dp when it is within 4 px of the bitmap
     * width, which can happen once stop numbers grow past a few digits.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(this,11));
        Rect textRect=new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        Canvas canvas = new Canvas(bm);
        if(textRect.width()>=(canvas.getWidth()-4))
            paint.setTextSize(convertToPixels(this,7));
        // The baseline is set so the text's vertical middle lands on the bitmap's centre. With an
        // ascent of -20 and a descent of 5, the baseline is 7.5 px below centre. The x position is
        // 2 px left of centre.
        canvas.drawText(text,canvas.getWidth()/2 -2,
                (int)((canvas.getHeight()/2)-((paint.descent()+paint.ascent())/2)),paint);

        return bm;
    }
    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel: 11 dp at
     * density 1.5 gives 16.5 + 0.5, which is 17.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);

    }
    @Override
    public void onPause() {
        stopRepeatingTask();
        super.onPause();
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(prefManager.getMapType().equals("HYBRIDE") ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        googleMap.getUiSettings().isCompassEnabled();
        int MapType = googleMap.getMapType();

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);

        // Offsets are pixel margins. A -1 side adds no alignment rule for that edge, and the two
        // flags centre the view horizontally or vertically.
        moveCompass(mapView, -1, 30, 300, -1,true,false);
        moveMyLocation(mapView,-1, 130, 20, -1,true,false);
        moveZoomControls(mapView,-1, 240, 20,
                -1,false,false);
        moveToolbar(mapView,-1, 430, 20, -1,false,true);
    }

    /**
     * Replaces the view's layout params with new RelativeLayout params. Each non-negative margin
     * aligns the view to that parent edge, and every value, including -1, is passed to setMargins.
     * Failures are logged and the view keeps its old position.
     */
    private void moveView(View view, int left, int top, int right, int bottom,boolean Horizontal, boolean Vertical) {
        try {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if(left >=0 ) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if(top >=0 ) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if(right >=0 ) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if(bottom >=0 ) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            if(Horizontal) {
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            if(Vertical) {
                rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            rlp.setMargins(left, top, right, bottom);

            view.setLayoutParams(rlp);

        } catch (Exception e) {
            Log.e(TAG, "moveView() - failed: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void moveCompass(View mapView, int left, int top, int right, int bottom, boolean Horizontal, boolean Vertical) {
        // Finds the map's compass view by tag and moves it only when it exists.
        View GoogleMapCompass = mapView.findViewWithTag(GOOGLEMAP_COMPASS);
        if (GoogleMapCompass != null) {
            moveView(GoogleMapCompass, left, top, right, bottom,Horizontal,Vertical);
        }
    }

    private void moveMyLocation(View mapView, int left, int top, int right, int bottom, boolean Horizontal, boolean Vertical) {
        View GoogleMapMyLocationButton = mapView.findViewWithTag(GOOGLEMAP_MYLOCATION_BUTTON);
        if (GoogleMapMyLocationButton != null) {
            moveView(GoogleMapMyLocationButton, left, top, right, bottom,Horizontal,Vertical);
        }
    }

    private void moveToolbar(View mapView, int left, int top, int right, int bottom, boolean Horizontal, boolean Vertical) {
        View GoogleMapToolbar = mapView.findViewWithTag(GOOGLEMAP_TOOLBAR);
        if (GoogleMapToolbar != null) {
            moveView(GoogleMapToolbar, left, top, right, bottom,Horizontal,Vertical);
        }
    }

    public void moveZoomControls(View mapView, int left, int top, int right, int bottom,boolean Horizontal, boolean Vertical){
        // Moves the parent of the zoom-in button so both zoom buttons move together.
        View GoogleMapZoomControls = (View) mapView.findViewWithTag(GOOGLEMAP_ZOOMIN_BUTTON).getParent();
        if (GoogleMapZoomControls != null) {
            moveView(GoogleMapZoomControls, left, top, right, bottom,Horizontal,Vertical);
        }
    }



    private void openSubMenusFab(){

    }
    private void closeSubMenusFab(){

    }
    private void initViews() {

    }
    private void initListeners(){

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // All menu items are left to the base activity's handling.
        return super.onOptionsItemSelected(item);
    }
}

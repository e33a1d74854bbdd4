/*
 * Shows a list of vehicle alerts, filtered by device, alert type and date range, fetched with
 * Volley POST requests to endpoints under Utils.url. When the view is created it starts three
 * requests: the device list and the type list fill the two spinners, and a first alert load uses a
 * default window from yesterday at the current time up to tomorrow. Picking a spinner item, or
 * pressing Show with a range of at most seven days, updates the shared filter fields and calls
 * getAllNotification again. Its reply refills nine parallel lists that the adapter and the
 * row-click handler both read by index. Every request sends its filter as one JSON string in a
 * Param form field, with the stored access token as a header.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.NotificationDetailsActivity;
import in.seldafen.gpstrackingwale.adapters.NotificationBaseAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the filter state (device, type, from and to dates) in fields, so each request reads
 * whatever the last spinner pick or Show press left there.
 */
public class NotificationFragment extends Fragment {


    /**
     * Despite its name, this is the alert list on screen, not a navigation drawer; rows are built
     * by NotificationBaseAdapter.
     */
    private ListView mDrawerList;
    CardView FromDateWrapper,ToDateWrapper,cvShowBtn;
    TextView edFromDate,edToDate;
    ProgressBar progressBar;

    /**
     * Starts as "0" for the first load; after any pick on the type spinner it holds the spinner's
     * text instead, for example "All" for the first entry.
     */
    String NotificationType ="0";


    /**
     * Shared by both date pickers, so each dialog opens at whichever date was last picked in
     * either one.
     */
    Calendar myCalender = Calendar.getInstance();


    Button btnShow;

    //FOR Spinner
    Spinner spDevice,spNotificationType;
   private String TAG = "Notification";

    private PrefManager prefManager;


    /**
     * Parallel lists, one entry per alert: index i of every list describes the same row. Only the
     * first seven go to the adapter; latitude and longitude are read only by the row-click
     * handler.
     */
    ArrayList<String> id_array = new ArrayList<>();
    ArrayList<String> date_array = new ArrayList<>();
    ArrayList<String> notificationtitle_array = new ArrayList<>();
    ArrayList<String> notification_array = new ArrayList<>();
    ArrayList<String> vehiclename_array = new ArrayList<>();
    ArrayList<String> vehicleno_array = new ArrayList<>();
    ArrayList<String> notification_type_array = new ArrayList<>();
    ArrayList<String> latitude_array = new ArrayList<>();
    ArrayList<String> longitude_array = new ArrayList<>();


    /**
     * Device spinner data: ndeviceid_array and devicename_array start with the "0"/"All" pair, so
     * spinner position i maps straight to ndeviceid_array index i. nid_array gets no such first
     * entry and is never cleared here.
     */
    ArrayList<String> nid_array = new ArrayList<>();
    ArrayList<String> ndeviceid_array = new ArrayList<>();
    ArrayList<String> devicename_array = new ArrayList<>();
    ArrayList<String> notification_type_nane_array = new ArrayList<>();


    /**
     * Static, so the value is shared by every instance of this fragment and kept across view
     * re-creation; "0" matches the "All" entry at spinner position 0.
     */
    public static String SelectedDeviceID= "0";

    /**
     * Writes the picked day into the shared calendar and shows it in the from-date box; the query
     * fields only change when Show is pressed.
     */
    final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalender.set(Calendar.YEAR, year);
            myCalender.set(Calendar.MONTH, monthOfYear);
            myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            FromDate();
        }

    };

    /**
     * Formats with Locale.US so the digits and separators always match the dd-MM-yyyy pattern that
     * the Show handler parses back.
     */
    private void FromDate (){
        String myFormat="dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edFromDate.setText(sdf.format(myCalender.getTime()));

    }


    /**
     * Same as the from-date listener, but fills the to-date box; both listeners change the same
     * calendar object.
     */
    final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalender.set(Calendar.YEAR, year);
            myCalender.set(Calendar.MONTH, monthOfYear);
            myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            ToDate();
        }

    };

    private void ToDate (){
        String myFormat="dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edToDate.setText(sdf.format(myCalender.getTime()));

    }
    /**
     * Values sent to the server as FromDate and ToDate, in yyyy-MM-dd form (the first FromDate
     * also carries a time); they are separate from the dd-MM-yyyy text shown in the date boxes.
     */
    String FromDate, ToDate;


    /**
     * All views are looked up before the first request starts, because the request callbacks touch
     * progressBar, the spinners and the list.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_notification, container, false);

        mDrawerList = (ListView)view.findViewById(R.id.left_drawer);
        // A tapped alert opens on the map with the fields of its row.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same lists the adapter was built from, so the extras
                // match the tapped row as long as no newer reply has refilled the lists in
                // between.
                Intent intent = new Intent(getActivity(), NotificationDetailsActivity.class);
                intent.putExtra("VehicleNo", vehicleno_array.get(i));
                intent.putExtra("title", notificationtitle_array.get(i));
                intent.putExtra("body", notification_array.get(i));
                intent.putExtra("date", date_array.get(i));
                intent.putExtra("latitude", latitude_array.get(i));
                intent.putExtra("longitude", longitude_array.get(i));
                startActivity(intent);
            }
        });

        edFromDate = view.findViewById(R.id.edFromDate);
        edToDate = view.findViewById(R.id.edToDate);
        FromDateWrapper = view.findViewById(R.id.FromDateWrapper);
        ToDateWrapper= view.findViewById(R.id.ToDateWrapper);
        cvShowBtn= view.findViewById(R.id.cvShowBtn);
        btnShow = view.findViewById(R.id.btnShow);
        spDevice = view.findViewById(R.id.spDevice);
        spNotificationType = view.findViewById(R.id.spNotificationType);
        progressBar =  view.findViewById(R.id.simpleProgressBar);

        // The bar is shown by getAllDevice and getAllNotification and hidden by every response or
        // error callback.
        progressBar.setVisibility(View.INVISIBLE);
        prefManager = new PrefManager(getActivity());
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // Opens the navigation drawer held in a static field of HomeActivity, because the action
        // bar hidden above is replaced by this fragment's own Toolbar.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });

        // Asynchronous: the device spinner has no adapter until the reply arrives, so its listener
        // below is attached first and is in place when the adapter is set.
        getAllDevice();

        // Each device pick stores that device's ID and reloads the alerts with the other filters
        // unchanged.
        spDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Relies on ndeviceid_array and devicename_array staying aligned, with "0" at
                // position 0 for "All".
                SelectedDeviceID = ndeviceid_array.get(i);

                Log.d("DevicesID",SelectedDeviceID);

                getAllNotification();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Fills the type spinner; the spinner's selected text is sent as NotificationType, so the
        // server's type names are used as filter values.
        getAllDeviceNotificationType();

        spNotificationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the displayed text itself, not an ID, so picking the first entry sends the
                // literal "All".
                NotificationType = spNotificationType.getSelectedItem().toString();
                getAllNotification();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Date
        String Date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

        // Both boxes start at today, so a press on Show without picking dates asks for today only.
        edFromDate.setText(Date);


        edToDate.setText(Date);


        // The pattern starts with a space, so the time appends to the date below as "yyyy-MM-dd
        // HH:mm".
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" HH:mm");
        String strTime = simpleDateFormat.format(c.getTime());

        // Yesterday's date in the server's yyyy-MM-dd order; together with the current time it
        // gives a 24-hour start point for the first load.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String Datemins1 = df.format(calendar.getTime());


        /////////////////////Date Convert///////////////////////
        String strCurrentDate1 =  edToDate.getText().toString();
        // Parses the to-date box back (today at this point) so one day can be added to it.
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
        Date newDate=null;
        Calendar cals=Calendar.getInstance();
        try {
            newDate= format1.parse(strCurrentDate1);
            cals.setTime(newDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calendar.add carries across month and year ends, so 31-12 of a year becomes 01-01 of the
        // next before the parts are swapped.
        cals.add(Calendar.DATE, 1);
        String output = format1.format(cals.getTime());

        // Splitting dd-MM-yyyy on "-" gives [dd, MM, yyyy]; joining them in reverse gives
        // yyyy-MM-dd.
        String [] systemDate=output.split("-");
        String Dateone=systemDate[2]+"-"+systemDate[1]+"-"+systemDate[0];
        // The default window runs from yesterday at the current time to the start of tomorrow's
        // date; the first load goes out right after with the default device "0" and type "0".
        FromDate = Datemins1+strTime;
        ToDate = Dateone;
        getAllNotification();
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list at once so old rows don't stay on screen; if the reply then has
                // no elements, the list stays empty because the response handler keeps the adapter
                // it finds.
                mDrawerList.setAdapter(null);
                ////// DATE RANGE VALIDATION
                String StratDate = edFromDate.getText().toString();
                String EndDate = edToDate.getText().toString();

                Date dateBefore = null;
                Date dateAfter = null;
                SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    dateBefore = myFormat.parse(StratDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    dateAfter = myFormat.parse(EndDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Math.abs lets the two dates come in either order; whole days come from
                // truncating division by 86,400,000 ms, so the boxes 01 and 08 of a month give 7
                // and pass, and 01 and 09 give 8 and are refused.
                long difference = dateBefore.getTime() - dateAfter.getTime();
                long daysBetween = (Math.abs(difference) / (1000*60*60*24));
                String SelectedDate = Long.toString(daysBetween);
                int D =Integer.parseInt(SelectedDate);
                Log.d("HERE","HERE: "+ D);
                // Refused ranges change no filter field and start no request.
                if (D>7){
                    Toast.makeText(getActivity(), "Please select date range in 7 days.", Toast.LENGTH_SHORT).show();
                } else {

                    /////////////////////Date Convert///////////////////////
                    String strCurrentDate1 =  edToDate.getText().toString();
                    SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
                    Date newDate=null;
                    Calendar cals=Calendar.getInstance();
                    try {
                        newDate= format1.parse(strCurrentDate1);
                        cals.setTime(newDate);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The upper bound sent is the day after the picked end date, the same rule as
                    // the default window.
                    cals.add(Calendar.DATE, 1);


                    // The start date is only reordered to yyyy-MM-dd and carries no time, unlike
                    // the default FromDate built at view creation.
                    String Datestart = edFromDate.getText().toString();
                    String [] systemDate=Datestart.split("-");
                    String Datestart1=systemDate[2]+"-"+systemDate[1]+"-"+systemDate[0];

                    String output = format1.format(cals.getTime());

                    // Same swap as for the default window: for example 31-03-yyyy plus one day
                    // gives 01-04-yyyy and then yyyy-04-01.
                    String [] systemDate1=output.split("-");
                    String Dateone=systemDate1[2]+"-"+systemDate1[1]+"-"+systemDate1[0];
                    FromDate = Datestart1;
                    ToDate = Dateone;

                    Log.d("ParamDate",FromDate +"--" +ToDate);

                    getAllNotification();
                }

            }
        });

        // The picker only changes the box text; the new date takes effect on the next press of
        // Show.
        FromDateWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(getActivity(),fromdate,myCalender.get(Calendar.YEAR),myCalender.get(Calendar.MONTH),myCalender.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        ToDateWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(),todate,myCalender.get(Calendar.YEAR),myCalender.get(Calendar.MONTH),myCalender.get(Calendar.DAY_OF_MONTH)).show();

            }
        });


        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Resets the device lists to the single "All"/"0" entry before each request, so spinner
     * position 0 always means every device.
     */
    private void getAllDevice() {
        progressBar.setVisibility(View.VISIBLE);
        ndeviceid_array.clear();
        devicename_array.clear();
        ndeviceid_array.add("0");
        devicename_array.add("All");
        StringRequest strReq1 = new StringRequest(Request.Method.POST,
                Utils.url + "VehicleSelectSpinner", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.INVISIBLE);
                JSONArray array = null;
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (array.length() > 0) {
                    Log.d("PartnerInfoRes::", response);

                    try {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // The result flag is carried by the last element
                        JSONObject lastObj = array.getJSONObject(array.length() - 1);
                        // If the last element's Result is not "1", the spinner gets no adapter; a
                        // missing Result key throws and falls to the catch at the bottom, with the
                        // same outcome.
                        String result = lastObj.getString("Result");
                        if (result.equals("1")) {

                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    // Both keys are read before either list grows, so an element
                                    // missing one is skipped whole and position i stays one device.
                                    String deviceId = obj.getString("DeviceID"), deviceName = obj.getString("DeviceName");
                                    nid_array.add(obj.getString("ID").toString());
                                    ndeviceid_array.add(deviceId);
                                    devicename_array.add(deviceName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Setting the adapter makes the spinner select position 0, which calls
                            // the device listener and therefore starts another alert load with
                            // SelectedDeviceID "0".
                            spDevice.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_style, devicename_array));


                        }

                    } catch (Exception e) {
                        Log.d( "jsonError::", "" + e);

                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", "" + error.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();


                // The body has one form field, Param, whose value is a JSON object built by string
                // concatenation around Utils.UserID.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The token is read from PrefManager each time Volley builds the request headers,
                // not once when the request is created.
                header.put("AccessToken", prefManager.getAccesstoken());
                Log.d("acc::", header.toString());
                return header;
            }
        };

        // Timeout of 600,000 ms (ten minutes) with one retry; with backoff multiplier 1.0 Volley
        // doubles the timeout to twenty minutes for that retry.
        strReq1.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));

        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(strReq1, TAG);
    }

    /**
     * Unlike the device load, this one never shows the progress bar, yet its reply hides it, even
     * while another request may still be pending.
     */
    private void getAllDeviceNotificationType() {
        notification_type_nane_array.clear();
        notification_type_nane_array.add("All");
        StringRequest strReq1 = new StringRequest(Request.Method.POST,
                Utils.url + "VehicleNotificationTypeSelect", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // On a parse failure the toast shows and the spinner keeps no adapter, so only
                // "All" would be in the list, which is not displayed until an adapter is set.
                progressBar.setVisibility(View.INVISIBLE);
                JSONArray array = null;
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (array.length() > 0) {
                    Log.d("PartnerInfoRes::", response);

                    try {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // The result flag is carried by the last element
                        JSONObject lastObj = array.getJSONObject(array.length() - 1);
                        String result = lastObj.getString("Result");
                        if (result.equals("1")) {

                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    notification_type_nane_array.add(obj.getString("NotificationType").toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Same as for devices: setting the adapter selects position 0 and the
                            // listener then reloads the alerts with NotificationType "All".
                            spNotificationType.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_style, notification_type_nane_array));


                        }

                    } catch (Exception e) {
                        Log.d( "jsonError::", "" + e);

                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", "" + error.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();


                // DeviceStatus is always "All" here, so the type list does not depend on the
                // device picked.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"DeviceStatus\": \"All\"}");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("AccessToken", prefManager.getAccesstoken());
                Log.d("acc::", header.toString());
                return header;
            }
        };

        strReq1.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));

        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(strReq1, TAG);
    }


    /**
     * Public and callable at any time; each call queues a new request, and the last reply to
     * arrive decides what the list shows.
     */
    public void getAllNotification() {
        progressBar.setVisibility(View.VISIBLE);

        // The response listener runs on the main thread, so it can touch views and the lists the
        // adapter reads.
        StringRequest strReq = new StringRequest(Request.Method.POST, Utils.url + "VehicleNotificationList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // GONE here but INVISIBLE in the error path; INVISIBLE keeps the bar's space in
                // the layout, GONE gives it up.
                progressBar.setVisibility(View.GONE);

                Log.d("response::", response);

                JSONArray array = null;
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty response keeps the adapter already set.
                if (array.length() > 0) {
                    try {
                        // The lists are emptied together, only when a reply is in, because the
                        // adapter reads row i from index i of each one: emptied at request time, a
                        // ListView layout would meet the old count, and overlapping loads would
                        // append twice.
                        id_array.clear();
                        date_array.clear();
                        notificationtitle_array.clear();
                        notification_array.clear();
                        vehiclename_array.clear();
                        vehicleno_array.clear();
                        notification_type_array.clear();
                        latitude_array.clear();
                        longitude_array.clear();

                        JSONObject jsonObject = array.getJSONObject(0);

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                // Every key is read before any list grows, so an element missing
                                // one is skipped whole and row i stays index i of each list.
                                String id = obj.getString("ID"), date = obj.getString("Date"), title = obj.getString("NotificationTitle"),
                                        notification = obj.getString("Notification"), vehicleName = obj.getString("VehicleName"),
                                        vehicleNo = obj.getString("VehicleNo"), type = obj.getString("NotificationType"),
                                        latitude = obj.getString("latitude"), longitude = obj.getString("longitude");
                                id_array.add(id);
                                date_array.add(date);
                                notificationtitle_array.add(title);
                                notification_array.add(notification);
                                vehiclename_array.add(vehicleName);
                                vehicleno_array.add(vehicleNo);
                                notification_type_array.add(type);
                                latitude_array.add(latitude);
                                longitude_array.add(longitude);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is handed the list objects themselves, which are cleared and
                        // refilled by the next reply, so it is replaced with a new adapter each
                        // time.
                        NotificationBaseAdapter contactListAdapter = new NotificationBaseAdapter(getActivity(),id_array,date_array,notificationtitle_array,notification_array,vehiclename_array,vehicleno_array,notification_type_array);
                        mDrawerList.setAdapter(contactListAdapter);

                    } catch (Exception e) {
                        Log.d( "jsonError::", "" + e);

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "" + error.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the body, so the fields are read then, not
                // when getAllNotification ran; a spinner change in between goes into this request.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"FromDate\":\""+FromDate+"\",\"ToDate\":\""+ToDate+"\",\"NotificationType\":\""+NotificationType+"\",\"DeviceID\":\""+SelectedDeviceID+"\"}");

                Log.d( "param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("AccessToken", prefManager.getAccesstoken());
                Log.d("acc::", header.toString());
                return header;
            }
        };


        // Same timeout and retry as the spinner loads, so a slow reply keeps the list stale and
        // the bar showing for up to ten minutes, or twenty with the retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));

        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(strReq, TAG);
    }
}

/*
 * Shows the signed-in user's reminders, which come from a server, and lets the user add a new
 * reminder through a dialog. onCreateView starts GetReminderList. That method builds the
 * RecyclerView adapter and only then wires up the search view, so text filtering always goes
 * through the adapter from the latest list load. In the add dialog, requests are chained:
 * GetReminderType fills the type spinner, and each type selection fires GetReminderAboutANDRFID
 * plus a vehicle or driver lookup, whose results fill parallel ID/name lists that the spinner
 * listeners index by position. Submitting posts the chosen IDs and date, and a successful save
 * reloads the list.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.seldafen.gpstrackingwale.BAL.SmartReminderBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.SmartReminderRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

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
 * Implements SearchView.OnQueryTextListener so that setupSearchView can register the fragment
 * itself as the search box listener.
 */
public class zzzSmartRemindersFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Supplies the access token that every request's getHeaders reads when Volley sends it; it is
     * created in onCreateView before the first request is queued.
     */
    PrefManager prefManager;
    /**
     * Made visible at the start of each request and hidden in each response or error callback;
     * requests share this one bar, so the first one to finish hides it even if another is still
     * pending.
     */
    ProgressBar simpleProgressBar;


    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    FloatingActionButton fabAddReminder;

    /**
     * Rebuilt as a new list on every list response and handed to a new adapter, so earlier
     * adapters keep their own lists.
     */
    private ArrayList<SmartReminderBAL> allList;
    /**
     * Static, and assigned only when a list response succeeds; onQueryTextChange calls it, which
     * is safe because setupSearchView registers the listener right after assignment.
     */
    public static SmartReminderRecyclerAdapter smartReminderRecyclerAdapter;

    /**
     * Current dialog selections, written by the spinner listeners. They are read inside getParams,
     * which Volley calls when it sends a request, so a request uses whatever values are set at
     * that moment. RefID is "0" for the Other type.
     */
    String ReminderTypeID,ReminderTypeName,ReminderAboutID,ReminderAboutName,RefID;

    Spinner spReminder,spReminderAbout,spVehicle,spDriver;
    EditText edExpDate,edRemarks;
    TextView tvVehicle,tvDriver;
    Button btnSubmit,btnCancel;

    /**
     * The add-reminder dialog; the Cancel button and a successful save are the two paths that
     * dismiss it, because it is built non-cancelable.
     */
    AlertDialog dialog;
    /**
     * A field, so the last picked date survives between dialog openings; the date picker opens on
     * it even though the text field is reset to today.
     */
    Calendar myCalender = Calendar.getInstance();

    /**
     * rtypeid_array and rtypename_array are filled together in response order, so spinner position
     * i maps to the ID and the name at the same index; the other list pairs below follow the same
     * rule.
     */
    ArrayList<String> rtypeid_array = new ArrayList<String>();
    ArrayList<String> rtypename_array = new ArrayList < String > ();
    /**
     * Parallel pair for the remind-about spinner: IDs and display texts from
     * GetReminderAboutANDRFID.
     */
    ArrayList<String> id_array = new ArrayList<String>();
    ArrayList<String> reminderabout_array = new ArrayList < String > ();
    /**
     * Parallel pair for the vehicle spinner: reference IDs and vehicle numbers from GetVehicleNo.
     */
    ArrayList<String> vhnorefid = new ArrayList<String>();
    ArrayList<String> vehicleno_array = new ArrayList < String > ();
    /**
     * Parallel pair for the driver spinner: reference IDs and driver names from GetDriverNo.
     */
    ArrayList<String> driverrefid = new ArrayList<String>();
    ArrayList<String> drivername_array = new ArrayList < String > ();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_smart_reminders, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The navigation icon closes and then reopens the start drawer through the static drawer
        // held by HomeActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.drawer.closeDrawer(Gravity.START);
               HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });

        simpleProgressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);
        // INVISIBLE keeps the bar's layout space; the save and list callbacks hide it with GONE
        // instead.
        simpleProgressBar.setVisibility(View.INVISIBLE);
        prefManager = new PrefManager(getActivity());

        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The list is fetched each time the view is created; search is only enabled once this
        // request succeeds.
        GetReminderList();

        fabAddReminder=view.findViewById(R.id.fabAddReminder);
        fabAddReminder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ShowAddReminderOpenAlert(v);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's menu inflater rather than the one passed in; the framework calls
        // this only when the fragment has opted into an options menu.
        getActivity().getMenuInflater().inflate(R.menu.home_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called from the list response after the adapter is assigned; running it again on a reload
     * just re-registers the same listener.
     */
    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        smartReminderRecyclerAdapter.filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to SearchView's default handling; filtering has
        // already happened as the text changed.
        return false;
    }

    /**
     * Each call inflates a fresh layout and reassigns the spinner, text and button fields, so
     * later network callbacks fill the views of the most recently opened dialog. The root is null
     * because the AlertDialog supplies the parent when it shows the view.
     */
    void ShowAddReminderOpenAlert(View view) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.fragment_smart_reminders_add_reminder_alert, null);
        spReminder = (Spinner) subView.findViewById(R.id.spReminder);
        spReminderAbout = (Spinner) subView.findViewById(R.id.spReminderAbout);
        spVehicle = (Spinner) subView.findViewById(R.id.spVehicle);
        spDriver = (Spinner) subView.findViewById(R.id.spDriver);
        edExpDate = (EditText) subView.findViewById(R.id.edExpDate);
        edRemarks = (EditText) subView.findViewById(R.id.edRemarks);
        tvVehicle = (TextView) subView.findViewById(R.id.tvVehicle);
        tvDriver = (TextView) subView.findViewById(R.id.tvDriver);
        btnSubmit = (Button) subView.findViewById(R.id.btnSubmit);
        btnCancel = (Button) subView.findViewById(R.id.btnCancel);
        // The default text uses the dash-separated dd-MM-yyyy pattern, which AddSmartRemindersTask
        // splits on "-" to rebuild the date for the server.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        edExpDate.setText(currentDateandTime);

        edExpDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the picker on the calendar's current year, month and day; the fromdate
                // listener writes the user's choice back into that calendar and the field.
                new DatePickerDialog(getActivity(),fromdate,myCalender.get(Calendar.YEAR),myCalender.get(Calendar.MONTH),myCalender.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Starts the chain. When the type list arrives and the adapter is set, the spinner reports
        // a selection, and that drives the dependent lookups in the listener below.
        GetReminderType();

        spReminder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id){

                // The position indexes both parallel type lists, which were built in the same
                // order the adapter shows them.
                ReminderTypeID = rtypeid_array.get(position);
                ReminderTypeName = rtypename_array.get(position);
                Log.d("ReminderTypeID", ReminderTypeID);
                // Show only the input fields that match the selected reminder type
                if (ReminderTypeName.equals("Vehicle")) {
                    tvVehicle.setVisibility(View.VISIBLE);
                    spVehicle.setVisibility(View.VISIBLE);
                    tvDriver.setVisibility(View.GONE);
                    spDriver.setVisibility(View.GONE);
                    // The vehicle list arrives asynchronously; its spinner's listener then sets
                    // RefID from vhnorefid.
                    GetVehicleNo();
                } else if (ReminderTypeName.equals("Driver")) {

                    tvVehicle.setVisibility(View.GONE);
                    spVehicle.setVisibility(View.GONE);
                    tvDriver.setVisibility(View.VISIBLE);
                    spDriver.setVisibility(View.VISIBLE);
                    GetDriverNo();
                } else if (ReminderTypeName.equals("Other")) {

                    tvVehicle.setVisibility(View.GONE);
                    spVehicle.setVisibility(View.GONE);
                    tvDriver.setVisibility(View.GONE);
                    spDriver.setVisibility(View.GONE);
                    // The Other type has no vehicle or driver, so "0" is sent as the reference.
                    RefID="0";
                }

                // Runs for every type selection and reads the ReminderTypeID set above, so the
                // remind-about choices always follow the chosen type.
                GetReminderAboutANDRFID();

            }
            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {

            }
        });
        spReminderAbout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id){

                // Keeps the ID sent as RemindAbout in sync with the text shown at the same index.
                ReminderAboutID = id_array.get(position);
                ReminderAboutName = reminderabout_array.get(position);
                Log.d("ReminderAboutID", ReminderAboutID);
            }
            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {

            }
        });

        spVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id){

                // The vehicle and driver spinners both write RefID, so whichever one reported a
                // selection last decides the value that is submitted.
                RefID = vhnorefid.get(position);
                Log.d("RefID", RefID);

            }
            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {

            }
        });

        spDriver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id){

                // The driver reference comes from driverrefid at the same position as the shown
                // name.
                RefID = driverrefid.get(position);
                Log.d("RefID", RefID);


            }
            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends whatever the fields and selections hold when the request goes out; no
               // checks run in this listener.
               AddSmartRemindersTask();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog is non-cancelable, so this button is the user's own way to close it
               // without saving.
               dialog.dismiss();
            }
        });

        // setCancelable(false) stops the back key and outside touches from dismissing the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(subView).setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Both type lists are cleared when the request is queued, not when the reply arrives. The
     * reply is a JSON array whose last element carries "Result"; only when that value is "1" is
     * the loop run. The loop reads every element, the last one included, and feeds the spinner.
     */
    private void GetReminderType() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        rtypeid_array.clear();
        rtypename_array.clear();
        // POST to the shared base URL plus the endpoint name; all of the server calls in this
        // fragment follow this pattern.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "GetReminderType",
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that does not parse leaves jsonarray null, so nothing changes
                        // and no message is shown; the bar is already hidden.
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("ResReminderType::", response);
                            try {
                                // Throws if the first element is not an object, which skips
                                // straight to the outer catch before any list is filled.
                                jsonarray.getJSONObject(0);
                                int len = jsonarray.length();

                                // Example: for an array of three objects, the "Result" of index 2
                                // decides whether all three are read.
                                if ((jsonarray.getJSONObject(jsonarray.length() - 1).getString("Result")).equals("1")) {
                                    for (int i = 0; i < len; i++) {
                                        JSONObject jsonobject = null;
                                        try {
                                            jsonobject = jsonarray.getJSONObject(i);
                                            rtypeid_array.add(jsonobject.getString("ID").toString());
                                            rtypename_array.add(jsonobject.getString("ReminderTypeName").toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The adapter wraps the same name list the listener indexes,
                                    // so positions line up with rtypeid_array.
                                    spReminder.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_style, rtypename_array));
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                Map < String, String > volleyParams = new HashMap < > ();
                // The type request sends only an empty ID inside the Param JSON string.
                volleyParams.put("Param", "{\"ID\": \"\"}");
                return volleyParams;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < > ();
                // The stored token goes in the "AccessToken" header; every request in this
                // fragment builds its headers the same way.
                String acc = prefManager.getAccesstoken();
                params.put("AccessToken", acc);
                Log.d("acc::", params.toString());
                return params;
            }
        };
        // 600000 ms timeout, one retry and a backoff multiplier of 1.0. Volley grows the timeout
        // by timeout times multiplier on retry, so the first try may wait 10 minutes and the retry
        // 20. The other requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1.0f));
        // The tag groups requests in the app-wide queue; the save request uses "SmartReminders"
        // instead.
        App.getAppInstance().addToRequestQueue(stringRequest,"SmartReminder");
    }

    /**
     * Both lists are cleared inside the reply, so they are only emptied once new data has arrived.
     * Unlike the type and list requests, no "Result" check is made: every element is read as an ID
     * plus a ReminderAbout text.
     */
    private void GetReminderAboutANDRFID() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "GetRemindFor",
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        id_array.clear();
                        reminderabout_array.clear();
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("ResReminderAbout::", response);
                            try {
                                jsonarray.getJSONObject(0);
                                int len = jsonarray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonobject = null;
                                    try {
                                        jsonobject = jsonarray.getJSONObject(i);
                                        id_array.add(jsonobject.getString("ID").toString());
                                        reminderabout_array.add(jsonobject.getString("ReminderAbout").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Setting the adapter lets the spinner report a selection, which
                                // sets ReminderAboutID through its listener.
                                spReminderAbout.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_style, reminderabout_array));
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                Map < String, String > volleyParams = new HashMap < > ();
                // The type ID and the user ID are joined into the JSON text by string
                // concatenation.
                volleyParams.put("Param", "{\"ReminderType\": \"" + ReminderTypeID + "\",\"UserID\": \"" + Utils.UserID + "\"}");
                return volleyParams;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < > ();
                String acc = prefManager.getAccesstoken();
                params.put("AccessToken", acc);
                Log.d("acc::", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1.0f));
        App.getAppInstance().addToRequestQueue(stringRequest,"SmartReminder");
    }

    /**
     * Calls the same GetRefID endpoint with the same parameters as GetDriverNo, so the reply's
     * shape depends on ReminderTypeID; here each element is read as RefID plus VehicleNo.
     */
    private void GetVehicleNo() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "GetRefID",
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        vhnorefid.clear();
                        vehicleno_array.clear();
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("ResReminderRefID::", response);
                            try {
                                jsonarray.getJSONObject(0);
                                int len = jsonarray.length();

                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonobject = null;
                                    try {
                                        jsonobject = jsonarray.getJSONObject(i);
                                        vhnorefid.add(jsonobject.getString("RefID").toString());
                                        vehicleno_array.add(jsonobject.getString("VehicleNo").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Filling the vehicle spinner leads to a selection report that
                                // sets RefID from vhnorefid.
                                spVehicle.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_style, vehicleno_array));
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                Map < String, String > volleyParams = new HashMap < > ();
                volleyParams.put("Param", "{\"ReminderType\": \"" + ReminderTypeID + "\",\"UserID\": \"" + Utils.UserID + "\"}");
                return volleyParams;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < > ();
                String acc = prefManager.getAccesstoken();
                params.put("AccessToken", acc);
                Log.d("acc::", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1.0f));
        App.getAppInstance().addToRequestQueue(stringRequest,"SmartReminder");
    }
    /**
     * Mirror of GetVehicleNo for the Driver type: same endpoint and parameters, but each element
     * is read as RefID plus DriverName into the driver lists.
     */
    private void GetDriverNo() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "GetRefID",
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        driverrefid.clear();
                        drivername_array.clear();
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("ResReminderRefID::", response);
                            try {
                                jsonarray.getJSONObject(0);
                                int len = jsonarray.length();

                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonobject = null;
                                    try {
                                        jsonobject = jsonarray.getJSONObject(i);
                                        driverrefid.add(jsonobject.getString("RefID").toString());
                                        drivername_array.add(jsonobject.getString("DriverName").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Filling the driver spinner leads to a selection report that sets
                                // RefID from driverrefid.
                                spDriver.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_style, drivername_array));
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        simpleProgressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                Map < String, String > volleyParams = new HashMap < > ();
                volleyParams.put("Param", "{\"ReminderType\": \"" + ReminderTypeID + "\",\"UserID\": \"" + Utils.UserID + "\"}");
                return volleyParams;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < > ();
                String acc = prefManager.getAccesstoken();
                params.put("AccessToken", acc);
                Log.d("acc::", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1.0f));
        App.getAppInstance().addToRequestQueue(stringRequest,"SmartReminder");
    }

    /**
     * Saves one reminder from the dialog's current state. The date is converted first, then the
     * request is queued; the reply decides whether the dialog closes and the list reloads.
     */
    public void AddSmartRemindersTask() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        final String exp_date = edExpDate.getText().toString();
        /*converting date*/
        final String Exp_date_ca;
        // Splits dd-MM-yyyy into [dd, MM, yyyy] and rebuilds it as yyyy-MM-dd. Text with fewer
        // than three dash-separated parts would throw here, before any request is made.
        String[] partsExpDate = exp_date.split("-");
        Exp_date_ca = partsExpDate[2] + "-" + partsExpDate[1] + "-" + partsExpDate[0];

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "RemindersSave",
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        // GONE here, unlike the lookup callbacks, which use INVISIBLE.
                        simpleProgressBar.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                // The save reply's first element carries "Result". "1" shows the
                                // success toast, closes the dialog and refetches the list. Any
                                // other value is shown to the user as it stands.
                                JSONObject result = jsonarray.getJSONObject(0);
                                if ((result.getString("Result")).equals("1")) {
                                    Toast.makeText(getActivity(), getString(R.string.reminder_added), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    GetReminderList();
                                } else {
                                    Toast.makeText(getActivity(), result.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null; wrapping the log call means the bar is still
                        // hidden and the toast still shown even if logging fails.
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        simpleProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                Map < String, String > volleyParams = new HashMap < > ();
                // The ID "0" is sent with the selections and the converted date. Remarks is the
                // only value passed through JSONObject.quote, which adds the surrounding quotes
                // and escapes quotes and control characters typed by the user.
                volleyParams.put("Param",
                        "{\"ID\": \"0\"" +
                                ",\"UserID\": \"" + Utils.UserID + "\"" +
                                ",\"ReminderType\": \"" + ReminderTypeID + "\"" +
                                ",\"RemindAbout\":\"" + ReminderAboutID + "\"" +
                                ",\"RefID\": \"" + RefID + "\"" +
                                ",\"ExpireDate\": \"" + Exp_date_ca + "\"" +
                                ",\"Remarks\": " + JSONObject.quote(edRemarks.getText().toString()) + "}");
                Log.d("Param", volleyParams.toString());

                return volleyParams;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < > ();
                String acc = prefManager.getAccesstoken();
                params.put("AccessToken", acc);
                Log.d("acc::", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1.0f));
        // Tagged "SmartReminders", unlike the other requests here.
        App.getAppInstance().addToRequestQueue(stringRequest,"SmartReminders");
    }

    /**
     * The reply is a JSON array whose last element holds "Result" and whose earlier elements are
     * reminders. Example: four elements give three reminders, and index 3 is checked for "1". An
     * array holding only the result element gives an empty list. Each success builds a new layout
     * manager and adapter, then enables search.
     */
    public void GetReminderList() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "RemindersList",
                new Response.Listener < String > () {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.GONE);
                        // Replaced before parsing, so a failed or unparseable reply leaves an
                        // empty list here while the adapter already shown keeps its old data.
                        allList = new ArrayList < > ();
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                // Used only in the failure branch, where the first element's
                                // "Result" text is shown to the user.
                                JSONObject result = jsonarray.getJSONObject(0);
                                if ((jsonarray.getJSONObject(jsonarray.length() - 1).getString("Result")).equals("1")) {
                                    // The bound stops before the last element, so the result
                                    // marker is never parsed as a reminder.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        JSONObject jsonobject = null;
                                        try {
                                            jsonobject = jsonarray.getJSONObject(i);

                                            SmartReminderBAL data = new SmartReminderBAL();
                                            // Six string fields per reminder are passed to
                                            // setData; a missing field throws and that element is
                                            // skipped by the inner catch.
                                            data.setData(
                                                    jsonobject.getString("ReminderType").toString(),
                                                    jsonobject.getString("ReminderAbout").toString(),
                                                    jsonobject.getString("Remarks").toString(),
                                                    jsonobject.getString("ExpireDate").toString(),
                                                    jsonobject.getString("ExpiredInDays").toString(),
                                                    jsonobject.getString("RefName").toString()
                                            );

                                            allList.add(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // An empty listener, so tapping a reminder row does nothing.
                                    RecyclerViewClickListener listener = (view, position) -> {
                                    };
                                    smartReminderRecyclerAdapter = new SmartReminderRecyclerAdapter(getActivity(), allList, listener);
                                    mRecyclerView.setAdapter(smartReminderRecyclerAdapter);
                                    // Must follow the adapter assignment above, since the search
                                    // listener calls the static adapter.
                                    setupSearchView();
                                } else {
                                    Toast.makeText(getActivity(), result.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        simpleProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map < String, String > getParams() {
                Map < String, String > volleyParams = new HashMap < > ();
                // The list request sends only the user ID.
                volleyParams.put("Param",
                        "{\"UserID\": \"" + Utils.UserID + "\"}");
                Log.d("param", volleyParams.toString());

                return volleyParams;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                Map < String, String > params = new HashMap < > ();
                String acc = prefManager.getAccesstoken();
                params.put("AccessToken", acc);
                Log.d("acc::", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                1,
                1.0f));
        App.getAppInstance().addToRequestQueue(stringRequest,"SmartReminder");
    }

    /**
     * A field, so the date picker opened from the dialog always reports back here. monthOfYear is
     * zero-based, like Calendar.MONTH, so it is stored without adjustment.
     */
    final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {


            myCalender.set(Calendar.YEAR, year);
            myCalender.set(Calendar.MONTH, monthOfYear);
            myCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            ExpDate();


        }


    };

    /**
     * Writes the calendar into the field in the same dd-MM-yyyy pattern that AddSmartRemindersTask
     * splits. Locale.US keeps the digits ASCII regardless of the device locale.
     */
    private void ExpDate() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edExpDate.setText(sdf.format(myCalender.getTime()));
    }
}

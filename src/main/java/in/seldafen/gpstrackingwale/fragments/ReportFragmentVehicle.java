/*
 * Loads one vehicle report over HTTP and lists it. The report number comes from the fragment
 * arguments set by newInstance. onCreateView fixes the time window once, shows it, and starts
 * VehicleReportSelect. That method posts the device ID and window with the stored access token
 * through the app-wide Volley queue. On success it turns each row into the model object for that
 * report, then sets the matching RecyclerView adapter. The report number chosen at creation picks
 * the endpoint, the row fields read and the adapter used.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.BAL.AcReportBAL;
import in.seldafen.gpstrackingwale.BAL.IgnitionReportBAL;
import in.seldafen.gpstrackingwale.BAL.OverSpeedReportBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.adapters.AcReportRecyclerAdapter;
import in.seldafen.gpstrackingwale.adapters.IgnitionReportRecyclerAdapter;
import in.seldafen.gpstrackingwale.adapters.OverSpeedReportRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report page of ReportFragment for AllDeviceFragment.DeviceID, from yesterday 00:00 until
 * now: the AC (Report 1) or ignition (2) on/off periods, or the over-speed points (3).
 */
public class ReportFragmentVehicle extends Fragment {
    private String TAG = "ReportFragmentVehicle";
    /**
     * The report number indexes this table directly, so 1, 2 and 3 name the AC, ignition and
     * over-speed endpoints. ReportFragment never passes 0, because its first page is a different
     * fragment.
     */
    private static final String[] ENDPOINTS = {"", "VehicleAcReportSelect", "VehicleIgnitionReportSelect", "VehicleOverSpeedReportSelect"};
    PrefManager prefManager;
    private RecyclerView mRecyclerView;
    ProgressBar progress_circular;
    TextView tvRange;
    int Report;
    String FromDate, ToDate;

    /**
     * Puts the report number into the arguments rather than a field, so the value survives the
     * pager or system re-creating the fragment.
     */
    public static ReportFragmentVehicle newInstance(int report) {
        ReportFragmentVehicle fragment = new ReportFragmentVehicle();
        Bundle args = new Bundle();
        args.putInt("Report", report);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_vehicle, container, false);
        // Must be read before VehicleReportSelect runs, since the endpoint, the parsing and the
        // adapter all depend on it.
        Report = getArguments().getInt("Report");
        mRecyclerView = view.findViewById(R.id.recycler_view);
        progress_circular = view.findViewById(R.id.progress_circular);
        // Stays hidden until a request starts. VehicleReportSelect shows it, and a parsed response
        // hides it.
        progress_circular.setVisibility(View.INVISIBLE);
        tvRange = view.findViewById(R.id.tvRange);
        prefManager = new PrefManager(getActivity());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The window runs from the start of the previous day to the moment of creation. For
        // example, at 09:15:30 FromDate is the previous day at 00:00:00 and ToDate is today at
        // 09:15:30. Both are built once, so every later request in this fragment reuses them.
        FromDate = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + " 00:00:00";
        ToDate = sdf.format(new Date());
        // The shown range uses the same strings that getParams sends, so the label always matches
        // the request.
        tvRange.setText(AllDeviceFragment.VehicleName + ": " + FromDate + " - " + ToDate);
        VehicleReportSelect();
        return view;
    }

    /**
     * Posts the page's report request and fills its adapter from the rows before the trailing
     * result object.
     */
    public void VehicleReportSelect() {
        progress_circular.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Utils.url + ENDPOINTS[Report],
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden before parsing, so it also goes away when the body
                        // is unreadable or reports failure.
                        progress_circular.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        try {
                            // A body that is not a JSON array leaves jsonarray null, and the check
                            // below then skips the rest, leaving the list unchanged.
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            try {
                                // The server puts its status object last. A Result value of "1"
                                // means the earlier elements are data rows.
                                JSONObject res = jsonarray.getJSONObject(jsonarray.length() - 1);
                                if (res.getString("Result").equals("1")) {
                                    ArrayList<AcReportBAL> acList = new ArrayList<>();
                                    ArrayList<IgnitionReportBAL> ignitionList = new ArrayList<>();
                                    ArrayList<OverSpeedReportBAL> overSpeedList = new ArrayList<>();
                                    // Stops one short of the end so the status object is not
                                    // parsed as a row. A three-element reply yields two rows.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        try {
                                            JSONObject exp = jsonarray.getJSONObject(i);
                                            // Any report number other than 1 or 2 takes the
                                            // over-speed branch, which reads Speed instead of
                                            // Status and has no Duration.
                                            if (Report == 1) {
                                                AcReportBAL data = new AcReportBAL();
                                                data.setData(exp.getString("Status"), exp.getString("Date"), exp.getString("Latitude"), exp.getString("Longitude"), exp.getString("Duration"));
                                                acList.add(data);
                                            } else if (Report == 2) {
                                                IgnitionReportBAL data = new IgnitionReportBAL();
                                                data.setData(exp.getString("Status"), exp.getString("Date"), exp.getString("Latitude"), exp.getString("Longitude"), exp.getString("Duration"));
                                                ignitionList.add(data);
                                            } else {
                                                OverSpeedReportBAL data = new OverSpeedReportBAL();
                                                data.setData(exp.getString("Speed"), exp.getString("Date"), exp.getString("Latitude"), exp.getString("Longitude"));
                                                overSpeedList.add(data);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only one of the three lists was filled, and the adapter is
                                    // chosen by the same report number.
                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // Rows react to taps with nothing, because the adapters
                                    // require a listener.
                                    RecyclerViewClickListener listener = new RecyclerViewClickListener() {
                                        @Override
                                        public void onClick(View view, final int position) {
                                        }
                                    };
                                    if (Report == 1) {
                                        mRecyclerView.setAdapter(new AcReportRecyclerAdapter(getActivity(), acList, listener));
                                    } else if (Report == 2) {
                                        mRecyclerView.setAdapter(new IgnitionReportRecyclerAdapter(getActivity(), ignitionList, listener));
                                    } else {
                                        mRecyclerView.setAdapter(new OverSpeedReportRecyclerAdapter(getActivity(), overSpeedList, listener));
                                    }
                                } else {
                                    // Shows whatever Result text the server sent when it is not
                                    // "1".
                                    Toast.makeText(getActivity(), res.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                Log.d("jsonError::", ex + "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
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
                Map<String, String> params = new HashMap<>();
                // Sends the device ID and window as one JSON text in a single form field named
                // Param, built by string concatenation.
                params.put("Param", "{\"DeviceID\": \"" + AllDeviceFragment.DeviceID + "\",\n" +
                        "\"FromDate\": \"" + FromDate + "\",\n" +
                        "\"ToDate\": \"" + ToDate + "\"}");
                Log.d("param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token comes from PrefManager on each request, so a token stored after login
                // is used without rebuilding the fragment.
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // A timeout of 10 × 60000 = 600000 ms, that is ten minutes, with one retry and a backoff
        // multiplier of 1, so the retry gets the same timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1f));
        // The TAG lets the shared queue find this fragment's requests by tag.
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }
}

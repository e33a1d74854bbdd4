/*
 * Lists the reminders of one vehicle, chosen by the static AllDeviceFragment.VehicleID.
 * onCreateView finds the progress bar and RecyclerView and calls GetVehicleReminderList, which
 * posts a Volley request. Its response handler parses a JSON array whose last element holds the
 * result code, turns the rows before it into VehicleReminderBAL objects and sets a new adapter.
 * There is no search, and a failing result code is shown as a toast.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import in.seldafen.gpstrackingwale.BAL.VehicleReminderBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.VehicleReminderRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reminders of the vehicle in AllDeviceFragment.VehicleID: RemindersList narrowed to that
 * vehicle (ReminderType Utils.VehicleReminderTypeID, RefID the vehicle). A row's delete goes
 * through VehicleReminderCustomViewHolder, which opens this screen again.
 */
public class VehicleReminderFragment extends Fragment {
    PrefManager prefManager;
    ProgressBar simpleProgressBar;
    private RecyclerView mRecyclerView;
    /**
     * Rebuilt on each response and handed straight to a new adapter; no other member reads it.
     */
    private ArrayList<VehicleReminderBAL> allList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_reminder, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Together with the next line, the navigation icon always leaves HomeActivity's
                // static drawer open at the start edge.
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        simpleProgressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);
        // Must exist before the request is sent, since getHeaders reads the access token from it.
        prefManager = new PrefManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Runs on every view creation, so reopening this screen, as a delete does, reloads the
        // list.
        GetVehicleReminderList();
        return view;
    }

    public void GetVehicleReminderList() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "RemindersList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.GONE);
                        allList = new ArrayList<>();
                        JSONArray jsonarray = null;
                        try {
                            // A reply that is not a JSON array leaves jsonarray null, and the
                            // check below skips everything, with no toast.
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            try {
                                // Used only for the failure toast. In a one-element reply this is
                                // the result element; otherwise it is the first reminder, and a
                                // missing Result key there throws into the outer catch.
                                JSONObject result = jsonarray.getJSONObject(0);
                                // The last element carries the result code, and only the string
                                // "1" counts as success.
                                if ((jsonarray.getJSONObject(jsonarray.length() - 1).getString("Result")).equals("1")) {
                                    // The last index is excluded so the result element is not read
                                    // as a reminder; a reply of length 2 yields one row.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        // A reminder missing any of the six keys is dropped here
                                        // while the rest still load.
                                        try {
                                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                                            VehicleReminderBAL data = new VehicleReminderBAL();
                                            data.setData(jsonobject.getString("ReminderAbout"), jsonobject.getString("ExpireDate"),
                                                    jsonobject.getString("ExpiredInDays"), jsonobject.getString("Remarks"),
                                                    jsonobject.getString("ReminderAboutID"), jsonobject.getString("ID"));
                                            allList.add(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A new layout manager and adapter are set on each load,
                                    // replacing what the previous load showed.
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    RecyclerViewClickListener listener = (view, position) -> {
                                    };
                                    // The adapter is not kept in a field; the list is refreshed
                                    // only by a new request.
                                    mRecyclerView.setAdapter(new VehicleReminderRecyclerAdapter(allList, listener));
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
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> volleyParams = new HashMap<>();
                // Built when Volley creates the body, so VehicleID is read at send time; UserID
                // 42, type 3 and vehicle 9 give {"UserID": "42","ReminderType": "3","RefID": "9"}.
                volleyParams.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"ReminderType\": \"" + Utils.VehicleReminderTypeID
                        + "\",\"RefID\": \"" + AllDeviceFragment.VehicleID + "\"}");
                return volleyParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The access token goes in an AccessToken header, read from PrefManager when the
                // request is sent.
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // 10-minute first timeout with one retry; a multiplier of 1.0 makes Volley add the timeout
        // to itself, so the retry waits 20 minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));
        // Queued on the app-wide queue under the tag "VehicleReminder".
        App.getAppInstance().addToRequestQueue(stringRequest, "VehicleReminder");
    }
}

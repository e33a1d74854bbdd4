/*
 * Lists the user's expired vehicles and lets the user go on to plan selection once at least one
 * vehicle is picked. onCreateView empties the local RenewalDetail table, starts ExpiredVehicles to
 * fetch and show the list, and wires the proceed button. Each tap runs setList, which counts the
 * rows in RenewalDetail at that moment into no_of_vehicle. A count of zero shows a prompt; any
 * other count opens zzPlanSelectActivity.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import in.seldafen.gpstrackingwale.BAL.PaymentCartVehicleBAL;
import in.seldafen.gpstrackingwale.BAL.PaymentVehicleExpireBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.zzPlanSelectActivity;
import in.seldafen.gpstrackingwale.adapters.PaymentVehicleExpireRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.DataBaseHelper;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentExpiredVehiclesFragment extends Fragment {

    private ArrayList<PaymentVehicleExpireBAL> allList;
    private ArrayList<PaymentCartVehicleBAL> cartList;
    ProgressBar progressBar;
    Button btnProceed;
    private RecyclerView mRecyclerView;
    PrefManager prefManager;
    /**
     * Static, so every instance shares it; each successful reply replaces it.
     */
    public static PaymentVehicleExpireRecyclerAdapter adapter;
    String TAG = "ExpiredVehicle";
    DataBaseHelper dataBaseHelper;
    SQLiteDatabase mDatabase;
    /**
     * Written only by setList, so it stays 0 until the proceed button is first tapped.
     */
    int no_of_vehicle = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_expired_vehicles, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The navigation icon opens HomeActivity's shared drawer, closing it first so it ends up
        // open whatever state it was in.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        dataBaseHelper = new DataBaseHelper();
        // Opened or created in app-private storage. RenewalDetail must already exist in this file
        // (SplashActivity creates it), or the queries throw.
        mDatabase = getActivity().openOrCreateDatabase("GPSTRACKINGWALE", Context.MODE_PRIVATE, null);
        // Each visit starts with no vehicle picked.
        mDatabase.execSQL("Delete From RenewalDetail");
        // Clears the global flag that PaymentDetailFragment sets to "PaymentVehicleDetails", so
        // later readers of Utils.FromActivity no longer see that screen's value.
        Utils.FromActivity = "";
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        prefManager = new PrefManager(getActivity());
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        btnProceed = (Button)view.findViewById(R.id.btnProceed);
        // The fetch starts before the button listener is attached; the listener reads only the
        // database, so the order does not matter.
        ExpiredVehicles();
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is taken again on every tap, so vehicles picked since the last tap are
                // included.
                setList();
                if (no_of_vehicle == 0)
                    Toast.makeText(getActivity(), getString(R.string.txt_please_select_vehicle), Toast.LENGTH_SHORT).show();
                else {
                    // zzPlanSelectActivity holds the plan selection; Back returns to this list.
                    startActivity(new Intent(getActivity(), zzPlanSelectActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * Reads every row of RenewalDetail, logs each row's ID, name and amount, and stores the number
     * of rows in no_of_vehicle; two stored vehicles, for example, give two log lines and a count
     * of 2. cartList is only reset to empty here.
     */
    public void setList(){
        cartList = new ArrayList<>();
        //reading the selected renewals from the database
        Cursor cursor = null;
        // On an empty table, moveToFirst returns false, so the loop is skipped and the count below
        // is 0.
        cursor = mDatabase.rawQuery("SELECT * FROM RenewalDetail", null);
        //if the cursor has some data
        if (cursor.moveToFirst()) {
            //moving to first position and looping until the position is the last row
            do {
                //logging each entry
                Integer VehicleID= cursor.getInt(cursor.getColumnIndex("VehicleID"));
                // getColumnIndex returns -1 for a missing column and the getter then throws, so
                // RenewalDetail must have the VehicleID, VehicleName and Amount columns.
                String VehicleName=cursor.getString(cursor.getColumnIndex("VehicleName"));
                Float Amount=cursor.getFloat(cursor.getColumnIndex("Amount"));
                Log.d("check",VehicleID+","+VehicleName+","+Amount);
            } while (cursor.moveToNext());
        }
        // Taken before close; getCount counts every result row wherever the cursor stands.
        no_of_vehicle = cursor.getCount();
        cursor.close();
    }

    /**
     * Posts Utils.UserID to Utils.url + "ExpiredVehicleList". The reply uses the same layout as
     * the other payment lists: a JSON array whose last element holds "Result" and whose earlier
     * elements are vehicles.
     */
    public void ExpiredVehicles()
    {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, Utils.url+"ExpiredVehicleList",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        allList = new ArrayList<>();
                        JSONArray jsonarray = null;
                        try {
                            // A body that is not a JSON array leaves jsonarray null, so nothing is
                            // shown; the progress bar is already hidden by then.
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", "" + response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = jsonarray.getJSONObject(0);
                                // the last element carries the request status
                                JSONObject resultObject = jsonarray.getJSONObject(jsonarray.length() - 1);
                                String result = resultObject.getString("Result");
                                // A numeric 1 also reads back as "1" through getString.
                                if (result.equals("1")) {
                                    // Skips the final status element; a row missing any of the six
                                    // keys throws, and only that row is dropped.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        JSONObject obj = null;
                                        try {
                                            obj = jsonarray.getJSONObject(i);
                                            PaymentVehicleExpireBAL notification = new PaymentVehicleExpireBAL();
                                            // Passes VehicleNo, VehicleName, InstallationDate,
                                            // ExpireDate, VehicleID and RenewalAmount to setData,
                                            // in that order.
                                            notification.setData(obj.getString("VehicleNo").toString(), obj.getString("VehicleName").toString(),obj.getString("InstallationDate").toString(),
                                                    obj.getString("ExpireDate").toString(),obj.getString("VehicleID").toString(),obj.getString("RenewalAmount"));
                                            allList.add(notification);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // Tapping a row here does nothing.
                                    RecyclerViewClickListener listener = (view, position) -> {

                                    };
                                    adapter = new PaymentVehicleExpireRecyclerAdapter(getActivity(), allList, listener);
                                    mRecyclerView.setAdapter(adapter);
                                } else {
                                    // Shows element 0's "Result" value; if element 0 lacks that
                                    // key, the exception goes to the catch below, which only logs
                                    // it.
                                    Toast.makeText(getActivity(), jsonObject.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any other parse failure while building the list ends up here,
                                // and the previous adapter, if any, stays on screen.
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null, for a timeout for one, and Log throws on a null
                        // message; the empty catch swallows that.
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }) {
            // Built when Volley sends the request, so Utils.UserID is read at that moment and
            // spliced into the JSON string in the Param field; a UserID of 7 gives {"UserID":
            // "7"}.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Param","{\"UserID\": \""+Utils.UserID+"\"}");
                Log.d("Param",""+params);
                return params;
            }

            // The saved access token goes in the AccessToken header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("AccessToken", prefManager.getAccesstoken());
                return param;
            }
        };
        // Ten-minute timeout and one retry; with a 1.0 multiplier, Volley doubles the timeout to
        // twenty minutes for the retry.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(strRequest, TAG);
    }


}

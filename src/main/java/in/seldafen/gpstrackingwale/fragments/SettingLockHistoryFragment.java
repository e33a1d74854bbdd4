/*
 * Loads the user's engine lock history from the server and shows it in a RecyclerView that a
 * SearchView filters. onCreateView finds the views and calls getLockHistory, which posts a Volley
 * request. The response handler parses a JSON array, fills allList, builds the static adapter and
 * only then attaches the search listener. Each text change goes to that static adapter, so
 * searching does nothing until one load has succeeded.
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

import in.seldafen.gpstrackingwale.BAL.SettingLockHistoryBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.SettingLockHistoryRecyclerAdapter;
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
 * Shows every engine lock and unlock of the user's vehicles, newest first as the server orders
 * them, as a list searchable by vehicle number; tapping a row does nothing.
 */
public class SettingLockHistoryFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Replaced by a new list on every response, so rows never pile up across reloads; the adapter
     * is built on this same list.
     */
    private ArrayList<SettingLockHistoryBAL> allList;
    private PrefManager prefManager;
    ProgressBar progressBar;
    /**
     * Volley tag for this screen's request; App.addToRequestQueue stamps it onto the request.
     */
    private String TAG = "LockHistory";
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Static, so it holds the adapter from the latest successful load of any instance of this
     * fragment, and onQueryTextChange filters through it.
     */
    public static SettingLockHistoryRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_lock_history, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Together with the next line, the navigation icon always leaves HomeActivity's
                // static drawer open at the start edge, whatever state it was in.
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.simpleProgressBar);
        // INVISIBLE keeps the bar's space in the layout until the request shows it; the response
        // later hides it with GONE.
        progressBar.setVisibility(View.INVISIBLE);
        // Must be set before getLockHistory, because the request's getHeaders reads the access
        // token from it.
        prefManager = new PrefManager(getActivity());
        // Runs each time the view is created, so coming back to this screen queues a fresh
        // request.
        getLockHistory();
        return rootView;
    }

    /**
     * Called after each successful load, once an adapter exists to filter.
     */
    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        // The listener is attached only here, once an adapter exists; text typed before a
        // successful load triggers no filtering.
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        adapter.filter(s);
        return true;
    }

    /**
     * Fetches the lock changes of Utils.UserID's vehicles and rebuilds the list and adapter.
     */
    public void getLockHistory() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.url + "VehicleLockHistorySelect", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PartnerInfoRes::", response);
                progressBar.setVisibility(View.GONE);
                allList = new ArrayList<SettingLockHistoryBAL>();
                // A body that is not a JSON array leaves jsonAr null, and the check below then
                // skips everything: no rows, no toast, and the list on screen stays as it was.
                JSONArray jsonAr = null;
                try {
                    jsonAr = new JSONArray(response);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (jsonAr != null && jsonAr.length() > 0) {
                    try {
                        // Element 0 is used only by the failure toast. In a one-element reply it
                        // is the result element itself; otherwise it is the first row, and if that
                        // row has no Result key, getString throws into the outer catch.
                        JSONObject jsonObjResult = jsonAr.getJSONObject(0);
                        // The last element carries the result code; the rows before it are lock changes
                        if (jsonAr.getJSONObject(jsonAr.length() - 1).getString("Result").equals("1")) {
                            // Stops before the last index so the result element is never read as a
                            // row; a reply of length 3 yields rows 0 and 1.
                            for (int i = 0; i < jsonAr.length() - 1; i++) {
                                // Per-row catch: a row missing VehicleNo, Lock or CreatedOn is
                                // dropped and the remaining rows still load.
                                try {
                                    JSONObject jsonObj = jsonAr.getJSONObject(i);
                                    SettingLockHistoryBAL objNewPartnerBAL = new SettingLockHistoryBAL();
                                    objNewPartnerBAL.setData(
                                            jsonObj.getString("VehicleNo")
                                            , jsonObj.getString("Lock")
                                            , jsonObj.getString("CreatedOn")
                                    );
                                    allList.add(objNewPartnerBAL);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Tells the RecyclerView that changes in the adapter's contents do not
                            // change its own size.
                            mRecyclerView.setHasFixedSize(true);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            RecyclerViewClickListener itemListener = new RecyclerViewClickListener() {
                                @Override
                                public void onClick(View view, int position) {

                                }
                            };
                            // Overwrites the static adapter, so later searches filter this new
                            // list.
                            adapter = new SettingLockHistoryRecyclerAdapter(getActivity(), allList, itemListener);
                            mRecyclerView.setAdapter(adapter);
                            // Called after the adapter is assigned, so the filter target exists
                            // before the listener is attached.
                            setupSearchView();
                        } else {
                            // Any Result other than "1" is shown to the user as a toast.
                            Toast.makeText(getActivity(), jsonObjResult.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // getMessage() may be null; anything the log call throws is swallowed, so a
                    // failed request leaves the list unchanged.
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                // The server takes one form field, Param, holding JSON text built by
                // concatenation; a UserID of 42 gives {"UserID": "42"}.
                param.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");
                Log.d("param", param.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley calls this when it sends the request, so the token is read at send time,
                // not when the request is queued.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // 600000 ms is a 10-minute first timeout; under Volley's DefaultRetryPolicy each retry
        // adds timeout times the backoff multiplier to it.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue under the tag "LockHistory".
        App.getAppInstance().addToRequestQueue(strReq, TAG);
    }
}

/*
 * Loads the signed-in user's geofences from the GeofenceSettingSelect endpoint and shows them in a
 * read-only searchable list. getGeofence runs once from onCreateView; when the last element of the
 * reply has Result "1", every element before it becomes a row, a new static adapter is installed
 * and the layout's search box is set up to filter it. Tapping a row does nothing, and nothing on
 * this screen sends changes back.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import in.seldafen.gpstrackingwale.BAL.SettingGeofenceBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.SettingGeofenceRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingGeofenceFragment extends Fragment implements SearchView.OnQueryTextListener {
    private ArrayList<SettingGeofenceBAL> allList;
    private PrefManager prefManager;
    ProgressBar progressBar;
    private String TAG = "Geofence";
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Static so every instance shares one adapter; each successful load replaces it and
     * onQueryTextChange filters it.
     */
    public static SettingGeofenceRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_geofence, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Used only for its navigation click; unlike the drivers screen, it is not installed as
        // the support action bar.
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is a static field of HomeActivity; closing then opening leaves it
                // open either way.
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.simpleProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        // Created before getGeofence because that request's getHeaders reads the access token from
        // it.
        prefManager = new PrefManager(getActivity());
        getGeofence();
        return rootView;


    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only inflates the menu; no query listener is attached here, so the layout's search box
        // alone filters the list.
        getActivity().getMenuInflater().inflate(R.menu.home_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Called only after a successful load, so filtering starts once the adapter exists.
     */
    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }



    @Override
    public boolean onQueryTextChange(String s) {
        // Each change of the query text filters the current static adapter.
        adapter.filter(s);
        return true;
    }
    public void getGeofence()
    {
                progressBar.setVisibility(View.VISIBLE);
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        Utils.url + "GeofenceSettingSelect", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before the isAdded check, so it is logged even
                        // when the screen is gone.
                        Log.d("PartnerInfoRes::", response);
                        // A reply for a screen already left is dropped: it has no activity for
                        // the adapter or a toast.
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        allList = new ArrayList<SettingGeofenceBAL>();
                        JSONArray jsonAr = null;
                        try {
                            jsonAr = new JSONArray(response);


                        } catch (JSONException ex) {
                            // On unparseable text jsonAr stays null, the block below is skipped
                            // and no list is shown.
                            ex.printStackTrace();
                        }

                        if (jsonAr != null && jsonAr.length() > 0) {

                            try {
                                // The first element is used only for the toast when the check
                                // below fails.
                                JSONObject jsonObjResult = jsonAr.getJSONObject(0);
                                // The last element carries the result code; the rows before it are geofences
                                if (jsonAr.getJSONObject(jsonAr.length() - 1).getString("Result").equals("1")) {
                                    // Stops one short of the end so the result element is not read
                                    // as a geofence; with three elements, rows 0 and 1 become
                                    // geofences.
                                    for (int i = 0; i < jsonAr.length() - 1; i++) {
                                        try {
                                            JSONObject jsonObj = jsonAr.getJSONObject(i);

                                            SettingGeofenceBAL objNewPartnerBAL = new SettingGeofenceBAL();
                                            // Keys such as Fencemode and RadiousInKm must match
                                            // the reply's spelling exactly: a missing key makes
                                            // getString throw and only that row is skipped. Name
                                            // and mode are stored with their labels already added.
                                            objNewPartnerBAL.setData(
                                                    jsonObj.getString("ID").toString()
                                                    , jsonObj.getString("UserID").toString()
                                                    , "FenceName: " + jsonObj.getString("FenceName").toString()
                                                    , "FenceMode: " + jsonObj.getString("Fencemode").toString()
                                                    , jsonObj.getString("RadiousInKm").toString()
                                                    , jsonObj.getString("VehicleName").toString()
                                                    , jsonObj.getString("CreatedOn").toString()
                                                    , jsonObj.getString("Latitude").toString()
                                                    , jsonObj.getString("Longitude").toString()
                                            );

                                            allList.add(objNewPartnerBAL);

                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                                    // Rows do nothing when tapped; the adapter constructor still
                                    // takes a listener.
                                    RecyclerViewClickListener itemListener = new RecyclerViewClickListener() {
                                        @Override
                                        public void onClick(View view, int position) {

                                        }
                                    };
                                    adapter = new SettingGeofenceRecyclerAdapter(getActivity(), allList, itemListener);
                                    mRecyclerView.setAdapter(adapter);
                                    setupSearchView();
                                } else {
                                    Toast.makeText(getActivity(), jsonObjResult.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any other JSON failure is only logged; the progress bar is
                                // already hidden.
                                Log.d("jsonError::", "" + e);
                            }

                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // getMessage() can be null, and the try keeps a failure inside logging
                            // from stopping the rest of the handler.
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {
                        }
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }) {


                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> param = new HashMap<String, String>();
                        // Sent as UserID here, where the drivers request sends the same value as
                        // ClientID; a user ID of 17 gives {"UserID": "17"}.
                        param.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");
                        Log.d("param", param.toString());
                        return param;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        // The token is read from preferences each time the request is sent and
                        // goes in the AccessToken header.
                        String token = prefManager.getAccesstoken();
                        headers.put("AccessToken", token);
                        return headers;
                    }

                };
                // Sets a 600000 ms (ten minute) initial timeout, with Volley's default retry count
                // and backoff multiplier.
                strReq.setRetryPolicy(new DefaultRetryPolicy(
                        600000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                App.getAppInstance().addToRequestQueue(strReq, TAG);
            }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's own handling; filtering happens on
        // each change.
        return false;
    }
}

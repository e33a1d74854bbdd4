/*
 * Lists the current user's clients in a searchable list and opens the add-client screen from a
 * floating button. onCreateView hides the activity's action bar and wires the fragment's own
 * toolbar and button, and onResume calls getAllUser, which queues a Volley POST for users of type
 * "Client". The response listener turns every array element but the last into a SettingClientBAL
 * row, then replaces the static adapter and wires the search box, so filtering acts on the latest
 * list. Both listeners check isAdded and stop before touching views once the fragment is detached.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.content.Intent;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.seldafen.gpstrackingwale.BAL.SettingClientBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.SettingClientAddActivity;
import in.seldafen.gpstrackingwale.adapters.SettingClientRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingClientsFragment extends Fragment implements SearchView.OnQueryTextListener {
    FloatingActionButton fabAddClient;
    /**
     * Sent as UserType in every request, so the server is asked for clients only.
     */
    String UserType = "Client";
    private String TAG = "Client";
    private PrefManager prefManager;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    /**
     * Static, so it is shared by every instance of this fragment and replaced on each successful
     * load.
     */
    public static SettingClientRecyclerAdapter adapter;
    private ArrayList<SettingClientBAL> allList;
    ProgressBar simpleProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_clients, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.drawer.closeDrawer(Gravity.START);     //This method will close the navigation drawer
                // Closing and then opening leaves the drawer open either way; HomeActivity.drawer
                // must already be set by that activity or this click throws.
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        prefManager = new PrefManager(getActivity());
        fabAddClient = view.findViewById(R.id.fabAddClient);
        mSearchView = view.findViewById(R.id.search_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        simpleProgressBar = view.findViewById(R.id.simpleProgressBar);
        // Kept hidden until getAllUser queues a request.
        simpleProgressBar.setVisibility(View.INVISIBLE);

        fabAddClient.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), SettingClientAddActivity.class);
                                                // The add screen covers this fragment; when it
                                                // finishes, onResume runs again and reloads the
                                                // list.
                                                startActivity(intent);
                                            }
                                        }
        );
        return view;
    }

    /**
     * Loads here rather than in onCreateView, so the list also reloads on the way back from the
     * add-client screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getAllUser();
    }

    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The adapter is created before setupSearchView registers this listener, so it is not null
        // by the time a query change arrives.
        adapter.filter(s);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater rather than the one passed in, then lets the
        // superclass add its items.
        getActivity().getMenuInflater().inflate(R.menu.home_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the progress bar and queues the POST; results arrive later on the listeners, so
     * nothing here waits for the reply.
     */
    public void getAllUser() {
        simpleProgressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Utils.url + "ClientSelect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply for a screen already left is dropped: it has no activity for
                        // the adapter or a toast.
                        if (!isAdded()) {
                            return;
                        }
                        simpleProgressBar.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        // A fresh list each response, so a reload never appends to the previous
                        // rows.
                        allList = new ArrayList<>();
                        try {
                            // An unparseable reply leaves jsonarray null, so the block below is
                            // skipped and the previous adapter stays in place.
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                // Read only to supply the text of the failure toast.
                                JSONObject r = jsonarray.getJSONObject(0);
                                // the last element carries the result flag
                                JSONObject res = jsonarray.getJSONObject(jsonarray.length() - 1);
                                if (res.getString("Result").equals("1")) {
                                    // Skips the final flag element; a one-element reply with
                                    // Result "1" yields an empty list, and an empty adapter is
                                    // still installed.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        JSONObject exp = null;
                                        try {
                                            exp = jsonarray.getJSONObject(i);

                                            SettingClientBAL data = new SettingClientBAL();

                                            // Each row carries the same R.drawable.report icon; a
                                            // row missing any of the four keys throws and the
                                            // inner catch drops only that row.
                                            data.setData(exp.getString("UserID").toString(),
                                                    exp.getString("Name").toString(),
                                                    exp.getString("ContactNo").toString(),
                                                    exp.getString("Address").toString(),
                                                    R.drawable.report
                                            );
                                            allList.add(data);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    RecyclerViewClickListener listener = new RecyclerViewClickListener() {
                                        @Override
                                        public void onClick(View view, final int position) {
                                        }
                                    };

                                    adapter = new SettingClientRecyclerAdapter(getActivity(), allList, listener);
                                    mRecyclerView.setAdapter(adapter);
                                    // The search box is wired only here, after a successful load,
                                    // so it stays inactive until one arrives.
                                    setupSearchView();

                                } else {
                                    // Shows the first element's "Result" text; for a one-element
                                    // reply that is the flag element itself.
                                    Toast.makeText(getActivity(), r.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // Catches anything thrown while reading the flag, so a malformed
                                // reply only logs and the list is left unchanged.
                                Log.d("jsonError::", ex + "");
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The empty catch absorbs anything thrown while logging.
                    Log.e("Error", error.getMessage());

                } catch (Exception e) {
                }
                // The check comes after logging, so a failure is still logged when the screen is
                // gone, but the views and toast are left alone.
                if (!isAdded()) {
                    return;
                }
                simpleProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The body is a single form field, "Param", holding JSON text such as {"UserID":
                // "<id>","UserType": "Client"}, built by concatenation.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"," +
                        "\"UserType\": \"" + UserType + "\"}");
                Log.d("param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored access token goes in a header on every attempt, including the retry.
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // 10 * 60000 is 600000 ms, a ten-minute timeout, with one retry; a multiplier of 1 makes
        // Volley double the timeout to twenty minutes for that retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 60000, 1, 1f));
        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

}

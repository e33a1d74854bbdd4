/*
 * Loads the renewal plans from the server and lists them, with search, so the user can pick one
 * and go on to the payment screen. onCreate wires the views and calls PlansSelect, which posts a
 * Volley request with the access token; the response handler turns the JSON array into PlanBAL
 * rows, builds the adapter and enables the search view. Once the adapter exists, each change in a
 * search box's text is passed to the adapter's filter. Tapping a row copies its validity, months
 * and charges into static fields, starts zzPaymentActivity and finishes this screen.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.BAL.PlanBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.adapters.PlanRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zzPlanSelectActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    ProgressBar progressBar;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    /**
     * Rebuilt from scratch on each successful response; the adapter receives this list.
     */
    private ArrayList<PlanBAL> allList;

    String TAG = "PlanSelect";

    PrefManager prefManager;
    /**
     * Static, so it stays null until the first response builds it; onQueryTextChange checks for
     * that.
     */
    public static PlanRecyclerAdapter adapter;
    /**
     * Set by the row click just before this activity finishes, so the chosen plan's numbers
     * outlive it as static state.
     */
    public static int Validity;
    public static int ValidityMonth;
    public static String Charges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_select);
        prefManager = new PrefManager(this);
        progressBar = (ProgressBar)findViewById(R.id.simpleProgressBar);
        // Hidden until PlansSelect starts a request, and hidden again by both the success and the
        // error handler.
        progressBar.setVisibility(View.INVISIBLE);

        // Toolbar
        Toolbar app_bar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(app_bar);
        app_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchView = (SearchView) findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // Runs once per creation, so a recreated activity fetches the plans again.
        PlansSelect();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_new, menu);
        // This local search view shadows the field; the menu's search box and the layout's one
        // both report to this activity as listener.
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.action_search));
        mSearchView.setOnQueryTextListener(this);
        EditText txtSearch = ((EditText) mSearchView.findViewById(androidx.appcompat.R.id.search_src_text));
        txtSearch.setTextColor(Color.WHITE);
        txtSearch.setTextSize(20);
        ImageView icon = (ImageView) mSearchView.findViewById(androidx.appcompat.R.id.search_button);
        icon.setColorFilter(Color.WHITE);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called only after the plans have loaded, so the layout's search box becomes active only once
     * there is an adapter to filter.
     */
    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text typed before the response arrives is ignored, because there is nothing to filter
        // yet.
        if (adapter != null) {
            adapter.filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false, so a submit is left to the search view's default handling; filtering
        // already happens on each text change.
        return false;
    }

    public void PlansSelect() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.url + "PlansSelect", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.GONE);
                // Replaced even when parsing fails, so a failed response leaves an empty list
                // behind.
                allList = new ArrayList<PlanBAL>();

                JSONArray jsonArray = null;
                try {
                    // If the body is not a JSON array, jsonArray stays null and the block below is
                    // skipped, so the list is left as it was and no message is shown.
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    Log.d("PartnerInfoRes::", response);
                    try {
                        JSONObject json = jsonArray.getJSONObject(0);
                        // The last element carries the result flag
                        JSONObject jsondata = jsonArray.getJSONObject(jsonArray.length() - 1);
                        String result = jsondata.getString("Result");
                        // Only the exact text "1" counts as success.
                        if (result.equals("1")) {
                            // The loop stops one short of the end so the result element is not
                            // read as a plan; an array of four elements gives three plans, at
                            // indices 0 to 2.
                            for (int i = 0; i < jsonArray.length() - 1; i++) {
                                try {
                                    JSONObject jsonOne = jsonArray.getJSONObject(i);
                                    PlanBAL planBAL = new PlanBAL();
                                    // Every field must be present on the element; if any is
                                    // missing, the catch below skips just that plan and keeps the
                                    // rest.
                                    planBAL.setData(jsonOne.getString("ID").toString(),
                                            jsonOne.getString("PlanName").toString(),
                                            jsonOne.getString("ValidityMonth").toString(),
                                            jsonOne.getString("FreeMonths").toString(),
                                            jsonOne.getString("TotalValidity").toString(),
                                            jsonOne.getString("Charges").toString(),
                                            jsonOne.getString("YourSaving").toString(),
                                            jsonOne.getString("Validity").toString());
                                    allList.add(planBAL);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mRecyclerView.setHasFixedSize(true);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(zzPlanSelectActivity.this));

                            // Selecting a plan opens the payment screen
                            RecyclerViewClickListener listener = new RecyclerViewClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    // The row's validity and month texts must be whole numbers for
                                    // parseInt; Charges is kept as text.
                                    Validity = Integer.parseInt(((TextView) view.findViewById(R.id.tvTotalValidity)).getText().toString());
                                    ValidityMonth = Integer.parseInt(((TextView) view.findViewById(R.id.tvValidityMonth)).getText().toString());
                                    Charges = ((TextView) view.findViewById(R.id.tvCharges)).getText().toString();
                                    Intent intent = new Intent(zzPlanSelectActivity.this, zzPaymentActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the plan list from the back stack, so
                                    // going back from payment does not return here.
                                    finish();
                                }
                            };
                            adapter = new PlanRecyclerAdapter(zzPlanSelectActivity.this, allList, listener);
                            mRecyclerView.setAdapter(adapter);
                            setupSearchView();
                        } else {
                            // On failure the message comes from the "Result" field of the first
                            // element, not the last, and is shown as a toast.
                            String msg = json.getString("Result");
                            Toast.makeText(zzPlanSelectActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception je) {
                        Log.d("jsonError::", "" + je);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(zzPlanSelectActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                try {
                    Log.e("Error", String.valueOf(error.getMessage()));
                } catch (Exception ex) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The server takes one form field, "Param", whose value is a JSON object asking
                // for the Online_Renewal plan type.
                String param = "{\"PlanType\": \"Online_Renewal\"}";
                Map<String, String> params = new HashMap<String, String>();
                params.put("Param", param);
                Log.d("param", params.toString());
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("AccessToken", prefManager.getAccesstoken());
                // Only the header names are logged, so the token value does not reach the log.
                Log.d("acc::", headers.keySet().toString());
                return headers;
            }
        };
        // In milliseconds: 600000 ms is ten minutes for each attempt before Volley retries or
        // gives up.
        int socketTimeout = 600000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Tagged with TAG in the app-wide queue, so requests for this screen can be found by that
        // tag.
        App.getAppInstance().addToRequestQueue(strReq,TAG);
    }

}

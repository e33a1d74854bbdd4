/*
 * Shows the user's invoices as a searchable list and opens PaymentDetailFragment for the invoice
 * tapped. getPaymentList posts the user ID and turns each row of the reply into a labelled
 * PaymentListBAL. Once the adapter is built, it attaches the search listener that passes text
 * changes to the adapter's filter. A row tap stores the invoice ID in the static PaymentID, which
 * PaymentDetailFragment reads when its own request is sent, then swaps that fragment into
 * content_frame.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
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

import in.seldafen.gpstrackingwale.BAL.PaymentListBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.PaymentListRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListFragment extends Fragment implements SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Static and null until the first successful reply; every instance shares it.
     */
    public static PaymentListRecyclerAdapter adapter;
    private ArrayList<PaymentListBAL> allList;
    public static String TAG = "PaymentReport";
    ProgressBar progressBar;
    private PrefManager prefManager;
    /**
     * Static, and read by PaymentDetailFragment when it builds its request. A row tap sets it
     * before that screen loads.
     */
    public static String PaymentID;
    Fragment fragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_list, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // This layout's own toolbar stands in for the action bar hidden just above, which requires
        // the host to be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        fragment = new PaymentExpiredVehiclesFragment();
        // The navigation icon closes and then reopens HomeActivity's static drawer, so it ends up
        // open.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);
        // Stays hidden until getPaymentList shows it.
        progressBar.setVisibility(View.INVISIBLE);
        prefManager = new PrefManager(getActivity());
        // Runs on each view creation, so returning with Back from the detail screen fetches the
        // invoices again.
        getPaymentList();
        return view;
    }
    /**
     * Uses the activity's inflater for home_new, then calls the base class.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        Activity activity = getActivity();
        activity.getMenuInflater().inflate(R.menu.home_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Called only once the adapter exists, so onQueryTextChange never reaches a null adapter
     * through this view.
     */
    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    /**
     * Returning false lets the SearchView handle a submit itself; filtering already follows every
     * change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters on each change and returns true to mark it handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        return true;
    }

    /**
     * Posts to Utils.url + "InvoiceSelectUserWise". The reply is a JSON array whose last element
     * carries "Result"; each earlier element is one invoice, so a four-element reply with Result
     * "1" yields three rows.
     */
    public void getPaymentList() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, Utils.url + "InvoiceSelectUserWise",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        allList = new ArrayList<>();
                        JSONArray jsonarray = null;
                        try {
                            // An unparseable body leaves jsonarray null, and the reply is ignored
                            // without a message.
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
                                // getString also turns a numeric 1 into "1", so either form
                                // succeeds.
                                if (result.equals("1")) {
                                    // Leaves out the final status element; an invoice missing any
                                    // key is skipped alone.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        JSONObject obj = null;
                                        try {
                                            obj = jsonarray.getJSONObject(i);
                                            PaymentListBAL notification = new PaymentListBAL();
                                            // The first three values get display labels, so a
                                            // FinalAmount of "500" becomes "Amount: 500 Rs";
                                            // Status, ID and InvoiceType are stored unchanged.
                                            notification.setData("InvDate: "+obj.getString("InvDate").toString(), "Amount: "+obj.getString("FinalAmount").toString()+" Rs", "Remark: "+obj.getString("Remark").toString()
                                                    ,obj.getString("Status").toString(), obj.getString("ID").toString(),obj.getString("InvoiceType").toString());
                                            allList.add(notification);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mRecyclerView.setHasFixedSize(true);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // A tap opens the tapped invoice's vehicles; the ID is read from
                                    // the row, as position indexes the filtered list.
                                    RecyclerViewClickListener listener = (view, position) -> {
                                        // Set before the transaction, because
                                        // PaymentDetailFragment reads this static when its request
                                        // goes out.
                                        PaymentID = ((TextView) view.findViewById(R.id.tvPaymentID)).getText().toString();
                                        // Replaces the content_frame contents and adds the change
                                        // to the back stack, so Back returns to this list.
                                        getFragmentManager().beginTransaction().replace(R.id.content_frame, new PaymentDetailFragment()).addToBackStack(null).commit();
                                    };
                                    adapter = new PaymentListRecyclerAdapter(getActivity(), allList, listener);
                                    mRecyclerView.setAdapter(adapter);
                                    setupSearchView();
                                } else {
                                    // Shows "Result" from element 0; if that key is missing, the
                                    // catch below only logs the exception.
                                    Toast.makeText(getActivity(), jsonObject.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Failures while building the list are only logged; the progress
                                // bar was already hidden on entry.
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // getMessage may be null, for example on a timeout, and Log throws on a
                        // null message; the catch lets the toast still appear.
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception ex) {
                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Read when Volley builds the body, so Utils.UserID is taken at send time and placed
            // in the JSON text of the single Param field, for example {"UserID": "7"}.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");
                Log.d("param", params.toString());
                return params;
            }

            // Sends the saved token as the AccessToken header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("AccessToken", prefManager.getAccesstoken());
                return param;
            }
        };
        // Ten-minute timeout, one retry; the 1.0 multiplier doubles the timeout to 1200000 ms for
        // that retry.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(strRequest, TAG);
    }
}

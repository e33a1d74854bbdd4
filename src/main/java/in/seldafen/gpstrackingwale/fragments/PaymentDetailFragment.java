/*
 * Shows the vehicles covered by one payment, the one named by the static
 * PaymentListFragment.PaymentID. onCreateView wires the views and calls getPaymentDetails, which
 * posts that ID with the saved access token. On a successful reply it fills allList, builds a
 * PaymentCartRecyclerAdapter and only then attaches the search listener. From then on, each change
 * in the search text is passed to the adapter's filter.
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

import in.seldafen.gpstrackingwale.BAL.PaymentCartVehicleBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.PaymentCartRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailFragment extends Fragment implements SearchView.OnQueryTextListener {

    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Static, so every instance of this fragment shares it and onQueryTextChange filters whichever
     * adapter was built last; it is null until the first successful reply.
     */
    public static PaymentCartRecyclerAdapter adapter;
    private ArrayList<PaymentCartVehicleBAL> allList;

    ProgressBar progressBar;
    private PrefManager prefManager;
    public static String TAG = "PaymentDetail";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_detail, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The navigation icon opens the drawer held statically in HomeActivity; closing it first
        // and then opening it leaves it open whatever state it was in.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        mSearchView=(SearchView)view.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);
        // Hidden until getPaymentDetails shows it for the request.
        progressBar.setVisibility(View.INVISIBLE);
        prefManager = new PrefManager(getActivity());
        // The cart rows show the invoice's amount, and expired-vehicle rows no renew buttons.
        Utils.FromActivity = "PaymentVehicleDetails";

        // Runs on every view creation, so coming back to this fragment from the back stack fetches
        // the list again.
        getPaymentDetails();
        return view;
    }
    /**
     * Inflates home_new through the activity's inflater rather than the one passed in, then lets
     * the base class add its own items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        Activity activity = getActivity();
        activity.getMenuInflater().inflate(R.menu.home_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Called only after the adapter has been built, so this search view can never pass text to a
     * null adapter. It keeps the field expanded and shows a submit button.
     */
    public void setupSearchView(){
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    /**
     * Returning false leaves submission to the SearchView's default handling; filtering has
     * already happened as the text changed.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        return true;
    }

    /**
     * Posts to Utils.url + "PaymentDetailsSelect". The reply is a JSON array whose last element
     * carries "Result", and every element before it is a vehicle. For example, a three-element
     * reply whose last element has Result "1" yields two rows, built from elements 0 and 1.
     */
    public void getPaymentDetails() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, Utils.url+"PaymentDetailsSelect",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        allList = new ArrayList<>();
                        JSONArray jsonarray = null;
                        try {
                            // If the body is not a JSON array, jsonarray stays null; that reply
                            // and an empty array are both dropped without any message.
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
                                // getString turns a numeric 1 into "1" as well, so either form
                                // counts as success.
                                if (result.equals("1")) {
                                    // Stops one short of the length to skip the status element; a
                                    // row missing any key throws inside the inner try, and only
                                    // that row is skipped.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        JSONObject obj = null;
                                        try {
                                            obj = jsonarray.getJSONObject(i);
                                            PaymentCartVehicleBAL notification = new PaymentCartVehicleBAL();
                                            // Only vehicle number, amount, expiry date and next
                                            // renewal date come from the row; the other three
                                            // arguments are empty strings.
                                            notification.setData("", obj.getString("VehicleNo").toString(), obj.getString("Amount").toString(),""
                                            ,obj.getString("ExpiryDate").toString(), obj.getString("NextRenewalDate"),"");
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
                                    adapter = new PaymentCartRecyclerAdapter(getActivity(), allList, listener);
                                    mRecyclerView.setAdapter(adapter);
                                    setupSearchView();
                                } else {
                                    // Shows the "Result" of element 0, which is the status element
                                    // itself only in a one-element reply; if element 0 has no
                                    // "Result", getString throws and the catch below just logs it.
                                    Toast.makeText(getActivity(), jsonObject.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null, for a timeout for example, and Log throws on a
                        // null message; the empty catch lets the listener still hide the progress
                        // bar and show the toast.
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception ex) {
                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this while building the POST body, so PaymentID is read when the
            // request is sent. The body is one form field, Param, holding a JSON string. PaymentID
            // "42" gives {"PaymentID": "42"}, and an unset PaymentID puts the text null inside the
            // quotes.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Param","{\"PaymentID\": \""+PaymentListFragment.PaymentID+"\"}");
                Log.d("param",params.toString());
                return params;
            }

            // Every request carries the saved token in an AccessToken header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("AccessToken", prefManager.getAccesstoken());
                return param;
            }
        };
        // Sets a 600000 ms (ten-minute) timeout with one retry; with a multiplier of 1.0, Volley
        // doubles the timeout for that retry to 1200000 ms.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1.0f));
        App.getAppInstance().addToRequestQueue(strRequest, TAG);
    }
}

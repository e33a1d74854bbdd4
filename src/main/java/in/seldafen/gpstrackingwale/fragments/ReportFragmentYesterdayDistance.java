/*
 * Fetches per-vehicle distance totals for the previous calendar day and shows them in a searchable
 * list. onCreateView binds the views and at once calls YesterDayDistanceSummary, which builds a
 * midnight-to-midnight window and queues a Volley POST. The response listener turns every array
 * element but the last into a DistanceReportBAL row. Only after a successful reply does it build
 * the static adapter and wire the search box, so text changes always filter the most recently
 * loaded list. The progress bar is shown when the request is queued and hidden when either
 * listener runs.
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.BAL.DistanceReportBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.adapters.DistanceReportRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragmentYesterdayDistance extends Fragment implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
    TextView tvToday;
    private String TAG = "Today";
    PrefManager prefManager;
    private SearchView mSearchView;
    /**
     * Static, so it is shared by every instance of this fragment; each successful load replaces it
     * with a new adapter over that reply's rows.
     */
    public static DistanceReportRecyclerAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Rows from the latest reply only: each response starts a fresh empty list before parsing.
     */
    private ArrayList<DistanceReportBAL> allList;
    ProgressBar progress_circular;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_distancereport_yesterday, container, false);
        mSearchView = view.findViewById(R.id.search_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        progress_circular = view.findViewById(R.id.progress_circular);
        // Kept hidden until YesterDayDistanceSummary actually queues a request.
        progress_circular.setVisibility(View.INVISIBLE);
        tvToday = view.findViewById(R.id.tvToday);
        prefManager = new PrefManager(getActivity());
        // The load is tied to view creation, so it runs again whenever the fragment's view is
        // recreated.
        YesterDayDistanceSummary();
        return view;
    }

    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on every keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // setupSearchView registers this only after a successful response has created the adapter.
        adapter.filter(query);
        return true;
    }

    /**
     * Builds the report window, shows the progress bar, and queues the POST; results arrive later
     * on the listeners, so nothing here waits for the reply.
     */
    public void YesterDayDistanceSummary() {
        Calendar ctoday = Calendar.getInstance(); // today
        String patternToday = "yyyy-MM-dd";
        DateFormat formatT = new SimpleDateFormat(patternToday);
        // Step back one day before formatting, so dateInString holds yesterday's date and not
        // today's.
        ctoday.add(Calendar.DATE, -1); // yesterday

        String dateInString = formatT.format(ctoday.getTime());
        // Zeroing hour, minute and second gives midnight; "hh:00 a" then formats hour 0 as "12:00
        // AM" in an English locale, because the 12-hour clock prints 0 as 12.
        ctoday.set(Calendar.HOUR_OF_DAY, 0);
        ctoday.set(Calendar.MINUTE, 0);
        ctoday.set(Calendar.SECOND, 0);
        String pattern2 = "hh:00 a";
        java.text.SimpleDateFormat df1 = new SimpleDateFormat(pattern2);
        String date1 = df1.format(ctoday.getTime());
        String FromDate = dateInString + " " + date1;
        // Both ends share the same midnight suffix: FromDate is yesterday's date plus "12:00 AM"
        // and ToDate is today's date plus "12:00 AM", so the window covers exactly one day.
        String ToDate = formatT.format(new Date()) + " " + date1;
        progress_circular.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Utils.url + "VehicleDistanceReportNewSelect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress_circular.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        allList = new ArrayList<>();
                        try {
                            // An unparseable reply leaves jsonarray null, so the block below is
                            // skipped and the list and adapter stay as they were.
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                // The first element is read only to supply the text of the failure
                                // toast.
                                JSONObject r = jsonarray.getJSONObject(0);
                                // the last element carries the result flag
                                JSONObject res = jsonarray.getJSONObject(jsonarray.length() - 1);
                                if (res.getString("Result").equals("1")) {
                                    // Stops one short of the end to leave out the flag element; a
                                    // 4-element reply gives rows from indexes 0 to 2, three rows
                                    // in all.
                                    for (int i = 0; i < jsonarray.length() - 1; i++) {
                                        JSONObject exp = null;
                                        try {
                                            exp = jsonarray.getJSONObject(i);

                                            DistanceReportBAL data = new DistanceReportBAL();

                                            // A row missing either key throws here, and the inner
                                            // catch drops just that row while the rest still load.
                                            data.setData(exp.getString("VehicleNo").toString(),

                                                    exp.getString("TotDistance").toString()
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

                                    adapter = new DistanceReportRecyclerAdapter(getActivity(), allList, listener);
                                    mRecyclerView.setAdapter(adapter);
                                    // The search box is wired once there is an adapter to filter.
                                    setupSearchView();

                                } else {
                                    // Shows the first element's "Result" text; for a one-element
                                    // reply that is the same object as the flag.
                                    Toast.makeText(getActivity(), r.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // Catches anything thrown while reading the flag, including a
                                // missing "Result" key, so a malformed reply only logs.
                                Log.d("jsonError::", ex + "");
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The empty catch absorbs anything Log.e throws, such as when the error
                    // carries no message, so the progress bar is still hidden and the toast still
                    // shown.
                    Log.e("Error", error.getMessage());

                } catch (Exception e) {
                }
                progress_circular.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The body is a single form field, "Param", holding JSON text assembled by
                // concatenation with the user ID and both window ends.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\n" +
                        "\"FromDate\": \"" + FromDate + "\",\n" +
                        "\"ToDate\": \"" + ToDate + "\"}");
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

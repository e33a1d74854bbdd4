/*
 * Shows the signed-in client's drivers in a searchable list and lets the user add a driver or edit
 * one through a dialog. getAllDriver posts the client ID to the DriverList endpoint, turns every
 * element but the last into a row, and installs a new adapter that the search boxes then filter.
 * Tapping a row or the add button opens ViewAlert; a valid submit copies the fields into instance
 * fields, and DriverSaveTask posts them to DriverInsert and reloads the list on success. DriverID
 * is shared state: the add button sets it to "0", a row tap sets it to that row's ID, and the save
 * request sends whichever value it holds.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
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

import in.seldafen.gpstrackingwale.BAL.SettingDriverBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.SettingDriverRecyclerAdapter;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDriverFragment extends Fragment implements SearchView.OnQueryTextListener{
    Button btnSave;
    private ArrayList<SettingDriverBAL> allList;
    /**
     * Last values submitted from the dialog: the save request's body reads them, and a failed save
     * reopens the dialog with them.
     */
    String drivername, cn1, cn2, address;
    private PrefManager prefManager;
    ProgressBar progressBar;
    AlertDialog dialog;
    /**
     * Sent as the DriverID of each save; "0" until a row is tapped, and reset to "0" by the add
     * button.
     */
    public String DriverID = "0";
    private String TAG = "Driver";
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Static so every instance shares one adapter; each successful load replaces it, and
     * onQueryTextChange filters whichever one is current.
     */
    public static SettingDriverRecyclerAdapter adapter;
    ArrayList<String> id_array = new ArrayList<String>();
    ArrayList<String> devicename_array = new ArrayList<String>();
    FloatingActionButton fabAddDriver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_driver, container, false);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        progressBar = (ProgressBar) rootView.findViewById(R.id.simpleProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        fabAddDriver=(FloatingActionButton)rootView.findViewById(R.id.fabAddDriver);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is a static field of HomeActivity, so this assumes that activity has
                // already set it up; closing first and then opening leaves the drawer open in
                // either state.
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        // Created before the first request because each request's getHeaders reads the access
        // token from it.
        prefManager = new PrefManager(getActivity());
        getAllDriver();
        fabAddDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this reset, adding after tapping a row would send that row's ID with the
                // new driver's data.
                DriverID = "0";
                addDriver(view);
            }
        });
        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The SearchView in the action_search menu item is wired to this fragment too, so both it
        // and the layout's search box filter the same adapter.
        getActivity().getMenuInflater().inflate(R.menu.home_new, menu);
        MenuItem mSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearch);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Called only after a successful load, so typing in the layout's search box starts filtering
     * once the adapter exists.
     */
    public void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's own handling; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each change of the query text filters the current static adapter.
        adapter.filter(s);
        return true;
    }

    public void getAllDriver()
    {
        // Stays visible until either listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.url + "DriverList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a screen already left is dropped: it has no activity for the
                // adapter or a toast.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A fresh list per reply, so rows from an earlier load are not kept.
                allList = new ArrayList<SettingDriverBAL>();
                JSONArray jsonAr = null;
                try {
                    jsonAr = new JSONArray(response);


                } catch (JSONException ex) {
                    // On unparseable text jsonAr stays null, the block below is skipped and the
                    // list is left as it was.
                    ex.printStackTrace();
                }

                if (jsonAr != null && jsonAr.length() > 0) {
                    Log.d("PartnerInfoRes::", response);
                    try {
                        // The first element is used only for the toast when the check below fails.
                        JSONObject jsonObjResult = jsonAr.getJSONObject(0);
                        // The last element carries the result code; the rows before it are drivers
                        if (jsonAr.getJSONObject(jsonAr.length() - 1).getString("Result").equals("1")) {
                            // Stops one short of the end so the result element is not read as a
                            // driver; with four elements, rows 0 to 2 become drivers and element 3
                            // holds the result.
                            for (int i = 0; i < jsonAr.length() - 1; i++) {
                                try {
                                    JSONObject jsonObj = jsonAr.getJSONObject(i);

                                    SettingDriverBAL objNewPartnerBAL = new SettingDriverBAL();
                                    objNewPartnerBAL.setData(
                                            jsonObj.getString("ID").toString()
                                            , jsonObj.getString("ClientID").toString()
                                            , jsonObj.getString("DriverName").toString()
                                            , jsonObj.getString("ContactNo1").toString()
                                            , jsonObj.getString("ContactNo2").toString()
                                             , jsonObj.getString("Address").toString()
                                    );

                                    allList.add(objNewPartnerBAL);

                                } catch (JSONException ex) {
                                    // A row missing any of these keys makes getString throw, and
                                    // only that row is skipped.
                                    ex.printStackTrace();
                                }

                            }
                            mRecyclerView.setHasFixedSize(true);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                            // Values are read back from the tapped row's TextViews rather than
                            // from allList by position, so the dialog gets the shown row's data
                            // even after filtering.
                            RecyclerViewClickListener itemListener = new RecyclerViewClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    TextView DriverId =(TextView)view.findViewById(R.id.tvDID);
                                    // Marks the dialog's save as an edit of this driver.
                                    DriverID =DriverId.getText().toString();
                                    TextView drivername =(TextView)view.findViewById(R.id.tvDDriverName);
                                    String drivernameStr =drivername.getText().toString();
                                    TextView contact1 =(TextView)view.findViewById(R.id.tvDContact1);
                                    String contact1Str =contact1.getText().toString();
                                    TextView contact2 =(TextView)view.findViewById(R.id.tvDContact2);
                                    String contact2Str =contact2.getText().toString();
                                    TextView address =(TextView)view.findViewById(R.id.tvDAddress);
                                    String addressStr =address.getText().toString();
                                    ViewAlert(view,drivernameStr,contact1Str,contact2Str,addressStr);
                                }
                            };
                            // A new adapter per load replaces the static one that the search
                            // listeners filter.
                            adapter = new SettingDriverRecyclerAdapter(getActivity(), allList,itemListener);
                            mRecyclerView.setAdapter(adapter);
                            setupSearchView();
                        } else {
                            Toast.makeText(getActivity(), jsonObjResult.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any other JSON failure is only logged; the progress bar is already
                        // hidden.
                        Log.d("jsonError::", "" + e);
                    }

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // getMessage() can be null, and the try keeps a failure inside logging from
                    // stopping the rest of the handler.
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
                // The body is one form field holding a JSON string; a user ID of 17 gives
                // {"ClientID": "17"}.
                param.put("Param", "{\"ClientID\": \"" + Utils.UserID + "\"}");
                Log.d("param", param.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from preferences each time the request is sent and goes in the
                // AccessToken header.
                String token = prefManager.getAccesstoken();
                headers.put("AccessToken", token);
                return headers;
            }

        };
        // Sets a 600000 ms (ten minute) initial timeout, with Volley's default retry count and
        // backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * Opens the dialog with empty fields; the caller sets DriverID before this.
     */
    private void addDriver(View view) {
         ViewAlert(view,"","","","");

    }

    /**
     * Builds the add/edit dialog from its own layout and prefills the fields with the given
     * values; both the add button and row taps come here.
     */
    void ViewAlert(View view,String drivername,String contact1,String contact2,String address)
    {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View mView = layoutInflaterAndroid.inflate(R.layout.fragment_setting_driver_add, null);

        final EditText edDriverName = (EditText) mView.findViewById(R.id.edDriverName);
        final EditText edContactNo1 = (EditText) mView.findViewById(R.id.edContactNo1);
        final EditText edContactNo2 = (EditText) mView.findViewById(R.id.edContactNo2);
        final EditText edAddress = (EditText) mView.findViewById(R.id.edAddress);
        Button  btnSubmit = (Button) mView.findViewById(R.id.btnSubmit);
        Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        edDriverName.setText(drivername);
        edContactNo1.setText(contact1);
        edContactNo2.setText(contact2);
        edAddress.setText(address);


        // Driver name and first contact are required; the second contact and the address may be
        // left empty.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edDriverName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter DriverName", Toast.LENGTH_SHORT).show();
                }
                else if(edContactNo1.getText().toString().equals(""))
                {
                    Toast.makeText(getActivity(), "Please Enter ContactNo", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The qualifier is needed because ViewAlert's parameters drivername and
                    // address shadow the fields inside this listener.
                    SettingDriverFragment.this.drivername = edDriverName.getText().toString();
                    cn1 = edContactNo1.getText().toString();
                    cn2 = edContactNo2.getText().toString();
                    SettingDriverFragment.this.address = edAddress.getText().toString();
                    // Queued before the dialog closes; the request reads the fields set just
                    // above.
                    DriverSaveTask();

                    dialog.dismiss();
                }

            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel leaves DriverID as it is, so the next add still goes through the add
                // button's reset.
                dialog.dismiss();

            }
            }
        );



        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(mView);

      // Kept in a field so the button listeners can dismiss it; each call to ViewAlert replaces
      // it.
      dialog = alertDialogBuilder.create();
        // Once the dialog shows, its positive button gets the same checks and save as btnSubmit.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button btnSubmit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (edDriverName.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), "Please Enter DriverName", Toast.LENGTH_SHORT).show();
                        }
                        else if(edContactNo1.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), "Please Enter ContactNo", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            SettingDriverFragment.this.drivername = edDriverName.getText().toString();
                            cn1 = edContactNo1.getText().toString();
                            cn2 = edContactNo2.getText().toString();
                            SettingDriverFragment.this.address = edAddress.getText().toString();
                            DriverSaveTask();

                            dialog.dismiss();
                        }

                    }
                });
            }
        });

        dialog.show();

    }


    /**
     * Posts the values held in the instance fields to DriverInsert; on success it reloads the
     * whole list so the new or edited row appears.
     */
    private void DriverSaveTask()
    {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.url + "DriverInsert", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                JSONArray jsonAr = null;
                try {
                    jsonAr = new JSONArray(response);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (jsonAr != null && jsonAr.length() > 0) {
                    Log.d("PartnerInfoRes::", response);
                    try {
                        JSONObject jsonObjResult = jsonAr.getJSONObject(0);
                        // Unlike the list reply, this one is judged by its first element.
                        if (jsonObjResult.getString("Result").equals("1")) {
                            getAllDriver();

                        } else {
                            // The Result value itself is shown as the message.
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
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {
                }
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                // The dialog was dismissed when the save was queued, so it opens again with the
                // values entered, for the same driver.
                ViewAlert(getView(), drivername, cn1, cn2, address);
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                // DriverID and ClientID are put in quotes as they are, while the four text fields
                // go through JSONObject.quote, which adds the quotes and escapes; a name of Ram
                // "R" is sent as "Ram \"R\"", so the body stays valid JSON.
                param.put("Param", "{\"DriverID\": \"" +DriverID + "\",\"ClientID\": \"" +  Utils.UserID+ "\",\"DriverName\": " +  JSONObject.quote(drivername) + ",\"ContactNo1\": " +  JSONObject.quote(cn1) + ",\"ContactNo2\":" + JSONObject.quote(cn2) + ",\"Address\": " + JSONObject.quote(address) + "}");
                Log.d("Param", param.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Same AccessToken header as the list request.
                String token = prefManager.getAccesstoken();
                headers.put("AccessToken", token);
                return headers;
            }
        };
        // Same ten-minute timeout and default retries as the list request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(strReq, TAG);

    }

}

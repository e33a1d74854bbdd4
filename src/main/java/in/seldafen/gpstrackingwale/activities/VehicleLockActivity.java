/*
 * Shows and changes the engine lock setting of the vehicle whose ID is in
 * AllDeviceFragment.VehicleID. On create it loads the saved setting from VehicleLockSettingSelect,
 * paints the status text, tile and switch, and only then attaches the switch listener. Tapping the
 * tile, or toggling the switch away from the shown status, opens a password dialog. Its submit
 * sets strLock to the opposite of the shown status and posts VehicleLockSettingInsert. On success
 * a 60-second countdown runs, after which the shown status flips. The tvStatus text ("Lock" or
 * "UnLock") is the state that the dialog, the countdown and the switch listener all read.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLockActivity extends BaseActivity {
    Button btnSubmit,btnCancel;

    EditText edPassword;

    PrefManager prefManager;

    Switch switch_button;

    /**
     * Checked state applied to the switch after loading; an empty "Lock" string from the server
     * counts as true.
     */
    boolean Lock=true;
    /**
     * Holds "True" or "False". It is set from the server on load and again before each insert,
     * where it is both the value sent and the word used in the success toast.
     */
    String strLock="False";
    ProgressBar simpleProgressBar;
    TextView tvLock,tvStatus,tvTimer,tvTimerLable;
    ImageView btnLock, btnUnLock;
    LinearLayout ll_engineLockUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_lock);
        prefManager = new PrefManager(this);
        simpleProgressBar = findViewById(R.id.simpleProgressBar);

        simpleProgressBar.setVisibility(View.INVISIBLE);

        tvLock=findViewById(R.id.tvLock);
        tvStatus=findViewById(R.id.tvStatus);
        tvTimer=findViewById(R.id.tvTimer);
        tvTimerLable=findViewById(R.id.tvTimerLable);
        ll_engineLockUnlock=findViewById(R.id.ll_engineLockUnlock);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switch_button=findViewById(R.id.switch_button);

        ll_engineLockUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show Alert to take Pass.
                ShowVehicleLockSetPasswordAlert(v);
            }
        });

        LoadVehicleLockSetting();//CheckLockSetting
    }
    /**
     * The password dialog currently open. It is replaced on each open and dismissed by Cancel or
     * by a successful insert.
     */
    AlertDialog dialog;
    /**
     * Inflates a fresh layout on each call and rebinds edPassword and the two button fields.
     * VehicleLockTask's parameters therefore read the password from the most recently opened
     * dialog.
     */
    void ShowVehicleLockSetPasswordAlert(View v) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_vehicle_lock_set_password, null);

        edPassword = (ShowHidePasswordEditText) view.findViewById(R.id.edPassword);
        btnSubmit=view.findViewById(R.id.btnSubmit);
        btnCancel=view.findViewById(R.id.btnCancel);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty password is rejected; spaces are not trimmed and count as
                // a password.
                if (edPassword.getText().toString().equals("")) {
                    Toast.makeText(VehicleLockActivity.this, getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    // Requests the opposite of the shown state: a status of "UnLock" sends "True"
                    // (lock), and any other text sends "False".
                    if(tvStatus.getText().toString().equals("UnLock")){
                        strLock="True";
                    }else{
                        strLock="False";
                    }
                    VehicleLockTask();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A switch toggled to open this dialog goes back to the status shown.
                switch_button.setChecked(tvStatus.getText().toString().equals("Lock"));
            }
        });

        //Creating dialog box
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(VehicleLockActivity.this, R.style.MyDialogStyle))
                .setView(view).setCancelable(false).create();

        //Overriding the handler immediately after show is called
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });

        //finally displaying the dialog box
        dialog.show();

    }
    /**
     * Shows the progress bar and posts the new lock value with the password. Success is judged by
     * "Result" in the first array element, unlike the load call, which reads the last element.
     */
    private void VehicleLockTask() {

        simpleProgressBar.setVisibility(View.VISIBLE);

        StringRequest arrayRequest = new StringRequest(Request.Method.POST, Utils.url +"VehicleLockSettingInsert",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.GONE);

                        JSONArray jarray = null;
                        try {
                            jarray = new JSONArray(response);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // If the body is empty or not a JSON array, only the progress bar is
                        // hidden; the dialog stays open so the user can submit again.
                        if (jarray != null && jarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                JSONObject jobj = jarray.getJSONObject(0);
                                if (jobj.getString("Result").equals("1")) {
                                    // The dialog is dismissed only on success; on a failure result
                                    // it stays open with the password still entered.
                                    dialog.dismiss();

                                    String strLockUnLock="";
                                    if (strLock.equals("True")) {
                                        strLockUnLock="Lock";
                                    }else{
                                        strLockUnLock="Unlock";
                                    }

                                    Toast.makeText(VehicleLockActivity.this, "Engine will "+ strLockUnLock +" In 1 Minute." , Toast.LENGTH_SHORT).show();

                                    // 60000 ms is counted down in 1000 ms ticks, and the label
                                    // uses integer division, so 59400 ms left shows "59 Seconds.".
                                    // The tile and the switch stay unclickable until the countdown ends, so no
                                    // second request starts from it meanwhile.
                                    new CountDownTimer(60000,1000){

                                        @Override
                                        public void onTick(long l) {
                                            tvTimerLable.setVisibility(View.VISIBLE);
                                            tvTimer.setText((l/1000) + " Seconds.");
                                            ll_engineLockUnlock.setClickable(false);
                                            switch_button.setClickable(false);
                                        }

                                        @Override
                                        public void onFinish() {
                                            tvTimer.setVisibility(View.GONE);
                                            tvTimerLable.setVisibility(View.GONE);
                                            ll_engineLockUnlock.setClickable(true);
                                            switch_button.setClickable(true);
                                            // Flips the shown status. Because strLock was derived
                                            // from this same text before sending, the new status
                                            // matches what was requested.
                                            if (tvStatus.getText().toString().equals("UnLock")) {
                                                tvStatus.setText("Lock");
                                                tvStatus.setTextColor(Color.RED);
                                                ll_engineLockUnlock.setBackgroundResource(R.drawable.ic_engine_lock);

                                            } else {
                                                tvStatus.setText("UnLock");
                                                tvStatus.setTextColor(Color.parseColor("#007f00"));
                                                ll_engineLockUnlock.setBackgroundResource(R.drawable.ic_engine_unlock);
                                            }
                                            // Syncs the switch to the new status; the switch
                                            // listener then sees a match and opens no dialog.
                                            switch_button.setChecked(tvStatus.getText().toString().equals("Lock"));
                                        }
                                    }.start();



                                } else {
                                    // Any "Result" other than "1" is shown to the user as the
                                    // toast text itself.
                                    Toast.makeText(VehicleLockActivity.this, jobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                simpleProgressBar.setVisibility(View.GONE);
                Toast.makeText(VehicleLockActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                try {
                    // String.valueOf turns a null error message into the text "null" instead of
                    // passing null to the log.
                    Log.e("Error", String.valueOf(error.getMessage()));
                } catch (Exception e) { }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> MyData = new HashMap<String, String>();
                // JSONObject.quote escapes the password, so ab"c is sent as "ab\"c". The user ID,
                // vehicle ID and lock value are concatenated raw, and Sync is always "False".
                MyData.put("Param",	"{\"UserID\": \"" + Utils.UserID + "\"," +
                        "\"VehicleID\": \"" + AllDeviceFragment.VehicleID + "\"," +
                        "\"Lock\": \"" + strLock + "\"," +
                        "\"Sync\": \"False\"," +
                        "\"Password\": " + JSONObject.quote(edPassword.getText().toString()) + "}");
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // This endpoint receives the token in an "AccessToken" header rather than in the
                // body.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // Adding a request to the queue
        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above gives each attempt a timeout of 10 × 60000 = 600000 ms,
        // with Volley's default retry count and backoff multiplier. Both requests here share the
        // "VehicleLock" tag.
        App.getAppInstance().addToRequestQueue(arrayRequest, "VehicleLock");
    }

    /**
     * Fetches the saved setting for the selected vehicle. Success is when the last array element
     * has "Result" equal to "1", and the values come from the first element.
     */
    public void LoadVehicleLockSetting(){
        simpleProgressBar.setVisibility(View.VISIBLE);

        StringRequest arrayRequest = new StringRequest(Request.Method.POST, Utils.url +"VehicleLockSettingSelect",

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        simpleProgressBar.setVisibility(View.GONE);
                        JSONArray jarray = null;
                        try {
                            jarray = new JSONArray(response);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (jarray != null && jarray.length() > 0) {
                            Log.d("PartnerInfoResLock::", response);
                            try {
                                if (jarray.getJSONObject(jarray.length() - 1).getString("Result").equals("1")) {

                                    JSONObject jobj = jarray.getJSONObject(0);

                                    // strLock keeps the raw server text, which is used below to
                                    // choose the status to paint.
                                    strLock=jobj.getString("Lock").toString();
                                    // Boolean.valueOf is true only for "true" in any letter case,
                                    // so "True" gives true, while "False" or "1" gives false; an
                                    // empty string gives true through the ternary.
                                    Lock = jobj.getString("Lock").toString().equals("") ? true : Boolean.valueOf(jobj.getString("Lock").toString());

                                }else{
                                    // On a non-success result the switch is unchecked and strLock
                                    // keeps its previous value, which on the first load is the
                                    // default "False", so the status shows "UnLock".
                                    Lock = false;
                                }

                                switch_button.setChecked(Lock);

                                // Only exact "True" or "False" repaints. Any other value, such as
                                // an empty string, leaves tvStatus and the tile as the layout set
                                // them.
                                if (strLock.equals("True")) {
                                    tvStatus.setText("Lock");
                                    tvStatus.setTextColor(Color.RED);
                                    ll_engineLockUnlock.setBackgroundResource(R.drawable.ic_engine_lock);

                                }else if (strLock.equals("False")) {
                                    tvStatus.setText("UnLock");
                                    tvStatus.setTextColor(Color.parseColor("#007f00"));
                                    ll_engineLockUnlock.setBackgroundResource(R.drawable.ic_engine_unlock);
                                }


                                // Attached only after setChecked above, so restoring the saved
                                // state does not itself fire a lock request. A toggle away from
                                // the status shown asks for the password like the tile, whose
                                // submit then sends the switch's new position (on locks), and the
                                // status flips when the countdown ends; a toggle to the status
                                // shown (the switch following it) sends nothing.
                                switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Returns when the new switch state already matches the
                                        // shown status. For example, when Cancel resets the
                                        // switch, or the countdown syncs it, the status is
                                        // unchanged, so no dialog reopens. With status "UnLock",
                                        // turning the switch on gives true versus false, so the
                                        // dialog opens.
                                        if (isChecked == tvStatus.getText().toString().equals("Lock")) {
                                            return;
                                        }
                                        ShowVehicleLockSetPasswordAlert(buttonView);
                                    }
                                });

                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request failure only the progress bar and a toast change; the switch
                // listener is attached only in the parsed-response path above.
                simpleProgressBar.setVisibility(View.GONE);
                Toast.makeText(VehicleLockActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                try {
                    Log.e("Error", String.valueOf(error.getMessage()));
                } catch (Exception e) { }
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> MyData = new HashMap<String, String>();
                // Only the vehicle ID is sent to this endpoint, and the parameter map is logged
                // for debugging.
                MyData.put("Param",	"{\"VehicleID\": \"" + AllDeviceFragment.VehicleID + "\"}");
                Log.d("param", MyData.toString());
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };

        // Adding a request to the queue
        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same 600000 ms timeout and "VehicleLock" tag as the insert request.
        App.getAppInstance().addToRequestQueue(arrayRequest, "VehicleLock");
    }

}

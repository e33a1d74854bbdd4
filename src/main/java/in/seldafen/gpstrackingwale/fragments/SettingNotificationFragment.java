/*
 * Shows and saves one user's notification settings. On view creation it reads the tone choice from
 * PrefManager, fetches the stored alert flags from the server and sets one switch per flag. Each
 * switch's listener copies its state into a matching Boolean field, and the save button posts
 * those fields, not the switches, back to the server. The sound switch is the exception: its state
 * is kept in PrefManager and never sent. The tone row opens the system ringtone picker, and
 * onActivityResult stores the pick as a tone, silent or default. All three server calls are Volley
 * POSTs that send a JSON string under the form key Param, with an AccessToken header.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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

import in.seldafen.gpstrackingwale.BAL.NotificationListBAL;
import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.adapters.NotificationListRecyclerAdapter;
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
 * The host must be an AppCompatActivity with a support action bar, and HomeActivity.drawer must be
 * set. onCreateView uses both without checking.
 */
public class SettingNotificationFragment extends Fragment {

    /**
     * Passed with every request to App's request queue.
     */
    public static String TAG = "NotificationSetting";
    PrefManager prefManager;
    TextView tvChangeTone, tvNotificationToneTitle;
    /**
     * Rows parsed by SettingNotificationList. It is replaced on each of its responses, so it holds
     * only the latest reply.
     */
    private ArrayList<NotificationListBAL> allList;
    private RecyclerView mRecyclerView;
    /**
     * Static, so it is shared by every instance of this fragment and outlives it. Each
     * SettingNotificationList response replaces it.
     */
    public static NotificationListRecyclerAdapter adapter;
    ProgressBar progressBar;
    Switch switchNotification, switchNotificationIgn, switchNotificationPwr, switchNotificationOSpd, switchNotificationAc, switchNotificationGeofence, switchNotificationHarshBreak, switchNotificationHarshAccelator, switchNotificationSharpTurn, switchNotificationEmergency, switchNotificationTamper, switchNotificationAntiTheft, switchEnableSound, switchNotificationVibration, switchNotificationLowBattery, switchNotificationPowerReconnect;
    Button btnSaveNotificationSetting;
    RelativeLayout rlNotificationTone;
    /**
     * The values AddNotificationTask sends. They start true and are overwritten by LoadSettingTask
     * and by the switch listeners, so a flag the server leaves empty stays true. upEnableSound is
     * the only one not sent; its switch writes PrefManager instead.
     */
    Boolean upNotification = true, upIgnition = true, upPower = true, upOverSpeed = true, upAc = true, upGeofence = true, upHarshBreak = true, upHarshAccelator = true, upSharpTurn = true, upEmergency = true, upTamper = true, upAntiTheft = true, upVibration = true, upLowBattery = true, upPowerReconnect = true, upEnableSound = true;

    /**
     * Inflates the layout, binds the views and wires the listeners, then starts LoadSettingTask.
     * The listeners are attached before the load, so switches it changes also update their fields
     * and, for sound, the tone row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_notification, container, false);
        prefManager = new PrefManager(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.simpleProgressBar);
        // Starts hidden. Each request shows it, and its response or error listener hides it again.
        progressBar.setVisibility(View.INVISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The support action bar is hidden just above, so this layout's own toolbar takes its
        // place. Its navigation icon drives the drawer held by HomeActivity.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing and then opening leaves the drawer open, whatever state it was in.
                HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        prefManager = new PrefManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        switchNotification = view.findViewById(R.id.switchNotification);
        switchNotificationIgn = view.findViewById(R.id.switchNotificationIgn);
        switchNotificationPwr = view.findViewById(R.id.switchNotificationPwr);
        switchNotificationOSpd = view.findViewById(R.id.switchNotificationOSpd);
        switchNotificationAc = view.findViewById(R.id.switchNotificationAc);
        switchNotificationGeofence = view.findViewById(R.id.switchNotificationGeofence);
        switchNotificationHarshBreak = view.findViewById(R.id.switchNotificationHarshBreak);
        switchNotificationHarshAccelator = view.findViewById(R.id.switchNotificationHarshAccelator);
        switchNotificationSharpTurn = view.findViewById(R.id.switchNotificationSharpTurn);
        switchNotificationEmergency = view.findViewById(R.id.switchNotificationEmergency);
        switchNotificationTamper = view.findViewById(R.id.switchNotificationTamper);
        switchNotificationAntiTheft = view.findViewById(R.id.switchNotificationAntiTheft);
        switchNotificationVibration = view.findViewById(R.id.switchNotificationVibration);
        switchNotificationLowBattery = view.findViewById(R.id.switchNotificationLowBattery);
        switchNotificationPowerReconnect = view.findViewById(R.id.switchNotificationPowerReconnect);
        switchEnableSound = view.findViewById(R.id.switchEnableSound);
        rlNotificationTone = view.findViewById(R.id.rlNotificationTone);
        tvChangeTone = view.findViewById(R.id.tvChangeTone);
        tvNotificationToneTitle = view.findViewById(R.id.tvNotificationToneTitle);

        // A stored URI takes precedence over the silent flag; "Default", what PrefManager gives
        // when none was ever chosen, counts as none. onActivityResult keeps the two exclusive:
        // silent always stores an empty URI.
        if (!prefManager.getNotificationSoundUri().equals("") && !prefManager.getNotificationSoundUri().equals("Default")) {
            // Looks up the ringtone's display title through RingtoneManager, the same lookup
            // onActivityResult uses. Unlike there, the title is not cut at the first dot.
            tvNotificationToneTitle.setText(RingtoneManager.getRingtone(getActivity(), Uri.parse(prefManager.getNotificationSoundUri())).getTitle(getActivity()));
        } else if (prefManager.isNotificationToneSilent()) {
            tvNotificationToneTitle.setText("Silent");
        } else {
            tvNotificationToneTitle.setText("Default");
        }
        tvChangeTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored string becomes the picker's current selection, so the picker opens on
                // the tone saved last.
                Uri currentTone = Uri.parse(prefManager.getNotificationSoundUri());
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentTone);
                // Request code 1 is sent, but onActivityResult does not check it and treats any OK
                // result as a tone pick.
                startActivityForResult(intent, 1);
            }
        });
        btnSaveNotificationSetting = view.findViewById(R.id.btnSaveNotificationSetting);
        // Each switch below follows this pattern: its listener mirrors the checked state into one
        // up* field, which AddNotificationTask reads later. The listeners also fire when
        // LoadSettingTask calls setChecked with a value that differs from the current state.
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upNotification = true;
                } else {
                    upNotification = false;
                }
            }
        });
        // Unlike the others, this switch writes to PrefManager at once, as the text True or False.
        // LoadSettingTask reads that back with Boolean.valueOf. The tone row is shown only while
        // sound is on.
        switchEnableSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upEnableSound = true;
                    prefManager.setSoundenable("True");
                    rlNotificationTone.setVisibility(View.VISIBLE);
                } else {
                    upEnableSound = false;
                    prefManager.setSoundenable("False");
                    rlNotificationTone.setVisibility(View.GONE);

                }
            }
        });
        // upIgnition is loaded from the key IgnitionAlert but sent as Ignition, so the load and
        // save keys differ.
        switchNotificationIgn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upIgnition = true;
                } else {
                    upIgnition = false;
                }
            }
        });
        // upPower is loaded from PowerAlert but sent as Power.
        switchNotificationPwr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upPower = true;
                } else {
                    upPower = false;
                }
            }
        });
        // upOverSpeed is loaded from OverSpeedAlert but sent as OverSpeed.
        switchNotificationOSpd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upOverSpeed = true;
                } else {
                    upOverSpeed = false;
                }
            }
        });
        switchNotificationAc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upAc = true;
                } else {
                    upAc = false;
                }
            }
        });
        switchNotificationGeofence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upGeofence = true;
                } else {
                    upGeofence = false;
                }
            }
        });
        switchNotificationHarshBreak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upHarshBreak = true;
                } else {
                    upHarshBreak = false;
                }
            }
        });
        // upHarshAccelator is loaded and sent under the key HarshAccelertionAlert.
        switchNotificationHarshAccelator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upHarshAccelator = true;
                } else {
                    upHarshAccelator = false;
                }
            }
        });
        // upSharpTurn is loaded and sent under the key RashTurningAlert.
        switchNotificationSharpTurn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upSharpTurn = true;
                } else {
                    upSharpTurn = false;
                }
            }
        });
        switchNotificationEmergency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upEmergency = true;
                } else {
                    upEmergency = false;
                }
            }
        });
        switchNotificationTamper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upTamper = true;
                } else {
                    upTamper = false;
                }
            }
        });
        switchNotificationAntiTheft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upAntiTheft = true;
                } else {
                    upAntiTheft = false;
                }
            }
        });
        switchNotificationVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upVibration = true;
                } else {
                    upVibration = false;
                }
            }
        });
        switchNotificationLowBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upLowBattery = true;
                } else {
                    upLowBattery = false;
                }
            }
        });
        switchNotificationPowerReconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    upPowerReconnect = true;
                } else {
                    upPowerReconnect = false;
                }
            }
        });
        // Must come before LoadSettingTask, because every request's getParams reads this static
        // when Volley builds the body.
        Utils.UserID = prefManager.checkUser();
        LoadSettingTask();
        // Sends whatever the up* fields hold at the time of the tap. LoadSettingTask's error
        // listener disables this button.
        btnSaveNotificationSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNotificationTask();

            }
        });

        return view;
    }

    /**
     * Handles the ringtone picker's result in three cases that keep the silent flag and the stored
     * URI consistent: a null URI, a URI containing settings, and any other tone. A non-OK result
     * changes nothing. Any exception, such as one from a null data intent, is shown as a toast
     * with its text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The picker returns a null URI when the user chooses its Silent entry.
                if (uri == null) {
                    prefManager.setNotificationToneSilent(true);
                    prefManager.setNotificationSoundUri("");
                    tvNotificationToneTitle.setText("Silent");
                } else if (uri.toString().contains("settings")) {
                    prefManager.setNotificationSoundUri("");
                    prefManager.setNotificationToneSilent(false);
                    tvNotificationToneTitle.setText("Default");
                } else {
                    // Silent is cleared before the URI is stored, so the two are never both set.
                    prefManager.setNotificationToneSilent(false);
                    prefManager.setNotificationSoundUri(uri.toString());
                    String title = RingtoneManager.getRingtone(getActivity(), uri).getTitle(getActivity());
                    // Cuts the title at the first dot: Chime.ogg shows as Chime, and My.Tone.mp3
                    // shows as My.
                    if (title.contains(".")) {
                        title = title.substring(0, title.indexOf("."));
                    }
                    tvNotificationToneTitle.setText(title);
                    Log.d("Tone", prefManager.getNotificationSoundUri());
                }
            }
        } catch (Exception e) {
            // Shows the exception's class and message as a short toast.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Get notification list from server
    public void SettingNotificationList() {
        // Fetches the user's notification list and shows it in mRecyclerView through a new
        // NotificationListRecyclerAdapter.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Utils.url + "SettingNotificationList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so views are updated
                        // directly.
                        progressBar.setVisibility(View.GONE);
                        // Replaced before parsing, so allList is empty when the reply is not a
                        // JSON array.
                        allList = new ArrayList<>();
                        JSONArray json = null;
                        try {

                            json = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that is not an array leaves json null, and an empty array is
                        // skipped too. Either way the recycler view keeps its previous adapter.
                        if (json != null && json.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {

                                JSONObject jObj = json.getJSONObject(0);

                                // Stops before the last element: an array of 4 yields rows 0 to 2,
                                // and an array of 1 yields none. A row missing any of its three
                                // keys is skipped, and the other rows still load.
                                for (int i = 0; i < json.length() - 1; i++) {
                                    try {
                                        JSONObject row = json.getJSONObject(i);
                                        NotificationListBAL data = new NotificationListBAL();
                                        data.setData(
                                                row.getString("ID").toString(),
                                                row.getString("NotificationName").toString(),
                                                row.getString("NotificationStatus").toString()

                                        );
                                        allList.add(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The layout manager and adapter are set on every successful
                                // response, so each reply rebuilds the list from scratch.
                                mRecyclerView.setHasFixedSize(true);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                mRecyclerView.setLayoutManager(mLayoutManager);

                                // Row taps go to an empty lambda, so they have no effect here.
                                RecyclerViewClickListener listener = (view, position) -> {

                                };
                                adapter = new NotificationListRecyclerAdapter(getActivity(), allList, listener);
                                mRecyclerView.setAdapter(adapter);

                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Log.e rejects a null message, and a VolleyError may carry none, so
                            // the call is guarded and any failure is ignored.
                            Log.e("Error", error.getMessage());
                        } catch (Exception ex) {
                        }
                        progressBar.setVisibility(View.GONE);
                        // The progress bar is hidden before the toast, so the spinner stops even
                        // when the user only sees the failure text.
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();


                    }
                }

        ) {

            // Volley calls this while building the POST body. The JSON is built by concatenation:
            // a user ID of 42 gives {"UserID": "42"}.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Param", "{\"UserID\": " + "\"" + Utils.UserID + "\"" + "}");
                Log.d("param",params.toString());
                return params;
            }


            // Every request sends the stored access token as a header named AccessToken.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // The timeout is 600000 ms, which is ten minutes per attempt. Volley's default policy
        // allows one retry and grows the timeout by the backoff multiplier before it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under TAG and runs asynchronously. This method returns before any
        // response arrives.
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);

    }

    // Add Notification Setting
    public void AddNotificationTask() {
        // Posts every up* flag as one JSON string. The server answers with an array whose first
        // object has Result 1 on success.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Utils.url + "NotificationSettingInsert",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // As in the other calls, the progress bar is hidden before parsing, so it
                        // stops even if the reply is unreadable.
                        progressBar.setVisibility(View.GONE);
                        JSONArray json = null;
                        try {

                            json = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that is not an array, or an empty array, gives no toast at all.
                        if (json != null && json.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {

                                JSONObject jObj = json.getJSONObject(0);

                                // Only the text 1 counts as success.
                                if (jObj.getString("Result").equals("1")) {
                                    Toast.makeText(getActivity(), getString(R.string.notification_setting_updated), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any other Result text is shown to the user unchanged as the
                                    // error message.
                                    Toast.makeText(getActivity(), jObj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception ex) {
                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();


                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Each Boolean becomes a quoted string, e.g. {"UserID": "42","Notifications":
                // "true","Ignition": "false",...}. Theme and upEnableSound are not sent, so dark
                // theme and sound are not saved on the server by this call.
                params.put("Param", "{\"UserID\": " + "\"" + Utils.UserID + "\"" + "," +
                        "\"Notifications\": " + "\"" + upNotification + "\"" + "," +
                        "\"Ignition\": " + "\"" + upIgnition + "\"" + "," +
                        "\"Power\":" + "\"" + upPower + "\"" + "," +
                        "\"OverSpeed\": " + "\"" + upOverSpeed + "\"" + "," +
                        "\"ACAlert\": " + "\"" + upAc + "\"" + "," +
                        "\"GeoFenceAlert\": " + "\"" + upGeofence + "\"" + "," +
                        "\"HarshBreakingAlert\": " + "\"" + upHarshBreak + "\"" + "," +
                        "\"HarshAccelertionAlert\": " + "\"" + upHarshAccelator + "\"" + "," +
                        "\"RashTurningAlert\": " + "\"" + upSharpTurn + "\"" + "," +
                        "\"EmergencyAlert\": " + "\"" + upEmergency + "\"" + "," +
                        "\"TamperAlert\": " + "\"" + upTamper + "\"" + "," +
                        "\"AntiTheftAlert\": " + "\"" + upAntiTheft + "\"" + "," +
                        "\"VibrationAlert\": " + "\"" + upVibration + "\"" + "," +
                        "\"LowBatteryAlert\": " + "\"" + upLowBattery + "\"" + "," +
                        "\"PowerReconnectAlert\": " + "\"" + upPowerReconnect + "\"" + "}");
                Log.d("Param", params.toString());
                return params;
            }


            // Same AccessToken header as the other two requests.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        // Same ten-minute-per-attempt retry policy as SettingNotificationList.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);

    }

    // Get Setting Notification
    public void LoadSettingTask() {
        // Loads the saved flags and the theme from the server and pushes them into the fields and
        // switches. onCreateView calls it once per view creation.
        progressBar.setVisibility(View.VISIBLE);
        // Only logged. getParams builds the same string again when Volley sends the request.
        final String param = "{\"UserID\": " + "\"" + Utils.UserID + "\"" + "}";

        Log.d("param", param);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Utils.url + "SettingSelect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The whole raw reply is logged before parsing.
                        progressBar.setVisibility(View.GONE);
                        Log.d("PartnerInfoRes::", response);
                        JSONArray json = null;
                        try {

                            json = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that is not an array, or an empty one, changes nothing. The
                        // fields stay true and the switches keep the layout's state.
                        if (json != null && json.length() > 0) {
                            try {

                                JSONObject jObj = json.getJSONObject(0);
                                // The last element carries the result status
                                JSONObject jfinal = json.getJSONObject(json.length() - 1);
                                // Nothing is applied unless the last element's Result is 1. With a
                                // one-element array, that element is both the only row and the
                                // status, and the loop below runs zero times.
                                if (jfinal.getString("Result").equals("1")) {

                                    // Every element except the last is read as a settings row.
                                    // Each row overwrites every field, so with several rows the
                                    // last one before the status wins. A row missing a key throws
                                    // at that key: fields set before it keep their new values, but
                                    // no switch is updated for that row.
                                    for (int i = 0; i < json.length() - 1; i++) {
                                        try {
                                            JSONObject row = json.getJSONObject(i);

                                            // Empty text defaults to true. Anything else goes
                                            // through Boolean.valueOf, which returns true only for
                                            // true in any letter case, so False, 0 and 1 all give
                                            // false.
                                            upNotification = row.getString("Notifications").toString().equals("") ? true : Boolean.valueOf(row.getString("Notifications").toString());
                                            upIgnition = row.getString("IgnitionAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("IgnitionAlert").toString());
                                            upPower = row.getString("PowerAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("PowerAlert").toString());
                                            upOverSpeed = row.getString("OverSpeedAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("OverSpeedAlert").toString());
                                            // The Theme key sets the app-wide Utils.useDarkTheme
                                            // rather than a switch here, using the same rule that
                                            // empty means true.
                                            Utils.useDarkTheme = row.getString("Theme").toString().equals("") ? true : Boolean.valueOf(row.getString("Theme").toString());
                                            upAc = row.getString("ACAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("ACAlert").toString());
                                            upGeofence = row.getString("GeoFenceAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("GeoFenceAlert").toString());
                                            upHarshBreak = row.getString("HarshBreakingAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("HarshBreakingAlert").toString());
                                            upHarshAccelator = row.getString("HarshAccelertionAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("HarshAccelertionAlert").toString());
                                            upSharpTurn = row.getString("RashTurningAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("RashTurningAlert").toString());
                                            upEmergency = row.getString("EmergencyAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("EmergencyAlert").toString());
                                            upTamper = row.getString("TamperAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("TamperAlert").toString());
                                            upAntiTheft = row.getString("AntiTheftAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("AntiTheftAlert").toString());
                                            upVibration = row.getString("VibrationAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("VibrationAlert").toString());
                                            upLowBattery = row.getString("LowBatteryAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("LowBatteryAlert").toString());
                                            upPowerReconnect = row.getString("PowerReconnectAlert").toString().equals("") ? true : Boolean.valueOf(row.getString("PowerReconnectAlert").toString());

                                            // Sound comes from PrefManager, not from the server.
                                            // It holds the True or False text written by the sound
                                            // switch listener, and empty counts as true.
                                            upEnableSound = prefManager.getSoundenable().toString().equals("") ? true : Boolean.valueOf(prefManager.getSoundenable().toString());

                                            // setChecked fires a switch's listener only when its
                                            // state changes, and the listener then writes the same
                                            // value back into its field.
                                            switchNotification.setChecked(upNotification);
                                            switchNotificationIgn.setChecked(upIgnition);
                                            switchNotificationPwr.setChecked(upPower);
                                            switchNotificationOSpd.setChecked(upOverSpeed);
                                            switchNotificationAc.setChecked(upAc);
                                            switchNotificationGeofence.setChecked(upGeofence);
                                            switchNotificationHarshBreak.setChecked(upHarshBreak);
                                            switchNotificationHarshAccelator.setChecked(upHarshAccelator);
                                            switchNotificationSharpTurn.setChecked(upSharpTurn);
                                            switchNotificationEmergency.setChecked(upEmergency);
                                            switchNotificationTamper.setChecked(upTamper);
                                            switchNotificationAntiTheft.setChecked(upAntiTheft);
                                            switchNotificationVibration.setChecked(upVibration);
                                            switchNotificationLowBattery.setChecked(upLowBattery);
                                            switchNotificationPowerReconnect.setChecked(upPowerReconnect);
                                            // If this changes the switch, its listener writes True
                                            // or False back to PrefManager and shows or hides the
                                            // tone row.
                                            switchEnableSound.setChecked(upEnableSound);

                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }


                                }


                            } catch (Exception e) {
                                // Any other failure, such as a missing Result key or a non-object
                                // element, is logged and leaves the view as it was.
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Guarded for the same reason as in the other error listeners: the
                            // message may be null.
                            Log.e("Error", error.getMessage());
                        } catch (Exception ex) {
                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        // The switches still show the layout's defaults, not the stored settings,
                        // so saving them would overwrite those.
                        btnSaveNotificationSetting.setEnabled(false);


                    }
                }

        ) {

            // Sends only the user ID, e.g. {"UserID": "42"}, read from Utils.UserID when the body
            // is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Param", "{\"UserID\": " + "\"" + Utils.UserID + "\"" + "}");

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the same TAG as the other two requests, and answered asynchronously while
        // the switches keep their layout state.
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);

    }
}

/*
 * Binds one geofence row of a RecyclerView list and handles three actions: a plain row tap,
 * opening the geofence on a map, and deleting it on the server. A row tap goes to the shared
 * RecyclerViewClickListener with the row's adapter position. The map link reads latitude,
 * longitude and radius from the row's text views and passes them to GeofenceListMapActivity.
 * Delete asks for confirmation, then posts the row's ID with Volley. On a Result of "1" it swaps a
 * fresh SettingGeofenceFragment into content_frame; otherwise it toasts the server's Result text.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.Interface.RecyclerViewClickListener;
import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.GeofenceListMapActivity;
import in.seldafen.gpstrackingwale.fragments.SettingGeofenceFragment;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingGeofenceCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The views are looked up once in the constructor and filled elsewhere. The delete request
     * reads tvGID and the map screen reads tvGeoLat, tvGeoLng and tvRadius, so their text must
     * hold the row's values before those clicks.
     */
    public  TextView tvGID,tvGUserID,tvGFenceName,tvGFenceMode,tvGRadious,tvGVehicleName,tvCreatedOn,tvDeleteGeofence,tvGeoLat,tvGeoLng,tvRadius,tvMap;
    private RecyclerViewClickListener mListener;
    /**
     * These start as "0" and are overwritten from the text views on every map click, so they hold
     * row data only after that click.
     */
    public String latitude = "0";
    public String longitude = "0";
    public String Radius;
    private PrefManager prefManager;
    String GeofenceID;
    public SettingGeofenceCustomViewHolder (View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        this.mListener = listener;
        itemView.setOnClickListener(this);
        // The context is cast to Activity here and to AppCompatActivity after a delete, so the row
        // must be inflated with an AppCompatActivity context; any other context makes the cast
        // throw ClassCastException.
        activity = (Activity) itemView.getContext();
        prefManager = new PrefManager(itemView.getContext());
        tvGID = (TextView)itemView.findViewById(R.id.tvGID);
        tvGUserID = (TextView)itemView.findViewById(R.id.tvGUserID);
        tvGFenceName = (TextView)itemView.findViewById(R.id.tvGFenceName);
        tvGFenceMode = (TextView)itemView.findViewById(R.id.tvGFenceMode);
        tvGRadious = (TextView)itemView.findViewById(R.id.tvGRadious);
        tvGVehicleName = (TextView)itemView.findViewById(R.id.tvGVehicleName);
        tvCreatedOn = (TextView)itemView.findViewById(R.id.tvCreatedOn);
        tvDeleteGeofence = (TextView)itemView.findViewById(R.id.tvDeleteGeofence);
        tvGeoLat = (TextView)itemView.findViewById(R.id.tvGeoLat);
        tvGeoLng = (TextView)itemView.findViewById(R.id.tvGeoLng);
        tvRadius = (TextView)itemView.findViewById(R.id.tvRadius);
        tvMap = (TextView)itemView.findViewById(R.id.tvMap);
        tvDeleteGeofence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder;
                // Theme_Material_Dialog_Alert exists only from API 21, so older devices use the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(v.getContext());
                }
                builder.setTitle("Delete")
                        .setMessage(v.getContext().getString(R.string.delete_geofence))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The network request is sent only after the user confirms; the
                                // negative button just dismisses the dialog.
                                DeleteGeofenceTask();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read at click time, so the map gets whatever the row shows now,
                // even after the holder is rebound to another item.
                latitude = tvGeoLat.getText().toString();
                longitude = tvGeoLng.getText().toString();
                Radius = tvRadius.getText().toString();
                Intent intent = new Intent(view.getContext(), GeofenceListMapActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude",longitude);
                intent.putExtra("Radius",Radius);
                // The activity is started through the Activity cached in the constructor, not the
                // clicked view's context.
                activity.startActivity(intent);
            }
        });
    }
    /**
     * Set once in the constructor; the map click and the failure toast both depend on it.
     */
    Activity activity;
    @Override
    public void onClick(View view) {
        // RecyclerView reports NO_POSITION (-1) if the item was removed or its layout is pending,
        // and that value is passed through unchanged, so the listener must handle it.
        mListener.onClick(view, getAdapterPosition());
    }

    /**
     * Posts a delete for the geofence whose ID is shown in tvGID and reacts to the JSON array the
     * server returns. Network errors are handled by an empty error listener.
     */
    private void DeleteGeofenceTask() {

        StringRequest strReq = new StringRequest(Request.Method.POST, Utils.url + "VehicleGeofenceDelete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PartnerInfoRes::", response);
                JSONArray jsonArray = null;
                try {
                    //converting string response to json array object
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response that is not a JSON array leaves jsonArray null, and an empty array
                // fails the length test, so both cases end without any toast.
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        JSONObject json = jsonArray.getJSONObject(0);
                        // Only the first element is read. getString throws if Result is missing,
                        // and the catch below logs that. Any value other than "1" is shown to the
                        // user verbatim.
                        if (json.getString("Result").equals("1")) {
                            AppCompatActivity activity = (AppCompatActivity) itemView.getContext();
                            Fragment currentFragment = new SettingGeofenceFragment();
                            // A new fragment instance in content_frame reloads the list, so the
                            // deleted row disappears. Because of addToBackStack, Back returns to
                            // the previous list state.
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).addToBackStack(null);
                            fragmentTransaction.commit();
                            Toast.makeText(activity, "Geo Fence Deleted Successfully." , Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, json.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                // JSONObject.quote escapes the text and wraps it in quotes, so a tvGID of 42 sends
                // Param as {"ID": "42"}, and quotes in the text cannot break the JSON.
                param.put("Param", "{"
                        + "\"ID\": " + JSONObject.quote(tvGID.getText().toString())
                        + "}");

                Log.d("param", param.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley asks for the headers, not when the holder is
                // created.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // 10 * 60 * 1000 = 600000 ms, a ten-minute initial timeout, combined with Volley's default
        // retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy( 10 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getAppInstance().addToRequestQueue(strReq, "Geofence");
    }
}

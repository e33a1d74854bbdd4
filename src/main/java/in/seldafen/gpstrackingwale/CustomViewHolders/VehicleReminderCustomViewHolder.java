/*
 * Binds one vehicle-reminder row and handles row taps and deletion. A row tap goes to the shared
 * click listener with the adapter position. The delete link shows a confirmation naming the
 * reminder, then posts the reminder's ID and the current user to the server with Volley. On a
 * Result of "1" it replaces content_frame with a fresh VehicleReminderFragment so the list
 * reloads, without a toast; any other Result is toasted.
 */
package in.seldafen.gpstrackingwale.CustomViewHolders;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import in.seldafen.gpstrackingwale.fragments.VehicleReminderFragment;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleReminderCustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The adapter fills these views. tvReminderID supplies the ID for the delete request, and
     * tvReminderAbout supplies the name shown in the confirmation, so both must be set before
     * delete is tapped.
     */
    public  TextView tvReminderAbout, tvExpireDate, tvExpiredInDays, tvRemarks, tvReminderAboutID,tvDeleteReminder,tvReminderID;
    private RecyclerViewClickListener mListener;
    public CardView cvVehicleReminder;
    private PrefManager prefManager;
    public LinearLayout imgReminderStatus;

    public VehicleReminderCustomViewHolder (View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        this.mListener = listener;
        itemView.setOnClickListener(this);
        // The context must be an Activity here and an AppCompatActivity after a successful delete;
        // any other context makes the cast throw ClassCastException.
        activity = (Activity) itemView.getContext();
        prefManager = new PrefManager(itemView.getContext());
        tvReminderAbout = (TextView)itemView.findViewById(R.id.tvReminderAbout);
        tvExpireDate = (TextView)itemView.findViewById(R.id.tvExpireDate);
        tvExpiredInDays = (TextView)itemView.findViewById(R.id.tvExpiredInDays);
        tvRemarks = (TextView)itemView.findViewById(R.id.tvRemarks);
        cvVehicleReminder = (CardView)itemView.findViewById(R.id.cvVehicleReminder);
        tvReminderAboutID = (TextView)itemView.findViewById(R.id.tvReminderAboutID);
        tvDeleteReminder = (TextView)itemView.findViewById(R.id.tvDeleteReminder);
        tvReminderID = (TextView)itemView.findViewById(R.id.tvReminderID);
        imgReminderStatus = (LinearLayout)itemView.findViewById(R.id.imgReminderStatus);
        tvDeleteReminder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String msg = v.getContext().getString(R.string.delete_reminder);
                // String.replace puts the row's reminder name in place of the $$ReminderType$$
                // placeholder, so with the text Insurance the dialog names Insurance. If the
                // placeholder is absent, the resource text is shown unchanged.
                msg = msg.replace("$$ReminderType$$", tvReminderAbout.getText().toString());
                AlertDialog.Builder builder;
                // Both branches build the dialog with the context's default theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(v.getContext());
                } else {
                    builder = new AlertDialog.Builder(v.getContext());
                }
                builder.setTitle("Delete")
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is sent only after the user confirms; the negative
                                // button only closes the dialog.
                                DeleteReminderTask();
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
    }
    Activity activity;
    @Override
    public void onClick(View view) {
        // getAdapterPosition can be NO_POSITION (-1) while the item is removed or laid out, and it
        // is forwarded unchanged.
        mListener.onClick(view, getAdapterPosition());
    }

    /**
     * Posts a delete for the reminder whose ID is shown in tvReminderID, then handles the JSON
     * array reply. Network errors reach an empty error listener, so the user sees nothing in that
     * case.
     */
    private void DeleteReminderTask() {

        StringRequest strReq = new StringRequest(Request.Method.POST, Utils.url + "RemindersDelete", new Response.Listener<String>() {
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
                // Unparseable text leaves jsonArray null and an empty array has length zero, so
                // both skip all feedback.
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        JSONObject json = jsonArray.getJSONObject(0);
                        // Only the first element's Result is checked. getString throws if the key
                        // is missing, and the catch below only logs it.
                        if (json.getString("Result").equals("1")) {
                            AppCompatActivity activity = (AppCompatActivity) itemView.getContext();
                            Fragment currentFragment = new VehicleReminderFragment();
                            // A new fragment in content_frame reloads the reminder list without
                            // the deleted row. The transaction goes on the back stack, so Back
                            // restores the previous list.
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).addToBackStack(null);
                            fragmentTransaction.commit();

                        } else {
                            // This activity is the field, because the local variable declared in
                            // the success branch is not in scope here. The Result text is shown
                            // as-is.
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

                // Both values pass through JSONObject.quote, so ID 7 and user 3 give {"ID":
                // "7","UserID": "3"}, with embedded quotes escaped.
                param.put("Param", "{"
                        + "\"ID\": " + JSONObject.quote(tvReminderID.getText().toString()) + ","
                        + "\"UserID\": " + JSONObject.quote(String.valueOf(prefManager.checkUser()))
                        + "}");

                Log.d("param", param.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read from preferences each time Volley asks for the headers.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // 10 * 60 * 1000 = 600000 ms, a ten-minute initial timeout, with Volley's default retry
        // count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy( 10 * 60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getAppInstance().addToRequestQueue(strReq, "VehicleReminder");
    }
}

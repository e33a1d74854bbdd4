/*
 * Collects a new client's name, contact number and address and posts them to ClientInsert. The
 * click handler copies the fields into name, contactNo and address before calling ClientSaveTask,
 * because getParams builds the JSON from those fields when Volley sends the request. The progress
 * bar shows while the request is out and hides when a response arrives. A Result of "1" closes the
 * form; any other Result is shown as a toast.
 */
package in.seldafen.gpstrackingwale.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new client of Utils.UserID: name, contact number and address, the fields the client
 * list shows. On the server's "1" it closes, and the list reloads when it shows again.
 */
public class SettingClientAddActivity extends BaseActivity {
    EditText edName, edContactNo, edAddress;
    Button btnSubmit;
    ProgressBar progressBar;
    PrefManager prefManager;
    /**
     * A snapshot of the form taken on Submit. getParams reads these fields, not the EditTexts.
     */
    String name, contactNo, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_client_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        prefManager = new PrefManager(this);
        edName = (EditText) findViewById(R.id.edName);
        edContactNo = (EditText) findViewById(R.id.edContactNo);
        edAddress = (EditText) findViewById(R.id.edAddress);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        progressBar = (ProgressBar) findViewById(R.id.simpleProgressBar);
        // INVISIBLE keeps the bar's space in the layout, while the response handler later uses
        // GONE, which removes it.
        progressBar.setVisibility(View.INVISIBLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and contact number are required, as for a driver.
                if (edName.getText().toString().equals("")) {
                    Toast.makeText(SettingClientAddActivity.this, getString(R.string.please_enter_client_name), Toast.LENGTH_SHORT).show();
                } else if (edContactNo.getText().toString().equals("")) {
                    Toast.makeText(SettingClientAddActivity.this, getString(R.string.please_enter_contactno), Toast.LENGTH_SHORT).show();
                } else {
                    name = edName.getText().toString();
                    contactNo = edContactNo.getText().toString();
                    // Address is optional and may be sent as an empty string.
                    address = edAddress.getText().toString();
                    ClientSaveTask();
                }
            }
        });
    }

    private void ClientSaveTask() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utils.url + "ClientInsert", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                JSONArray jsonAr = null;
                // A body that is not a JSON array leaves jsonAr null, and the response is then
                // ignored apart from hiding the progress bar.
                try {
                    jsonAr = new JSONArray(response);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (jsonAr != null && jsonAr.length() > 0) {
                    Log.d("PartnerInfoRes::", response);
                    try {
                        JSONObject jsonObjResult = jsonAr.getJSONObject(0);
                        // Only the first array element is read. getString throws if that element
                        // has no Result key, and the catch below logs it.
                        if (jsonObjResult.getString("Result").equals("1")) {
                            Toast.makeText(SettingClientAddActivity.this, getString(R.string.client_added), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // The server's Result text itself serves as the error message.
                            Toast.makeText(SettingClientAddActivity.this, jsonObjResult.getString("Result"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, and Log.e throws on a null message, so the empty catch
                // keeps the callback from failing.
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                // UserID is inserted as is, while the three typed values go through
                // JSONObject.quote, which adds the surrounding quotes and escapes quotes and
                // backslashes; for example, a name of A"B becomes "A\"B". The whole object travels
                // as one form field named Param.
                param.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"UserType\": \"Client\",\"Name\": " + JSONObject.quote(name) + ",\"ContactNo\": " + JSONObject.quote(contactNo) + ",\"Address\": " + JSONObject.quote(address) + "}");
                Log.d("Param", param.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The stored access token goes in a header, not inside Param.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // 600000 ms is a ten-minute socket timeout, used with Volley's default retry count and
        // backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getAppInstance().addToRequestQueue(strReq, "Client");
    }
}

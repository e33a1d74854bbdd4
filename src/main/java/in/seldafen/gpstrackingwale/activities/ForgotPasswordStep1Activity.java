/*
 * First step of password recovery. The user enters a contact number, and a non-empty value sends a
 * Volley POST to UserForgotPassword. The reply is read as a JSON array: its first element supplies
 * OTP and UserID, and its last element supplies the Result status. On success the OTP and user ID
 * are stored in Utils.OTP and Utils.ID for the OTP and reset screens, and the app moves to
 * ForgotPasswordStep2OTPActivity.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class ForgotPasswordStep1Activity extends BaseActivity {

    private String TAG = "Forgot Password";
    EditText edContactNo;
    Button btnGetOTP;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_step1);

        edContactNo = findViewById(R.id.edContactNo);
        btnGetOTP = findViewById(R.id.btnGetOTP);


        prefManager = new PrefManager(this);

        btnGetOTP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkValidation(v);

            }
        });

    }

    /**
     * This only checks for an empty field, so any non-empty text, including spaces, is sent as
     * typed.
     */
    void checkValidation(View v) {
        if (edContactNo.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.please_enter_contactno), Toast.LENGTH_SHORT).show();
        } else {
            VerifyMobTask();

        }
    }

    /**
     * Builds and queues the request. Volley runs the listener or error callback later on the main
     * thread.
     */
    public void VerifyMobTask() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "UserForgotPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the body is not a JSON array, jsonResponseList stays null and the
                        // reply is ignored without any message to the user.
                        JSONArray jsonResponseList = null;
                        try {
                            jsonResponseList = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponseList != null && jsonResponseList.length() > 0) {
                            try {
                                // The first element carries OTP and UserID, and the last carries
                                // Result. In a one-element array both are the same object.
                                JSONObject jsonObject = jsonResponseList.getJSONObject(0);
                                JSONObject jsonObjectStatus = jsonResponseList.getJSONObject(jsonResponseList.length() - 1);
                                String Msg = jsonObjectStatus.getString("Result");
                                // A Result of "1" means recovery can proceed.
                                if (Msg.equals("1")) {

                                    String OTP = jsonResponseList.getJSONObject(0).getString("OTP");
                                    // Kept in static fields so step 2 can compare the typed OTP
                                    // and step 3 can send the UserID.
                                    Utils.OTP = OTP;
                                    String ID = jsonResponseList.getJSONObject(0).getString("UserID");
                                    Utils.ID = ID;

                                    Intent in = new Intent(ForgotPasswordStep1Activity.this, ForgotPasswordStep2OTPActivity.class);
                                    startActivity(in);
                                    // finish takes this screen off the back stack, so Back from
                                    // the OTP screen does not return here.
                                    finish();
                                } else {
                                    // On failure the toast shows the first element's Result. For a
                                    // one-element reply, that is the status value itself.
                                    Toast.makeText(ForgotPasswordStep1Activity.this, jsonObject.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A missing OTP, UserID or Result key ends up here and is only
                                // logged, so the user sees no feedback.
                                Log.d("jsonError::", "" + e);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The logging call is wrapped so that any exception it throws does not stop the
                // toast below.
                try {
                    Log.e("Error", error.getMessage());
                } catch (Exception e) {

                }
                Toast.makeText(ForgotPasswordStep1Activity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // JSONObject.quote escapes the number and wraps it in quotes. For example, 98765
                // becomes {"ContactNo": "98765"}, sent as the single form field Param.
                params.put("Param", "{\"ContactNo\": " + JSONObject.quote(edContactNo.getText().toString()) + "}");
                Log.d("param", params.toString());
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();


                // Volley calls getHeaders when it sends the request, so the token is read from
                // PrefManager at that moment.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // Each attempt has a 600000 ms timeout. With 1 retry and a multiplier of 1.0, the retry's
        // timeout grows to 600000 + 600000 = 1,200,000 ms.
        int socketTimeout = 600000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        // Queued on the app-wide request queue under the tag "Forgot Password".
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

}

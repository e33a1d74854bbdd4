/*
 * Final step of password recovery. The user types a new password twice. Matching entries send a
 * Volley POST to UserResetPassword with the user ID step 1 stored in Utils.ID. A Result of "1" in
 * the last array element opens LoginActivity. The request carries the stored access token as a
 * header and uses the same timeout and one-retry policy as step 1.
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

public class ForgotPasswordStep3ResetPassActivity extends BaseActivity {

    private String TAG = "Reset Password";
    EditText edPassword,edConfirmPassword;
    Button btnLogin;

    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_step3_reset_password);

        edPassword = findViewById(R.id.edPassword);
        edConfirmPassword = findViewById(R.id.edConfirmPassword);
        prefManager = new PrefManager(this);

        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkValidation(v);
            }
        });
    }

    /**
     * The empty message only appears when both fields are empty. If just one is empty, the two
     * values differ and the mismatch message shows instead. Any two identical non-empty values are
     * accepted, whatever their length.
     */
    void checkValidation(View v){
        String newPass = edPassword.getText().toString();
        String confirmPass = edConfirmPassword.getText().toString();
        if(newPass.equals("") && confirmPass.equals("")){
            Toast.makeText(this, getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
        }else if(newPass.equals(confirmPass)){
            ResetPasswordTask();
        }else{
            Toast.makeText(this, getString(R.string.password_not_matched), Toast.LENGTH_SHORT).show();
        }
    }


    private void ResetPasswordTask() {


        // Read as final locals at click time because Volley calls getParams later, when the
        // anonymous request is actually sent.
        final String getpassword = edPassword.getText().toString();
        final String getConfirmpassword = edConfirmPassword.getText().toString();

        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "UserResetPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("PartnerInfoRes::", response);

                        // If the body is not a JSON array, the exception is only printed and the
                        // user gets no message.
                        JSONArray jsonResponseList = null;
                        try {
                            jsonResponseList = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponseList != null && jsonResponseList.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try{
                                // Only the last array element is read, for its Result field.
                                JSONObject jsonObjectStatus = jsonResponseList.getJSONObject(jsonResponseList.length()-1);
                                String Msg = jsonObjectStatus.getString("Result");
                                // Any Result other than "1" shows the not-registered message,
                                // whatever value the server returned.
                                if(Msg.equals("1")){
                                    startActivity(new Intent(ForgotPasswordStep3ResetPassActivity.this, LoginActivity.class));
                                    // finish takes the reset form off the back stack before the
                                    // user lands on login.
                                    finish();
                                }else{
                                    Toast.makeText(ForgotPasswordStep3ResetPassActivity.this, getString(R.string.this_mobileno_not_registered), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                // A last element without a Result key ends up here and is only
                                // logged.
                                Log.d("jsonError::", ""+e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike step 1, the error is not logged here; the user only sees a toast.
                Toast.makeText(ForgotPasswordStep3ResetPassActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // UserID is inserted between literal quotes, while the password is escaped by
                // JSONObject.quote. For example, UserID 42 and password pa"ss give {"UserID":
                // "42","Password": "pa\"ss"}.
                params.put("Param", "{\"UserID\": \"" + Utils.ID + "\",\"Password\": " + JSONObject.quote(getpassword) + "}");
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();


                // The token is read from PrefManager when Volley builds the headers, which happens
                // at send time.
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        // The first attempt has a 600000 ms timeout. With 1 retry and a multiplier of 1.0, the
        // retry allows 600000 + 600000 = 1,200,000 ms.
        int socketTimeout = 600000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        // Queued on the app-wide request queue under the tag "Reset Password".
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }
}

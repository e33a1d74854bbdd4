/*
 * Signs a user in against a per-customer server and sends returning users past the login form. The
 * server address comes from one of three places: intent extras, the URL saved in PrefManager, or a
 * GetServerURL lookup of the typed server code. Each path rebuilds the static Utils.url and
 * Utils.filepath before any further request, because LoginTask and UserSelectSingle build their
 * endpoints from Utils.url. A successful UserLogin stores the user's fields in PrefManager and
 * copies several into static Utils fields. Every request goes through Volley on the App request
 * queue under one tag, and replies come back through callbacks on the main thread.
 */
package in.seldafen.gpstrackingwale.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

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

public class LoginActivity extends BaseActivity {
    EditText edContactNo,edServerCode;
    ShowHidePasswordEditText edPassword;
    Button btnLogin;
    TextView tvForgotPassword,tvTNC,tvPrivacyPolicy;
    Dialog dialog;
    private PrefManager prefManager;
    private String TAG = "LoginActivity";
    /**
     * Filled again from the google_maps_key string resource at the start of every onCreate, before
     * super.onCreate runs.
     */
    public static String gkey = "";
    String latestVersion;
    String currentVersion;
    ProgressBar progressBar;
    /**
     * ANDROID_ID of this device, read in LoginTask and sent with the login request.
     */
    String UniqueDeviceID;
    CheckBox cbTermCondition;
    /**
     * Holds the checkbox state as "True" or "False" and stays null until the box is first toggled;
     * the login button reads cbTermCondition directly, not this field.
     */
    String TermCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gkey = getResources().getString(R.string.google_maps_key);


        this.prefManager = new PrefManager(this);
        Bundle extras = getIntent().getExtras();
        // The extras MobileNo, Password and ServerURL let a caller log in directly and skip the
        // server-code lookup. The URL is saved and the Utils paths rebuilt first, so for a
        // ServerURL S the login posts to S + "/service.asmx/UserLogin".
        if (extras != null) {
            String tempUsername = extras.getString("MobileNo");
            String tempPassword = extras.getString("Password");
            String tempServerUrl = extras.getString("ServerURL");
            prefManager.setServerURL(tempServerUrl);
            Utils.url = tempServerUrl + "/service.asmx/";
            Utils.filepath = tempServerUrl + "/Uploads/";
            LoginTask(tempUsername, tempPassword);
        } else if(!this.prefManager.checkUser().equals("0")) {
            Utils.UserID = this.prefManager.checkUser().toString();
            Utils.Role = this.prefManager.checkRole().toString();
            Utils.url = this.prefManager.GetServerURL().toString() + "/service.asmx/";
            Utils.filepath = this.prefManager.GetServerURL().toString() + "/Uploads/";
            this.prefManager.setAccesstoken(this.prefManager.getAccesstoken());

            Log.d("DealerID",this.prefManager.getDealerID());
            // A stored DealerID other than "0" sends a User straight on: to PasswordActivity when
            // getPassword is "True", otherwise to HomeActivity. Any other role falls through and
            // stays on this screen.
            if (!this.prefManager.getDealerID().equals("0")) {
                if (Utils.Role.equals("User")) {
                    if (this.prefManager.getPassword().equals("True")) {
                        startActivity(new Intent(this, PasswordActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    }
                }
            } else {
                // With DealerID "0", the profile request is queued to fetch it. The request is
                // asynchronous, so the PinCode check below uses the values already stored and does
                // not wait for the reply.
                UserSelectSingle();
                if (Utils.Role.equals("User")) {
                    // A non-empty stored PinCode sends the user to enter it; an empty one sends
                    // them to PasswordSetActivity to create one.
                    if (!this.prefManager.getPinCode().equals("")) {
                        startActivity(new Intent(this, PasswordActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(this, PasswordSetActivity.class));
                        finish();
                    }
                }
            }
        }

        // No branch above returns, so the login layout and listeners below are still built after a
        // redirect and finish() have been called.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressBar = (ProgressBar) findViewById(R.id.simpleProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // The request is made only when all four checks report not granted; if any one of these
        // permissions is already granted, none is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
        // A missing connection only shows a toast. The form stays usable, and failed requests
        // report through their error listeners.
        if (!checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        edContactNo = (EditText) findViewById(R.id.edContactNo);
        edServerCode = (EditText) findViewById(R.id.edServerCode);
        edPassword = (ShowHidePasswordEditText) findViewById(R.id.edPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvTNC = (TextView) findViewById(R.id.tvTNC);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tvPrivacyPolicy);

        tvTNC.setTextColor(Color.BLUE);
        tvPrivacyPolicy.setTextColor(Color.BLUE);
        cbTermCondition = (CheckBox) findViewById(R.id.cbTermCondition);

        // The T&C label is fixed text and is underlined over its full length so it reads as a
        // link.
        SpannableString content = new SpannableString("T&C");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvTNC.setText(content);

        SpannableString content1 = new SpannableString(getString(R.string.nav_privacy_policy));
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        tvPrivacyPolicy.setText(content1);

        // Implementing Onclick Listner
        tvTNC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the terms page to whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app does.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/terms_and_conditions.html"));
                startActivity(browserIntent);
            }
        });

        // Implementing Onclick Listner
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/privacy_policy.html"));
                startActivity(browserIntent);
            }
        });
        // Implementing Onclick Listner
        cbTermCondition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    TermCondition = "True";
                } else {
                    TermCondition = "False";
                }
            }
        });

        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordStep1Activity.class);
                startActivity(intent);
            }
        });
        // Stores the server code as it stands at setup; the click handler reads the field again,
        // so the code typed before tapping is the one used.
        Utils.ServerCode = edServerCode.getText().toString();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox is read at click time; if it is unchecked, only a toast is shown
                // and no request is sent.
                if(cbTermCondition.isChecked()) {
                    // The warning fires only when both fields are empty. If either field has text,
                    // the server-code lookup goes ahead.
                    if (edContactNo.getText().toString().equals("") && edPassword.getText().toString().equals("")) {
                        Toast.makeText(LoginActivity.this, getString(R.string.please_enter_username_and_password), Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.ServerCode = edServerCode.getText().toString();
                        GetServerURLandLogin();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.please_accept_term_and_condition), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Returns false when no network is active; otherwise returns true only when that network
     * reports both available and connected.
     */
    public boolean checkInternetConnection(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connect.getActiveNetworkInfo() != null && connect.getActiveNetworkInfo().isAvailable() && connect.getActiveNetworkInfo().isConnected();
    }

    /**
     * Posts the credentials to Utils.url + "UserLogin", so Utils.url must already point at the
     * chosen server. The reply is a JSON array whose last element holds Result; with "1", fields
     * from the first element are saved and a User goes to HomeActivity. Any other Result shows the
     * invalid-credentials toast, while an empty or unparseable reply is logged and the user sees
     * nothing.
     */
    private void LoginTask(final String getContactNo, final String getPassword) {
        UniqueDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        prefManager.setUniqueDeviceId(UniqueDeviceID);
        Log.d("URL::",Utils.url);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "UserLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                JSONArray ja = null;
                try {
                    ja = new JSONArray(response);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                if (ja != null && ja.length() > 0) {
                    try {
                        // The last element carries the result flag
                        JSONObject ResultObject = ja.getJSONObject(ja.length() - 1);
                        if (ResultObject.getString("Result").equals("1")) {
                            // Every field is read from element 0. A missing key throws
                            // JSONException, which the catch below logs; fields saved before that
                            // key stay saved, and no navigation happens.
                            prefManager.setUser(ja.getJSONObject(0).getString("UserID"));
                            prefManager.setRole(ja.getJSONObject(0).getString("UserType"));
                            prefManager.setFName(ja.getJSONObject(0).getString("Name"));
                            prefManager.setContactNo(ja.getJSONObject(0).getString("ContactNo"));
                            prefManager.setID(ja.getJSONObject(0).getString("ID"));
                            prefManager.setAccesstoken(ja.getJSONObject(0).getString("AccessToken"));
                            prefManager.setDealerID(ja.getJSONObject(0).getString("DealerID"));
                            Utils.UserID=ja.getJSONObject(0).getString("UserID");
                            // Role is read back from PrefManager right after being written, not
                            // taken from the JSON.
                            Utils.Role=prefManager.checkRole().toString();
                            Utils.ID=ja.getJSONObject(0).getString("ID");

                            // Only the "User" role navigates; any other role stays on the login
                            // screen with no message.
                            if (Utils.Role.equals("User")) {
                                Intent intent=new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.please_enter_valid_username_and_password), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Param holds a hand-built JSON string. ContactNo and Password pass through
                // JSONObject.quote, which adds the surrounding quotes and escapes characters such
                // as quotes, backslashes and newlines.
                params.put("Param", "{\"ContactNo\": " + JSONObject.quote(getContactNo) + ",\n" +
                        "\"Password\": " + JSONObject.quote(getPassword) + ",\n" +
                        "\"FCMID\": \""+prefManager.getDeviceID()+"\",\"UniqueDeviceID\": \""+UniqueDeviceID+"\",\n" +
                        "\"OS\": \"Android\"}");
                return params;
            }

            // Login sends no headers; the AccessToken is first obtained from this reply.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // The first attempt waits up to 10*60*1000 = 600000 ms. With a backoff multiplier of 1.0,
        // the one retry waits 1200000 ms, so the error listener may only run after about thirty
        // minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (10*60*1000, 1, 1.0f));
        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Resolves the typed server code through Utils.url + "GetServerURL", using whatever Utils.url
     * held before the call, then chains into LoginTask. The progress bar covers only this lookup
     * and is hidden on either reply, before LoginTask starts.
     */
    private void GetServerURLandLogin() {
        final String getServerCode = edServerCode.getText().toString();
        progressBar.setVisibility(View.VISIBLE);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "GetServerURL", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                progressBar.setVisibility(View.GONE);
                Log.d("PartnerInfoRes::", response);
                JSONArray ja = null;
                try {
                    ja = new JSONArray(response);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                if (ja != null && ja.length() > 0) {
                    try {
                        JSONObject ResultObject = ja.getJSONObject(ja.length() - 1);
                        if (ResultObject.getString("Result").equals("1")) {
                            // The returned ServerAPIURL replaces the saved server and both Utils
                            // paths before LoginTask runs, because LoginTask posts to Utils.url.
                            prefManager.setServerURL(ja.getJSONObject(0).getString("ServerAPIURL"));
                            Utils.url = prefManager.GetServerURL().toString() + "/service.asmx/";
                            Utils.filepath= prefManager.GetServerURL().toString() + "/Uploads/";

                            // Contact number and password are read when the lookup replies, not
                            // when the button was tapped, so edits made while waiting are the ones
                            // sent.
                            final String getContactNo = edContactNo.getText().toString();
                            final String getPassword = edPassword.getText().toString();
                            LoginTask(getContactNo, getPassword);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.please_enter_valid_server_code), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the JSON-quoted server code is sent, with no headers.
                params.put("Param", "{\"ServerCode\": " + JSONObject.quote(getServerCode) + "}");
                Log.d("param", params.toString());
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (10*60*1000, 1, 1.0f));
        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Fetches the profile from UserProfileDataSelect, authenticated by the stored AccessToken
     * header, and saves DealerID when the last element's Result is "1". The value is taken from
     * element 0 on every loop pass. A JSON error is logged and leaves the stored DealerID
     * unchanged.
     */
    public void UserSelectSingle() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.url + "UserProfileDataSelect", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                JSONArray ja = null;
                try {
                    ja = new JSONArray(response);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                if (ja != null && ja.length() > 0) {
                    JSONObject ResultObject = null;
                    Log.d("PartnerInfoResProfile::", response);
                    try {
                        ja.getJSONObject(0);
                        ResultObject = ja.getJSONObject(ja.length() - 1);
                        if (ResultObject.getString("Result").equals("1")) {
                            for (int i = 0; i < ja.length() - 1; i++) {
                                JSONObject jss=ja.getJSONObject(0);
                                ja.getJSONObject(1);

                                try {
                                    ja.getJSONObject(i);
                                    prefManager.setDealerID(jss.getString("DealerID").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (Exception e) {
                        Log.d("jsonError::", "" + e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                //Handling error
                try {
                    String str = error.getMessage();
                    Log.e("Error", str);
                } catch (Exception e) {
                }
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // UserID comes from the static Utils.UserID, which onCreate sets before calling
                // this method.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");
                Log.d("Param", params.toString());
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("AccessToken", prefManager.getAccesstoken());
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (10*60*1000, 1, 1.0f));
        // Adding request to request queue
        App.getAppInstance().addToRequestQueue(stringRequest, TAG);
    }

}

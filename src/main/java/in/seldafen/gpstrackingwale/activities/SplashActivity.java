/*
 * Shows a full-screen splash layout and opens the app's private SQLite database so its renewal
 * table is set up. After a three-second pause on a worker thread, it posts the stored user ID and
 * access token to the CheckAccessToken endpoint. Every outcome then starts
 * LanguageSelectionActivity: a success result, any other result, an unparsable or empty body, or a
 * network error. The only other effect is that a success result whose first element has ID "0"
 * resets the stored user to "0". onPause finishes the activity, so the splash is gone once the
 * next screen covers it.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.DataBaseHelper;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends BaseActivity {
    private String TAG = SplashActivity.class.getSimpleName();
    private PrefManager prefManager;
    /**
     * Request code that identifies the overlay-permission settings result when it comes back
     * through onActivityResult.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;

    SQLiteDatabase mDatabase;
    DataBaseHelper dataBaseHelper;
    android.app.Dialog dialog;
    String latestVersion, currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so these two calls
        // have to stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created here because the access-token request built later reads the user ID and token
        // from it.
        prefManager = new PrefManager(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        dataBaseHelper = new DataBaseHelper();
        // With MODE_PRIVATE the file is private to the app; it is created on the first launch and
        // reopened on later ones.
        mDatabase = openOrCreateDatabase("GPSTRACKINGWALE", MODE_PRIVATE,null);

        // Create the tables in DB
        dataBaseHelper.createRenewalDetailTable(mDatabase);

        // The delay runs off the main thread so the splash layout can draw meanwhile. The finally
        // block starts the token check even if the sleep is interrupted.
        Thread background = new Thread() {
            public void run() {

                try {
                    // Thread will sleep for 3 seconds
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    CheckAccessTokenTask();
                }
            }
        };
        background.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause drops the splash from the back stack, so Back on the next screen does
        // not return here.
        finish();
    }

    private void RequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

            }
        }
    }

    public boolean CheckPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(getApplicationContext());
            }
        }
    }

    /**
     * Posts one form field, "Param", holding JSON text with the user ID and access token. The
     * reply is expected to be a JSON array whose last element carries "Result" and whose first
     * element carries "ID".
     */
    private void CheckAccessTokenTask() {
        StringRequest arrayRequest = new StringRequest(Request.Method.POST, Utils.url +"CheckAccessToken",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONArray jarray = null;
                        try {
                            jarray = new JSONArray(response);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (jarray != null && jarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                // For a one-element reply such as [{"Result":"1","ID":"0"}], the
                                // first and last elements are the same object, so the stored user
                                // becomes "0".
                                if (jarray.getJSONObject(jarray.length() - 1).getString("Result").equals("1")) {

                                    if(jarray.getJSONObject(0).getString("ID").equals("0")){
                                        prefManager.setUser("0");
                                    }

                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }finally {
                                // In the finally block, so navigation still happens when a key is
                                // missing and getString throws.
                                startActivity(new Intent(SplashActivity.this, LanguageSelectionActivity.class));
                            }
                        }else{
                            // Reached when the body is not a JSON array or the array is empty.
                            Intent next = new Intent(SplashActivity.this, LanguageSelectionActivity.class);
                            startActivity(next);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only show a toast; the app still moves on to language
                // selection.
                Toast.makeText(SplashActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SplashActivity.this, LanguageSelectionActivity.class));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> MyData = new HashMap<String, String>();
                // The JSON is built by concatenation, so user "12" with token "abc" gives
                // {"UserID": "12",\n"AccessToken": "abc"}.
                MyData.put("Param", "{\"UserID\": \"" + prefManager.checkUser() + "\",\n"  +
                        "\"AccessToken\": \"" + prefManager.getAccesstoken() + "\"}");
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are sent; for this call the token travels in the body rather
                // than in a header.
                Map<String, String> headers = new HashMap<>();
                return headers;
            }
        };


        // Queued under the class-name tag held in TAG.
        App.getAppInstance().addToRequestQueue(arrayRequest, TAG);
    }

}

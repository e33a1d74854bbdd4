/*
 * Answers whether the app currently holds the phone-call, external-storage write or location
 * runtime permissions. Each method asks ContextCompat through the application context of the
 * context given at construction. Each logs only when the answer is yes.
 */
package in.seldafen.gpstrackingwale.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

@SuppressWarnings("SpellCheckingInspection")
public class CheckPermission {

    private Context context;

    public CheckPermission(Context context) {
        this.context = context;
    }

    //Checking for Call Permission
    public boolean checkCallPermission() {
        // Stays false unless the check returns PERMISSION_GRANTED, so a denied result gives false
        // and nothing is logged.
        boolean per = false;
        int result = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            per = true;
            Log.i("TAG", "Call Permission is granted");
        }
        return per;
    }

    //Checking for Storage Permission
    public boolean checkExternalStoragePermission() {
        boolean per = false;
        int result = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            per = true;
            Log.i("TAG", "Storage Permission is granted");
        }
        return per;
    }

    //Checking for Location Permission
    public boolean checkLocationPermission() {
        boolean per = false;
        int result1 = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse location must be granted; holding only one of the two returns
        // false.
        if (result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            per = true;
            Log.i("TAG", "Location Permission is granted");

        }

        return per;
    }

}

/*
 * Shows a dialog built from the "Title" and "Body" intent extras and closes the activity when OK
 * is pressed.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.seldafen.gpstrackingwale.utility.PrefManager;

public class NotificationAlertActivity extends AppCompatActivity {
    public String Title, Body;

    PrefManager prefManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);

        Intent intent = getIntent();
        if (intent != null) {
            Title = intent.getStringExtra("Title");
            Body = intent.getStringExtra("Body");
            AlertDialog.Builder builder = new AlertDialog.Builder(NotificationAlertActivity.this);
            // setCancelable(false) stops back presses and outside taps from dismissing the dialog,
            // so OK, which calls finish, is the only way to leave it.
            builder.setTitle(Title).setMessage(Body).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }
}

/*
 * Gates Home behind the stored PIN. Each Submit compares the typed text with the saved PIN and
 * either replaces this screen with Home or shows a wrong-PIN toast, with no limit on tries.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;

/**
 * The app-lock screen: opens Home once the PIN stored by PasswordSetActivity is entered.
 */
public class PasswordActivity extends BaseActivity {
    PrefManager prefManager;
    EditText edPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        prefManager = new PrefManager(this);
        edPin = findViewById(R.id.edPin);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is an exact string match, so spaces count. finish() removes the
                // lock screen from the task, so Back from Home cannot return to it.
                if (edPin.getText().toString().equals(prefManager.getPinCode())) {
                    startActivity(new Intent(PasswordActivity.this, HomeActivity.class));
                    finish();
                } else {
                    Toast.makeText(PasswordActivity.this, getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

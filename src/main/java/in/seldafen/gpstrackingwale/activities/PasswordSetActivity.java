/*
 * Validates and saves a new PIN. Submit checks the length first, then that both fields match, and
 * only then stores the PIN and the lock flag. isTaskRoot decides whether Home still has to be
 * opened.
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
 * Sets the app-lock PIN and turns the lock on. Opened from the login, it goes on to Home;
 * opened from the settings, Home is already underneath and it just closes.
 */
public class PasswordSetActivity extends BaseActivity {
    PrefManager prefManager;
    EditText edPin, edConfirmPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_set);
        prefManager = new PrefManager(this);
        edPin = findViewById(R.id.edPin);
        edConfirmPin = findViewById(R.id.edConfirmPin);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = edPin.getText().toString();
                // Only the length is checked here, so any four characters pass unless the layout
                // restricts input.
                if (pin.length() != 4) {
                    Toast.makeText(PasswordSetActivity.this, getString(R.string.please_enter_pin), Toast.LENGTH_SHORT).show();
                } else if (!pin.equals(edConfirmPin.getText().toString())) {
                    Toast.makeText(PasswordSetActivity.this, getString(R.string.pin_not_matched), Toast.LENGTH_SHORT).show();
                } else {
                    // The PIN is stored before the "True" lock flag, so the flag is set only once
                    // a PIN exists.
                    prefManager.setPinCode(pin);
                    prefManager.setPassword("True");
                    // As the task root there is no screen beneath, so Home is started before
                    // finishing; otherwise finish simply returns to the screen underneath.
                    if (isTaskRoot()) {
                        startActivity(new Intent(PasswordSetActivity.this, HomeActivity.class));
                    }
                    finish();
                }
            }
        });
    }
}

/*
 * Second step of password recovery. It compares the typed OTP with the value step 1 stored in
 * Utils.OTP and, on a match, opens the reset screen and closes itself. No network request is made
 * here.
 */
package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.Utils;

public class ForgotPasswordStep2OTPActivity extends BaseActivity {

    EditText edOTP;
    Button btnResetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_step2_otp);

        edOTP = findViewById(R.id.edOTP);
        btnResetPassword = findViewById(R.id.btnResetPassword);

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkValidation(v);
            }
        });
    }

    /**
     * Checks run in order: empty input first, then an exact string match. A value with extra
     * characters, such as " 1234" against "1234", fails and shows the invalid-OTP message.
     */
    void checkValidation(View v) {
        String OTP = edOTP.getText().toString();
        if (OTP.equals("")) {
            Toast.makeText(this, getString(R.string.txt_please_enter_otp), Toast.LENGTH_SHORT).show();
        } else if (OTP.equals(Utils.OTP)) {
            startActivity(new Intent(this, ForgotPasswordStep3ResetPassActivity.class));
            // finish keeps Back on the reset screen from returning to OTP entry.
            finish();
        } else {
            Toast.makeText(this, getString(R.string.please_enter_valid_otp), Toast.LENGTH_SHORT).show();
        }
    }
}

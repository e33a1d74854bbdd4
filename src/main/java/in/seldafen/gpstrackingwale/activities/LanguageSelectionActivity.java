package in.seldafen.gpstrackingwale.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;

/**
 * Asks for the app's language on the first start, stores it, and goes on to the login screen.
 */
public class LanguageSelectionActivity extends BaseActivity {
    PrefManager prefManager;
    RadioButton rbHindi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunchLang()) {
            openLogin();
            return;
        }
        setContentView(R.layout.activity_language_selection);
        rbHindi = findViewById(R.id.rbHindi);
        ((RadioButton) findViewById(R.id.rbEnglish)).setChecked(true);
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefManager.LocaleSave(rbHindi.isChecked() ? "hi" : "en");
                prefManager.SetLocale(true);
                prefManager.setFirstTimeLaunchLang(false);
                openLogin();
            }
        });
    }

    // LoginActivity takes any extras as an auto-login request, so it is started without them.
    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}

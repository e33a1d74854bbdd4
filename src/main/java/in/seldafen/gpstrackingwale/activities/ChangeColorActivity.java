package in.seldafen.gpstrackingwale.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.seldafen.gpstrackingwale.R;

/**
 * Activity that only inflates the activity_change_color_running layout and adds no listeners or
 * logic of its own.
 */
public class ChangeColorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_color_running);
    }
}

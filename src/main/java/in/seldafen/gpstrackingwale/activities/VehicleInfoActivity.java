package in.seldafen.gpstrackingwale.activities;

// PLACEHOLDER: to be written by its issue.
public class VehicleInfoActivity extends in.seldafen.gpstrackingwale.utility.BaseActivity {
}

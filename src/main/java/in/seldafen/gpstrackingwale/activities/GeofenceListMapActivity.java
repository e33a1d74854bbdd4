package in.seldafen.gpstrackingwale.activities;

// PLACEHOLDER: to be written by its issue.
public class GeofenceListMapActivity extends in.seldafen.gpstrackingwale.utility.BaseActivity {
}

package in.seldafen.gpstrackingwale.activities;

// PLACEHOLDER: to be written by its issue.
public class SettingClientAddActivity extends in.seldafen.gpstrackingwale.utility.BaseActivity {
}

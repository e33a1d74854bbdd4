package in.seldafen.gpstrackingwale.fragments;

// PLACEHOLDER: to be written by its issue.
public class SettingLockHistoryFragment extends androidx.fragment.app.Fragment {
}

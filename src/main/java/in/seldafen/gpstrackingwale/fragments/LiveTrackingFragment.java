package in.seldafen.gpstrackingwale.fragments;

// PLACEHOLDER: to be written by its issue.
public class LiveTrackingFragment extends androidx.fragment.app.Fragment {
}
